/*
 * Static bridge between the union ad layer and the vivo ad SDK. initSdk configures the SDK once
 * and sets isInit from both its success and failure callbacks. The splash, reward-video and
 * interstitial loaders each wrap an SDK ad in a union wrapper, attach listeners that build AdInfo,
 * report events and forward results, then start the load; the show methods display an already
 * loaded SDK ad. reportBiddingWin and reportBiddingLoss send price notifications to the SDK ad
 * after an auction is decided. The three loaders share static state: lastShowTime is written on
 * show and read on close to compute the play duration, and adInfoCache is filled on the first
 * click.
 */
package ad.bidding;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

import ad.bidding.model.AdInfo;
import ad.bidding.model.AdLoadParams;
import ad.bidding.model.RewardVideoAdWrapper;
import ad.bidding.model.SplashAdWrapper;
import ad.bidding.model.UnionFullScreenAd;
import ad.bidding.report.AdCacheManager;
import ad.bidding.report.AdSlotPreparer;
import ad.callback.AdCallback;
import ad.report.log.AdEventReporter;

import java.util.WeakHashMap;

/**
 * @描述: VV广告sdk加载桥接类
 */

public final class VivoAdBridge {
    /**
     * Set only through markInitialized, which both init callbacks call, so true means init
     * finished, not that it succeeded. Only loadRewardVideo checks it before loading.
     */
    public static boolean isInit;
    /**
     * Wall-clock ms of the most recent reward or interstitial show. It is shared by all ad types,
     * so a close measures from whichever show happened last.
     */
    public static long lastShowTime;

    /**
     * Created lazily by cacheAdInfo. As a WeakHashMap, an entry can disappear once its key string
     * is no longer strongly referenced elsewhere.
     */
    public static WeakHashMap<String, AdInfo> adInfoCache;

    /**
     * Returns silently when the media id is empty or init already finished. A failure before the
     * SDK init call leaves isInit false, so a later call tries again.
     */
    public static void initSdk(final Application context, String aid, boolean isDebug) {
        try {
            if (TextUtils.isEmpty(aid)) {
                return;
            }
            if (isInit) {
                return;
            }
            // Captured once for the anonymous controller below. When the adx manager forbids
            // permissions, location, Wi-Fi state, IMSI and app-list access all answer false, while
            // phone-state access is always false.
            boolean canuse = !AdTool.getAdTool().getAdxManager().isForbidPerm();
            VAdConfig vAdConfig = new VAdConfig.Builder()
                    .setMediaId(aid) // 应用ID
                    .setDebug(isDebug) // 是否是调试模式
                    .setCustomController(new VCustomController() {

                        @Override
                        public boolean isCanUsePhoneState() {
                            return false;
                        }

                        @Override
                        public String getImei() {
                            // The IMEI is supplied from GlobalConfig instead of being read by the
                            // SDK.
                            return GlobalConfig.getImei();
                        }

                        @Override
                        public boolean isCanUseLocation() {
                            return canuse;
                        }

                        @Override
                        public boolean isCanUseWifiState() {
                            return canuse;
                        }

                        @Override
                        public boolean isCanUseImsi() {
                            return canuse;
                        }

                        @Override
                        public boolean isCanUseApplist() {
                            return canuse;
                        }

                    })
                    .build();
            // Both outcomes report an init event with status 1 or 0. On failure the detail is
            // "code:msg", or empty when the message is null.
            VivoAdManager.getInstance().init(context, vAdConfig, new VInitCallback() {
                @Override
                public void suceess() {
                    markInitialized();
                    AdEventReporter.reportInit("vv", 1, "");
                    BLogger.d("", "", true);
                }

                @Override
                public void failed(@NonNull VivoAdError vivoAdError) {
                    // Marking init complete on failure too means isInit becomes true even when the
                    // SDK did not start, so loadRewardVideo will still attempt loads.
                    markInitialized();
                    AdEventReporter.reportInit(
                            "vv",
                            0,
                            vivoAdError.getMsg() == null ? "" : vivoAdError.getCode() + ":" + vivoAdError.getMsg());
                    BLogger.d("", "" + vivoAdError.toString(), true);
                }
            });
        } catch (Exception e) {
            BLogger.e("", "", true);
            e.printStackTrace();
        }
    }

