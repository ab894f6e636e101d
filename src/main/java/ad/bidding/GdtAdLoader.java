/*
 * Wraps one third-party ad SDK (the com.qq.e classes) so the mediation layer can load, show and
 * settle bids for reward video, full-screen, interstitial, splash, banner, draw and feed ads. Each
 * load method first checks the slot. It then builds an SDK ad object with an anonymous listener
 * and stores that object in a wrapper before starting the load. On success it fills an AdInfo from
 * the slot settings and, for bidding slots, the SDK eCPM, then hands the wrapper to a listener or
 * to the waterfall AdCallback. On failure the AdCallback decides whether the next source is tried
 * (loadNext) or the error reaches the caller. Static state is shared by every call: the init
 * flags, one show timestamp used to time exposures, and a weak map of clicked ads that
 * reportInstallAd reads later.
 */
package ad.bidding;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.AdConstant;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.hz.Ak;
import com.lannevel.union.sdk.utils.ExtraParamsUtils;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import ad.callback.AdCallback;
import ad.bidding.model.AdInfo;
import ad.bidding.model.AdLoadParams;
import ad.bidding.model.BannerAdWrapper;
import ad.bidding.model.DrawAdWrapper;
import ad.bidding.model.FeedAdImpl;
import ad.bidding.model.InteractionAdWrapper;
import ad.bidding.model.RewardVideoAdWrapper;
import ad.bidding.model.RewardVideoListener;
import ad.bidding.model.SplashAdWrapper;
import ad.bidding.model.UnionFullScreenAd;
import ad.bidding.report.AdCacheChecker;
import ad.bidding.report.AdCacheManager;
import ad.bidding.report.AdCacheManager2;
import ad.bidding.report.AdSlotPreparer;
import ad.bidding.report.BiddingReporter2;
import ad.report.log.AdEventReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 获取广点通广告类
 */
public final class GdtAdLoader {

    /**
     * Becomes true only after GDTAdSdk.init has run inside initSdk; together with appId it decides
     * whether a later initSdk call initialises again.
     */
    public static boolean sdkInited = false;
    /**
     * Application id last passed to GDTAdSdk.init; loadRewardVideoAd also reads it to build the
     * custom data for server-side verification.
     */
    public static String appId;
    /**
     * Holds the native loader of the latest draw or native feed request; each new request replaces
     * it, so only the most recent loader stays referenced here.
     */
    public static NativeUnifiedAD nativeUnifiedAd;
    /**
     * Created lazily by cacheAdInfo and keyed by the cacheKey of clicked cacheable ads;
     * reportInstallAd removes an entry when it reports the install. As a WeakHashMap, an entry may
     * disappear once its key string has no other strong reference.
     */
    public static WeakHashMap<String, AdInfo> adInfoCache;
    /**
     * Bound to the main looper, so runnables posted here, such as the delayed interstitial show,
     * run on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One timestamp shared by reward, interstitial and full-screen ads: it is set when one of them
     * opens and subtracted on close to get the exposure length, so only the most recent open is
     * kept.
     */
    public static long showTime;

    public static long getShowTime() {
        return showTime;
    }

    /**
     * Returns the value just stored, so a caller can use the new timestamp in the same expression.
     */
    public static long setShowTime(long showTime) {
        GdtAdLoader.showTime = showTime;
        return GdtAdLoader.showTime;
    }

