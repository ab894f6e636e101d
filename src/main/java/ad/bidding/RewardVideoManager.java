/*
 * Initializes the rewarded-video ad SDK once per process, loads and shows its rewarded videos
 * through RewardVideoAdWrapper, and sends bidding win or loss notices back to the SDK. init2 must
 * reach the SDK's onSuccess callback, which sets the static initialized flag, before
 * loadRewardVideo will request anything. Otherwise a load fails at once with 60006 or a callback
 * failure. Each load builds its own listener, which fills an AdInfo on success, hands the wrapper
 * to the preload callback or the listener, and then forwards play, click, reward and close events
 * to the wrapper's interaction listener and to AdEventReporter. playStartTime is shared static
 * state, written at play start and read at close.
 */
package ad.bidding;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IInitListener;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import ad.report.log.AdEventReporter;
import ad.bidding.model.AdInfo;
import ad.bidding.model.AdLoadParams;
import ad.bidding.model.RewardVideoAdWrapper;
import ad.bidding.report.AdCacheManager;
import ad.bidding.report.AdSlotPreparer;
import ad.bidding.report.BiddingReporter2;

/**
 * OPPO 激励视频广告的初始化、加载、展示与竞价结果通知
 */
public final class RewardVideoManager {
    /**
     * Static flag for the whole process. It is set true only through markInitialized from the init
     * success callback and reset to false when init fails. It stops repeat init2 calls and gates
     * loadRewardVideo.
     */
    public static boolean initialized = false;
    /**
     * Epoch milliseconds of the most recent onVideoPlayStart from any ad loaded here. Because it
     * is static, a later play start overwrites an earlier one before that ad's close reads it.
     */
    public static long playStartTime;

    /**
     * Returns the stored value, because the assignment expression is returned.
     */
    public static long setPlayStartTime(long playStartTime) {
        return RewardVideoManager.playStartTime = playStartTime;
    }

    public static long getPlayStartTime() {
        return playStartTime;
    }

    /**
     * Calls the SDK exit only when init succeeded and a current non-ad activity exists. Any
     * exception is swallowed, so this never throws.
     */
    public static void exitSdk() {
        try{
            if (initialized){
                if (UnionActivityUtils.getInstance().getCurrentNotAdActivity() != null){
                    MobAdManager.getInstance().exit(UnionActivityUtils.getInstance().getCurrentNotAdActivity());
                }
            }
        }catch (Exception e){
        }
    }
    /**
     * oppo   竞价成功结果
     * @param ad        胜出广告对象
     * @param lossAd    失败广告对象
     */
    public static void sendBiddingWin(long slotId, Object ad, Object lossAd) {
        try {
            // Acts only when the winner is a UnionRewardVideoAd with AdInfo; in any other case
            // nothing is notified or reported.
            if (ad instanceof UnionRewardVideoAd){
                if(ad != null && ((UnionRewardVideoAd)ad).getAdInfo() != null){
                    BLogger.d("UAD_BIDDING_LOG","oppo sendWinNotification ecpm="+((UnionRewardVideoAd)ad).getAdInfo().ecpm,true);
                    double reportPrice=0;
                    // The winner is told the runner-up's price in hundredths. A comparable loser's
                    // cpm string is used, and a cpm of "1" is replaced by the lowest cpm for the
                    // loser's unit. For example, "12.5" gives 1250.
                    if (lossAd instanceof UnionRewardVideoAd){
                        int lowestCpm=AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd)lossAd).getAdInfo().unitId);
                        if ("1".equals(((UnionRewardVideoAd)lossAd).getAdInfo().cpm)){
                            reportPrice =100*  Double.parseDouble(String.valueOf(lowestCpm));
                        }else reportPrice=100* Double.parseDouble(((UnionRewardVideoAd) lossAd).getAdInfo().cpm);
                        // A non-empty source from buildWinData overrides the price with its
                        // reportCpm × 100. It also writes reportPrice (reportCpm again, after ×100
                        // then /100) and source into the loser's AdInfo. For example, reportCpm
                        // 8.0 gives 800.0 and reportPrice "8.0".
                        BiddingReportData bidData= BiddingReporter2.buildWinData("",(UnionRewardVideoAd)ad,(UnionRewardVideoAd)lossAd);
                        if(!TextUtils.isEmpty(bidData.getSource())){
                            double  reportPrice2=100*bidData.getReportCpm();
                            ((UnionRewardVideoAd) lossAd).getAdInfo().reportPrice=""+reportPrice2/100;
                            ((UnionRewardVideoAd) lossAd).getAdInfo().source=bidData.getSource();
                            reportPrice=reportPrice2;
                        }

                    }else{
                        // Without a comparable loser, the slot's average cpm × 100 is used.
                        reportPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId)*100;
                    }
                    BLogger.d("UAD_BIDDING_LOG","oppo 竞价成功，第二高 reportPrice="+reportPrice,true);
                    BLogger.d("UAD_BIDDING_LOG","oppo sendWinNotification setPrice="+((UnionRewardVideoAd)ad).getAdInfo().ecpm,true);