    /**
     * timeout is in ms and is narrowed to int for the SDK. isPriority only controls whether a load
     * failure is recorded as a slot error.
     */
    public static void loadSplashAd(final UnionAdSlot unionAdSlot, final UnionSplashAd.UnionSplashAdListener listener, final AdCallback callback, final String tag, long timeout, final boolean isPriority) {
        // With no slot, the listener gets error 60001 and the error is reported with slot id 0,
        // because the ternary can only pick 0 on this path.
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "\u8bf7\u6c42vivo\u5f00\u5c4f\u5e7f\u544a\u9519\u8bef");
            }
            AdEventReporter.reportError((null == unionAdSlot ? 0 : unionAdSlot.getSlotId()), "", 60001, "");
            BLogger.e("","\u8bf7\u6c42vivo\u5f00\u5c4f\u5e7f\u544a\u9519\u8bef 60001", true);
            return;
        }
        AdEventReporter.reportRealSlot(unionAdSlot, "vv");
        BLogger.d("", "\u8bf7\u6c42vivo\u5f00\u5c4f\u5e7f\u544a unitId=" + unionAdSlot.getUnitId() + " timeout=" + timeout);
        // The wrapper is created before the SDK ad so the listener below can capture it. The SDK
        // ad is attached before loadAd so that onAdReady can read it back.
        final UnionSplashAd unionSplashAd = new SplashAdWrapper("vv");
        AdParams.Builder builder  = new AdParams.Builder(unionAdSlot.getUnitId());
        // Sets the splash orientation to 1 and passes the narrowed fetch timeout.
        builder.setSplashOrientation(1).setFetchTimeout((int)timeout);
        UnifiedVivoSplashAd ad = new UnifiedVivoSplashAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), new UnifiedVivoSplashAdListener() {

            private long currentTimeMillis = System.currentTimeMillis();

            @Override
            public void onAdReady(@NonNull View view) {
                // The view is stored on the wrapper before the AdInfo is built, so the view is
                // available to whoever receives onLoad.
                unionSplashAd.setVivoSplashAdView(view);
                AdInfo adInfo = AdInfo.fromSplash(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), unionSplashAd.getVivoSplashAd());
                adInfo.tag = tag;
                try {
                    // Only when wf_switch is "2" do price, price level and cpm come from the SDK
                    // ad. Example: a price of 880 gives bidEcpm 880 and a cpm of 8.8 before
                    // formatting; the replace turns a comma decimal separator into a dot. Any
                    // other value uses the slot's configured cpm.
                    if("2".equals(unionAdSlot.getWf_switch())) {
                        adInfo.bidEcpm = unionSplashAd.getVivoSplashAd().getPrice();
                        adInfo.priceLevel = unionSplashAd.getVivoSplashAd().getPriceLevel();
                        adInfo.cpm = String.format("", unionSplashAd.getVivoSplashAd().getPrice()/100.0f).replace(",", ".");
                    }
                    else {
                        adInfo.cpm = unionAdSlot.getCpm();
                    }
                } catch (Exception e) {
                }
                adInfo.wfSort = unionAdSlot.getWf_sort();
                adInfo.wfSwitch = unionAdSlot.getWf_switch();
                adInfo.appInfo = unionAdSlot.getAppInfo();
                adInfo.webInfo = unionAdSlot.getWebInfo();
                adInfo.unitId = unionAdSlot.getUnitId();
                adInfo.validTime = unionAdSlot.getValid_time();
                // The latency is sent with the success report and then zeroed so that later
                // reports of this AdInfo carry 0.
                adInfo.fetchCost = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
                unionSplashAd.setAdInfo(adInfo);
                AdEventReporter.reportLoadSuccess(adInfo);
                adInfo.fetchCost = 0l;
                if (listener != null) {
                    listener.onLoad(unionSplashAd);
                }
                BLogger.d("", ( "2".equals(adInfo.wfSwitch) ? "" :"" )+adInfo.cpm);
            }

            @Override
            public void onAdClick() {
                // The interaction listener receives a null view on click and show.
                if (unionSplashAd.getInteractionListener() != null) {
                    unionSplashAd.getInteractionListener().onAdClick(null);
                }
                AdEventReporter.reportClick(unionSplashAd.getAdInfo());
                // Guarded by the anonymous class's clicked field, so at most one first-click
                // report is sent per splash load, and only when the AdInfo requests caching.
                if (unionSplashAd.getAdInfo() != null && unionSplashAd.getAdInfo().cacheOnClick && !clicked) {
                    AdEventReporter.reportFirstClick(unionSplashAd.getAdInfo());
                    GdtAdLoader.cacheAdInfo(unionSplashAd.getAdInfo().cacheKey, unionSplashAd.getAdInfo());
                    clicked = true;
                }
            }

            private boolean clicked;

            @Override
            public void onAdShow() {
                if (unionSplashAd.getInteractionListener() != null) {
                    unionSplashAd.getInteractionListener().onAdShow(null);
                }
                AdEventReporter.reportShow(unionSplashAd.getAdInfo());
            }

            @Override
            public void onAdFailed(@NonNull VivoAdError adError) {
                // Priority loads skip the slot-error report.
                if (isPriority) {
                    new StringBuilder().append(adError.getCode()).append(":").append(adError.getMsg());
                }else {
                    AdEventReporter.reportSlotError(unionAdSlot, "vv", adError.getCode() + ":" + adError.getMsg());
                }

                BLogger.e("", "\u8bf7\u6c42VV\u5f00\u5c4f\u5e7f\u544a\u5931\u8d25 " + adError.getCode() + " : " + adError.getMsg(), true);
                // A callback that has not completed is told the source failed. The listener gets
                // the error only when there is no callback or the callback has already completed.
                if (callback != null && !callback.isCompleted()) {
                    callback.onSourceFailed("vv");
                } else if (listener != null) {
                    listener.onError(adError.getCode(), "\u8bf7\u6c42VV\u5f00\u5c4f\u5e7f\u544a\u5931\u8d25 " + adError.getMsg());
                }
            }

            @Override
            public void onAdSkip() {
                // Skip and time-over are reported before being forwarded, so the report happens
                // even with no interaction listener.
                AdEventReporter.reportSkip(unionSplashAd.getAdInfo());
                if (unionSplashAd.getInteractionListener() != null) {
                    unionSplashAd.getInteractionListener().onAdSkip();
                }
            }

            @Override
            public void onAdTimeOver() {
                AdEventReporter.reportTimeOver(unionSplashAd.getAdInfo());
                if (unionSplashAd.getInteractionListener() != null) {
                    unionSplashAd.getInteractionListener().onAdTimeOver();
                }
            }
        }, builder.build());
        // Must precede loadAd because the ready callback reads the SDK ad through the wrapper.
        unionSplashAd.setVivoSplashAd(ad);
        ad.loadAd();
    }

    public static void loadRewardVideo(final UnionAdSlot unionAdSlot, final AdLoadParams loadParams) {
        // With no load params, the method returns without notifying anyone.
        if (loadParams == null) {
            return;
        }

        // Refuses to load while the slot is missing or init has not finished. The receiver gets
        // 60006, and direct loads also report 60006 when not initialised, or 60001 when
        // initialised but the slot is null, using slot id 0 for a null slot.
        if (unionAdSlot == null || !isInit) {
            if (loadParams.callback != null && !loadParams.callback.isCompleted()) {
                loadParams.callback.onSourceFailed("vv");
            } else if (loadParams.rewardListener != null) {
                loadParams.rewardListener.onError(60006, "");
            }
            if (loadParams.isPreload) {
                if (unionAdSlot != null) {
                    unionAdSlot.getSlotId();
                }
            }else {
                AdEventReporter.reportError((null == unionAdSlot ? 0 : unionAdSlot.getSlotId()), "", isInit ? 60001 : 60006, "");
            }
            BLogger.e("", "", true);
            return;
        }

        unionAdSlot.setAdCount(1);
        BLogger.d("", "" + unionAdSlot.getUnitId(), !loadParams.isPreload);
        // A preload whose unit id is already cached stops here and signals onAdCached without
        // contacting the SDK; direct loads always request.
        if (loadParams.isPreload && AdCacheManager.isCached(unionAdSlot.getUnitId())) {
            if(loadParams.callback != null) {
                loadParams.callback.onAdCached();
            }
            return;
        }

        AdParams adParams = new AdParams.Builder(unionAdSlot.getUnitId()).build();
        AdEventReporter.cacheSlot(unionAdSlot, "vv", loadParams.isPreload);
        // The wrapper's vivoAd is assigned only after both listeners are set, but before loadAd,
        // which is when onAdReady needs it.
        final RewardVideoAdWrapper rewardVideoAdWrapper = new RewardVideoAdWrapper("vv");
        UnifiedVivoRewardVideoAd rewardVideoAd = new UnifiedVivoRewardVideoAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), adParams, new UnifiedVivoRewardVideoAdListener() {

            private boolean clicked;

            @Override
            public void onAdReady() {
                AdInfo adInfo = AdInfo.fromRewardVideo(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), rewardVideoAdWrapper.vivoAd);
                adInfo.extra = "";
                adInfo.tag = loadParams.tag;
                adInfo.appInfo = unionAdSlot.getAppInfo();
                adInfo.webInfo = unionAdSlot.getWebInfo();
                try {
                    // wf_switch "2" or "3" selects the SDK price. priceLevel here is the price as
                    // a string, whereas splash uses the SDK's price level.
                    if("2".equals(unionAdSlot.getWf_switch()) || "3".equals(unionAdSlot.getWf_switch())) {
                        adInfo.bidEcpm = rewardVideoAdWrapper.vivoAd.getPrice();
                        adInfo.priceLevel = rewardVideoAdWrapper.vivoAd.getPrice()+"";
                        adInfo.cpm = String.format("", rewardVideoAdWrapper.vivoAd.getPrice()/100.0f).replace(",", ".");
                    }
                    else {
                        adInfo.cpm = unionAdSlot.getCpm();
                    }
                } catch (Exception e) {
                }
                adInfo.wfSwitch = unionAdSlot.getWf_switch();
                adInfo.wfSort = unionAdSlot.getWf_sort();
                adInfo.validTime = unionAdSlot.getValid_time();
                adInfo.fetchCost = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
                adInfo.reqCount = unionAdSlot.getReq_count();
                adInfo.retryCount = unionAdSlot.getRty_cn();
                adInfo.isForce = unionAdSlot.isIs_force();
                rewardVideoAdWrapper.setAdInfo(adInfo);

                AdEventReporter.reportLoadSuccess(adInfo);
                // Zeroed after the success report, as in the other ready handlers.
                adInfo.fetchCost = 0l;
                if (!loadParams.isPreload) {
                    AdEventReporter.reportAdFilled(adInfo);
                }
                BLogger.d("", "", !loadParams.isPreload);
                // Same routing as interstitials: a preload with a callback goes to onAdLoaded, and
                // otherwise rewardListener.onLoad is called when present.
                if (loadParams.callback != null && loadParams.isPreload) {
                    loadParams.callback.onAdLoaded(rewardVideoAdWrapper);
                } else if (loadParams.rewardListener != null) {
                    loadParams.rewardListener.onLoad(rewardVideoAdWrapper);
                }
            }

            @Override
            public void onAdShow() {
                // Records the static show time that onAdClose subtracts for the play duration.
                setLastShowTime(System.currentTimeMillis());
                AdEventReporter.reportShow(rewardVideoAdWrapper.getAdInfo());
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onAdFailed(VivoAdError adError) {
                BLogger.e("", "" + adError.getCode() + "-" + adError.getMsg(), !loadParams.isPreload);
                if (loadParams.isPreload) {
                    new StringBuilder().append(adError.getCode()).append("-").append(adError.getMsg());
                }else {
                    AdEventReporter.reportSlotError(unionAdSlot, "vv", adError.getCode() + "-" + adError.getMsg());
                }
                // The callback takes priority, and it alone decides through onLoadError's return
                // value whether the source is marked failed. The rewardListener is used only when
                // there is no callback.
                if (loadParams.callback != null) {
                    if (!loadParams.callback.onLoadError(adError.getCode(), adError.getMsg())) {
                        loadParams.callback.onSourceFailed("vv");
                        return;
                    }
                } else if (loadParams.rewardListener != null) {
                    loadParams.rewardListener.onError(adError.getCode(), adError.getMsg());
                }
            }

            @Override
            public void onAdClick() {
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onAdVideoBarClick();
                }
                AdEventReporter.reportClick(rewardVideoAdWrapper.getAdInfo());
                if (rewardVideoAdWrapper.getAdInfo() != null && rewardVideoAdWrapper.getAdInfo().cacheOnClick && !clicked) {
                    AdEventReporter.reportFirstClick(rewardVideoAdWrapper.getAdInfo());
                    // Stores the AdInfo in this class's weak map, once per load because of the
                    // clicked guard.
                    cacheAdInfo(rewardVideoAdWrapper.getAdInfo().cacheKey, rewardVideoAdWrapper.getAdInfo());
                    clicked = true;
                }
            }

            @Override
            public void onAdClose() {
                // Order on close: forward the close, report the close and the play duration since
                // the last show, then preload the next full video. Any exception stops the
                // remaining steps silently.
                try {
                    if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                        rewardVideoAdWrapper.getAdInteractionListener().onAdClose();
                    }
                    AdEventReporter.reportClose(rewardVideoAdWrapper.getAdInfo());
                    AdEventReporter.reportPlayDuration(rewardVideoAdWrapper.getAdInfo(), System.currentTimeMillis() - getLastShowTime());
                    BLogger.d("UAD_THIRD", ""+unionAdSlot.getSlotId());
                    AdSlotPreparer.preloadFullVideoAd(rewardVideoAdWrapper.getAdInfo());
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardVerify() {
                AdEventReporter.reportReward(rewardVideoAdWrapper.getAdInfo());
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    // The SDK's reward callback is always forwarded as verified, with an amount of
                    // 3000.
                    rewardVideoAdWrapper.getAdInteractionListener().onRewardVerify(true, 3000, "");
                }
            }
        });
        // Only video errors and completion are forwarded to the wrapper's listener; the other
        // media events are ignored.
        rewardVideoAd.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPlay() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoError(VivoAdError adError) {
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onVideoError();
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onVideoCompletion() {
                // Completion is reported before being forwarded to the interaction listener.
                AdEventReporter.reportVideoComplete(rewardVideoAdWrapper.getAdInfo());
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onVideoComplete();
                }
            }
        });
        rewardVideoAdWrapper.vivoAd = rewardVideoAd;
        rewardVideoAd.loadAd();
    }

    public static void showRewardVideo(UnifiedVivoRewardVideoAd unifiedVivoRewardVideoAd, Activity activity) {
        // A null SDK ad is ignored with no error to the caller.
        if (unifiedVivoRewardVideoAd != null) {
            unifiedVivoRewardVideoAd.showAd(activity);
        }
    }

    /**
     * Unlike the reward loader, this does not check isInit.
     */
    public static void loadInterstitialAd(final UnionAdSlot unionAdSlot, final AdLoadParams loadParams) {
        if (loadParams == null) {
            return;
        }

        // With no slot, only the fullScreenListener hears error 60001; the load callback is not
        // notified.
        if (unionAdSlot == null) {
            if (loadParams.fullScreenListener != null) {
                loadParams.fullScreenListener.onError(60001, "");
            }
            if (loadParams.isPreload) {
                if (unionAdSlot != null) {
                    unionAdSlot.getSlotId();
                }
            }else {
                AdEventReporter.reportError((null == unionAdSlot ? 0 : unionAdSlot.getSlotId()), "", 60001, "");
            }
            BLogger.e("","" , true);
            return;
        }

        AdEventReporter.cacheSlot(unionAdSlot, "vv", loadParams.isPreload);
        final UnionFullScreenAd fullScreenAd = new UnionFullScreenAd("vv");
        AdParams adParams = new AdParams.Builder(unionAdSlot.getUnitId()).build();
        // The InterstitialListener receives all ad-level callbacks and keeps the show timer and
        // reward decision for this ad.
        UnifiedVivoInterstitialAd ad = new UnifiedVivoInterstitialAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), adParams, new InterstitialListener(unionAdSlot, fullScreenAd, loadParams));
        ad.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPlay() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoError(VivoAdError adError) {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onVideoCompletion() {
                // Here the completion is forwarded first and reported second, the reverse of the
                // reward-video order.
                if (fullScreenAd.getAdInteractionListener() != null) {
                    fullScreenAd.getAdInteractionListener().onVideoComplete();
                }
                AdEventReporter.reportVideoComplete(fullScreenAd.getAdInfo());
            }
        });
        // Assigned before loadVideoAd because InterstitialListener.onAdReady reads
        // fullScreenAd.vivoAd.
        fullScreenAd.vivoAd = ad;
        ad.loadVideoAd();
    }

    public static void showInterstitial(UnifiedVivoInterstitialAd unifiedVivoInterstitialAd, Activity activity) {
        // A null SDK ad is ignored.
        if (unifiedVivoInterstitialAd != null) {
            unifiedVivoInterstitialAd.showVideoAd(activity);
        }
    }

    /**
     * 上报广告竟胜
     *
     * @param slotId         广告位id
     * @param winAdvWarp     竟价胜出广告包装
     * @param failedAdvWarp  竟价失败广告包装
     */
    public static void reportBiddingWin(long slotId, Object winAdvWarp, Object failedAdvWarp) {

        try {
            // Both the winner and the loser must be of the same union type. The winner's SDK ad
            // receives sendWinNotification with the bidEcpm stored in its AdInfo, and nothing is
            // sent when that AdInfo is null.
            if (winAdvWarp instanceof UnionRewardVideoAd && failedAdvWarp instanceof UnionRewardVideoAd) {
                if (winAdvWarp != null && ((UnionRewardVideoAd) winAdvWarp).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "VV sendWinNotification setBidEcpm=" + ((UnionRewardVideoAd) winAdvWarp).getAdInfo().bidEcpm, true);
                    ((RewardVideoAdWrapper) winAdvWarp).vivoAd.sendWinNotification(((UnionRewardVideoAd) winAdvWarp).getAdInfo().bidEcpm);
                    AdEventReporter.reportBiddingCompare("vv", slotId, ((UnionRewardVideoAd) winAdvWarp).getAdInfo(), failedAdvWarp, "third_bidding_win");
                }
            }
            else if(winAdvWarp instanceof UnionSplashAd && failedAdvWarp instanceof UnionSplashAd) {
                if (winAdvWarp != null && ((UnionSplashAd) winAdvWarp).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "开屏VV sendWinNotification setBidEcpm=" + ((UnionSplashAd) winAdvWarp).getAdInfo().bidEcpm, true);
                    ((UnionSplashAd) winAdvWarp).getVivoSplashAd().sendWinNotification(((UnionSplashAd) winAdvWarp).getAdInfo().bidEcpm);
                    AdEventReporter.reportBiddingCompare("vv", slotId, ((UnionSplashAd) winAdvWarp).getAdInfo(), failedAdvWarp, "third_bidding_win");
                }
            }
            else if(winAdvWarp instanceof UnionFullScreenVideoAd && failedAdvWarp instanceof UnionFullScreenVideoAd) {
                if (winAdvWarp != null && ((UnionFullScreenVideoAd) winAdvWarp).getAdInfo() != null) {
                    BLogger.d("UAD_FULL_LOG", "fullVV sendWinNotification setBidEcpm=" + ((UnionFullScreenVideoAd) winAdvWarp).getAdInfo().bidEcpm, true);
                    ((UnionFullScreenAd) winAdvWarp).vivoAd.sendWinNotification(((UnionFullScreenVideoAd) winAdvWarp).getAdInfo().bidEcpm);
                    AdEventReporter.reportBiddingCompare("vv", slotId, ((UnionFullScreenVideoAd) winAdvWarp).getAdInfo(), failedAdvWarp, "third_bidding_win");
                }
            }
        }catch (Exception e) {
            AdEventReporter.reportBiddingError("vv", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * 上报广告竟败
     *
     * @param slotId                 广告位id
     * @param winAdvWarp             胜出广告包装
     * @param failedAdvWarp          竟价失败的广告包装
     */
    public static void reportBiddingLoss(long slotId, Object winAdvWarp, Object failedAdvWarp) {

        try {
            // Here either side may match, so the winner can be null. A present winner's cpm is
            // multiplied by 100, and a cpm of "1" is replaced by the lowest cpm configured for the
            // winner's slot. Example: cpm "12.5" sends 1250 with code 1 to the losing SDK ad.
            if (winAdvWarp instanceof UnionRewardVideoAd || failedAdvWarp instanceof UnionRewardVideoAd) {
                if (winAdvWarp != null && ((UnionRewardVideoAd) winAdvWarp).getAdInfo() != null) {
                    int min = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) winAdvWarp).getAdInfo().slotId);
                    double parseDouble = Double.parseDouble("1".equals(((UnionRewardVideoAd) winAdvWarp).getAdInfo().cpm) ? min+"" :((UnionRewardVideoAd) winAdvWarp).getAdInfo().cpm)*100;
                    BLogger.d("UAD_BIDDING_LOG", "VV sendLossNotification reportPrice=" + parseDouble, true);
                    ((RewardVideoAdWrapper) failedAdvWarp).vivoAd.sendLossNotification(1, (int) parseDouble);
                    AdEventReporter.reportBiddingCompare("vv", slotId, ((UnionRewardVideoAd) winAdvWarp).getAdInfo(), failedAdvWarp, "third_bidding_loss");
                }
                else if(winAdvWarp == null && failedAdvWarp != null){
                    double reportPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    BLogger.d("UAD_BIDDING_LOG", "VV sendLossNotification avgCpm=" + reportPrice + " win_bidder=onLine", true);
                    ((RewardVideoAdWrapper) failedAdvWarp).vivoAd.sendLossNotification(10001, (int) (reportPrice * 100));
                    AdEventReporter.reportBiddingCompare("vv", slotId, null, failedAdvWarp, "third_bidding_loss");
                }
            }
            else if(winAdvWarp instanceof UnionSplashAd || failedAdvWarp instanceof UnionSplashAd) {
                // Splash and full-screen losses use the winner's cpm ×100, or the slot average
                // ×100 when there is no winner. Both always send code 10001 and pass a null winner
                // AdInfo to the comparison report.
                double reportPrice = winAdvWarp == null ? AdTool.getAdTool().getAdxManager().getAvgCpm(slotId)*100 : Double.parseDouble(((UnionSplashAd) winAdvWarp).getAdInfo().cpm)*100;
                BLogger.d("UAD_BIDDING_LOG", "\u5f00\u5c4fVV sendLossNotification reportPrice="+reportPrice, true);
                ((UnionSplashAd) failedAdvWarp).getVivoSplashAd().sendLossNotification(10001, (int) reportPrice);
                AdEventReporter.reportBiddingCompare("vv", slotId, null, failedAdvWarp, "third_bidding_loss");
            }
            else if(winAdvWarp instanceof UnionFullScreenVideoAd || failedAdvWarp instanceof UnionFullScreenVideoAd) {
                double reportPrice = winAdvWarp == null ? AdTool.getAdTool().getAdxManager().getAvgCpm(slotId)*100 : Double.parseDouble(((UnionFullScreenVideoAd) winAdvWarp).getAdInfo().cpm)*100;
                BLogger.d("UAD_FULL_LOG", "fullVV sendLossNotification reportPrice="+reportPrice, true);
                ((UnionFullScreenAd) failedAdvWarp).vivoAd.sendLossNotification(10001, (int) reportPrice);
                AdEventReporter.reportBiddingCompare("vv", slotId, null, failedAdvWarp, "third_bidding_loss");
            }
        }catch (Exception e) {
            // An unparsable cpm string (a NumberFormatException) or a wrong wrapper type ends up
            // here; it is logged and reported.
            BLogger.e("UAD_BIDDING_LOG", "sendLossNotification error="+ e.getMessage());
            AdEventReporter.reportBiddingError("vv", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    /**
     * 缓存广告信息
     * */
    public static void cacheAdInfo(String cacheKey, AdInfo adInfo) {
        // Empty keys and null infos are skipped, and the map is created on first use.
        if (!TextUtils.isEmpty(cacheKey) && adInfo != null) {
            if (adInfoCache == null) {
                adInfoCache = new WeakHashMap<>();
            }
            BLogger.d("", "" + cacheKey);
            adInfoCache.put(cacheKey, adInfo);
        }
    }

    /**
     * Always returns true; both init callbacks use it to set isInit.
     */
    public static boolean markInitialized() {
        isInit = true;
        return true;
    }

    /**
     * Returns the value it stores, so the caller can use the timestamp in the same expression.
     */
    public static long setLastShowTime(long showTime) {
        lastShowTime = showTime;
        return showTime;
    }

    public static long getLastShowTime() {
        return lastShowTime;
    }
}
