/*
 * Initializes the KsAdSDK once per app id, then loads draw, reward video, interstitial, feed,
 * splash and full-screen video ads through its load manager. Each returned ad is wrapped in a
 * union wrapper type, with an AdInfo filled from the UnionAdSlot. A result goes to an AdCallback,
 * which can move a waterfall on with loadNext, or to the type-specific listener. Cache loads
 * (isCache) skip some request and error reports. After bidding, sendWinNotification and
 * sendLossNotification turn a cpm string into a price times 100, pass it to the Ks ad through
 * setBidEcpm or reportAdExposureFailed, and record the result with AdEventReporter. The static
 * init flag, the stored app id and a lazily created weak AdInfo cache are shared across all calls,
 * so initKsSdk must succeed before the guarded loaders will request anything.
 */
package com.lannevel.union.sdk.ks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.utils.ExtraParamsUtils;
import com.lannevel.union.sdk.utils.PxUtils;

import mediation.union.base.common.device.PackageListHelper;
import ad.bidding.report.AdCacheChecker;
import ad.bidding.report.AdCacheManager;
import ad.bidding.report.BiddingReporter2;
import ad.callback.AdCallback;
import ad.bidding.model.AdInfo;
import ad.bidding.model.AdLoadParams;
import ad.bidding.model.DrawAdWrapper;
import ad.bidding.model.FeedAdImpl;
import ad.bidding.model.InteractionAdWrapper;
import ad.bidding.model.RewardVideoAdWrapper;
import ad.bidding.model.SplashAdWrapper;
import ad.bidding.model.UnionFullScreenAd;
import ad.report.log.AdEventReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * All members are static, so the init flag, the stored app id and the ad cache are process-wide
 * and shared by every caller of this class.
 */
public final class KsAdManager {

    /**
     * 缓存的广告信息,Map<key,AdInfo>
     */
    public static WeakHashMap<String, AdInfo> adCache;

    /**
     * Computes the screen width in dp as widthPixels / density + 0.5. For example, 1080 px at
     * density 3.0 gives 360.5. A null context yields 640, and a non-positive density is treated as
     * 1 so the division stays defined. loadFeedAd truncates the result with an int cast, so the
     * added 0.5 makes that cast round to the nearest dp; for instance, 359.7 becomes 360.
     */
    public static float getScreenWidthDp(Context context) {
        if (context == null)
            return 640f;
        float density = context.getResources().getDisplayMetrics().density;
        float widthPixels = context.getResources().getDisplayMetrics().widthPixels * 1.0f;
        return (widthPixels / (density <= 0.0f ? 1.0f : density)) + 0.5f;
    }

    /**
     * 向平台发送竞胜通知
     *
     * @param slotId              用于获取平均价格及上报
     * @param winAd               当前平台广告对象
     * @param lossAd              最高出价者广告对象
     */

