package com.lannevel.union.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.UnionCustomController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad-mediation SDK's facade (an ad service, which is not rebuilt here). No ad
 * server can be reached, so initialize answers onFailed once per call; it keeps the listener, so
 * that a test can also answer onSuccess. Loads hand back one plain ad each, unless a test has set
 * a load error; preloads keep the slot they are given.
 */
public class AdUnionTool {
    private static AdUnionTool adTool = new AdUnionTool(new Builder());
    public static UnionConfigBackListener configListener;
    private final Builder config;
    private final UnionAdManager adManager = new UnionAdManager();

    private AdUnionTool(Builder config) {
        this.config = config;
    }

    public static String getSdkVersionName() {
        return "stand-in";
    }

    public static void initialize(AdUnionTool tool, UnionConfigBackListener listener) {
        adTool = tool;
        configListener = listener;
        listener.onFailed();
    }

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    public UnionAdManager getAdManager() {
        return adManager;
    }

    public static class Builder {
        public final Map<String, String> appKeys = new HashMap<>();
        public boolean debug;
        public String channel;
        public String oaid;
        public Context context;
        public String deviceId;
        public String baseUrl;
        public UnionCustomController controller;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setAppKey(String platform, String appKey) {
            appKeys.put(platform, appKey);
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setUnionCustomController(UnionCustomController controller) {
            this.controller = controller;
            return this;
        }

        public AdUnionTool build() {
            return new AdUnionTool(this);
        }
    }

    public static class UnionAdManager {
        public UnionAdSlot preloadedBannerSlot;
        public final List<Long> preloadedVideoSlotIds = Collections.synchronizedList(new ArrayList<>());
        /** Null: loads succeed. Otherwise every load fails with this message. */
        public String loadError;
        /** Whether a shown reward video verifies its reward. */
        public boolean rewardVerify = true;

        /** Calls onLoad once, on the main thread, with one plain banner. */
        public void fetchBannerAd(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (loadError != null) {
                    listener.onError(-1, loadError);
                } else {
                    listener.onLoad(Collections.singletonList(new UnionBannerAd(adTool.config.context)));
                }
            });
        }

        public void preloadBannerWf(UnionAdSlot slot) {
            preloadedBannerSlot = slot;
        }

        public void preLoadWfVideoAd(int type, ArrayList<Long> slotIds, boolean force) {
            preloadedVideoSlotIds.addAll(slotIds);
        }

        /** Hands the reward listener one plain ad; the full-screen listener gets nothing. */
        public void loadUnionVideoAd(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener,
                                     UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener) {
            if (loadError != null) {
                rewardListener.onError(-1, loadError);
            } else {
                rewardListener.onLoad(new UnionRewardVideoAd(rewardVerify));
            }
        }
    }
}