    /**
     * 三方竞价胜利上报
     */
    public static void reportBiddingWin(long slotId, Object winAd, Object lossAd) {
        // Any exception from the price lookups, the cpm parsing or the wrapper casts is caught
        // below and reported as a third_bidding_win error, so this method does not throw to its
        // caller.
        try {

            // Reward video is the only type whose win may be sent without a loser: lossAd may be
            // null here, while each other branch needs both ads to be of the same wrapper type.
            if(winAd instanceof UnionRewardVideoAd&& (lossAd == null || lossAd instanceof UnionRewardVideoAd)){
                if (winAd != null && ((UnionRewardVideoAd) winAd).getAdInfo() != null) {

                    // This is the highest losing price sent to the SDK. It is multiplied by 100 to
                    // match the unit of getECPM; the load methods note that the SDK returns costs
                    // in fen.
                    double reportPrice;

                    BLogger.d("UAD_BIDDING_LOG","gdt sendWinNotification ecpm="+((UnionRewardVideoAd) winAd).getAdInfo().ecpm,true);
                    if(lossAd!=null){
                        // A loser whose cpm string is exactly "1" is priced at the slot's lowest
                        // configured cpm instead. For example, lowestCpm 8 gives 800.0, while a
                        // loser cpm of "3.2" gives 320.0.
                        int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) lossAd).getAdInfo().slotId);
                        if ("1".equals(((UnionRewardVideoAd) lossAd).getAdInfo().cpm)) {
                            reportPrice = Double.parseDouble(String.valueOf(lowestCpm)) * 100;
                        } else {
                            reportPrice = Double.parseDouble(((UnionRewardVideoAd) lossAd).getAdInfo().cpm) * 100;
                        }

                        // The built report data can replace the computed price. When its source is
                        // non-empty, reportCpm × 100 becomes reportPrice, and the loser's AdInfo
                        // records winPrice and winSource. For example, reportCpm 3.5 gives 350.0
                        // and winPrice "3.5".
                        BiddingReportData biddingReportData= BiddingReporter2.buildWinData("",(UnionRewardVideoAd) winAd,(UnionRewardVideoAd) lossAd);

                        BLogger.d("UAD_BIDDING_LOG","GDT sendWinNotification win price="+reportPrice,true);

                        if(!TextUtils.isEmpty(biddingReportData.getSource())){
                            reportPrice =  biddingReportData.getReportCpm()*100;
                            ((UnionRewardVideoAd) lossAd).getAdInfo().winPrice=reportPrice/100+"";
                            ((UnionRewardVideoAd) lossAd).getAdInfo().winSource=biddingReportData.getSource();
                            BLogger.e("UAD_BIDDING_LOG","GDT sendWinNotification win price2="+reportPrice,true);
                        }

                    }else{

                        // With no loser, the slot's average cpm stands in for the highest loss
                        // price; for example, avgCpm 4.2 yields 420.0.
                        double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                        reportPrice= avgCpm*100;

                    }


                    // The winner's own ecpm is sent as the expected cost and the derived price as
                    // the highest loss price; the map goes to the SDK ad held in the wrapper's
                    // gdtAd field.
                    Map<String,Object> info = new HashMap<>();
                    info.put("expectCostPrice",((UnionRewardVideoAd) winAd).getAdInfo().ecpm);
                    info.put("highestLossPrice",reportPrice);
                    ((RewardVideoAdWrapper)winAd).gdtAd.sendWinNotification(info);
                    // The comparison is logged only after the SDK notice call returns, so a
                    // throwing notice leaves just the error report from the catch block.
                    AdEventReporter.reportBiddingCompare("",slotId,((UnionRewardVideoAd) winAd).getAdInfo(),lossAd,"third_bidding_win");
                }
            }else if(winAd instanceof UnionInteractionAd&& lossAd instanceof UnionInteractionAd){
                // For the non-reward types the winner's own ecpm is sent directly, and no loss
                // price is derived from the loser.
                if (winAd != null && ((UnionInteractionAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG","gdt sendWinNotification2 ecpm="+((UnionInteractionAd) winAd).getAdInfo().ecpm,true);
                    ((InteractionAdWrapper)winAd).getUnifiedInterstitialAD().sendWinNotification(((UnionInteractionAd) winAd).getAdInfo().ecpm);
                    AdEventReporter.reportBiddingCompare("",slotId,((UnionInteractionAd) winAd).getAdInfo(),lossAd,"third_bidding_win");
                }
            }else if(winAd instanceof UnionSplashAd&& lossAd instanceof UnionSplashAd){
                if (winAd != null && ((UnionSplashAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG","开屏gdt sendWinNotification ecpm="+((UnionSplashAd) winAd).getAdInfo().ecpm,true);
                    ((UnionSplashAd) winAd).getSplashAD().sendWinNotification(((UnionSplashAd) winAd).getAdInfo().ecpm);
                    AdEventReporter.reportBiddingCompare("",slotId,((UnionSplashAd) winAd).getAdInfo(),lossAd,"third_bidding_win");
                }
            }else if(winAd instanceof UnionBannerAd&& lossAd instanceof UnionBannerAd){
                if (winAd != null && ((UnionBannerAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BANNER_LOG","gdt banner sendWinNotification ecpm="+((UnionBannerAd) winAd).getAdInfo().ecpm,true);
                    ((BannerAdWrapper)winAd).bannerView.sendWinNotification(((UnionBannerAd) winAd).getAdInfo().ecpm);
                    AdEventReporter.reportBiddingCompare("",slotId,((UnionBannerAd) winAd).getAdInfo(),lossAd,"third_bidding_win");
                }
            }else if(winAd instanceof UnionFeedAd&& lossAd instanceof UnionFeedAd){
                if (winAd != null && ((UnionFeedAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_FEED_LOG","gdt feed sendWinNotification ecpm="+((UnionFeedAd) winAd).getAdInfo().ecpm,true);
                    ((UnionFeedAd) winAd).getGdtExpressFeedAd().sendWinNotification(((UnionFeedAd) winAd).getAdInfo().ecpm);
                    AdEventReporter.reportBiddingCompare("",slotId,((UnionFeedAd) winAd).getAdInfo(),lossAd,"third_bidding_win");
                }
            }else if(winAd instanceof UnionFullScreenVideoAd&& lossAd instanceof UnionFullScreenVideoAd) {
                if (winAd != null && ((UnionFullScreenVideoAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_FULL_LOG","gdt full sendWinNotification ecpm="+((UnionFullScreenVideoAd) winAd).getAdInfo().ecpm,true);
                    ((UnionFullScreenAd)winAd).gdtAd.sendWinNotification(((UnionFullScreenVideoAd) winAd).getAdInfo().ecpm);
                    AdEventReporter.reportBiddingCompare("",slotId,((UnionFullScreenVideoAd) winAd).getAdInfo(),lossAd,"third_bidding_win");
                }
            }
        } catch (Exception e) {
            // The localized message is reported together with the slot id under the same
            // third_bidding_win key used for successful comparisons.
            AdEventReporter.reportBiddingError("",slotId, "third_bidding_win",e.getLocalizedMessage());
        }

    }

    /**
     * SDK 初始化
     */
    public static void initSdk(Context context, String appId) {
        try {
            // When the ad manager forbids permissions, install-status collection and the three
            // device identifier flags below are all switched off; otherwise all of them are on.
            // These settings are applied on every call, even when the SDK is not initialised
            // again.
            boolean forbidPerm = AdTool.getAdTool().getAdxManager().isForbidPerm();

            GlobalSetting.setEnableCollectAppInstallStatus(!forbidPerm);
            Map<String, Boolean> map = new HashMap<>();
            map.put("mac_address",!forbidPerm);
            map.put("android_id",!forbidPerm);
            map.put("device_id",!forbidPerm);



            GlobalSetting.setAgreeReadPrivacyInfo(map);
            // Init runs when a non-empty appId arrives before any init, or when a stored appId
            // exists and differs from the new one. For example, a first call with "A" initialises;
            // "A" again is skipped; a later "B" initialises again and stores "B".
            if ((!TextUtils.isEmpty(appId) && !sdkInited)  || (!TextUtils.isEmpty(GdtAdLoader.appId)&&!GdtAdLoader.appId.equals(appId))) {

                GDTAdSdk.init(context, appId);

                GdtAdLoader.sdkInited = true;
                GdtAdLoader.appId = appId;
                // 广点通SDK初始化通知
                AdEventReporter.reportInit("",1, "");

                // The log records the permission state that was applied, so the privacy settings
                // of this init can be read back from the log.
                BLogger.d("","广点通SDK初始化成功 isForbid:"+forbidPerm,true);

            }
        } catch (Exception e) {

            // A failure is reported as init status 0 with the exception message, or with an empty
            // string when the message is null.
            AdEventReporter.reportInit("",0, e.getMessage() != null ? e.getMessage() : "");

            BLogger.e("", "",true);
            e.printStackTrace();
        }

    }

    /**
     * Splash ads are only fetched by loadSplashAd (fetchAdOnly) and are first put on screen here;
     * a null ad is ignored without any report.
     */
    public static void showSplashAd(ViewGroup container, SplashAD splashAD) {
        if (splashAD != null) {
            splashAD.showAd(container);
        }
    }


    /**
     * Requests slot.getAdCount() native ads and wraps each one as a DrawAdWrapper. When retry is
     * true, the slot-error and empty-fill reports below are skipped.
     */
    public static void loadDrawVideoAd(final UnionAdSlot slot, final AdCallback callback, final UnionDrawVideoAd.UnionDrawVideoAdListener listener,
                                final String tag, final boolean retry) {
        // A null slot fails at once through the listener with code 60001; the AdCallback is not
        // consulted, so no next source is tried.
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "",60001, "");
            BLogger.e("","",true);
        } else {
            BLogger.d("", "请求GDT draw广告 adCount = " + slot.getAdCount());
            AdEventReporter.reportRealSlot(slot, "");
            // The SDK object is tied to the current non-ad Activity; the listener created here
            // captures slot, callback, listener, tag and retry for the asynchronous result.
            nativeUnifiedAd = new NativeUnifiedAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), new NativeADUnifiedListener() {
                @Override
                public void onNoAD(AdError adError) {
                    // Waterfall rule used in most loaders: while a callback exists and this source
                    // is not the last one, the failure is not shown to the listener and the next
                    // source loads instead. Only the last source, or a call without callback,
                    // passes the error to the listener.
                    if (callback != null && !callback.isLast()) {
                        callback.loadNext("");
                    } else {
                        if (listener != null) {
                            listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                        }
                    }
                    if(!retry){
                        AdEventReporter.reportSlotError(slot,"",adError.getErrorCode() + ":" + adError.getErrorMsg());
                    }

                    BLogger.e("",adError.getErrorCode() + " : " + adError.getErrorMsg());

                }

                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    // A null or empty list is treated like a failure, but the listener gets code
                    // -1 and the report uses code 60008.
                    if (list != null && list.size() != 0) {
                        BLogger.d("GDTHelper", "list.size()" + list.size());


                        List<UnionDrawVideoAd> drawAdResponseAdList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {

                            // Each item gets its own AdInfo copied from the slot settings; cpm is
                            // always the slot's configured value here, since draw ads don't read
                            // the SDK eCPM.
                            AdInfo adInfo = AdInfo.fromNativeUnified(slot.getSlotId(),slot.getUnitId(), list.get(i));

                            adInfo.tag = tag;
                            adInfo.appInfo = slot.getAppInfo();
                            adInfo.webInfo = slot.getWebInfo();
                            adInfo.expressWidth = slot.getExpressViewWidth();
                            adInfo.expressHeight = slot.getExpressViewHeight();
                            adInfo.screenType= slot.getScreenType();
                            adInfo.template = slot.getTemplate();
                            adInfo.expressWidth = slot.getExpressViewWidth();
                            adInfo.expressHeight = slot.getExpressViewHeight();

                            adInfo.cpm = slot.getCpm();
                            adInfo.wfSwitch = slot.getWf_switch();
                            adInfo.wfSort=slot.getWf_sort();
                            adInfo.validTime=slot.getValid_time();

                            // fetchDuration is the time since the slot started fetching; it is
                            // reported with the fill and then zeroed, so later reports built from
                            // the same AdInfo don't repeat it.
                            adInfo.fetchDuration = System.currentTimeMillis() - slot.getStartFetchTime();

                            DrawAdWrapper gdtDrawVideoAd = new DrawAdWrapper(list.get(i), adInfo,slot.getScene(),slot);
                            drawAdResponseAdList.add(gdtDrawVideoAd);

                            AdEventReporter.reportFill(adInfo);

                            adInfo.fetchDuration = 0;

                            BLogger.d("", "" + gdtDrawVideoAd.toString());
                        }

                        // All wrapped items reach the listener in a single onLoad call after the
                        // loop.
                        if (listener != null) {
                            listener.onLoad(drawAdResponseAdList);
                        }

                    } else {
                        if (callback != null && !callback.isLast()) {
                            callback.loadNext("");
                        } else {
                            if (listener != null) {
                                listener.onError(-1, "");
                            }
                        }

                        if(!retry){
                            AdEventReporter.reportError(slot.getSlotId(),"",60008, "");
                        }

                        BLogger.e("", "");

                    }
                }
            });
            // Starts the asynchronous request for the slot's ad count; the results arrive in the
            // listener above.
            nativeUnifiedAd.loadData(slot.getAdCount());
        }
    }




    /**
     * 加载广点通激励视频广告
     *
     */
    public static void loadRewardVideoAd(final UnionAdSlot slot, final AdLoadParams params) {

        // Without params there is no listener or callback to tell, so the call returns without any
        // report.
        if(params==null){
            return;
        }

        // A null slot fails with 60001 to rewardListener; the error report is sent only when this
        // is not a cache load.
        if (slot == null) {
            if (params.rewardListener != null) {
                params.rewardListener.onError(60001, "");
            }
            if(params.isCacheLoad){
                if (slot != null) {
                    slot.getSlotId();
                }
            }else{
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "", 60001, "");
            }

            BLogger.e("","",true);

        }else{
            // A cache load is skipped when a cached ad already exists for this unit id.
            // handleError gets 60007, and when it returns false the callback moves on to the next
            // source.
            if(params.isCacheLoad){
                if(AdCacheManager.hasCache(slot.getUnitId())){
                    if (params.callback != null && !params.callback.handleError(60007, slot.getUnitId() + "广告位已经存在缓存")) {
                        params.callback.loadNext("");
                    }
                    return;
                }
            }

            // Records the slot request and whether it is a cache load or a live load.
            AdEventReporter.cacheSlot(slot,"",params.isCacheLoad);

            BLogger.d("",""+slot.getUnitId(),!params.isCacheLoad);

            // The listener carries the wrapper (rewardAd) and a clicked flag. Each callback
            // reaches the SDK ad and its AdInfo through rewardAd, which is why rewardAd.gdtAd is
            // assigned before loadAD further down.
            RewardVideoListener wrapper = new RewardVideoListener() {
                @Override
                public void onADClick() {
                    if (rewardAd.getAdInteractionListener() != null) {
                        rewardAd.getAdInteractionListener().onAdVideoBarClick();
                    }
                    AdEventReporter.reportClick(rewardAd.getAdInfo());
                    // Only the first click on a cacheable ad reports a download start and stores
                    // the AdInfo for reportInstallAd; the clicked flag stops later clicks from
                    // doing it again.
                    if(rewardAd.getAdInfo()!=null&&rewardAd.getAdInfo().cacheable&&!clicked){
                        AdEventReporter.reportDownloadStart(rewardAd.getAdInfo());
                        cacheAdInfo(rewardAd.getAdInfo().cacheKey,rewardAd.getAdInfo());
                        clicked = true;
                    }
                }

                @Override
                public void onADClose() {
                    // On close, the app listener is called, then close and exposure length are
                    // reported, the next full-video ad is preloaded and keyboard checking stops.
                    // Any exception is swallowed, so a failing report cannot break the close flow.
                    try {
                        if (rewardAd.getAdInteractionListener() != null) {
                            rewardAd.getAdInteractionListener().onAdClose();
                        }
                        AdEventReporter.reportClose(rewardAd.getAdInfo());
                        // Exposure length is now minus the shared show time set in onADShow; for
                        // example, a show at 10 000 ms and a close at 40 000 ms reports 30 000 ms.
                        AdEventReporter.reportExposure(rewardAd.getAdInfo(), System.currentTimeMillis() - getShowTime());
                        BLogger.d("", "" + slot.getSlotId());
                        AdSlotPreparer.preloadFullVideoAd(rewardAd.getAdInfo());
                        SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onADExpose() {
                    if (rewardAd.getAdInfo() != null) {
                        // The wrapper's cache time is copied into AdInfo before the impression is
                        // reported, so the impression report carries it.
                        rewardAd.getAdInfo().cacheTime = rewardAd.getCacheTime();
                    }
                    AdEventReporter.reportImpress(rewardAd.getAdInfo());
                    // Keyboard status checking starts here on exposure and is stopped again in
                    // onADClose.
                    SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
                    if(rewardAd.getAdInfo()!=null){
                        Ak.c(rewardAd.getAdInfo().cacheKey);
                    }
                }

                @Override
                public void onADLoad() {
                    // The AdInfo is built only now that the SDK reports a load, from the
                    // RewardVideoAD held in rewardAd.gdtAd.
                    AdInfo adInfo = AdInfo.fromRewardVideo(slot.getSlotId(),slot.getUnitId(), rewardAd.gdtAd);

                    adInfo.tag = params.source;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    try {
                        String ecpmPer;
                        // wf_switch "2" marks a bidding slot: the SDK eCPM and its level are
                        // stored on AdInfo and cpm is built from the formatting step. Any other
                        // slot uses its configured cpm. An exception here is swallowed, and the
                        // load goes on without cpm.
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = rewardAd.gdtAd.getECPM();
                            adInfo.ecpmLevel = rewardAd.gdtAd.getECPMLevel();
                            ecpmPer = String.format("", rewardAd.gdtAd.getECPM() / 100f).replace(",", ".");
                        } else {
                            ecpmPer = slot.getCpm();
                        }
                        adInfo.cpm = ecpmPer;
                    }catch (Exception e){}

                    adInfo.adOnlineStatus = slot.getAd_online_staus();
                    adInfo.wfSwitch = slot.getWf_switch();
                    adInfo.wfSort=slot.getWf_sort();
                    adInfo.validTime=slot.getValid_time();
                    adInfo.fetchDuration = System.currentTimeMillis() - slot.getStartFetchTime();
                    adInfo.reqCount = slot.getReq_count();
                    adInfo.retryCount = slot.getRty_cn();
                    adInfo.forceFlag = slot.isIs_force();

                    // AdInfo must be on the wrapper before the duplicate check and delivery below,
                    // because the caller and the later callbacks read it from rewardAd.
                    rewardAd.setAdInfo(adInfo);

                    //判断是否存在相同物料
                    boolean isSame = AdCacheChecker.isSameMaterialReward(slot.getSlotId(), rewardAd.gdtAd);
                    // Only cache loads are dropped for duplicate material; a live load with the
                    // same material is still delivered. The duplicate is reported, and handleError
                    // gets 60007.
                    if(params.isCacheLoad&&isSame){
                        BLogger.d("","请求GDT激励视频广告成功、存在相同的物料，不做缓存");
                        //存在相同物料，不做缓存
                        AdEventReporter.reportSameMaterial(adInfo);
                        if (params.callback != null && !params.callback.handleError(60007, "请求TT激励视频广告成功、存在相同的物料，不做缓存")) {
                            params.callback.loadNext("");
                        }
                        return;
                    }

                    AdEventReporter.reportFill(adInfo);
                    adInfo.fetchDuration = 0;
                    // Show is counted at load time only for live loads; a cached ad is not counted
                    // here.
                    if (!params.isCacheLoad) {
                        AdEventReporter.reportShow(adInfo);
                    }

                    BLogger.d("","" ,!params.isCacheLoad);

                    // Cache loads with a callback go to onLoadSuccess so the ad can be stored;
                    // every other case goes to rewardListener.onLoad if one is set.
                    if (params.callback != null&&params.isCacheLoad) {
                        params.callback.onLoadSuccess(rewardAd);
                    } else {
                        if (params.rewardListener != null) {
                            params.rewardListener.onLoad(rewardAd);
                        }
                    }
                }

                @Override
                public void onADShow() {
                    // Sets the shared start time that onADClose subtracts to get the exposure
                    // length.
                    setShowTime(System.currentTimeMillis());
                    if (rewardAd.getAdInteractionListener() != null) {
                        rewardAd.getAdInteractionListener().onAdShow();
                    }
                }

                @Override
                public void onError(AdError adError) {
                    BLogger.e("",slot.getUnitId() + "" + adError.getErrorCode() + " : " + adError.getErrorMsg()+" unitId:"+slot.getUnitId());

                    // The slot-error report is sent only for live loads, while the error-code
                    // report below is sent for both kinds.
                    if(params.isCacheLoad){
                        new StringBuilder().append(adError.getErrorCode()).append(":").append(adError.getErrorMsg());
                    }else{
                        AdEventReporter.reportSlotError(slot, "", adError.getErrorCode() + ":" + adError.getErrorMsg());
                    }
                    AdEventReporter.reportSlotErrorCode(slot, "", adError.getErrorCode(), adError.getErrorMsg());

                    // When a callback exists it alone decides: handleError returning false
                    // triggers loadNext. rewardListener hears of the error only when there is no
                    // callback.
                    if (params.callback != null) {
                        if (!params.callback.handleError(adError.getErrorCode(), adError.getErrorMsg())) {
                            params.callback.loadNext("");
                        }
                    } else {
                        if (params.rewardListener != null) {
                            params.rewardListener.onError(adError.getErrorCode(), adError.getErrorMsg());
                        }
                    }
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    // Each SDK reward callback is passed on as verified, with amount 0 and an
                    // empty name; the map argument is not read.
                    if (rewardAd.getAdInteractionListener() != null) {
                        rewardAd.getAdInteractionListener().onRewardVerify(true, 0, "");
                    }
                    AdEventReporter.reportReward(rewardAd.getAdInfo());
                }

                @Override
                public void onVideoCached() {

                }

                @Override
                public void onVideoComplete() {
                    if (rewardAd.getAdInteractionListener() != null) {
                        rewardAd.getAdInteractionListener().onVideoComplete();
                    }
                    AdEventReporter.reportComplete(rewardAd.getAdInfo());
                }
            };

            // The SDK ad is tied to the current non-ad Activity and to the wrapper listener built
            // above.
            RewardVideoAD rewardVideoAD = new RewardVideoAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), wrapper);


            // Server-side verification gets the device id as user id, plus extra params built from
            // the stored appId and the slot. Any failure here is ignored, and the ad then loads
            // without these options.
            try{
                String userId = GlobalConfig.getDeviceId(AdTool.getAdTool().getContext());

                String ext = ExtraParamsUtils.getExtraParams(GdtAdLoader.appId,slot);

                ServerSideVerificationOptions verificationOptions = new ServerSideVerificationOptions.Builder()
                        .setUserId(userId)
                        .setCustomData(ext)
                        .build();

                rewardVideoAD.setServerSideVerificationOptions(verificationOptions);
            }catch (Exception e){
            }

            // This must run before loadAD, because onADLoad and the other callbacks reach the SDK
            // object only through wrapper.rewardAd.gdtAd.
            wrapper.rewardAd.gdtAd = rewardVideoAD;

            rewardVideoAD.loadAD();
        }

    }


    /**
     * Loads one banner into a BannerAdWrapper; the listener reads the banner view back through
     * wrapper.bannerView, which is assigned just before loadAD.
     */
    public static void loadBannerAd(final UnionAdSlot slot, final UnionBannerAd.UnionBannerAdListener listener,
                                 final AdCallback callback, final String tag, final boolean retry) {
        // A null slot fails at once with 60001 to the listener without consulting the callback.
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }

            AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "",60001, "");

            BLogger.e("UAD_BANNER_LOG","",true);

        } else {
            BLogger.d("UAD_BANNER_LOG", "" + slot.getAdCount()+" unitId="+slot.getUnitId());
            AdEventReporter.reportRealSlot(slot, "");

            final BannerAdWrapper wrapper = new BannerAdWrapper(slot);

            UnifiedBannerView bv = new UnifiedBannerView(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), new UnifiedBannerADListener() {
                // Set in onADReceive and read by the exposure and click callbacks; until a banner
                // is received it stays null.
                private AdInfo adInfo;
                @Override
                public void onNoAD(AdError adError) {


                    // The hash code logged is the listener instance's, which tells apart
                    // concurrent banner requests in the log.
                    BLogger.d("UAD_BANNER_LOG",adError.getErrorMsg() + "  code =" + adError.getErrorCode()+" hashCode:"+hashCode());

                    if (callback != null && !callback.isLast()) {
                        callback.loadNext("");
                    } else {
                        if (listener != null) {
                            listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                        }
                    }

                    // Unlike the other loaders, banner slot errors are reported whether or not
                    // retry is set.
                    AdEventReporter.reportSlotError(slot,"",adError.getErrorCode() + ":" + adError.getErrorMsg());

                    BLogger.e("UAD_BANNER_LOG",adError.getErrorCode() + " : " + adError.getErrorMsg());

                }

                @Override
                public void onADReceive() {

                    // Reads wrapper.bannerView, which is assigned before loadAD below, so it is
                    // set by the time this callback runs.
                    adInfo= AdInfo.fromBanner(slot.getSlotId(),slot.getUnitId(), wrapper.bannerView);

                    adInfo.tag = tag;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.biddingFlag = "";
                    //返回的广告费用单位为分
                    try {
                        // Same cpm rule as the reward loader: bidding slots (wf_switch "2") take
                        // eCPM and level from the banner view, and other slots use the slot cpm.
                        // An exception is logged and does not stop delivery.
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = wrapper.bannerView.getECPM();
                            adInfo.ecpmLevel = wrapper.bannerView.getECPMLevel();
                            String ecpmPer = String.format("", wrapper.bannerView.getECPM() / 100f);

                            adInfo.cpm = ecpmPer.replace(",", ".");
                            Log.e("UAD_BANNER_LOG", "" + ecpmPer+" unitId="+slot.getUnitId());
                        } else {
                            adInfo.cpm = slot.getCpm();
                        }
                    } catch (Exception e) {
                        Log.e("UAD_BANNER_LOG", "" + e.getMessage());
                    }
                    adInfo.wfSwitch = slot.getWf_switch();
                    adInfo.wfSort=slot.getWf_sort();
                    adInfo.validTime=slot.getValid_time();
                    adInfo.fetchDuration = System.currentTimeMillis() - slot.getStartFetchTime();
                    adInfo.reqCount = slot.getReq_count();
                    adInfo.retryCount = slot.getRty_cn();
                    adInfo.forceFlag = slot.isIs_force();


                    AdEventReporter.reportFill(adInfo);

                    adInfo.fetchDuration = 0;
                    // Fill is reported on every attempt, show only on a first attempt.
                    if(!retry){
                        AdEventReporter.reportShow(adInfo);
                    }

                    // The AdInfo is attached and the wrapper delivered only when a listener
                    // exists; without a listener the loaded banner is not handed on.
                    if (listener != null) {
                        wrapper.setAdInfo(adInfo);
                        List<UnionBannerAd> unionAdList = new ArrayList<>();
                        unionAdList.add(wrapper);
                        listener.onLoad(unionAdList);

                        BLogger.d("UAD_BANNER_LOG",wrapper.getAdInfo().cpm+" unitId="+wrapper.getAdInfo().unitId+" wf_switch="+wrapper.getAdInfo().wfSwitch);
                    }

                }

                @Override
                public void onADExposure() {
                    AdEventReporter.reportImpress(adInfo);
                    // Each exposure starts a preload of the next banner in the waterfall for the
                    // same slot.
                    AdCacheManager2.getInstance().preloadBannerWf(slot);

                }

                @Override
                public void onADClosed() {

                }

                @Override
                public void onADClicked() {

                    AdEventReporter.reportClick(adInfo);
                }

                @Override
                public void onADLeftApplication() {

                }

            });


            // Must come before loadAD, since onADReceive reads wrapper.bannerView.
            wrapper.bannerView=bv;

            // 0 表示不自动轮播
            bv.setRefresh(0);

            // 加载广告
            bv.loadAD();



        }
    }


    /**
     * 信息流自渲染广告
     */
    public static void loadNativeFeedAd(UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener,
                                  final AdCallback callback, final String source) {
        // A null slot fails with 60001 to the listener and skips the callback.
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "",60001, "");
            BLogger.e("","",true);


        } else {

            BLogger.d("",slot.getAdCount()+"");

            if (slot.getExpressViewWidth() != 0f) {
                slot.getExpressViewWidth();
            }
            AdEventReporter.reportRealSlot(slot, "");
            // Same flow as the draw loader, but each item becomes a FeedAdImpl. slot is not
            // declared final yet is never reassigned, so the anonymous listener may still capture
            // it.
            nativeUnifiedAd = new NativeUnifiedAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), new NativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<NativeUnifiedADData> dataList) {
                    if (dataList != null && dataList.size() != 0) {
                        BLogger.d("GDTHelper", "list.size()" + dataList.size());

                        List<UnionFeedAd> feedAdList = new ArrayList<>();
                        for (int i = 0; i < dataList.size(); i++) {

                            // Each item gets its own AdInfo with layout settings copied from the
                            // slot; no cpm is set on this path.
                            AdInfo adInfo = AdInfo.fromNativeFeed(slot.getSlotId(),slot.getUnitId(), dataList.get(i));

                            adInfo.tag = source;
                            adInfo.appInfo = slot.getAppInfo();
                            adInfo.webInfo = slot.getWebInfo();
                            adInfo.template = slot.getTemplate();
                            adInfo.expressWidth = slot.getExpressViewWidth();
                            adInfo.expressHeight = slot.getExpressViewHeight();
                            adInfo.retryCount = slot.getRty_cn();


                            FeedAdImpl fa = new FeedAdImpl(dataList.get(i), adInfo);

                            // Items are collected only when a listener exists, but fill is
                            // reported for every item either way.
                            if (listener != null) {
                                feedAdList.add(fa);
                            }
                            AdEventReporter.reportFill(adInfo);

                            BLogger.d("",""+fa.toString());
                        }

                        if (listener != null) {
                            listener.onLoad(feedAdList);
                        }

                    } else {
                        // Unlike onNoAD below, an empty result goes straight to the listener with
                        // -1 and is reported as 60008, without consulting the callback.
                        if (listener != null) {
                            listener.onError(-1, "");
                        }

                        AdEventReporter.reportError(slot.getSlotId(),"",60008, "");

                        BLogger.e("","");

                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    if (callback != null && !callback.isLast()) {
                        callback.loadNext("");
                    } else {
                        if (listener != null) {
                            listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                        }
                    }
                    // Slot errors are reported on every failure, since this loader has no retry
                    // flag.
                    AdEventReporter.reportSlotError(slot,"",adError.getErrorCode() + ":" + adError.getErrorMsg());

                    BLogger.e("",adError.getErrorCode() + " : " + adError.getErrorMsg());

                }
            });

            // Starts the asynchronous request for the slot's ad count into the shared
            // nativeUnifiedAd field.
            nativeUnifiedAd.loadData(slot.getAdCount());


        }

    }


    /**
     * Loads template-rendered feed ads. Sizing comes from the slot and global flags, and the
     * listener keeps the built ad and its AdInfo in fields for the render, exposure and click
     * callbacks.
     */
    public static void loadExpressFeedAd(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener,
                                   final AdCallback callback, final String tag, final boolean retry) {

        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "",60001, "");

            BLogger.e("UAD_FEED_LOG","",true);

        } else {

            BLogger.d("UAD_FEED_LOG",slot.getAdCount()+"");

            // A slot width of 0 falls back to 300.
            float expressWidth = slot.getExpressViewWidth();
            if (expressWidth == 0f) {
                expressWidth = 300f;
            }

            AdEventReporter.reportRealSlot(slot, "");

            // Global flags can override the size: full width uses MATCH_PARENT and auto height
            // uses WRAP_CONTENT. For example, width 0, height 250 and both flags off give
            // ADSize(300, 250).
            int width =AdConstant.isAdFullWidth?ViewGroup.LayoutParams.MATCH_PARENT: (int) expressWidth;

            int height= AdConstant.isAdAutoHeight?ViewGroup.LayoutParams.WRAP_CONTENT: (int) slot.getExpressViewHeight();
            ADSize adSize = new ADSize(width, height);

            NativeExpressAD nativeExpressADManager = new NativeExpressAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), adSize, slot.getUnitId(), new NativeExpressAD.NativeExpressADListener() {
                // These fields are shared by all callbacks of this request; onADLoaded overwrites
                // adInfo and feedAd for each item, so the later callbacks act on the item built
                // last.
                private AdInfo adInfo;
                private FeedAdImpl feedAd;
                private boolean clicked;
                @Override
                public void onADLoaded(List<NativeExpressADView> dataList) {
                    if (dataList != null && dataList.size() != 0) {
                        BLogger.d("UAD_FEED_LOG","gdt fetchExpressFeedAd onADLoaded list.size:" + dataList.size());
                        List<UnionFeedAd> unionFeedAdList = new ArrayList<>();

                        for (int i = 0; i < dataList.size(); i++) {

                            feedAd = new FeedAdImpl(dataList.get(i));

                            adInfo=AdInfo.fromExpressFeed(slot.getSlotId(), slot.getUnitId(),dataList.get(i));

                            adInfo.tag = tag;
                            adInfo.appInfo = slot.getAppInfo();
                            adInfo.webInfo = slot.getWebInfo();
                            adInfo.template  = slot.getTemplate();
                            adInfo.expressWidth  = slot.getExpressViewWidth();
                            adInfo.expressHeight  = slot.getExpressViewHeight();

                            try {
                                // Bidding slots take eCPM and level from the express view; other
                                // slots use the slot cpm. An exception is logged and the loop goes
                                // on.
                                if ("2".equals(slot.getWf_switch())) {
                                    adInfo.ecpm = feedAd.getGdtExpressFeedAd().getECPM();
                                    adInfo.ecpmLevel = feedAd.getGdtExpressFeedAd().getECPMLevel();
                                    String ecpmPer = String.format("", feedAd.getGdtExpressFeedAd().getECPM() / 100f);
                                    adInfo.cpm = ecpmPer.replace(",", ".");
                                } else {
                                    adInfo.cpm = slot.getCpm();
                                }
                            } catch (Exception e) {
                                BLogger.e("UAD_FEED_LOG", "" + e.getMessage());
                            }

                            adInfo.wfSwitch=slot.getWf_switch();
                            adInfo.wfSort=slot.getWf_sort();
                            adInfo.validTime=slot.getValid_time();
                            adInfo.retryCount=slot.getRty_cn();

                            // AdInfo is attached and the item collected only when there is a
                            // listener; fill is reported for each item regardless.
                            if (listener != null) {
                                feedAd.setAdInfo(adInfo);
                                unionFeedAdList.add(feedAd);
                            }

                            AdEventReporter.reportFill(adInfo);

                            BLogger.d("UAD_FEED_LOG",""+feedAd.toString());

                        }


                        if (listener != null) {
                            listener.onLoad(unionFeedAdList);
                        }

                    } else {
                        // An empty result follows the waterfall rule with code -1 and is reported
                        // as 60008 whether or not retry is set.
                        if (callback != null && !callback.isLast()) {
                            callback.loadNext("");
                        } else {
                            if (listener != null) {
                                listener.onError(-1, "");
                            }
                        }

                        AdEventReporter.reportError(slot.getSlotId(),"",60008, "");

                        BLogger.e("UAD_FEED_LOG","");

                    }

                }


                @Override
                public void onRenderFail(NativeExpressADView adView) {

                }

                @Override
                public void onRenderSuccess(NativeExpressADView adView) {

                    BLogger.d("UAD_FEED_LOG","");

                    // After rendering, AdInfo is rebuilt from the previous one and the rendered
                    // view. The slot fields and the cpm rule are then applied again, since the
                    // rebuilt object may not carry them.
                    adInfo = AdInfo.fromRenderedFeed(adInfo,adView);
                    adInfo.tag = tag;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.template = slot.getTemplate();
                    adInfo.expressWidth = slot.getExpressViewWidth();
                    adInfo.expressHeight = slot.getExpressViewHeight();

                    try {
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = feedAd.getGdtExpressFeedAd().getECPM();
                            adInfo.ecpmLevel = feedAd.getGdtExpressFeedAd().getECPMLevel();
                            String ecpmPer = String.format("", feedAd.getGdtExpressFeedAd().getECPM() / 100f);
                            adInfo.cpm = ecpmPer.replace(",", ".");

                        } else {
                            adInfo.cpm = slot.getCpm();
                        }
                    } catch (Exception e) {
                        BLogger.e("UAD_FEED_LOG", "" + e.getMessage());
                    }
                    adInfo.wfSwitch = slot.getWf_switch();
                    adInfo.wfSort=slot.getWf_sort();
                    adInfo.validTime=slot.getValid_time();
                }

                @Override
                public void onADExposure(NativeExpressADView adView) {
                    BLogger.d("UAD_FEED_LOG","");

                    // Exposure is forwarded to the app's interaction listener if one is set. The
                    // bidding flag is then cleared, show is reported on first attempts only, the
                    // impression is reported, and the next feed for the slot is preloaded.
                    if (feedAd != null && feedAd.getInteractionListener() != null) {
                        feedAd.getInteractionListener().onAdShow(adView);
                    }

                    if(adInfo!=null){
                        adInfo.biddingFlag="";
                    }

                    if(!retry){
                        AdEventReporter.reportShow(adInfo);
                    }

                    AdEventReporter.reportImpress(adInfo);
                    AdCacheManager2.getInstance().preloadFeedWf(slot);
                }

                @Override
                public void onADClicked(NativeExpressADView adView) {
                    BLogger.d("UAD_FEED_LOG","");
                    if (feedAd != null && feedAd.getInteractionListener() != null) {
                        feedAd.getInteractionListener().onAdClick(adView);

                    }
                    AdEventReporter.reportClick(adInfo);
                    // Only the first click on a cacheable ad reports a download start and stores
                    // the AdInfo for reportInstallAd.
                    if(adInfo!=null&&adInfo.cacheable&&!clicked){
                        AdEventReporter.reportDownloadStart(adInfo);
                        cacheAdInfo(adInfo.cacheKey,adInfo);
                        clicked = true;
                    }
                }

                @Override
                public void onADClosed(NativeExpressADView adView) {
                    BLogger.d("UAD_FEED_LOG","");

                    // Closing the express view is passed on as a dislike selection with index 1,
                    // an empty reason and true as the last argument.
                    if (feedAd != null && feedAd.getDislikeCallback() != null) {
                        feedAd.getDislikeCallback().onSelected(1, "", true);
                    }
                }

                @Override
                public void onADLeftApplication(NativeExpressADView adView) {

                }

                @Override
                public void onNoAD(AdError adError) {
                    BLogger.d("UAD_FEED_LOG",adError.getErrorMsg() + "  code =" + adError.getErrorCode());

                    if (callback != null && !callback.isLast()) {
                        callback.loadNext("");
                    } else {
                        if (listener != null) {
                            listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                        }
                    }

                    // retry suppresses only the slot-error report; the waterfall decision above
                    // runs either way.
                    if(!retry){
                        AdEventReporter.reportSlotError(slot,"",adError.getErrorCode() + ":" + adError.getErrorMsg());
                    }

                    BLogger.e("UAD_FEED_LOG",adError.getErrorCode() + " : " + adError.getErrorMsg());

                }
            });

            // Auto-play policy 0 and muted playback apply to the videos of this request.
            nativeExpressADManager.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(true).build()); // 设置本方法后，视频广告将静音

            // Requests a single ad, although onADLoaded is written to handle a list.
            nativeExpressADManager.loadAD(1);

        }

    }



    /**
     * 加载广点通插屏广告
     */
    public static void loadInteractionAd(final UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener listener,
                                     final AdCallback callback, final String tag, final boolean retry) {

        // A null slot fails with 60001 to the listener; the error is reported unless retry is set.
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            if (retry) {
                if (slot != null) {
                    slot.getSlotId();
                }
            } else {
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "",60001, "");
            }
            BLogger.e("","");

        } else {

            AdEventReporter.reportRealSlot(slot, "");

            // The wrapper is filled in two steps. The SDK ad is set before loadAD, and the AdInfo
            // only in onRenderSuccess, so callbacks that run before rendering see a null AdInfo.
            final InteractionAdWrapper wrapper = new InteractionAdWrapper("");

            UnifiedInterstitialAD unifiedInterstitialAD = new UnifiedInterstitialAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), new UnifiedInterstitialADListener() {
                private boolean clicked;
                private boolean reported = false;

                // A received ad is not yet treated as a success; delivery waits until
                // onRenderSuccess.
                @Override
                public void onADReceive() {

                }

                @Override
                public void onADExposure() {
                    AdEventReporter.reportImpress(wrapper.getAdInfo());
                }

                @Override
                public void onADClosed() {
                    // On close, the app listener is called, exposure length and close are
                    // reported, and the next interstitial for the slot is preloaded. Exceptions
                    // are swallowed.
                    try {
                        if (wrapper.getInteractionListener() != null) {
                            wrapper.getInteractionListener().onAdClose();
                        }
                        AdEventReporter.reportExposure(wrapper.getAdInfo(),System.currentTimeMillis() - getShowTime());
                        AdEventReporter.reportClose(wrapper.getAdInfo());
                        AdCacheManager2.getInstance().preloadInteractionAdWf(slot);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onADClicked() {
                    if (wrapper.getInteractionListener() != null) {
                        wrapper.getInteractionListener().onAdClick(null);
                    }
                    AdEventReporter.reportClick(wrapper.getAdInfo());
                    if(wrapper.getAdInfo()!=null&&wrapper.getAdInfo().cacheable&&!clicked){
                        AdEventReporter.reportDownloadStart(wrapper.getAdInfo());
                        cacheAdInfo(wrapper.getAdInfo().cacheKey,wrapper.getAdInfo());
                        clicked = true;
                    }
                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADOpened() {
                    // Sets the shared start time used by onADClosed for the exposure length.
                    setShowTime(System.currentTimeMillis());
                    if (wrapper.getInteractionListener() != null) {
                        wrapper.getInteractionListener().onAdShow(null);
                    }

                }

                @Override
                public void onNoAD(AdError adError) {
                    try {
                        BLogger.e("",adError.getErrorCode() + " : " + adError.getErrorMsg()+" isBuff:"+retry+" unitId="+slot.getUnitId());

                        // retry suppresses only the slot-error report; the waterfall decision
                        // below runs either way. The whole handler is wrapped so an exception
                        // cannot escape to the SDK.
                        if (retry) {
                            new StringBuilder().append(adError.getErrorCode()).append(":").append(adError.getErrorMsg());
                        } else {
                            AdEventReporter.reportSlotError(slot, "", adError.getErrorCode() + ":" + adError.getErrorMsg());
                        }

                        if (callback != null && !callback.isLast()) {
                            callback.loadNext("");
                        } else {
                            if (listener != null) {
                                listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                            }
                        }

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onVideoCached() {

                }

                @Override
                public void onRenderSuccess() {
                    BLogger.e("","unifiedInterstitialAD onRenderSuccess",true);

                    // Built from the interstitial held by the wrapper, with false as the last
                    // argument; loadFullScreenVideoAd passes true.
                    AdInfo adInfo = AdInfo.fromInterstitial(slot.getSlotId(),slot.getUnitId(), wrapper.getUnifiedInterstitialAD(), false);

                    adInfo.tag = tag;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.screenType = slot.getScreenType();
                    adInfo.template = slot.getTemplate();
                    adInfo.expressWidth = slot.getExpressViewWidth();
                    adInfo.expressHeight = slot.getExpressViewHeight();


                    try {
                        // cpm starts as the slot value and is replaced only for bidding slots
                        // (wf_switch "2"), which also store eCPM and its level.
                        String ecpmPer = slot.getCpm();
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = wrapper.getUnifiedInterstitialAD().getECPM();
                            adInfo.ecpmLevel = wrapper.getUnifiedInterstitialAD().getECPMLevel();
                            ecpmPer = String.format("", wrapper.getUnifiedInterstitialAD().getECPM() / 100f);
                            ecpmPer = ecpmPer.replace(",", ".");
                        }
                        adInfo.cpm = ecpmPer;
                    }catch (Exception e){}


                    adInfo.wfSwitch=slot.getWf_switch();
                    adInfo.wfSort=slot.getWf_sort();
                    adInfo.validTime=slot.getValid_time();
                    adInfo.retryCount = slot.getRty_cn();
                    // Fetch time is measured up to rendering, reported with the fill and then
                    // zeroed.
                    adInfo.fetchDuration = System.currentTimeMillis() - slot.getStartFetchTime();
                    wrapper.setAdInfo(adInfo);

                    AdEventReporter.reportFill(adInfo);
                    adInfo.fetchDuration = 0;
                    if(!retry){
                        AdEventReporter.reportShow(adInfo);
                    }

                    // The listener receives a one-element list holding the wrapper, which now
                    // carries both the SDK ad and its AdInfo.
                    if (listener != null) {
                        List<UnionInteractionAd> unionInteractionAdList = new ArrayList<>();
                        unionInteractionAdList.add(wrapper);
                        listener.onLoad(unionInteractionAdList);
                    }

                    BLogger.d("","请求GDT插屏1.0广告成功");
                }

                @Override
                public void onRenderFail() {
                    // A render failure is first passed to the app's interaction listener with code
                    // 0, then follows the waterfall rule with code -1.
                    if (wrapper.getInteractionListener() != null) {
                        wrapper.getInteractionListener().onRenderFail(null,"",0);
                    }
                    if (callback != null && !callback.isLast()) {
                        callback.loadNext("");
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "");
                        }
                    }
                }

            });

            // Must come before loadAD, since onRenderSuccess reads the ad through
            // wrapper.getUnifiedInterstitialAD().
            wrapper.setUnifiedInterstitialAD(unifiedInterstitialAD);

            // Interstitial videos play with sound, unlike the muted express feed videos.
            unifiedInterstitialAD.setVideoOption(new VideoOption.Builder().setAutoPlayMuted(false).build());

            unifiedInterstitialAD.loadAD();


        }

    }


    /**
     * 加载广点通开屏广告
     */
    public static void loadSplashAd(final UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener,
                              final AdCallback callback, final String tag, final long timeout, final boolean retry) {

        // A null slot fails with 60001 and a fixed message to the listener, without consulting the
        // callback.
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "请求GDT开屏广告错误");
            }
            AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "",60001, "");
            BLogger.e("","请求GDT开屏广告错误 60001",true);
        } else {

            AdEventReporter.reportRealSlot(slot, "");
            BLogger.d("",slot.getUnitId()+" timeout="+timeout);

            final UnionSplashAd splashAdWrapper = new SplashAdWrapper("");

            // The long timeout is narrowed to int and passed as the last constructor argument of
            // SplashAD, after the zoom-out listener.
            SplashAD splashAd = new SplashAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), new SplashADZoomOutListener() {
                private boolean clicked;
                private long fetchStart = System.currentTimeMillis();
                @Override
                public void onADDismissed() {

                    // A dismissal is reported as a skip and forwarded to the app as onAdSkip.
                    AdEventReporter.reportSkip(splashAdWrapper.getAdInfo());

                    if (splashAdWrapper.getInteractionListener() != null) {
                        splashAdWrapper.getInteractionListener().onAdSkip();
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    // retry suppresses only the slot-error report; the waterfall decision below
                    // runs either way.
                    if(retry){
                        new StringBuilder().append(adError.getErrorCode()).append(":").append(adError.getErrorMsg());
                    }else{
                        AdEventReporter.reportSlotError(slot, "", adError.getErrorCode() + ":" + adError.getErrorMsg());
                    }

                    BLogger.e("","请求GDT开屏广告失败 "+adError.getErrorCode() + " : " + adError.getErrorMsg(),true);

                    // When the error reaches the listener, its message is prefixed so callers can
                    // tell it came from the splash request.
                    if (callback != null && !callback.isLast()) {
                        callback.loadNext("");
                    } else {
                        if (listener != null) {
                            listener.onError(adError.getErrorCode(), "请求GDT开屏广告失败 " + adError.getErrorMsg());
                        }
                    }

                }

                @Override
                public void onADPresent() {

                    if (splashAdWrapper.getInteractionListener() != null) {
                        splashAdWrapper.getInteractionListener().onAdShow(null);
                    }
                }

                @Override
                public void onADClicked() {

                    if (splashAdWrapper.getInteractionListener() != null) {
                        splashAdWrapper.getInteractionListener().onAdClick(null);
                    }
                    AdEventReporter.reportClick(splashAdWrapper.getAdInfo());
                    // Only the first click on a cacheable ad reports a download start and stores
                    // the AdInfo for reportInstallAd.
                    if(splashAdWrapper.getAdInfo()!=null&&splashAdWrapper.getAdInfo().cacheable&&!clicked){
                        AdEventReporter.reportDownloadStart(splashAdWrapper.getAdInfo());
                        cacheAdInfo(splashAdWrapper.getAdInfo().cacheKey,splashAdWrapper.getAdInfo());
                        clicked = true;
                    }
                }

                @Override
                public void onADTick(long l) {

                }

                @Override
                public void onADExposure() {
                    AdEventReporter.reportImpress(splashAdWrapper.getAdInfo());
                }

                @Override
                public void onADLoaded(long expireTimestamp) {

                    // Built from the SplashAD held by the wrapper, which is set before fetchAdOnly
                    // below.
                    AdInfo adInfo = AdInfo.fromSplash(slot.getSlotId(),slot.getUnitId(), splashAdWrapper.getSplashAD());

                    adInfo.tag = tag;
                    //返回的广告费用单位为分
                    try {
                        // cpm starts as the slot value and is replaced only for bidding slots,
                        // which also store the SDK eCPM and its level.
                        String ecpmPer = slot.getCpm();
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = splashAdWrapper.getSplashAD().getECPM();
                            adInfo.ecpmLevel = splashAdWrapper.getSplashAD().getECPMLevel();

                            ecpmPer = String.format("", splashAdWrapper.getSplashAD().getECPM() / 100f);
                            ecpmPer = ecpmPer.replace(",", ".");
                        }
                        adInfo.cpm = ecpmPer;
                    }catch (Exception e){}

                    adInfo.wfSort=slot.getWf_sort();
                    adInfo.wfSwitch=slot.getWf_switch();
                    adInfo.appInfo =slot.getAppInfo();
                    adInfo.webInfo =  slot.getWebInfo();
                    // unitId is taken from the slot, whatever AdInfo.fromSplash put there.
                    adInfo.unitId =  slot.getUnitId();
                    adInfo.validTime=slot.getValid_time();
                    adInfo.fetchDuration = System.currentTimeMillis() - slot.getStartFetchTime();
                    splashAdWrapper.setAdInfo(adInfo);

                    AdEventReporter.reportFill(adInfo);
                    adInfo.fetchDuration = 0;
                    // The listener gets the single wrapper directly, not a list as in the other
                    // loaders; showing it is left to showSplashAd.
                    if (listener != null) {
                        listener.onLoad(splashAdWrapper);
                    }

                    BLogger.d("",("2".equals(adInfo.wfSwitch)?"":"")+adInfo.cpm);


                }

                @Override
                public void onZoomOut() {
                    BLogger.d("","onZoomOut");
                    // Zoom-out is forwarded only when a listener exists.
                    if (listener != null) {
                        listener.onZoomOut();
                    }
                }

                @Override
                public void onZoomOutPlayFinish() {

                }

                @Override
                public boolean isSupportZoomOut() {
                    // Zoom-out is supported only if the caller's listener says so; without a
                    // listener it is off.
                    if (listener != null) {
                        return listener.isSupportZoomOut();
                    }
                    return false;
                }
            }, (int) timeout);

            // Must come before fetchAdOnly, since onADLoaded reads the SplashAD from the wrapper.
            splashAdWrapper.setSplashAd(splashAd);

            //发起异步请求开屏拉取广告数据。
            splashAd.fetchAdOnly();

        }

    }


    /**
     * 展示interstitial广告
     */
    public static void showInterstitialFullScreen(final UnifiedInterstitialAD ad, Activity activity) {

        // A null ad is reported as a no-show with a null AdInfo.
        if (ad != null) {
            ad.showFullScreenAD(activity);
        }else{
            AdEventReporter.reportNoShow(null,"");
        }
    }


    /**
     * 展示interstitial广告
     */
    public static void showInterstitialAd(final UnifiedInterstitialAD ad, final AdInfo adInfo) {

        if(ad!=null){

            // A valid ad is shown at once. Otherwise a second attempt runs after 1000 ms on the
            // main thread: screenType 1 shows it normally, and any other value shows it as a popup
            // window. Exceptions in the delayed attempt, including one from a null adInfo, are
            // swallowed.
            if (ad.isValid()){
                BLogger.e("","unifiedInterstitialAD.isValid()",true);
                ad.show();
            }else{
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            BLogger.e("","unifiedInterstitialAD.is not Valid()",true);
                            if(adInfo.screenType==1){
                                ad.show();
                            }else{
                                ad.showAsPopupWindow();

                            }
                        }catch (Exception e){}
                    }
                },1000);
            }
        }else{
            // A null ad is reported as a no-show together with the given AdInfo.
            AdEventReporter.reportNoShow(adInfo,"");
        }
    }


    /**
     * 展示激励广告
     */
    public static void showRewardVideoAd(RewardVideoAD rewardVideoAD) {
        if (rewardVideoAD != null) {
            Log.d("","rewardVideoAD.showAD()");
            // showAD is called first and validity is checked afterwards. An invalid ad produces an
            // ad_no_show event with its validity, eCPM and network name, while the show call
            // itself has already been made.
            rewardVideoAD.showAD();
            if(!rewardVideoAD.isValid()){

                Map<String,String> params=new HashMap<>();
                params.put("source", "");
                params.put("isValid", rewardVideoAD.isValid()+"");
                params.put("",rewardVideoAD.getECPM()+"");
                params.put("adNetWorkName",rewardVideoAD.getAdNetWorkName()+"");

                ReportHandler.onEvent("ad_no_show",params);
            }

        }else{
            // A null ad is logged and reported as a no-show with a null AdInfo.
            Log.e("","noShowRewardVideoAd2");
            AdEventReporter.reportNoShow(null,"");
        }
    }

    /**
     * Empty keys and null AdInfo are ignored; a repeated key replaces the earlier entry.
     */
    public static void cacheAdInfo(String cacheKey,AdInfo adInfo) {
        if(!TextUtils.isEmpty(cacheKey)&&adInfo!=null){
            if (GdtAdLoader.adInfoCache == null) {
                GdtAdLoader.adInfoCache = new WeakHashMap<>();
            }
            BLogger.d("",""+cacheKey);
            GdtAdLoader.adInfoCache.put(cacheKey,adInfo);
        }
    }

    /**
     * 安装广点通广告 事件上报
     */
    public static boolean reportInstallAd(String cacheKey) {
        // Returns true only when a click stored an entry under cacheKey and it is removed now, so
        // each stored click leads to at most one install report. An unknown key or an empty or
        // missing map gives false.
        if(adInfoCache!=null&&adInfoCache.size()!=0){
            AdInfo adInfo = GdtAdLoader.adInfoCache.remove(cacheKey);
            if (adInfo != null) {

                BLogger.d("","安装GDT广告事件上报 "+cacheKey);

                AdEventReporter.reportInstalled(adInfo);
               return true;
            }
        }
        return false;
    }

    /**
     * Tells the SDK that its ad lost a bidding round. Branches test either ad, so a null winner is
     * allowed: the price sent is the winner's cpm scaled by 100, or the slot's average cpm when
     * there is no winner.
     */
    public static void reportBiddingLoss(long slotId, Object winAd, Object lossAd) {


        try {
            // Errors from parsing and casting are caught at the end and reported as
            // third_bidding_loss errors.
            if(winAd instanceof UnionRewardVideoAd||lossAd instanceof UnionRewardVideoAd){
                if (winAd != null && ((UnionRewardVideoAd) winAd).getAdInfo() != null) {

                    BLogger.d("UAD_BIDDING_LOG","gdt sendLossNotification ecpm="+ Double.parseDouble(((UnionRewardVideoAd) winAd).getAdInfo().cpm) * 100,true);

                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) winAd).getAdInfo().slotId);
                    double reportPrice;
                    // A winner cpm of exactly "1" is replaced by the slot's lowest configured cpm.
                    // For example, lowestCpm 6 gives 600.0, while a winner cpm "5.2" gives 520.0.
                    if ("1".equals(((UnionRewardVideoAd) winAd).getAdInfo().cpm)) {
                        reportPrice = Double.parseDouble(String.valueOf(lowestCpm))*100;
                    } else {
                        reportPrice = Double.parseDouble(((UnionRewardVideoAd) winAd).getAdInfo().cpm)*100;
                    }



                    // When the built loss data has a non-empty source, its reportCpm × 100
                    // replaces the price, and the loser's AdInfo records winPrice and winSource.
                    BiddingReportData biddingReportData= BiddingReporter2.buildLossData("",(UnionRewardVideoAd) winAd,(UnionRewardVideoAd) lossAd);
                    if(!TextUtils.isEmpty(biddingReportData.getSource())){
                        reportPrice =  biddingReportData.getReportCpm()*100;
                        ((UnionRewardVideoAd) lossAd).getAdInfo().winPrice=reportPrice/100+"";
                        ((UnionRewardVideoAd) lossAd).getAdInfo().winSource=biddingReportData.getSource();
                    }


                    Map<String, Object> info = new HashMap<>();

                    // The reward notice is a map with the price, loss reason 1, and a value of 1
                    // or 2 chosen by whether the winner's biddingFlag equals the compared string.
                    info.put("winPrice", reportPrice);
                    info.put("lossReason", 1);
                    info.put("", "".equals(((UnionRewardVideoAd) winAd).getAdInfo().biddingFlag)?1:2);
                    ((RewardVideoAdWrapper)lossAd).gdtAd.sendLossNotification(info);
                    AdEventReporter.reportBiddingCompare("",slotId,((UnionRewardVideoAd) winAd).getAdInfo(),lossAd,"third_bidding_loss");

                }else if(winAd == null && lossAd != null){

                    // With no winner, the average cpm × 100 is truncated to int; for example,
                    // avgCpm 4.567 gives 456.
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);

                    BLogger.d("UAD_BIDDING_LOG","gdt sendLossNotification avgCpm="+avgCpm,true);

                    ((RewardVideoAdWrapper)lossAd).gdtAd.sendLossNotification((int) (avgCpm*100), 1, "");
                    AdEventReporter.reportBiddingCompare("",slotId, null,lossAd,"third_bidding_loss");
                }
            }else if(winAd instanceof UnionInteractionAd||lossAd instanceof UnionInteractionAd){
                if (winAd != null && ((UnionInteractionAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG","gdt插屏 sendLossNotification ecpm="+ Double.parseDouble(((UnionInteractionAd) winAd).getAdInfo().cpm) * 100,true);

                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionInteractionAd) winAd).getAdInfo().slotId);

                    double reportPrice;
                    // Same price rule as the reward branch. The third notice argument is "1" or
                    // "2", chosen by the winner's biddingFlag, and the price is truncated to int.
                    if ("1".equals(((UnionInteractionAd) winAd).getAdInfo().cpm)) {
                        reportPrice = Double.parseDouble(String.valueOf(lowestCpm))*100;
                    } else {
                        reportPrice = Double.parseDouble(((UnionInteractionAd) winAd).getAdInfo().cpm)*100;
                    }
                    ((UnionInteractionAd)lossAd).getUnifiedInterstitialAD().sendLossNotification((int)reportPrice, 1, "".equals(((UnionInteractionAd) winAd).getAdInfo().biddingFlag)? "1":"2");

                    AdEventReporter.reportBiddingCompare("",slotId,((UnionInteractionAd) winAd).getAdInfo(),lossAd,"third_bidding_loss");

                }else if(winAd == null && lossAd != null){

                    // With no winner, the slot's average cpm × 100, truncated to int, is sent with
                    // an empty third argument.
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);

                    BLogger.d("UAD_BIDDING_LOG","gdt插屏 sendLossNotification avgCpm="+avgCpm,true);

                    ((UnionInteractionAd)lossAd).getUnifiedInterstitialAD().sendLossNotification((int) (avgCpm*100), 1, "");

                    AdEventReporter.reportBiddingCompare("",slotId, null,lossAd,"third_bidding_loss");
                }
            }else if(winAd instanceof UnionSplashAd||lossAd instanceof UnionSplashAd){

                Map<String, Object> info = new HashMap<>();
                // Splash has a single path: the price comes from the winner's cpm, or the average
                // cpm without a winner, and there is no substitution for a cpm of "1". For
                // example, a winner cpm "5.0" gives 500.0.
                double reportPrice = winAd == null ? AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100 : Double.parseDouble(((UnionSplashAd) winAd).getAdInfo().cpm) * 100;

                info.put("lossReason", 1);
                // The flag is 1 only when a winner exists, its biddingFlag matches, and its cpm is
                // strictly higher than the loser's; for example, 5.0 against 3.0 gives 1.
                // Otherwise the flag is 2.
                info.put("", winAd != null && "".equals(((UnionSplashAd) winAd).getAdInfo().biddingFlag)&&Double.parseDouble(((UnionSplashAd) winAd).getAdInfo().cpm)>Double.parseDouble(((UnionSplashAd) lossAd).getAdInfo().cpm)?1:2);
                info.put("winPrice",reportPrice);
                BLogger.d("UAD_BIDDING_LOG","开屏 gdt sendLossNotification reportPrice="+reportPrice,true);
                ((UnionSplashAd) lossAd).getSplashAD().sendLossNotification(info);

                // The comparison is logged with a null winner info when there is no winner.
                AdEventReporter.reportBiddingCompare("",slotId,winAd == null ? null : ((UnionSplashAd) winAd).getAdInfo(),lossAd,"third_bidding_loss");

            }else if(winAd instanceof UnionBannerAd||lossAd instanceof UnionBannerAd){
                // Banner follows the interstitial rule: the winner's price, or the lowest cpm for
                // "1", scaled and truncated, then sent to the losing banner view.
                if (winAd != null && ((UnionBannerAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BANNER_LOG","gdt banner sendLossNotification ecpm="+ Double.parseDouble(((UnionBannerAd) winAd).getAdInfo().cpm) * 100);

                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionBannerAd) winAd).getAdInfo().slotId);

                    double reportPrice;
                    if ("1".equals(((UnionBannerAd) winAd).getAdInfo().cpm)) {
                        reportPrice = Double.parseDouble(String.valueOf(lowestCpm))*100;
                    } else {
                        reportPrice = Double.parseDouble(((UnionBannerAd) winAd).getAdInfo().cpm)*100;
                    }
                    ((BannerAdWrapper)lossAd).bannerView.sendLossNotification((int)reportPrice, 1, "".equals(((UnionBannerAd) winAd).getAdInfo().biddingFlag)? "1":"2");

                    AdEventReporter.reportBiddingCompare("",slotId,((UnionBannerAd) winAd).getAdInfo(),lossAd,"third_bidding_loss");
                }else if(winAd == null && lossAd != null){
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);

                    BLogger.d("UAD_BIDDING_LOG","gdt banner sendLossNotification avgCpm="+avgCpm,true);

                    ((BannerAdWrapper)lossAd).bannerView.sendLossNotification((int) (avgCpm*100), 1, "");

                    AdEventReporter.reportBiddingCompare("",slotId, null,lossAd,"third_bidding_loss");
                }

            }else if(winAd instanceof UnionFeedAd||lossAd instanceof UnionFeedAd){
                // Feed follows the same rule and notifies the losing ad's express view.
                if (winAd != null && ((UnionFeedAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_FEED_LOG","gdt feed sendLossNotification ecpm="+ Double.parseDouble(((UnionFeedAd) winAd).getAdInfo().cpm) * 100);

                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionFeedAd) winAd).getAdInfo().slotId);

                    double reportPrice;
                    if ("1".equals(((UnionFeedAd) winAd).getAdInfo().cpm)) {
                        reportPrice = Double.parseDouble(String.valueOf(lowestCpm))*100;
                    } else {
                        reportPrice = Double.parseDouble(((UnionFeedAd) winAd).getAdInfo().cpm)*100;
                    }
                    ((UnionFeedAd)lossAd).getGdtExpressFeedAd().sendLossNotification((int)reportPrice, 1, "".equals(((UnionFeedAd) winAd).getAdInfo().biddingFlag)? "1":"2");

                    AdEventReporter.reportBiddingCompare("",slotId,((UnionFeedAd) winAd).getAdInfo(),lossAd,"third_bidding_loss");
                }else if(winAd == null && lossAd != null){
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);

                    BLogger.d("UAD_FEED_LOG","gdt feed sendLossNotification avgCpm="+avgCpm,true);

                    ((UnionFeedAd)lossAd).getGdtExpressFeedAd().sendLossNotification((int)(avgCpm*100), 1, "");

                    AdEventReporter.reportBiddingCompare("",slotId, null,lossAd,"third_bidding_loss");
                }
            }else if(winAd instanceof UnionFullScreenVideoAd||lossAd instanceof UnionFullScreenVideoAd){

                // Full-screen follows the same rule and notifies the losing wrapper's interstitial
                // held in gdtAd.
                if (winAd != null && ((UnionFullScreenVideoAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_FULL_LOG","gdt full sendLossNotification ecpm="+ Double.parseDouble(((UnionFullScreenVideoAd) winAd).getAdInfo().cpm) * 100);

                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionFullScreenVideoAd) winAd).getAdInfo().slotId);

                    double reportPrice;
                    if ("1".equals(((UnionFullScreenVideoAd) winAd).getAdInfo().cpm)) {
                        reportPrice = Double.parseDouble(String.valueOf(lowestCpm))*100;
                    } else {
                        reportPrice = Double.parseDouble(((UnionFullScreenVideoAd) winAd).getAdInfo().cpm)*100;
                    }


                    ((UnionFullScreenAd)lossAd).gdtAd.sendLossNotification((int)reportPrice, 1, "".equals(((UnionFullScreenVideoAd) winAd).getAdInfo().biddingFlag)? "1":"2");

                    AdEventReporter.reportBiddingCompare("",slotId,((UnionFullScreenVideoAd) winAd).getAdInfo(),lossAd,"third_bidding_loss");
                }else if(winAd == null && lossAd != null){
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);

                    BLogger.d("UAD_FULL_LOG","gdt full sendLossNotification avgCpm="+avgCpm,true);

                    ((UnionFullScreenAd)lossAd).gdtAd.sendLossNotification((int)(avgCpm*100), 1, "");

                    AdEventReporter.reportBiddingCompare("",slotId, null,lossAd,"third_bidding_loss");
                }

            }
        } catch (Exception e) {
            // Unlike the win path, a failure is also written to the bidding log before it is
            // reported.
            BLogger.e("UAD_BIDDING_LOG","gdt sendLossNotification error="+e.getMessage());
            AdEventReporter.reportBiddingError("",slotId, "third_bidding_loss",e.getLocalizedMessage());
        }
    }


    /**
     * Loads a full-screen video through UnifiedInterstitialAD in full-screen mode, using the same
     * params, cache-load and same-material rules as loadRewardVideoAd.
     */
    public static void loadFullScreenVideoAd(final UnionAdSlot slot,final AdLoadParams params) {

        if(params==null){
            return;
        }

        if (slot == null) {
            if (params.fullScreenListener != null) {
                params.fullScreenListener.onError(60001, "");
            }
            if(params.isCacheLoad){
                if (slot != null) {
                    slot.getSlotId();
                }
            }else{
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "", 60001, "");
            }


            BLogger.e("","",true);

        } else {

            // Records the slot request and whether it is a cache load.
            AdEventReporter.cacheSlot(slot,"",params.isCacheLoad);

            final UnionFullScreenAd fullScreenWrapper = new UnionFullScreenAd("");

            UnifiedInterstitialAD interstitialAD = new UnifiedInterstitialAD(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), new UnifiedInterstitialADListener() {
                private boolean clicked;

                @Override
                public void onADReceive() {

                    // Here AdInfo is built as soon as the ad is received, not after rendering,
                    // with true as the full-screen flag.
                    AdInfo adInfo = AdInfo.fromInterstitial(slot.getSlotId(),slot.getUnitId(), fullScreenWrapper.gdtAd, true);

                    adInfo.tag = params.source;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    //返回的广告费用单位为分
                    try {
                        // cpm starts as the slot value and is replaced only for bidding slots,
                        // which also store the SDK eCPM and its level.
                        String ecpmPer = slot.getCpm();
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.ecpm = fullScreenWrapper.gdtAd.getECPM();
                            adInfo.ecpmLevel = fullScreenWrapper.gdtAd.getECPMLevel();

                            ecpmPer = String.format("", fullScreenWrapper.gdtAd.getECPM() / 100f);
                            ecpmPer = ecpmPer.replace(",", ".");
                        }
                        adInfo.cpm = ecpmPer;
                    }catch (Exception e){}

                    adInfo.validTime=slot.getValid_time();
                    adInfo.wfSwitch = slot.getWf_switch();
                    adInfo.wfSort=slot.getWf_sort();
                    // The kind is set to "1" here; other loaders leave it unset.
                    adInfo.adKind = "1";
                    adInfo.adOnlineStatus = slot.getAd_online_staus();
                    adInfo.fetchDuration = System.currentTimeMillis() - slot.getStartFetchTime();
                    adInfo.reqCount = slot.getReq_count();
                    adInfo.retryCount = slot.getRty_cn();
                    adInfo.forceFlag = slot.isIs_force();

                    fullScreenWrapper.setAdInfo(adInfo);

                    //判断是否存在相同物料
                    boolean isSame = AdCacheChecker.isSameMaterialFullScreen(slot.getSlotId(), fullScreenWrapper.gdtAd);
                    // Only cache loads are dropped for duplicate material; the duplicate is
                    // reported and handleError gets 60007, and loadNext here is passed "tt".
                    if(params.isCacheLoad&&isSame){
                        BLogger.d("","请求GDT全屏视频广告成功、存在相同的物料，不做缓存");
                        //存在相同物料，不做缓存
                        AdEventReporter.reportSameMaterial(adInfo);
                        if (params.callback != null && !params.callback.handleError(60007, "请求GDT全屏视频广告成功、存在相同的物料，不做缓存")) {
                            params.callback.loadNext("tt");
                        }
                        return;
                    }

                    AdEventReporter.reportFill(adInfo);
                    adInfo.fetchDuration = 0;
                    // Show is counted at load time only for live loads.
                    if (!params.isCacheLoad) {
                        AdEventReporter.reportShow(adInfo);
                    }

                    BLogger.d("","" ,!params.isCacheLoad);

                    // Cache loads with a callback go to onLoadSuccess; every other case goes to
                    // fullScreenListener.onLoad if one is set.
                    if (params.callback != null&&params.isCacheLoad) {
                        params.callback.onLoadSuccess(fullScreenWrapper);
                    } else {
                        if (params.fullScreenListener != null) {
                            params.fullScreenListener.onLoad(fullScreenWrapper);
                        }
                    }
                }

                @Override
                public void onVideoCached() {

                }

                @Override
                public void onADExposure() {

                    // Impression is reported and keyboard checking starts; checking stops again in
                    // onADClosed.
                    AdEventReporter.reportImpress(fullScreenWrapper.getAdInfo());
                    SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
                    if(fullScreenWrapper.getAdInfo()!=null){
                        Ak.c(fullScreenWrapper.getAdInfo().cacheKey);
                    }

                }

                @Override
                public void onADClicked() {

                    if (fullScreenWrapper.getAdInteractionListener() != null) {
                        fullScreenWrapper.getAdInteractionListener().onAdVideoBarClick();
                    }
                    AdEventReporter.reportClick(fullScreenWrapper.getAdInfo());
                    // Only the first click on a cacheable ad reports a download start and stores
                    // the AdInfo for reportInstallAd.
                    if(fullScreenWrapper.getAdInfo()!=null&&fullScreenWrapper.getAdInfo().cacheable&&!clicked){
                        AdEventReporter.reportDownloadStart(fullScreenWrapper.getAdInfo());
                        cacheAdInfo(fullScreenWrapper.getAdInfo().cacheKey,fullScreenWrapper.getAdInfo());
                        clicked = true;
                    }
                }

                @Override
                public void onADClosed() {
                    try {
                        // The duration is computed once and used both for the exposure report and
                        // for the reward decision, since full-screen ads have no SDK reward
                        // callback here.
                        long showDuration = System.currentTimeMillis() - getShowTime();
                        AdEventReporter.reportComplete(fullScreenWrapper.getAdInfo());
                        AdEventReporter.reportExposure(fullScreenWrapper.getAdInfo(), showDuration);
                        AdEventReporter.reportClose(fullScreenWrapper.getAdInfo());
                        // AdCacheChecker.shouldReward decides the reward from the AdInfo and the
                        // shown duration; a reward event is reported only when it returns true.
                        boolean isReward = AdCacheChecker.shouldReward(fullScreenWrapper.getAdInfo(),showDuration);
                        if(isReward){
                            AdEventReporter.reportReward(fullScreenWrapper.getAdInfo());
                        }
                        // The app listener gets video complete, reward verify with the decision,
                        // and close, in that order.
                        if(fullScreenWrapper.getAdInteractionListener() != null) {
                            fullScreenWrapper.getAdInteractionListener().onVideoComplete();
                            BLogger.d("","isReward="+isReward);
                            fullScreenWrapper.getAdInteractionListener().onRewardVerify(isReward, 0, "");
                            fullScreenWrapper.getAdInteractionListener().onAdClose();
                        }
                        // After closing, the next full-video ad is preloaded and keyboard checking
                        // stops; exceptions in this handler are swallowed.
                        AdSlotPreparer.preloadFullVideoAd(fullScreenWrapper.getAdInfo());
                        SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADOpened() {
                    // Sets the shared start time that onADClosed subtracts.
                    setShowTime(System.currentTimeMillis());
                    if (fullScreenWrapper.getAdInteractionListener() != null) {
                        fullScreenWrapper.getAdInteractionListener().onAdShow();
                    }

                }

                @Override
                public void onRenderSuccess() {

                }

                @Override
                public void onRenderFail() {

                }

                @Override
                public void onNoAD(AdError adError) {
                    try {

                        // The log line is written only for live loads, and the slot error is
                        // reported only for live loads.
                        BLogger.e("",adError.getErrorCode() + " : " + adError.getErrorMsg()+" isBuff:"+params.isCacheLoad,!params.isCacheLoad);

                        if(params.isCacheLoad){
                            new StringBuilder().append(adError.getErrorCode()).append(":").append(adError.getErrorMsg());
                        }else{
                            AdEventReporter.reportSlotError(slot, "", adError.getErrorCode() + ":" + adError.getErrorMsg());
                        }

                        // With a callback, handleError returning false triggers loadNext;
                        // fullScreenListener hears of the error only when there is no callback.
                        if (params.callback != null) {
                            if (!params.callback.handleError(adError.getErrorCode(), adError.getErrorMsg())) {
                                params.callback.loadNext("");
                            }
                        } else {
                            if (params.fullScreenListener != null) {
                                params.fullScreenListener.onError(adError.getErrorCode(), adError.getErrorMsg());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Must come before loadFullScreenAD, since onADReceive and the other callbacks read
            // the ad from fullScreenWrapper.gdtAd.
            fullScreenWrapper.gdtAd=interstitialAD;

            // Full-screen videos play with sound.
            interstitialAD.setVideoOption(new VideoOption.Builder().setAutoPlayMuted(false).build());

            interstitialAD.loadFullScreenAD();
        }

    }


}