    public static void sendWinNotification(long slotId, Object winAd, Object lossAd) {
        // Only one branch runs, picked by the runtime type of winAd. Only the reward branch
        // accepts a null lossAd. The other branches need lossAd to be the same union type as the
        // winner, because instanceof is false for null.
        try {
            if (winAd instanceof UnionRewardVideoAd
                    && (lossAd == null || lossAd instanceof UnionRewardVideoAd)) {
                double reportCpm = 0;
                if (winAd != null
                        && ((UnionRewardVideoAd) winAd).getAdInfo() != null) {
                    if (lossAd != null) {
                        int lowestCpm = AdTool.getAdTool().getAdxManager()
                                .getLowestCpm(((UnionRewardVideoAd) lossAd).getAdInfo().slotId);
                        // A losing cpm of exactly "1" is replaced by the lowest cpm the ADX
                        // manager holds for the loser's slot; any other string is used as given.
                        // For example, "12.5" gives reportCpm 1250.0.
                        String maxCpm = "1".equals(((UnionRewardVideoAd) lossAd).getAdInfo().cpm) ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) lossAd).getAdInfo().cpm;
                        reportCpm = Double.parseDouble(maxCpm) * 100;

                        BiddingReportData data = BiddingReporter2.buildWinReportData("", (UnionRewardVideoAd) winAd, (UnionRewardVideoAd) lossAd);
                        // When the bidding reporter returns a non-empty source, its report cpm
                        // replaces the price computed above, and both values are written back onto
                        // the loser's AdInfo.
                        if (!TextUtils.isEmpty(data.getSource())) {
                            // The price is kept times 100 for the SDK but stored back in plain
                            // units. For example, a report cpm of 9.8 gives reportCpm 980.0 here
                            // and the string "9.8" on the loser's AdInfo.
                            reportCpm = data.getReportCpm() * 100;
                            ((UnionRewardVideoAd) lossAd).getAdInfo().reportCpm = reportCpm / 100 + "";
                            ((UnionRewardVideoAd) lossAd).getAdInfo().reportSource = data.getSource();
                        }

                    } else {
                        // With no loser, the price is the average cpm of the given slotId times
                        // 100, so a 6.0 average yields 600.0.
                        reportCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
                    }
                    // The winner's own ecpm and the price, truncated to long, reach the Ks ad
                    // through the ksAd field of RewardVideoAdWrapper, so the reward winner must be
                    // that wrapper.
                    BLogger.d("UAD_BIDDING_LOG", "KS sendWinNotification setBidEcpm=" + ((UnionRewardVideoAd) winAd).getAdInfo().ecpm, true);
                    ((RewardVideoAdWrapper) winAd).ksAd.setBidEcpm(((UnionRewardVideoAd) winAd).getAdInfo().ecpm, (long) reportCpm);

                    // The win is recorded with the winner's AdInfo and the loser object, which may
                    // be null in this branch.
                    AdEventReporter.reportBiddingResult("", slotId, ((UnionRewardVideoAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionSplashAd
                    && lossAd instanceof UnionSplashAd) {
                if (winAd != null
                        && ((UnionSplashAd) winAd).getAdInfo() != null) {
                    // The splash price is the loser's cpm string times 100, truncated. For
                    // example, "3.456" gives 345.
                    final long reportCpm = (long) (Double.parseDouble(((UnionSplashAd) lossAd).getAdInfo().cpm) * 100);
                    BLogger.d("UAD_BIDDING_LOG",
                            "开屏KS sendWinNotification setBidEcpm=" + reportCpm, true);
                    ((UnionSplashAd) winAd).getKsSplashAd()
                            .setBidEcpm(((UnionSplashAd) winAd).getAdInfo().ecpm, reportCpm);

                    //竞胜上报
                    AdEventReporter.reportBiddingResult("", slotId, ((UnionSplashAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionInteractionAd
                    && lossAd instanceof UnionInteractionAd) {
                // The interstitial branch prices the same way as the splash branch, from the
                // loser's cpm string times 100, and calls setBidEcpm on the winner's
                // KsInterstitialAd.
                if (winAd != null
                        && ((UnionInteractionAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG",
                            "插屏KS sendWinNotification setBidEcpm=" + ((UnionInteractionAd) winAd).getAdInfo().ecpm, true);
                    // 将出价数据发送给快手SDK
                    final long reportCpm = (long) (Double.parseDouble(((UnionInteractionAd) lossAd).getAdInfo().cpm) * 100);
                    ((UnionInteractionAd) winAd).getKsInterstitialAd()
                            .setBidEcpm(((UnionInteractionAd) winAd).getAdInfo().ecpm, reportCpm);

                    //竞胜上报bidding_win
                    AdEventReporter.reportBiddingResult("", slotId, ((UnionInteractionAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionFeedAd
                    && lossAd instanceof UnionFeedAd) {
                // The feed branch uses the same price rule and sends the bid to the winner's
                // KsFeedAd.
                if (winAd != null
                        && ((UnionFeedAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_FEED_LOG", "ks feed sendWinNotification setBidEcpm=" + ((UnionFeedAd) winAd).getAdInfo().ecpm, true);
                    // 将出价数据发送给快手SDK
                    final long reportCpm = (long) (Double.parseDouble(((UnionFeedAd) lossAd).getAdInfo().cpm) * 100);
                    ((UnionFeedAd) winAd).getKsFeedAd().setBidEcpm(((UnionFeedAd) winAd).getAdInfo().ecpm, reportCpm);

                    //竞胜上报bidding_win
                    AdEventReporter.reportBiddingResult("", slotId, ((UnionFeedAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionFullScreenVideoAd
                    && lossAd instanceof UnionFullScreenVideoAd) {
                // The full-screen branch reaches the Ks ad through the ksAd field of
                // UnionFullScreenAd, which is the wrapper type created by loadFullScreenVideoAd.
                if (winAd != null
                        && ((UnionFullScreenVideoAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_FULL_LOG", "ks full sendWinNotification setBidEcpm=" + ((UnionFullScreenVideoAd) winAd).getAdInfo().ecpm, true);
                    // 将出价数据发送给快手SDK
                    final long reportCpm = (long) (Double.parseDouble(((UnionFullScreenVideoAd) lossAd).getAdInfo().cpm) * 100);
                    ((UnionFullScreenAd) winAd).ksAd.setBidEcpm(((UnionFullScreenVideoAd) winAd).getAdInfo().ecpm, reportCpm);

                    //竞胜上报bidding_win
                    AdEventReporter.reportBiddingResult("", slotId, ((UnionFullScreenVideoAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            }
        } catch (Exception e) {
            // Any exception is caught here and only reported as a "third_bidding_win" error; no
            // bid reaches the SDK for that call. Examples include a cpm string that
            // Double.parseDouble rejects or a null AdInfo on the loser.
            AdEventReporter.reportBiddingError("", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * This flag is set only after KsAdSDK.init returns without throwing, and every loader except
     * loadInterstitialAd refuses to request while it is false.
     */
    public static boolean sdkInitialized = false;
    /**
     * Holds the app id of the last successful init. initKsSdk compares against it to decide on
     * re-init, and loadRewardVideoAd reads it to build reward extra data.
     */
    public static String appId;

    /**
     * 平台 SDK 初始化
     *
     * @param context   上下文
     * @param appId     平台渠道 appId
     * @param isAppDebug app 是否为 debug 调试版本
     */
    public static void initKsSdk(Context context, String appId, boolean isAppDebug) {
        // The KsAdSDK.init call and the reporting sit inside one try block, so an init failure is
        // reported rather than thrown to the caller.
        try {
            // Java's && binds tighter than ||. Init therefore runs the first time a non-empty
            // appId arrives, and again whenever a stored app id exists and differs from the one
            // passed in. Repeating the same appId after success does nothing.
            if (!TextUtils.isEmpty(appId) && !sdkInitialized || !TextUtils.isEmpty(KsAdManager.appId) && !KsAdManager.appId.equals(appId)) {
                // The configuration uses the package name as the app name, turns notifications on
                // and takes the debug flag from isAppDebug.
                SdkConfig sdkConfig = new SdkConfig.Builder()
                        .appId(appId)
                        .appName(context.getPackageName())
                        .showNotification(true)
                        .customController(new KsCustomController() {

                            @Override
                            public boolean canReadLocation() {
                                return false;
                            }

                            @Override
                            public boolean canUseMacAddress() {
                                return false;
                            }

                            @Override
                            public boolean canUsePhoneState() {
                                return false;
                            }

                            @Override
                            public String getImei() {
                                return GlobalConfig.getImei();
                            }

                            @Override
                            public String getOaid() {
                                return GlobalConfig.getOAID();
                            }

                            @Override
                            public String getAndroidId() {
                                return GlobalConfig.getAndroidId();
                            }

                            @Override
                            public boolean canReadInstalledPackages() {
                                return false;
                            }

                            @Override
                            public List<String> getInstalledPackages() {
                                return PackageListHelper.getInstance().getInstalledPackages(context);
                            }

                            @Override
                            public String getMacAddress() {
                                return GlobalConfig.getMac();
                            }

                            @Override
                            public boolean canUseNetworkState() {
                                return false;
                            }

                            @Override
                            public boolean canUseOaid() {
                                return false;
                            }
                        })
                        .debug(isAppDebug)
                        .build();

                // The flag and app id are assigned after KsAdSDK.init, so a throwing init leaves
                // them unchanged and the next call tries again.
                KsAdSDK.init(context, sdkConfig);
                sdkInitialized = true;
                KsAdManager.appId = appId;
                // Success is reported with status 1 and failure at the catch with status 0.
                AdEventReporter.reportSdkInit("", 1, "");
                BLogger.d("", "快手SDK初始化成功", true);
            }
        } catch (Exception e) {
            // A null exception message is replaced by an empty string before reporting.
            AdEventReporter.reportSdkInit("", 0, e.getMessage() != null ? e.getMessage() : "");
            BLogger.e("", "快手SDK初始化失败", true);
            e.printStackTrace();
        }
    }

    /**
     * 创建平台 Draw 视频广告
     */
    public static void loadDrawAd(UnionAdSlot unionAdSlot, final AdCallback callback, final UnionDrawVideoAd.UnionDrawVideoAdListener listener, String reference, boolean isCache) {
        // A null slot or an uninitialized SDK stops the load before any request is made.
        if (unionAdSlot == null || !sdkInitialized) {
            if (listener != null) {
                // The listener hears the failure even for cache loads; only the event report below
                // depends on isCache.
                listener.onError(60006, "");
            }
            if (isCache) {
                if (unionAdSlot != null) {
                    unionAdSlot.getSlotId();
                }
            } else {
                // The reported code is 60006 when the SDK is not initialized and 60001 otherwise,
                // which here means the slot was null. Slot id 0 stands in when there is no slot.
                AdEventReporter.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(), "", sdkInitialized ? 60001 : 60006, "");
            }
            BLogger.e("", "", true);
            return;
        }

        AdEventReporter.reportRequest(unionAdSlot, "");
        BLogger.d("", "" + unionAdSlot.getAdCount() + " unitId = " + unionAdSlot.getUnitId());

        // A unit id that is not a number leaves -1 here, and the request is still sent with it.
        long unitId = -1;
        try {
            unitId = Long.parseLong(unionAdSlot.getUnitId());
        } catch (Exception e) {
        }
        // Unlike the reward, interstitial and full-screen loaders, this one asks for the slot's
        // own ad count.
        KsScene scene = new KsScene.Builder(unitId)
                .adNum(unionAdSlot.getAdCount())
                .build();

        KsAdSDK.getLoadManager().loadDrawAd(scene, new KsLoadManager.DrawAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // This is the waterfall rule used by every loader. If a callback exists and is not
                // finished, it is told to load the next source and the listener hears nothing.
                // Otherwise the listener gets the SDK's error.
                if (callback != null && !callback.isFinished()) {
                    callback.loadNext("");
                } else {
                    if (listener != null) {
                        listener.onError(errorCode, errorMsg);
                    }
                }
                // Request errors are reported only for non-cache loads.
                if (!isCache) {
                    AdEventReporter.reportRequestError(unionAdSlot, "", errorCode + ":" + errorMsg);
                }
                BLogger.e("", "" + errorCode + " : " + errorMsg);
            }

            @Override
            public void onDrawAdLoad(@Nullable List<KsDrawAd> list) {
                // A null or empty result is handled like an error, with code -1 to the listener
                // and 60008 to the event report.
                if (list == null || list.isEmpty()) {
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNext("");
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "");
                        }
                    }
                    if (!isCache) {
                        AdEventReporter.reportError(unionAdSlot.getSlotId(), "", 60008, "");
                    }
                    BLogger.e("", "");
                    return;
                }

                // Every returned draw ad is wrapped, each with its own AdInfo copied from the
                // slot, and all of them are delivered together.
                List<UnionDrawVideoAd> unionAds = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AdInfo adInfo = AdInfo.fromDrawAd(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), list.get(i));

                    adInfo.reference = reference;
                    adInfo.appInfo = unionAdSlot.getAppInfo();
                    adInfo.webInfo = unionAdSlot.getWebInfo();
                    adInfo.expressViewWidth = unionAdSlot.getExpressViewWidth();
                    adInfo.expressViewHeight = unionAdSlot.getExpressViewHeight();
                    adInfo.screenType = unionAdSlot.getScreenType();
                    adInfo.template = unionAdSlot.getTemplate();
                    adInfo.expressViewWidth = unionAdSlot.getExpressViewWidth();
                    adInfo.expressViewHeight = unionAdSlot.getExpressViewHeight();
                    adInfo.cpm = unionAdSlot.getCpm();
                    adInfo.wfSwitch = unionAdSlot.getWf_switch();
                    adInfo.wfSort = unionAdSlot.getWf_sort();
                    adInfo.validTime = unionAdSlot.getValid_time();
                    // The fetch time is measured from the slot's start time in milliseconds. For
                    // example, a start at 1000 and a load at 1350 gives 350.
                    adInfo.fetchDuration = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
                    UnionDrawVideoAd unionAd = new DrawAdWrapper(list.get(i), adInfo, unionAdSlot.getScene(), unionAdSlot);
                    unionAds.add(unionAd);
                    AdEventReporter.reportAdLoaded(adInfo);
                    // The fetch duration is cleared right after the loaded report, so any later
                    // use of this AdInfo sees 0.
                    adInfo.fetchDuration = 0L;

                    BLogger.d("", "" + unionAd.toString());
                }

                // On success only the listener is called; the AdCallback is not told about loaded
                // draw ads.
                if (listener != null) {
                    listener.onLoad(unionAds);
                }
            }
        });
    }

    /**
     * 创建平台激励视频广告
     */
    public static void loadRewardVideoAd(UnionAdSlot unionAdSlot, final AdLoadParams params) {


        // A null params returns silently, with no listener call and no report.
        if (params == null) {
            return;
        }
        // This is the same guard as loadDrawAd, with the listener taken from
        // params.rewardListener.
        if (unionAdSlot == null || !sdkInitialized) {
            if (params.rewardListener != null) {
                params.rewardListener.onError(60006, "");
            }
            if (params.isCache) {
                if (unionAdSlot != null) {
                    unionAdSlot.getSlotId();
                }
            } else {
                AdEventReporter.reportError(unionAdSlot != null ? unionAdSlot.getSlotId() : 0, "", sdkInitialized ? 60001 : 60006, "");
            }
            BLogger.e("", "", true);
            return;
        }
        // A cache load stops when AdCacheManager already holds an ad for this unit id. The
        // callback moves on to the next source only if handleError returns false.
        if (params.isCache && AdCacheManager.hasCachedAd(unionAdSlot.getUnitId())) {
            if (params.callback != null && !params.callback.handleError(60007, unionAdSlot.getUnitId() + "广告位已经存在缓存")) {
                params.callback.loadNext("");
            }
            return;
        }
        // The ad count is forced to 1 because only the first returned ad is used.
        unionAdSlot.setAdCount(1);

        BLogger.d("", unionAdSlot.getAdCount() + "", !params.isCache);

        // A unit id that is not a number falls back to 0.
        long unitId = 0;
        try {
            unitId = Long.parseLong(unionAdSlot.getUnitId());
        } catch (Exception e) {
        }

        Map<String, String> rewardInfoMap = new HashMap<>();
        // The reward callback extra data carries the device id and the extra params built from the
        // static appId. An empty app id here means initKsSdk has not yet succeeded with one.
        rewardInfoMap.put("thirdUserId", GlobalConfig.getDeviceId(AdTool.getAdTool().getContext()));
        rewardInfoMap.put("extraData", ExtraParamsUtils.getExtraParams(appId, unionAdSlot));
        KsScene scene = new KsScene.Builder(unitId)
                .rewardCallbackExtraData(rewardInfoMap)
                .build();
        // The request report receives isCache so it can tell cache loads from normal ones.
        AdEventReporter.reportCacheableRequest(unionAdSlot, "", params.isCache);

        // With no load manager, an unfinished callback takes the waterfall path. Otherwise the
        // listener gets 60007.
        if (KsAdSDK.getLoadManager() == null) {
            if (params.callback != null && !params.callback.isFinished()) {
                params.callback.loadNext("");
                return;
            }
            if (params.rewardListener != null) {
                params.rewardListener.onError(60007, "ks sdk not init");
            }
            return;
        }

        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {

            // This callback is left empty; success is handled only in onRewardVideoAdLoad.
            @Override
            public void onRewardVideoResult(List<KsRewardVideoAd> list) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Request errors are reported only for non-cache loads, but the load error below
                // is reported in both cases.
                if (params.isCache) {
                    new StringBuilder().append(errorCode).append(":").append(errorMsg);
                } else {
                    AdEventReporter.reportRequestError(unionAdSlot, "", errorCode + ":" + errorMsg);
                }
                AdEventReporter.reportLoadError(unionAdSlot, "", errorCode, errorMsg);

                BLogger.e("", unionAdSlot.getUnitId() + "" + errorCode + " : " + errorMsg);
                // With a callback present, handleError decides the outcome: true means the
                // callback consumed the error, false moves on with loadNext. The listener is used
                // only when there is no callback.
                if (params.callback != null) {
                    if (!params.callback.handleError(errorCode, errorMsg)) {
                        params.callback.loadNext("");
                        return;
                    }
                } else {
                    if (params.rewardListener != null) {
                        params.rewardListener.onError(errorCode, errorMsg);
                    }
                }
            }

            /** 负责广告加载成功的回调 */
            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                // A null or empty list goes down the waterfall or to the listener with -1. The
                // 60008 report is sent only for non-cache loads.
                if (list == null || list.size() == 0) {
                    if (params.callback != null && !params.callback.isFinished()) {
                        params.callback.loadNext("");
                    } else {
                        if (params.rewardListener != null) {
                            params.rewardListener.onError(-1, "");
                        }
                    }
                    if (params.isCache) {
                        unionAdSlot.getSlotId();
                    } else {
                        AdEventReporter.reportError(unionAdSlot.getSlotId(), "", 60008, "");
                    }
                    BLogger.e("", "");
                    return;
                }
                // Only the first returned ad is used, which matches the ad count of 1 set before
                // the request.
                AdInfo adInfo = AdInfo.fromRewardVideoAd(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), list.get(0));

                adInfo.adOnlineStatus = unionAdSlot.getAd_online_staus();
                adInfo.reference = params.reference;
                adInfo.appInfo = unionAdSlot.getAppInfo();
                adInfo.webInfo = unionAdSlot.getWebInfo();
                try {
                    // When wf_switch is "2", the ecpm comes from the ad and cpm is formatted from
                    // ecpm divided by 100, with commas turned into dots so Double.parseDouble in
                    // the notifications can read it. Otherwise cpm is the slot's configured value.
                    // A failure here is only logged.
                    if ("2".equals(unionAdSlot.getWf_switch())) {
                        adInfo.ecpm = list.get(0).getECPM();
                        float ecpm = list.get(0).getECPM();
                        adInfo.cpm = String.format("", ecpm / 100);
                        adInfo.cpm = adInfo.cpm.replace(",", ".");
                    } else {
                        adInfo.cpm = unionAdSlot.getCpm();
                    }
                } catch (Exception e) {
                    Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());
                }
                adInfo.wfSwitch = unionAdSlot.getWf_switch();
                adInfo.wfSort = unionAdSlot.getWf_sort();
                adInfo.validTime = unionAdSlot.getValid_time();
                adInfo.fetchDuration = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
                adInfo.reqCount = unionAdSlot.getReq_count();
                adInfo.retryCount = unionAdSlot.getRty_cn();
                adInfo.isForce = unionAdSlot.isIs_force();

                UnionRewardVideoAd unionRewardVideoAd = null;
                // The duplicate check always runs, but it only blocks delivery for cache loads. A
                // duplicate is reported and handed to the callback as a 60007 error, moving on
                // only if handleError returns false.
                boolean isHaveSame = AdCacheChecker.hasSameRewardVideoAd(unionAdSlot.getSlotId(), list.get(0));
                if (params.isCache && isHaveSame) {
                    BLogger.d("", "请求KS激励视频广告成功、存在相同的物料，不做缓存");
                    AdEventReporter.reportDuplicateAd(adInfo);
                    if (params.callback != null && !params.callback.handleError(60007, "请求TT激励视频广告成功、存在相同的物料，不做缓存")) {
                        params.callback.loadNext("");
                    }
                    return;
                }
                // The RewardVideoAdWrapper keeps the Ks ad as its ksAd field, which
                // sendWinNotification and sendLossNotification reach through a cast.
                unionRewardVideoAd = new RewardVideoAdWrapper(list.get(0), adInfo);
                AdEventReporter.reportAdLoaded(adInfo);
                adInfo.fetchDuration = 0L;
                // The request-end report is sent only for non-cache loads.
                if (!params.isCache) {
                    AdEventReporter.reportRequestEnd(adInfo);
                }

                BLogger.d("", "");
                // A cache load with a callback hands the ad to handleLoad and skips the listener.
                // Every other case, including a non-cache load that has a callback, goes to the
                // listener.
                if (params.callback != null && params.isCache) {
                    params.callback.handleLoad(unionRewardVideoAd);
                    return;
                }
                if (params.rewardListener != null) {
                    params.rewardListener.onLoad(unionRewardVideoAd);
                }
            }
        });

    }

    /**
     * 创建平台插屏广告
     */
    public static void loadInterstitialAd(UnionAdSlot unionAdSlot, final UnionInteractionAd.UnionInteractionAdListener listener, final AdCallback callback, String reference, boolean isCache) {
        // This loader has no null or init guard, so it requires a non-null slot and an initialized
        // SDK; the slot is dereferenced immediately.
        BLogger.d("", unionAdSlot.getAdCount() + " unitId = " + unionAdSlot.getUnitId());

        // A unit id that is not a number falls back to 0.
        long unitId = 0;
        try {
            unitId = Long.parseLong(unionAdSlot.getUnitId());
        } catch (Exception e) {
        }
        // The scene always asks for one ad, but the success handler below still loops over
        // whatever list the SDK returns.
        KsScene scene = new KsScene.Builder(unitId)
                .adNum(1)
                .build();

        AdEventReporter.reportRequest(unionAdSlot, "");
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {

            // This callback is left empty; results arrive in onInterstitialAdLoad.
            @Override
            public void onRequestResult(int adNumber) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null && !callback.isFinished()) {
                    callback.loadNext("");
                } else {
                    if (listener != null) {
                        listener.onError(errorCode, errorMsg);
                    }
                }
                // Unlike the other loaders, request and empty-result errors are reported here
                // whether or not the load is for cache.
                AdEventReporter.reportRequestError(unionAdSlot, "", errorCode + ":" + errorMsg);
                BLogger.e("", "" + errorCode + " : " + errorMsg);
            }

            @Override
            public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> list) {

                if (list == null || list.size() == 0) {
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNext("");
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "");
                        }
                    }
                    AdEventReporter.reportError(unionAdSlot.getSlotId(), "", 60008, "");
                    BLogger.e("", "");
                    return;
                }

                List<UnionInteractionAd> unionAds = new ArrayList<>();
                // Each ad gets its own AdInfo, and the wrapper receives isCache and the slot.
                for (int i = 0; i < list.size(); i++) {
                    AdInfo adInfo = AdInfo.fromInterstitialAd(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), list.get(i));

                    adInfo.reference = reference;
                    adInfo.appInfo = unionAdSlot.getAppInfo();
                    adInfo.webInfo = unionAdSlot.getWebInfo();
                    adInfo.template = unionAdSlot.getTemplate();
                    adInfo.expressViewWidth = unionAdSlot.getExpressViewWidth();
                    adInfo.expressViewHeight = unionAdSlot.getExpressViewHeight();
                    try {
                        // When wf_switch is "2", the ecpm is divided by 100f before formatting.
                        // For example, an ecpm of 1250 gives 12.5, with any comma replaced by a
                        // dot. Otherwise the slot's cpm is used.
                        if ("2".equals(unionAdSlot.getWf_switch())) {
                            adInfo.ecpm = list.get(i).getECPM();
                            float ecpm = list.get(i).getECPM() / 100f;
                            adInfo.cpm = String.format("", ecpm);
                            adInfo.cpm = adInfo.cpm.replace(",", ".");
                        } else {
                            adInfo.cpm = unionAdSlot.getCpm();
                        }
                    } catch (Exception e) {
                        Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());
                    }
                    adInfo.retryCount = unionAdSlot.getRty_cn();
                    adInfo.wfSwitch = unionAdSlot.getWf_switch();
                    adInfo.wfSort = unionAdSlot.getWf_sort();
                    adInfo.validTime = unionAdSlot.getValid_time();
                    adInfo.fetchDuration = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
                    UnionInteractionAd unionAd = new InteractionAdWrapper(list.get(i), adInfo, isCache, unionAdSlot);
                    // Wrappers are collected only when a listener exists, because the listener is
                    // the only receiver of the list.
                    if (listener != null) {
                        unionAds.add(unionAd);
                    }
                    AdEventReporter.reportAdLoaded(adInfo);
                    // The fetch duration is cleared after the loaded report and before the
                    // request-end report.
                    adInfo.fetchDuration = 0;
                    if (!isCache) {
                        AdEventReporter.reportRequestEnd(adInfo);
                    }

                    BLogger.d("", "" + unionAd.toString());
                }

                if (listener != null) {
                    listener.onLoad(unionAds);
                }
            }
        });
    }


    /**
     * 创建平台信息流广告
     */
    public static void loadFeedAd(UnionAdSlot unionAdSlot, final UnionFeedAd.UnionFeedAdListener listener, final AdCallback callback, String reference, boolean isCache) {

        // The guard reports its error even for cache loads, because this loader has no isCache
        // check at this point.
        if (unionAdSlot == null || !sdkInitialized) {
            if (listener != null) {
                listener.onError(60006, "");
            }
            AdEventReporter.reportError(unionAdSlot != null ? unionAdSlot.getSlotId() : 0, "", sdkInitialized ? 60001 : 60006, "");
            BLogger.e("", "", true);
            return;
        }
        // A slot width of 0 falls back to the screen width in dp. For example, 360.5 dp is cast to
        // 360 and then converted to pixels.
        float adViewWidth = unionAdSlot.getExpressViewWidth() == 0 ? getScreenWidthDp(AdUnionTool.getAdTool().getContext()) : unionAdSlot.getExpressViewWidth();
        int widthPx = PxUtils.dpToPx(AdUnionTool.getAdTool().getContext(), (int) adViewWidth);
        // The height is taken from the slot as given, without any fallback, and converted the same
        // way.
        float adViewHeight = unionAdSlot.getExpressViewHeight();
        int heightPx = PxUtils.dpToPx(AdUnionTool.getAdTool().getContext(), (int) adViewHeight);
        BLogger.d("", unionAdSlot.getUnitId() + " expressViewWidth=" + adViewWidth + " width=" + widthPx + " height=" + heightPx);

        // A unit id that is not a number falls back to 0.
        long unitId = 0;
        try {
            unitId = Long.parseLong(unionAdSlot.getUnitId());
        } catch (Exception e) {
        }
        // The scene carries the pixel size and the slot's ad count.
        KsScene scene = new KsScene.Builder(unitId)
                .width(widthPx)
                .height(heightPx)
                .adNum(unionAdSlot.getAdCount())
                .build();

        AdEventReporter.reportRequest(unionAdSlot, "");
        // Feed ads are requested through loadConfigFeedAd.
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int i, String msg) {
                // This follows the same waterfall rule: an unfinished callback moves on, otherwise
                // the listener gets the SDK's code and message.
                if (callback != null && !callback.isFinished()) {
                    callback.loadNext("");
                } else {
                    if (listener != null) {
                        listener.onError(i, msg);
                    }
                }
                // Request errors are reported only for non-cache loads.
                if (!isCache) {
                    AdEventReporter.reportRequestError(unionAdSlot, "", i + ":" + msg);
                }
                BLogger.e("", "" + i + " : " + msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {

                // An empty result always reports 60008, whether or not the load is for cache.
                if (list == null || list.size() == 0) {
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNext("");
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "");
                        }
                    }
                    AdEventReporter.reportError(unionAdSlot.getSlotId(), "", 60008, "");
                    BLogger.e("", "");
                    return;
                }

                // Unlike the other loaders, feed AdInfo gets no fetchDuration.
                List<UnionFeedAd> unionAds = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AdInfo adInfo = AdInfo.fromFeedAd(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), list.get(i));

                    adInfo.reference = reference;
                    adInfo.appInfo = unionAdSlot.getAppInfo();
                    adInfo.webInfo = unionAdSlot.getWebInfo();
                    adInfo.template = unionAdSlot.getTemplate();
                    adInfo.expressViewWidth = unionAdSlot.getExpressViewWidth();
                    adInfo.expressViewHeight = unionAdSlot.getExpressViewHeight();
                    try {
                        // When wf_switch is "2", the ecpm comes from the feed ad and cpm is
                        // derived from it, as in the reward loader. A failure is only logged and
                        // leaves the cpm set by fromFeedAd.
                        if ("2".equals(unionAdSlot.getWf_switch())) {
                            adInfo.ecpm = list.get(i).getECPM();
                            float ecpm = list.get(i).getECPM();
                            adInfo.cpm = String.format("", ecpm / 100);
                            adInfo.cpm = adInfo.cpm.replace(",", ".");
                        } else {
                            adInfo.cpm = unionAdSlot.getCpm();
                        }
                    } catch (Exception e) {
                        BLogger.d("UAD_FEED_LOG", "" + e.getMessage());
                    }
                    adInfo.wfSwitch = unionAdSlot.getWf_switch();
                    adInfo.wfSort = unionAdSlot.getWf_sort();
                    adInfo.validTime = unionAdSlot.getValid_time();
                    adInfo.retryCount = unionAdSlot.getRty_cn();

                    // The FeedAdImpl wrapper receives isCache and the slot.
                    UnionFeedAd unionAd = new FeedAdImpl(list.get(i), adInfo, isCache, unionAdSlot);
                    if (listener != null) {
                        unionAds.add(unionAd);
                    }

                    AdEventReporter.reportAdLoaded(adInfo);

                    BLogger.d("", "" + unionAd.toString());
                }

                // On success only the listener is called; the callback is not told about loaded
                // feed ads.
                if (listener != null) {
                    listener.onLoad(unionAds);

                }

            }
        });

    }

    /**
     * 创建平台开屏广告
     */
    public static void loadSplashAd(UnionAdSlot unionAdSlot, final UnionSplashAd.UnionSplashAdListener listener, final AdCallback callback, String reference, boolean isCache) {

        // This is the same guard as loadFeedAd, but with a non-empty message to the listener and
        // the log.
        if (unionAdSlot == null || !sdkInitialized) {
            if (listener != null) {
                listener.onError(60006, "请求KS开屏广告错误");
            }
            AdEventReporter.reportError(unionAdSlot != null ? unionAdSlot.getSlotId() : 0, "", sdkInitialized ? 60001 : 60006, "");
            BLogger.e("", "请求KS开屏广告错误60006", true);
            return;
        }

        AdEventReporter.reportRequest(unionAdSlot, "");

        // A unit id that is not a number falls back to 0.
        long unitId = 0;
        try {
            unitId = Long.parseLong(unionAdSlot.getUnitId());
        } catch (Exception e) {
        }

        // The splash scene carries only the unit id, with no size or ad count.
        KsScene scene = new KsScene.Builder(unitId).build();
        // If the load manager is missing, the listener gets 60007 directly and no callback is
        // consulted.
        if (KsAdSDK.getLoadManager() == null) {
            listener.onError(60007, "ks sdk not init");
            return;
        }

        BLogger.d("", "请求KS开屏广告：" + scene.getPosId());
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {

            @Override
            public void onRequestResult(int adNumber) {
            }

            @Override
            public void onError(int code, String msg) {
                // Request errors are reported only for non-cache loads.
                if (isCache) {
                    new StringBuilder().append(code).append(":").append(msg);
                } else {
                    AdEventReporter.reportRequestError(unionAdSlot, "", code + ":" + msg);
                }
                BLogger.e("", "请求KS开屏广告失败 " + code + " : " + msg, true);
                // An unfinished callback takes the failure and the method returns, so the listener
                // is skipped.
                if (callback != null && !callback.isFinished()) {
                    callback.loadNext("");
                    return;
                }

                if (listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ksSplashScreenAd) {
                // A null splash ad reports 60008 unless the load is for cache, then follows the
                // same waterfall-or-listener rule with -1.
                if (ksSplashScreenAd == null) {
                    if (isCache) {
                        unionAdSlot.getSlotId();
                    } else {
                        AdEventReporter.reportError(unionAdSlot.getSlotId(), "", 60008, "");
                    }
                    BLogger.e("", "请求KS开屏广告无返回数据", true);
                    if (callback != null && !callback.isFinished()) {
                        callback.loadNext("");
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求KS开屏广告无返回数据");
                        }
                    }
                    return;
                }

                AdInfo adInfo = AdInfo.fromSplashAd(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), ksSplashScreenAd);

                adInfo.reference = reference;
                adInfo.appInfo = unionAdSlot.getAppInfo();
                adInfo.webInfo = unionAdSlot.getWebInfo();
                try {
                    // When wf_switch is "2", the ecpm and cpm come from the splash ad itself.
                    // Otherwise the slot's cpm is used, and a failure is only logged.
                    if ("2".equals(unionAdSlot.getWf_switch())) {
                        adInfo.ecpm = ksSplashScreenAd.getECPM();
                        float ecpm = ksSplashScreenAd.getECPM();
                        adInfo.cpm = String.format("", ecpm / 100);
                        adInfo.cpm = adInfo.cpm.replace(",", ".");
                    } else {
                        adInfo.cpm = unionAdSlot.getCpm();
                    }
                } catch (Exception e) {
                    Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());
                }
                adInfo.wfSort = unionAdSlot.getWf_sort();
                adInfo.wfSwitch = unionAdSlot.getWf_switch();
                // The unit id is set again from the slot after fromSplashAd has filled the AdInfo.
                adInfo.unitId = unionAdSlot.getUnitId();
                adInfo.validTime = unionAdSlot.getValid_time();
                adInfo.fetchDuration = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
                // SplashAdWrapper exposes the Ks ad through getKsSplashAd, which the bid
                // notifications use.
                UnionSplashAd unionAd = new SplashAdWrapper(ksSplashScreenAd, adInfo);

                AdEventReporter.reportAdLoaded(adInfo);
                adInfo.fetchDuration = 0;

                // Only the listener receives the loaded splash ad; the callback is not called on
                // success.
                if (listener != null) {
                    listener.onLoad(unionAd);
                }
                if ("2".equals(adInfo.wfSwitch)) {
                    BLogger.d("", "" + unionAd.getAdInfo().cpm);
                } else {
                    BLogger.d("", "" + unionAd.getAdInfo().cpm);
                }

            }
        });
    }

    /**
     * 按 key 缓存广告信息
     */
    public static void cacheAd(String adKey, AdInfo adInfo) {
        // An empty key or a null AdInfo is ignored without any report.
        if (TextUtils.isEmpty(adKey) || adInfo == null) {
            return;
        }

        // The cache is created on first use.
        if (adCache == null) {
            adCache = new WeakHashMap<>(); //初始化Map缓存
        }
        BLogger.d("", "" + adKey);
        // A repeated key replaces the earlier AdInfo. Because the map is a WeakHashMap, an entry
        // can disappear once its key string is no longer strongly referenced anywhere else.
        adCache.put(adKey, adInfo);
    }

    /**
     * Tells a losing Ks ad what price beat it through reportAdExposureFailed with reason 2, then
     * records the loss. The branch is chosen by the type of winAd or lossAd, and most branches
     * compute the price from the winner's cpm times 100.
     */
    public static void sendLossNotification(long slotId, Object winAd, Object lossAd) {

        // Any exception, for example an unparsable cpm or a null loser, is logged and reported as
        // a "third_bidding_loss" error, and no loss notice is sent for that call.
        try {

            //如果获胜者或者失败者中存在自身平台，才做逻辑处理
            if (winAd instanceof UnionRewardVideoAd
                    || lossAd instanceof UnionRewardVideoAd) {
                // The price is kept times 100, the same scale used in sendWinNotification.
                double reportPrice = 0;
                if (winAd != null
                        && ((UnionRewardVideoAd) winAd).getAdInfo() != null) {
                    int lowestCpm = AdTool.getAdTool().getAdxManager()
                            .getLowestCpm(((UnionRewardVideoAd) winAd).getAdInfo().slotId);
                    // A winning cpm of exactly "1" is replaced by the lowest cpm for the winner's
                    // slot. For example, a winner at "15" gives reportPrice 1500.0.
                    String currentCpm = "1".equals(((UnionRewardVideoAd) winAd).getAdInfo().cpm) ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) winAd).getAdInfo().cpm;
                    reportPrice = Double.parseDouble(currentCpm) * 100;

                    // win_bidder is "tt" only when the winner's platform is "tt", and ""
                    // otherwise. It is used only in the logs.
                    String win_bidder = "";
                    if ("".equals(((UnionRewardVideoAd) winAd).getAdInfo().platform)) {
                        win_bidder = "";
                    } else if ("tt".equals(((UnionRewardVideoAd) winAd).getAdInfo().platform)) {
                        win_bidder = "tt";
                    }

                    BLogger.d("UAD_BIDDING_LOG", "KS sendLossNotification reportPrice=" + reportPrice + " win_bidder=" + win_bidder, true);
                    BiddingReportData data = BiddingReporter2.buildLossReportData("", (UnionRewardVideoAd) winAd, (UnionRewardVideoAd) lossAd);

                    // A non-empty source from the bidding reporter overrides the price. It is
                    // written back onto the loser's AdInfo in plain units, for example a report
                    // cpm of 11.2 becomes "11.2".
                    if (!TextUtils.isEmpty(data.getSource())) {
                        reportPrice = data.getReportCpm() * 100;
                        ((UnionRewardVideoAd) lossAd).getAdInfo().reportCpm = reportPrice / 100 + "";
                        ((UnionRewardVideoAd) lossAd).getAdInfo().reportSource = data.getSource();
                        BLogger.e("UAD_BIDDING_LOG", "KS sendLossNotification reportPrice2=" + reportPrice + " win_bidder=" + win_bidder, true);
                    }
                    AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                    // winEcpm takes the price truncated to int, so 1500.0 becomes 1500.
                    adExposureFailedReason.winEcpm = (int) reportPrice;
                    ((RewardVideoAdWrapper) lossAd).ksAd.reportAdExposureFailed(2, adExposureFailedReason);

                    AdEventReporter.reportBiddingResult("", slotId, ((UnionRewardVideoAd) winAd).getAdInfo(), (UnionRewardVideoAd) lossAd, "third_bidding_loss");
                } else if (winAd == null && lossAd != null) {
                    reportPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    BLogger.d("UAD_BIDDING_LOG", "KS sendLossNotification avgCpm=" + reportPrice + " win_bidder=onLine", true);
                    AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                    adExposureFailedReason.winEcpm = (int) (reportPrice * 100);
                    ((RewardVideoAdWrapper) lossAd).ksAd.reportAdExposureFailed(2, adExposureFailedReason);
                    AdEventReporter.reportBiddingResult("", slotId, null, lossAd, "third_bidding_loss");

                }
            } else if (winAd instanceof UnionSplashAd || lossAd instanceof UnionSplashAd) {
                // Without a winner, the price is the average cpm of slotId times 100; otherwise it
                // is the winner's cpm string times 100. For example, "8.25" gives 825.
                double reportPrice = winAd == null ? AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100 : Double.parseDouble(((UnionSplashAd) winAd).getAdInfo().cpm) * 100;

                AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                adExposureFailedReason.winEcpm = (int) reportPrice;
                ((UnionSplashAd) lossAd).getKsSplashAd().reportAdExposureFailed(2, adExposureFailedReason);
                // The win side of the report is null when there was no winner.
                AdEventReporter.reportBiddingResult("", slotId, winAd == null ? null : ((UnionSplashAd) winAd).getAdInfo(), (UnionSplashAd) lossAd, "third_bidding_loss");
            } else if (winAd instanceof UnionInteractionAd || lossAd instanceof UnionInteractionAd) {
                // The interstitial loss uses the same price rule and reaches the Ks ad through
                // getKsInterstitialAd.
                double reportPrice = winAd == null ? AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100 : Double.parseDouble(((UnionInteractionAd) winAd).getAdInfo().cpm) * 100;

                AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                adExposureFailedReason.winEcpm = (int) reportPrice;
                ((UnionInteractionAd) lossAd).getKsInterstitialAd().reportAdExposureFailed(2, adExposureFailedReason);
                AdEventReporter.reportBiddingResult("", slotId, winAd == null ? null : ((UnionInteractionAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");

            } else if (winAd instanceof UnionFeedAd || lossAd instanceof UnionFeedAd) {
                // The feed loss uses the same price rule and reaches the Ks ad through
                // getKsFeedAd.
                double reportPrice = winAd == null ? AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100 : Double.parseDouble(((UnionFeedAd) winAd).getAdInfo().cpm) * 100;

                AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                adExposureFailedReason.winEcpm = (int) reportPrice;
                ((UnionFeedAd) lossAd).getKsFeedAd().reportAdExposureFailed(2, adExposureFailedReason);
                AdEventReporter.reportBiddingResult("", slotId, winAd == null ? null : ((UnionFeedAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");

            } else if (winAd instanceof UnionFullScreenVideoAd || lossAd instanceof UnionFullScreenVideoAd) {
                // The full-screen loss uses the same price rule and reaches the Ks ad through the
                // ksAd field of UnionFullScreenAd.
                double reportPrice = winAd == null ? AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100 : Double.parseDouble(((UnionFullScreenVideoAd) winAd).getAdInfo().cpm) * 100;

                AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                adExposureFailedReason.winEcpm = (int) reportPrice;
                ((UnionFullScreenAd) lossAd).ksAd.reportAdExposureFailed(2, adExposureFailedReason);
                AdEventReporter.reportBiddingResult("", slotId, winAd == null ? null : ((UnionFullScreenVideoAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");

            }

        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_LOG", "sendLossNotification error=" + e.getMessage());
            AdEventReporter.reportBiddingError("", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }


    //全屏视频
    public static void loadFullScreenVideoAd(UnionAdSlot unionAdSlot, final AdLoadParams params) {

        // A null params returns silently, as in loadRewardVideoAd.
        if (params == null) {
            return;
        }
        // This is the same guard as the reward loader, with the listener taken from
        // params.fullScreenListener.
        if (unionAdSlot == null || !sdkInitialized) {
            if (params.fullScreenListener != null) {
                params.fullScreenListener.onError(60006, "");
            }
            if (params.isCache) {
                if (unionAdSlot != null) {
                    unionAdSlot.getSlotId();
                }
            } else {
                AdEventReporter.reportError(unionAdSlot != null ? unionAdSlot.getSlotId() : 0, "", sdkInitialized ? 60001 : 60006, "");
            }
            BLogger.e("", "", true);
            return;
        }

        // The ad count is forced to 1 because only the first returned ad is used.
        unionAdSlot.setAdCount(1);
        BLogger.d("", unionAdSlot.getAdCount() + "", !params.isCache);
        // A unit id that is not a number falls back to 0.
        long unitId = 0;
        try {
            unitId = Long.parseLong(unionAdSlot.getUnitId());
        } catch (Exception e) {
        }
        // Unlike the reward scene, this one carries no reward callback extra data.
        KsScene scene = new KsScene.Builder(unitId)
                .build();
        AdEventReporter.reportCacheableRequest(unionAdSlot, "", params.isCache);

        // There is no check for a missing load manager here, unlike the reward and splash loaders.
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {

            @Override
            public void onFullScreenVideoResult(List<KsFullScreenVideoAd> list) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Request errors are reported only for non-cache loads, and the log is flagged the
                // same way.
                if (params.isCache) {
                    new StringBuilder().append(errorCode).append(":").append(errorMsg);
                } else {
                    AdEventReporter.reportRequestError(unionAdSlot, "", errorCode + ":" + errorMsg);
                }
                BLogger.e("", "" + errorCode + " : " + errorMsg, !params.isCache);

                // With a callback present, handleError true stops, and false moves on with
                // loadNext. Without a callback, the listener gets the error.
                if (params.callback != null) {
                    if (!params.callback.handleError(errorCode, errorMsg)) {
                        params.callback.loadNext("");
                        return;
                    }
                } else {
                    if (params.fullScreenListener != null) {
                        params.fullScreenListener.onError(errorCode, errorMsg);
                    }
                }
            }

            /** 负责广告加载成功的回调 */
            @Override
            public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                // A null or empty list goes down the waterfall or to the listener with -1. The
                // 60008 report is sent only for non-cache loads.
                if (list == null || list.size() == 0) {
                    if (params.callback != null && !params.callback.isFinished()) {
                        params.callback.loadNext("");
                    } else {
                        if (params.fullScreenListener != null) {
                            params.fullScreenListener.onError(-1, "");
                        }
                    }
                    if (params.isCache) {
                        unionAdSlot.getSlotId();
                    } else {
                        AdEventReporter.reportError(unionAdSlot.getSlotId(), "", 60008, "");
                    }
                    BLogger.e("", "", !params.isCache);
                    return;
                }

                // Only the first returned ad is used.
                AdInfo adInfo = AdInfo.fromFullScreenVideoAd(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), list.get(0));
                adInfo.adOnlineStatus = unionAdSlot.getAd_online_staus();
                adInfo.reference = params.reference;
                adInfo.appInfo = unionAdSlot.getAppInfo();
                adInfo.webInfo = unionAdSlot.getWebInfo();
                try {
                    // When wf_switch is "2", the ecpm comes from the ad and cpm is derived as in
                    // the reward loader. Otherwise the slot's cpm is used, and a failure is only
                    // logged.
                    if ("2".equals(unionAdSlot.getWf_switch())) {
                        adInfo.ecpm = list.get(0).getECPM();
                        float ecpm = list.get(0).getECPM();
                        adInfo.cpm = String.format("", ecpm / 100);
                        adInfo.cpm = adInfo.cpm.replace(",", ".");
                    } else {
                        adInfo.cpm = unionAdSlot.getCpm();
                    }
                } catch (Exception e) {
                    Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());
                }
                adInfo.validTime = unionAdSlot.getValid_time();
                adInfo.wfSwitch = unionAdSlot.getWf_switch();
                adInfo.wfSort = unionAdSlot.getWf_sort();
                adInfo.fullScreenType = "1";
                // The fetch time is measured from the slot's start time in milliseconds. For
                // example, a start at 2000 and a load at 2600 gives 600.
                adInfo.fetchDuration = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
                adInfo.reqCount = unionAdSlot.getReq_count();
                adInfo.retryCount = unionAdSlot.getRty_cn();
                adInfo.isForce = unionAdSlot.isIs_force();

                UnionFullScreenVideoAd unionFullScreenAd = null;
                // For cache loads, a duplicate of a full-screen ad already held for this slot is
                // reported and handed to the callback as a 60007 error instead of being cached.
                boolean isHaveSame = AdCacheChecker.hasSameFullScreenVideoAd(unionAdSlot.getSlotId(), list.get(0));
                if (params.isCache && isHaveSame) {
                    BLogger.d("", "请求KS全屏视频广告成功、存在相同的物料，不做缓存");
                    AdEventReporter.reportDuplicateAd(adInfo);
                    if (params.callback != null && !params.callback.handleError(60007, "请求KS全屏视频广告成功、存在相同的物料，不做缓存")) {
                        params.callback.loadNext("");
                    }
                    return;
                }
                // UnionFullScreenAd holds the Ks ad in ksAd, which the bid notifications cast to.
                unionFullScreenAd = new UnionFullScreenAd(list.get(0), adInfo);
                AdEventReporter.reportAdLoaded(adInfo);
                // The fetch duration is cleared after the loaded report, so later uses of this
                // AdInfo see 0.
                adInfo.fetchDuration = 0L;
                if (!params.isCache) {
                    AdEventReporter.reportRequestEnd(adInfo);
                }
                BLogger.d("", "", !params.isCache);

                // A cache load with a callback hands the ad to handleLoad. Every other case goes
                // to the listener, if one exists.
                if (params.callback != null && params.isCache) {
                    params.callback.handleLoad(unionFullScreenAd);
                    return;
                }
                if (params.fullScreenListener != null) {
                    params.fullScreenListener.onLoad(unionFullScreenAd);
                }

            }
        });
    }


}