                    ((RewardVideoAdWrapper)ad).opAd.notifyRankWin((int) reportPrice);

                    // notifyRankWin above gets the price cast to int, which truncates any fraction
                    // (1234.9 becomes 1234). The comparison is then reported with the loser object
                    // as passed.
                    AdEventReporter.reportBiddingCompare("",slotId,((UnionRewardVideoAd)ad).getAdInfo(),lossAd,"third_bidding_win");

                }
            }
        } catch (Exception e) {
            // Parse failures such as NumberFormatException, null AdInfo or cast failures all end
            // here. They are reported as bidding errors and not rethrown.
            AdEventReporter.reportBiddingError("",slotId,"third_bidding_win",e.getLocalizedMessage());
        }
    }

    /**
     * oppo   竞价失败结果
     */
    public static void sendBiddingLoss(long slotId, Object ad, Object lossAd) {
        try {
            // Runs when either side is a UnionRewardVideoAd. ad is the winner, and lossAd is the
            // wrapper whose opAd receives notifyRankLoss.
            if (ad instanceof UnionRewardVideoAd || lossAd instanceof UnionRewardVideoAd){
                // The winner label passed to notifyRankLoss. It starts as "other" and becomes the
                // empty string when the winner's winBidder is empty.
                String win_bidder="other";
                // With a known winner, its cpm is used as the loss price, or the unit's lowest cpm
                // when cpm is "1", multiplied by 100. For example, "6.2" gives 620.
                if(ad !=null && ((UnionRewardVideoAd)ad).getAdInfo() != null){
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd)ad).getAdInfo().unitId) ;
                    String sCpm = "";
                    if ("1".equals(((UnionRewardVideoAd)ad).getAdInfo().cpm)){
                        sCpm = ""+lowestCpm;
                    }else {
                        sCpm = ((UnionRewardVideoAd) ad).getAdInfo().cpm;
                    }

                    double reportPrice = 100 *  Double.parseDouble(sCpm);
                    if ("".equals(((UnionRewardVideoAd)ad).getAdInfo().winBidder)){
                        win_bidder="";
                    }else if ("".equals(((UnionRewardVideoAd)ad).getAdInfo().winBidder)){
                        win_bidder="";
                    }
                    BLogger.d("UAD_BIDDING_LOG","oppo sendLossNotification reportPrice="+reportPrice+" win_bidder="+win_bidder,true);
                    // As on the win path, a non-empty source from buildLossData replaces the price
                    // with reportCpm × 100 and stamps reportPrice and source on the loser's
                    // AdInfo.
                    BiddingReportData bidData =BiddingReporter2.buildLossData("",(UnionRewardVideoAd)ad,(UnionRewardVideoAd) lossAd);
                    if (!TextUtils.isEmpty(bidData.getSource())){
                        reportPrice =100 *  bidData.getReportCpm();
                        if ("".equals(bidData.getSource())){
                            win_bidder="";
                        }else if (!"".equals(bidData.getSource()) ){
                            win_bidder=win_bidder;
                        }
                        ((UnionRewardVideoAd) lossAd).getAdInfo().reportPrice=""+reportPrice/100;
                        ((UnionRewardVideoAd) lossAd).getAdInfo().source=bidData.getSource();
                        BLogger.e("UAD_BIDDING_LOG","oppo sendLossNotification reportPrice2="+ reportPrice + " win_bidder2="+win_bidder,true);
                    }
                    ((RewardVideoAdWrapper)lossAd).opAd.notifyRankLoss(1,win_bidder,(int) reportPrice);
                    AdEventReporter.reportBiddingCompare("",slotId,((UnionRewardVideoAd)ad).getAdInfo(),lossAd,"third_bidding_loss");

                }else if (ad ==null && lossAd !=null){
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    BLogger.d("UAD_BIDDING_LOG","oppo sendLossNotification avgCpm="+avgCpm+" win_bidder=onLine",true);
                    win_bidder="other";
                    ((RewardVideoAdWrapper)lossAd).opAd.notifyRankLoss(1,win_bidder,(int) (avgCpm*100));
                    AdEventReporter.reportBiddingCompare("",slotId,null,lossAd,"third_bidding_loss");

                }
            }

        } catch (Exception e) {
            // Failures are logged and reported as a bidding error and never reach the caller.
            BLogger.e("UAD_BIDDING_LOG","oppo sendLossNotification error="+e.getMessage());
            AdEventReporter.reportBiddingError("",slotId,"third_bidding_loss",e.getLocalizedMessage());
        }
    }

    /**
     * 初始化 OPPO 广告 SDK
     */
    public static void init2(Context context, String appid, boolean debug) {
        // A null or empty appid, or an earlier successful init, returns without any callback or
        // report.
        if (TextUtils.isEmpty(appid)) {
            return;
        }

        if (initialized) {
            return;
        }
        try {

            // When the ADX manager forbids permission requests, the builder gets
            // setAdvanceModel(2) before build.
            boolean forbidPerm =AdTool.getAdTool().getAdxManager().isForbidPerm();

            InitParams.Builder initParamsBuilder = new InitParams.Builder()
                    .setDebug(debug);
            // 禁止获取权限时设置 advance model
            if(forbidPerm) {
                initParamsBuilder.setAdvanceModel(2);
            }
            InitParams initParams=initParamsBuilder.build();
            // Init completes asynchronously. initialized turns true only inside onSuccess, so a
            // loadRewardVideo made before that callback fails with 60006.
            MobAdManager.getInstance().init(context, appid, initParams, new IInitListener() {
                @Override
                public void onSuccess() {
                    markInitialized();
                    AdEventReporter.reportInit("", 1, "");
                    BLogger.d("", "", true);
                }

                @Override
                public void onFailed(String msg) {
                    // Leaving the flag false lets a later init2 call try again.
                    initialized = false;
                    AdEventReporter.reportInit("", 0, msg);
                    BLogger.d("", "" + msg, true);
                }
            });

        } catch (Exception e) {
            // Exceptions thrown synchronously while building params or starting init are only
            // logged, and the flag stays unchanged.
            BLogger.e("", "", true);
            e.printStackTrace();
        }
    }

    /**
     * Always returns true, the value of the assignment.
     */
    public static boolean markInitialized() {
        return initialized = true;
    }

    public static void loadRewardVideo(final UnionAdSlot unionAdSlot, final AdLoadParams params) {
        // With no params there is no callback or listener to notify, so the call returns silently.
        if (params == null) {
            return;
        }

        // If the slot is missing or the SDK is not ready, a callback gets onFailed only when it
        // exists and isAvailable() is false. Otherwise the listener, if present, gets 60006. Only
        // non-preload loads report an error: slot id 0 when the slot is null, and code 60001 when
        // initialized is true (meaning only the slot was missing), else 60006.
        if (unionAdSlot == null || !initialized) {
            if (params.callback != null && !params.callback.isAvailable()) {
                params.callback.onFailed("");
            } else if (params.listener != null){
                params.listener.onError(60006, "");
            }

            if (params.preload) {
                if (unionAdSlot != null) {
                    unionAdSlot.getSlotId();
                }

            } else {
                AdEventReporter.reportError(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "", initialized ? 60001 : 60006, "");
            }
            BLogger.e("", "", true);
            return;
        }

        // Each request asks for exactly one ad.
        unionAdSlot.setAdCount(1);

        BLogger.d("", "" + unionAdSlot.getUnitId(), !params.preload);
        // A preload for a unit AdCacheManager already holds skips the network request and only
        // signals onCached.
        if (params.preload && AdCacheManager.isCached(unionAdSlot.getUnitId())) {
            if (params.callback != null) {
                params.callback.onCached();
            }
            return;
        }

        AdEventReporter.cacheSlot(unionAdSlot, "", params.preload);

        // The wrapper exists before the listener so every callback can reach it. opAd is assigned
        // only after the listener is built, which works because the listener reads wrapper.opAd
        // when a callback fires.
        final RewardVideoAdWrapper wrapper = new RewardVideoAdWrapper("");
        IRewardVideoAdListener listener = new IRewardVideoAdListener() {
            // Per-load flag, so download-start reporting and caching happen only on the first
            // qualifying click.
            public boolean clickReported;

            @Override
            public void onAdSuccess() {
                AdInfo adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), wrapper.opAd);
                adInfo.winBidder="";
                adInfo.bidId = params.bidId;
                adInfo.appInfo = unionAdSlot.getAppInfo();
                adInfo.webInfo = unionAdSlot.getWebInfo();
                try {
                    String cpm;
                    // When wf_switch is "2", adInfo.ecpm takes the SDK's ECPM and cpm is built
                    // from it. Otherwise cpm is the slot's configured value. A failure here is
                    // only logged, and the AdInfo is still delivered.
                    if("2".equals(unionAdSlot.getWf_switch())) {
                        adInfo.ecpm=wrapper.opAd.getECPM();
                        cpm=String.format("", wrapper.opAd.getECPM()/100f).replace(",", ".");
                    } else {
                        cpm=unionAdSlot.getCpm();
                    }
                    adInfo.cpm=cpm;
                }catch (Exception e){
                    android.util.Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());}
                adInfo.wfSwitch=unionAdSlot.getWf_switch();
                adInfo.wfSort=unionAdSlot.getWf_sort();
                adInfo.validTime=unionAdSlot.getValid_time();
                // fetchCost is the time since the slot started fetching. It is sent with the fill
                // report and then zeroed, so later reports do not carry it.
                adInfo.fetchCost=System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
                adInfo.reqCount= unionAdSlot.getReq_count();
                adInfo.rtyCount=unionAdSlot.getRty_cn();
                adInfo.isForce=unionAdSlot.isIs_force();
                wrapper.setAdInfo(adInfo);
                AdEventReporter.reportFill(adInfo);
                adInfo.fetchCost=0L;
                // A non-preload load counts as shown as soon as it fills.
                if (!params.preload) {
                    AdEventReporter.reportShow(adInfo);
                }
                BLogger.d("", "", !params.preload);
                // A preload with a callback receives onLoaded. Otherwise the listener, if any,
                // receives onLoad. With neither, the wrapper is never handed out.
                if (params.callback != null && params.preload) {
                    params.callback.onLoaded(wrapper);
                } else if (params.listener != null) {
                    params.listener.onLoad(wrapper);
                }
            }

            @Override
            public void onAdFailed(String msg) {
                BLogger.e("", "" + msg, !params.preload);

                if (!params.preload) {
                    AdEventReporter.reportSlotError(unionAdSlot, "", msg);
                }
                // If callback.onError returns false, the callback falls back to onFailed("vv").
                // The listener path receives code 60007.
                if (params.callback != null) {
                    if (!params.callback.onError(60007, msg)) {
                        params.callback.onFailed("vv");
                    }
                } else if (params.listener != null) {
                    params.listener.onError(60007, msg);
                }
            }

            // This overload with a numeric code neither reports nor notifies anyone.
            @Override
            public void onAdFailed(int code, String msg) {
            }

            @Override
            public void onAdClick(long clickTime) {
                if (wrapper.getAdInteractionListener() != null) {
                    wrapper.getAdInteractionListener().onAdVideoBarClick();
                }
                AdEventReporter.reportClick(wrapper.getAdInfo());
                // Download start is reported, and the AdInfo cached through VivoAdBridge under its
                // adKey, only when cacheOnClick is set, and only once per load.
                if (wrapper.getAdInfo() != null && wrapper.getAdInfo().cacheOnClick && !clickReported) {
                    AdEventReporter.reportDownloadStart(wrapper.getAdInfo());
                    VivoAdBridge.cacheAdInfo(wrapper.getAdInfo().adKey, wrapper.getAdInfo());
                    clickReported = true;
                }
            }

            @Override
            public void onVideoPlayStart() {
                // Stored so the close handler can compute exposure duration.
                setPlayStartTime(System.currentTimeMillis());
                AdEventReporter.reportImpress(wrapper.getAdInfo());
                if (wrapper.getAdInteractionListener() != null) {
                    wrapper.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onVideoPlayComplete() {
                AdEventReporter.reportComplete(wrapper.getAdInfo());
                if (wrapper.getAdInteractionListener() != null) {
                    wrapper.getAdInteractionListener().onVideoComplete();
                }
            }

            @Override
            public void onVideoPlayError(String s) {
                if (wrapper.getAdInteractionListener() != null) {
                    wrapper.getAdInteractionListener().onVideoError();
                }
            }

            @Override
            public void onVideoPlayClose(long pastTime) {
                // On close, the interaction listener is told first, then close and exposure (now
                // minus the stored play start) are reported, and the next full video ad is
                // preloaded. Any exception in these steps is swallowed.
                try {
                    if (wrapper.getAdInteractionListener() != null) {
                        wrapper.getAdInteractionListener().onAdClose();
                    }

                    AdEventReporter.reportClose(wrapper.getAdInfo());
                    AdEventReporter.reportExposure(wrapper.getAdInfo(), System.currentTimeMillis() - getPlayStartTime());
                    BLogger.d("", unionAdSlot.getSlotId() + "");
                    AdSlotPreparer.preloadFullVideoAd(wrapper.getAdInfo());
                }catch (Exception e){
                }
            }

            @Override
            public void onReward(Object... args) {
                // args are ignored. The reward is always verified with the fixed arguments true,
                // 3000 and an empty string.
                AdEventReporter.reportReward(wrapper.getAdInfo());
                if (wrapper.getAdInteractionListener() != null) {
                    wrapper.getAdInteractionListener().onRewardVerify(true, 3000, "");
                }
            }

            @Override
            public void onLandingPageOpen() {
            }

            @Override
            public void onLandingPageClose() {
                Log.d("", "onLandingPageClose");
            }
        };
        // The ad is bound to the current non-ad activity. loadAd uses a 2000 ms fetch timeout, and
        // results arrive through the listener above.
        wrapper.opAd = new RewardVideoAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(),unionAdSlot.getUnitId(), listener);
        wrapper.opAd.loadAd(new RewardVideoAdParams.Builder().setFetchTimeout(2000L).build());
    }

    /**
     * A null ad is ignored. Show events arrive through the listener attached at load time.
     */
    public static void showRewardVideo(RewardVideoAd opAd) {
        if(opAd != null) {
            opAd.showAd();
        }
    }
}
