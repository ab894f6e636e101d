/*
 * Connects the union ad layer to the TTAdSdk. It initializes the SDK for an app key, loads each ad
 * format (reward video, full-screen video, splash, banner, interaction, self-rendered and express
 * feed, draw video), wraps each result in a union ad object, and passes bidding wins and losses
 * back to the SDK ad. Each loader turns the UnionAdSlot into an AdSlot, reports the request,
 * creates a TTAdNative for the current activity, and in the async callback copies slot fields into
 * an AdInfo, reports fill, and hands the wrapper to an AdCallback or a typed listener. The static
 * initialized flag is set only by the init success callback and is checked by loadRewardVideo,
 * loadFullScreenVideo, loadSplashAd, loadFeedAd, loadDrawVideo and loadFullScreenInteraction
 * before they request anything.
 */
package ad.bidding;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.UnionCustomController;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.utils.ExtraParamsUtils;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import ad.callback.AdCallback;
import ad.report.log.AdEventReporter;
import ad.bidding.model.AdInfo;
import ad.bidding.model.AdLoadParams;
import ad.bidding.model.BannerAdWrapper;
import ad.bidding.model.DrawAdWrapper;
import ad.bidding.model.FeedAdImpl;
import ad.bidding.model.InteractionAdWrapper;
import ad.bidding.model.RewardVideoAdWrapper;
import ad.bidding.model.SplashAdWrapper;
import ad.bidding.model.UnionFullScreenAd;
import ad.bidding.report.AdCacheChecker;
import ad.bidding.report.AdCacheManager;
import ad.bidding.report.BiddingReporter2;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class TtAdBridge {
    /**
     * Becomes true only inside the TTAdSdk init success callback, and nothing here sets it back to
     * false. Because init is asynchronous, a loader called before success arrives takes the 60006
     * path (or the retry path, for splash) even when initSdk was already called.
     */
    public static boolean initialized;
    /**
     * Stays null until the first cacheAd call. Because it is a WeakHashMap, its String keys are
     * held weakly, so an entry can disappear once nothing else strongly references its key.
     */
    public static WeakHashMap<String, AdInfo> adCache;
    /**
     * The app key from the latest initSdk call. It is set before the SDK reports success or
     * failure, and loadRewardVideo also puts it into the media extra params.
     */
    public static String appId;
    /**
     * The config built by the latest initSdk call, custom controller included. It is replaced on
     * every re-initialization.
     */
    public static TTAdConfig adConfig;

    /**
     * Reads the application label through PackageManager and casts it to String. Any exception,
     * such as a ClassCastException when the label is a styled CharSequence rather than a String,
     * is swallowed and the empty string is returned, so TTAdConfig.appName can receive "".
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            appName = (String) packageManager.getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {
        }
        return appName;
    }

    /**
     * Tells the SDK ad inside winAd that it won, passing a price derived from the loser. The ad
     * type selects the branch: reward video also accepts a null lossAd, while every other type
     * needs both ads to be the same union type. Prices are cpm strings parsed and multiplied by
     * 100, so a loser cpm of "12.5" becomes 1250.0. The winner's own integer price goes to
     * setPrice. Any exception (parse, cast or null) is caught and reported as a third_bidding_win
     * error instead of being thrown.
     */
    public static void sendWinNotification(long slotId, Object winAd, Object lossAd) {
        try {
            if (winAd instanceof UnionRewardVideoAd && (lossAd == null || lossAd instanceof UnionRewardVideoAd)) {
                // The reward branch does nothing when the winner has no AdInfo, so neither win nor
                // setPrice is called and no comparison is reported.
                if (winAd != null && ((UnionRewardVideoAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "TT sendWinNotification ecpm=" + ((UnionRewardVideoAd) winAd).getAdInfo().price, true);
                    double rPrice;
                    if (lossAd != null) {
                        // The lowest cpm is looked up for the loser's slot. It is only used when
                        // the loser's cpm string is exactly "1".
                        int lowCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) lossAd).getAdInfo().slotId);
                        // A loser cpm of "1" is replaced by the adx manager's lowest cpm for that
                        // slot. For example, cpm "1" with lowCpm 30 gives "30", and rPrice becomes
                        // 3000.0. Any other cpm string is parsed as it is.
                        String cpm = "1".equals(((UnionRewardVideoAd) lossAd).getAdInfo().cpm) ? String.valueOf(lowCpm) : ((UnionRewardVideoAd) lossAd).getAdInfo().cpm;
                        rPrice = Double.parseDouble(cpm) * 100;
                        // When compareWin returns a non-empty source, its reportCpm replaces the
                        // price. For example, reportCpm 20.0 gives rPrice 2000.0, and the loser's
                        // AdInfo is stamped with reportPrice "20.0" and that bidSource. With an
                        // empty source, the cpm-based rPrice is kept and the loser's AdInfo is
                        // left unchanged.
                        BiddingReportData reportData = BiddingReporter2.compareWin("tt", ((UnionRewardVideoAd) winAd), ((UnionRewardVideoAd) lossAd));
                        if (!TextUtils.isEmpty(reportData.getSource())) {
                            rPrice = reportData.getReportCpm() * 100;
                            ((UnionRewardVideoAd) lossAd).getAdInfo().reportPrice = rPrice / 100 + "";
                            ((UnionRewardVideoAd) lossAd).getAdInfo().bidSource = reportData.getSource();
                        }
                    } else {
                        // With no loser to compare against, the win price is the slot's average
                        // cpm from the adx manager, scaled by 100.
                        rPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
                    }
                    BLogger.d("UAD_BIDDING_LOG", "TT 竞价成功，第二高 reportPrice=" + (rPrice), true);
                    // win receives the derived second price rPrice, and setPrice then receives the
                    // winner's own AdInfo.price widened to double. Both calls go to the SDK ad
                    // that RewardVideoAdWrapper holds, so winAd must really be that wrapper or the
                    // cast throws into the catch.
                    BLogger.d("UAD_BIDDING_LOG", "TT sendWinNotification setPrice=" + ((UnionRewardVideoAd) winAd).getAdInfo().price, true);
                    ((RewardVideoAdWrapper) winAd).ttAd.win(rPrice);
                    ((RewardVideoAdWrapper) winAd).ttAd.setPrice((double) ((UnionRewardVideoAd) winAd).getAdInfo().price);
                    // The comparison is reported with the winner's AdInfo and the raw loser
                    // object, which can be null here, under the third_bidding_win event.
                    AdEventReporter.reportBiddingCompare("tt", slotId, ((UnionRewardVideoAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionSplashAd && lossAd instanceof UnionSplashAd) {
                if (winAd != null && ((UnionSplashAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "开屏TT sendWinNotification ecpm=" + ((UnionSplashAd) winAd).getAdInfo().price, true);
                    // Splash only reaches this branch when lossAd is a non-null UnionSplashAd,
                    // because instanceof fails on null. Its cpm string times 100 is the win price,
                    // and a non-numeric cpm throws into the catch.
                    double rPrice = Double.parseDouble(((UnionSplashAd) lossAd).getAdInfo().cpm) * 100;
                    ((UnionSplashAd) winAd).getTTSplashAd().win(rPrice);
                    ((UnionSplashAd) winAd).getTTSplashAd().setPrice((double) ((UnionSplashAd) winAd).getAdInfo().price);
                    AdEventReporter.reportBiddingCompare("tt", slotId, ((UnionSplashAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionInteractionAd && lossAd instanceof UnionInteractionAd) {
                if (winAd != null && ((UnionInteractionAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "插屏TT sendWinNotification ecpm=" + ((UnionInteractionAd) winAd).getAdInfo().price, true);
                    // Interaction wins use the loser's cpm times 100 and notify the full-screen
                    // video ad that the interaction wrapper exposes.
                    double rPrice = Double.parseDouble(((UnionInteractionAd) lossAd).getAdInfo().cpm) * 100;
                    ((UnionInteractionAd) winAd).getTTFullScreenVideoAd().win(rPrice);
                    ((UnionInteractionAd) winAd).getTTFullScreenVideoAd().setPrice((double) ((UnionInteractionAd) winAd).getAdInfo().price);
                    AdEventReporter.reportBiddingCompare("tt", slotId, ((UnionInteractionAd) winAd).getAdInfo(), lossAd, "third_bidding_win");

                }
            } else if (winAd instanceof UnionBannerAd && lossAd instanceof UnionBannerAd) {
                if (winAd != null && ((UnionBannerAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BANNER_LOG", "TT banner sendWinNotification ecpm=" + ((UnionBannerAd) winAd).getAdInfo().price, true);
                    // Banner wins go through BannerAdWrapper.ttAd, so winAd must be that wrapper
                    // type. The loser's cpm times 100 is the second price.
                    double rPrice = Double.parseDouble(((UnionBannerAd) lossAd).getAdInfo().cpm) * 100;
                    ((BannerAdWrapper) winAd).ttAd.win(rPrice);
                    ((BannerAdWrapper) winAd).ttAd.setPrice((double) ((UnionBannerAd) winAd).getAdInfo().price);
                    AdEventReporter.reportBiddingCompare("tt", slotId, ((UnionBannerAd) winAd).getAdInfo(), lossAd, "third_bidding_win");

                }
            } else if (winAd instanceof UnionFeedAd && lossAd instanceof UnionFeedAd) {
                if (winAd != null && ((UnionFeedAd) winAd).getAdInfo() != null) {
                    // Feed wins notify the express ad returned by getTtNativeExpressAd. For a feed
                    // ad built from a self-rendered TTFeedAd, that accessor's result decides
                    // whether the call succeeds or lands in the catch.
                    double rPrice = Double.parseDouble(((UnionFeedAd) lossAd).getAdInfo().cpm) * 100;
                    BLogger.d("UAD_FEED_LOG", "tt feed sendWinNotification ecpm=" + ((UnionFeedAd) winAd).getAdInfo().price, true);
                    ((UnionFeedAd) winAd).getTtNativeExpressAd().win(rPrice);
                    ((UnionFeedAd) winAd).getTtNativeExpressAd().setPrice((double) ((UnionFeedAd) winAd).getAdInfo().price);
                    AdEventReporter.reportBiddingCompare("tt", slotId, ((UnionFeedAd) winAd).getAdInfo(), lossAd, "third_bidding_win");

                }

            } else if (winAd instanceof UnionFullScreenVideoAd && lossAd instanceof UnionFullScreenVideoAd) {
                //全屏对象竞价
                if (winAd != null && ((UnionFullScreenVideoAd) winAd).getAdInfo() != null) {
                    // Full-screen wins cast the winner to UnionFullScreenAd to reach its SDK ad.
                    // The price is the loser's cpm times 100, as in the other branches.
                    double rPrice = Double.parseDouble(((UnionFullScreenVideoAd) lossAd).getAdInfo().cpm) * 100;
                    BLogger.d("UAD_FULL_LOG", "tt full sendWinNotification ecpm=" + ((UnionFullScreenVideoAd) winAd).getAdInfo().price, true);
                    ((UnionFullScreenAd) winAd).ttAd.win(rPrice);
                    ((UnionFullScreenAd) winAd).ttAd.setPrice((double) ((UnionFullScreenVideoAd) winAd).getAdInfo().price);
                    AdEventReporter.reportBiddingCompare("tt", slotId, ((UnionFullScreenVideoAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            }
        } catch (Exception e) {
            // Every failure inside the branches ends up here and is reported with the localized
            // message. No win or setPrice call is retried.
            AdEventReporter.reportBiddingError("tt", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * Operator precedence makes the condition (non-empty key AND not yet initialized) OR (stored
     * appId non-empty AND different from appKey). First call with "A": runs. "A" again after
     * success: skipped. Later "B": runs again, because the stored "A" differs. "A" again before
     * the success callback fires: runs again, because initialized is still false. An empty appKey
     * while appId is set also passes the second clause.
     */
    public static void initSdk(Context context, final String appKey, boolean debug, final UnionCustomController controller) {
        if (!TextUtils.isEmpty(appKey) && !initialized || !TextUtils.isEmpty(appId) && !appId.equals(appKey)) {
            try {
                // appId is overwritten before init runs, so a failed init still leaves the new key
                // stored, and the comparison on the next call uses it.
                appId = appKey;
                // Texture view, notifications, the debug flag and single-process mode are fixed
                // here. The integer arguments are passed to the SDK builder unchanged.
                adConfig = new TTAdConfig.Builder()
                        .appId(appKey)
                        .appName(getAppName(context))
                        .useTextureView(true)
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .debug(debug)
                        .directDownloadNetworkType(4, 3)
                        .supportMultiProcess(false)
                        .build();
                // The controller refuses the SDK's own access to Wi-Fi state, audio recording,
                // location, phone state and Android ID. Instead it supplies MAC, IMEI, OAID and
                // Android ID values from GlobalConfig, and alist returns the inverse of the adx
                // manager's isForbidPerm flag.
                adConfig.setCustomController(new TTCustomController() {
                    @Override
                    public boolean isCanUseWifiState() {
                        return false;
                    }

                    @Override
                    public String getMacAddress() {
                        return GlobalConfig.getMac();
                    }

                    @Override
                    public String getDevImei() {
                        return GlobalConfig.getImei();
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public String getDevOaid() {
                        return GlobalConfig.getOAID();
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }

                    @Override
                    public String getAndroidId() {
                        return GlobalConfig.getAndroidId();
                    }

                    @Override
                    public boolean alist() {
                        return !AdTool.getAdTool().getAdxManager().isForbidPerm();
                    }
                });
                // Init completes asynchronously. Only success flips initialized and calls
                // controller.onInitEnd("tt"). Failure only reports the code and message, so
                // initialized keeps its previous value and a later initSdk call with the same key
                // will try again.
                TTAdSdk.init(context, adConfig
                        , new TTAdSdk.InitCallback() {
                            @Override
                            public void success() {
                                initialized = true;
                                if (controller != null)
                                    controller.onInitEnd("tt");
                                AdEventReporter.reportInit("tt", 1, "");
                                BLogger.d("", "头条SDK初始化成功", true);
                            }

                            @Override
                            public void fail(int code, String msg) {
                                AdEventReporter.reportInit("tt", code, msg);
                                BLogger.e("", "头条SDK初始化失败", true);
                            }
                        });

            } catch (Exception e) {

                // Synchronous exceptions from building the config or starting init are reported
                // with code 0. A null message is replaced by "" so the report never receives null.
                AdEventReporter.reportInit("tt", 0, e.getMessage() == null ? "" : e.getMessage());
                BLogger.e("", "头条SDK初始化失败", true);
                e.printStackTrace();
            }

        }
    }

    /**
     * Entry point for draw video. It refuses to load when the slot is null or the SDK is not
     * initialized, then chooses the loader from the slot type.
     */
    public static void loadDrawVideo(UnionAdSlot slot, AdCallback callback, UnionDrawVideoAd.UnionDrawVideoAdListener listener, String source, boolean preload) {

        if (slot == null || !initialized) {
            if (listener != null)
                listener.onError(60006, "");
            // The listener always receives 60006, but the report uses 60001 when the SDK is
            // initialized (meaning the slot was null) and 60006 when it is not. A null slot is
            // reported with slot id 0.
            AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "", initialized ? 60001 : 60006, "");
            BLogger.e("", "", true);
            return;
        }
        BLogger.d("", "" + slot.getAdCount());
        // Slot type 1 takes the self-rendered draw feed request. Every other type takes the
        // express draw request, which sizes itself from the screen.
        if (slot.getSlotType() == 1) {
            loadDrawFeedAd(slot, callback, listener, source, preload);
        } else {
            loadExpressDrawFeed(slot, callback, listener, source, preload);
        }
    }

    /**
     * Loads one reward video for a bidding or waterfall flow. params.isBuff decides preload versus
     * direct load, whether an existing cache blocks the request, and whether the result goes to
     * callback.cacheLoaded or to rewardListener.onLoad. A null params returns at once without
     * notifying anyone.
     */
    public static void loadRewardVideo(final UnionAdSlot slot, final AdLoadParams params) {
        if (params == null) return;
        if (slot == null || !initialized) {
            if (params.rewardListener != null)
                params.rewardListener.onError(60006, "");
            if (params.isBuff) {
                if (slot != null)
                    slot.getSlotId();
            } else {
                // Not-ready errors are reported only for direct loads. Buffered loads just notify
                // the listener and log.
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "", initialized ? 60001 : 60006, "");
            }
            BLogger.e("", "", true);
            return;
        }
        // The ad count is forced to 1 on the caller's slot object itself, so a later reuse of the
        // same slot also keeps count 1.
        slot.setAdCount(1);
        BLogger.d("", slot.getUnitId() + "", !params.isBuff);
        // A buffered load is skipped when AdCacheManager already holds an ad for this unit. In
        // that case the callback gets 60007 through handleError, and retry("tt") runs only when
        // handleError returns false.
        if (params.isBuff && AdCacheManager.hasCachedAd(slot.getUnitId())) {
            if (params.callback != null && !params.callback.handleError(60007, slot.getUnitId() + "广告位已经存在缓存")) {
                params.callback.retry("tt");
            }
            return;
        }

        final String unitId = slot.getUnitId();
        StringBuilder sb = new StringBuilder();
        // The ext string carries "unitId=" followed by the unit id, for example "unitId=9001" for
        // unit 9001.
        sb.append("unitId=").append(unitId);
        // The image size is fixed at 1080x1920, the user id is the AdTool device id, and media
        // extra comes from ExtraParamsUtils for this appId and slot. A slot orientation of 0 is
        // passed as 2 and any other value as 1.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unitId)
                .setSupportDeepLink(true)
                .setAdLoadType(params.isBuff ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setAdCount(slot.getAdCount())
                .setImageAcceptedSize(1080, 1920)
                .setUserID(AdTool.getAdTool().getDeviceId())
                .setMediaExtra(ExtraParamsUtils.getExtraParams(appId, slot))
                .setExt(sb.toString())
                .setOrientation(slot.getOrientation() == 0 ? 2 : 1)
                .build();
        // The slot is cached for reporting together with its buffered flag, before the network
        // request starts.
        AdEventReporter.cacheSlot(slot, "tt", params.isBuff);
        // The TTAdNative is bound to whatever activity UnionActivityUtils currently tracks, so the
        // request depends on that activity being set when this runs.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                BLogger.e("", slot.getUnitId() + "" + i + " : " + s);
                AdEventReporter.reportDropThird(slot, "tt", i, s);
                if (params.isBuff) {

                } else {
                    AdEventReporter.reportSlotError(slot, "tt", i + ":" + s);
                }
                if (params.callback != null) {
                    if (!params.callback.handleError(i, s)) {
                        params.callback.retry("tt");
                    }
                } else if (params.rewardListener != null) {
                    params.rewardListener.onError(i, s);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // A null ad uses a different rule from onError: retry runs when canRetry() returns
                // false. Otherwise the listener gets -1. Direct loads also report 60008.
                if (null == ttRewardVideoAd) {
                    if (params.callback != null && !params.callback.canRetry()) {
                        params.callback.retry("tt");
                    } else if (params.rewardListener != null) {
                        params.rewardListener.onError(-1, "");
                    }
                    if (params.isBuff) {
                        slot.getSlotId();
                    } else {
                        AdEventReporter.reportError(slot.getSlotId(), "", 60008, "");
                    }
                    BLogger.e("", "");
                    return;
                }
                // The AdInfo starts from the SDK ad and is then filled with the caller's source
                // and the slot's app, web, waterfall, timing and retry fields.
                AdInfo adInfo = AdInfo.ofRewardVideo(slot.getSlotId(), slot.getUnitId(), ttRewardVideoAd);
                adInfo.source = params.source;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                try {
                    String price;
                    // When wf_switch is "2", the integer price comes from the ad's media extra
                    // "price" entry. If that entry is missing or not an Integer, the cast throws,
                    // the error is logged, and cpm keeps the value ofRewardVideo gave it. Any
                    // other switch value takes the slot's configured cpm.
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.price = (Integer) ttRewardVideoAd.getMediaExtraInfo().get("price");
                        price = String.format("", Float.valueOf(((Integer) ttRewardVideoAd.getMediaExtraInfo().get("price")).intValue() / 100.0f)).replace(",", ".");
                    } else price = slot.getCpm();
                    adInfo.cpm = price;
                } catch (Exception e) {
                    Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());

                }
                adInfo.wfSwitch = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.validTime = slot.getValid_time();
                // costTime is the time since the slot started fetching, in milliseconds. It is
                // reported once with the fill event and then reset to 0 below, so later reports of
                // the same AdInfo carry 0.
                adInfo.costTime = System.currentTimeMillis() - slot.getStartFetchTime();
                adInfo.reqCount = slot.getReq_count();
                adInfo.rtyCount = slot.getRty_cn();
                adInfo.isForce = slot.isIs_force();
                adInfo.onlineStatus = slot.getAd_online_staus();
                // The duplicate check runs on every load, but it only blocks buffered loads. A
                // direct load with the same material is still delivered.
                boolean isSame = AdCacheChecker.isSameRewardVideo(slot.getSlotId(), ttRewardVideoAd);//判断是否存在缓存
                // A buffered duplicate is reported as a same-fill and never wrapped. The callback
                // gets 60007 and may retry.
                if (params.isBuff && isSame) {
                    BLogger.d("", "请求TT激励视频广告成功、存在相同的物料，不做缓存");
                    AdEventReporter.reportFillSame(adInfo);
                    if (params.callback != null && !params.callback.handleError(60007, "请求TT激励视频广告成功、存在相同的物料，不做缓存")) {
                        params.callback.retry("tt");
                    }
                    return;
                }
                RewardVideoAdWrapper adWrapper = new RewardVideoAdWrapper(ttRewardVideoAd, adInfo);
                AdEventReporter.reportFill(adInfo);
                adInfo.costTime = 0L;//重置值
                if (!params.isBuff) {
                    AdEventReporter.reportShow(adInfo);
                }
                BLogger.d("", "", !params.isBuff);
                // Buffered results with a callback go to cacheLoaded. Every other case goes to
                // rewardListener, so a direct load with a callback and a null listener delivers
                // nothing.
                if (params.callback != null && params.isBuff) {
                    params.callback.cacheLoaded(adWrapper);
                } else if (params.rewardListener != null) {
                    params.rewardListener.onLoad(adWrapper);
                }

            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }
        });

    }

    /**
     * Loads express banners sized by the slot. It does not check the slot or initialized, so a
     * null slot throws at once. A zero width falls back to getDpWidth of the union context, while
     * the height is passed through as is, even 0.
     */
    public static void loadBannerAd(final UnionAdSlot slot, final UnionBannerAd.UnionBannerAdListener listener, final AdCallback callback, final String source, final boolean preload) {
        float width = slot.getExpressViewWidth() == 0 ? getDpWidth(AdUnionTool.getAdTool().getContext()) : slot.getExpressViewWidth();
        final AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setAdCount(slot.getAdCount())
                .setAdLoadType(preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(width, slot.getExpressViewHeight())
                .build();
        // The real request is reported before loading, for both preload and direct calls.
        AdEventReporter.reportRealSlot(slot, "tt");
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // Slot errors are reported only for direct loads. Then retry runs when the
                // callback cannot retry, and otherwise the listener gets the SDK code.
                if (!preload) {
                    AdEventReporter.reportSlotError(slot, "tt", i + ":" + s);
                }
                if (callback != null && !callback.canRetry()) {
                    callback.retry("tt");
                } else if (listener != null) {
                    listener.onError(i, s);
                }
                BLogger.e("UAD_BANNER_LOG", "" + i + " : " + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty or null list is treated as no fill. It takes the same retry-or-listener
                // choice with code -1 and always reports 60008, preload included.
                if (list == null || list.size() == 0) {
                    if (callback != null && !callback.canRetry()) {
                        callback.retry("tt");
                    } else if (listener != null) {
                        listener.onError(-1, "");
                    }
                    AdEventReporter.reportError(slot.getSlotId(), "tt", 60008, "");
                    BLogger.e("UAD_BANNER_LOG", "");
                    return;
                }
                List<UnionBannerAd> resList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Each returned express ad gets its own AdInfo, created with type 0 and the
                    // platform set to "tt".
                    AdInfo adInfo = AdInfo.ofExpress(slot.getSlotId(), slot.getUnitId(), 0, list.get(i));
                    adInfo.source = source;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.template = slot.getTemplate();
                    adInfo.expressWidth = slot.getExpressViewWidth();
                    adInfo.expressHeight = slot.getExpressViewHeight();
                    adInfo.platform = "tt";
                    try {
                        String price;
                        // Per-ad price works as in the reward path: media extra "price" when
                        // wf_switch is "2", otherwise the slot cpm. A failed cast only logs and
                        // leaves cpm unchanged.
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.price = (Integer) list.get(i).getMediaExtraInfo().get("price");
                            price = String.format("", Float.valueOf(((Integer) list.get(i).getMediaExtraInfo().get("price")).intValue() / 100.0f)).replace(",", ".");
                        } else {
                            price = slot.getCpm();
                        }
                        adInfo.cpm = price;
                    } catch (Exception e) {
                        Log.e("UAD_BANNER_LOG", "tt setCpm error:" + e.getMessage());
                    }
                    adInfo.wfSwitch = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.costTime = System.currentTimeMillis() - slot.getStartFetchTime();
                    adInfo.reqCount = slot.getReq_count();
                    adInfo.rtyCount = slot.getRty_cn();
                    adInfo.isForce = slot.isIs_force();
                    // Wrappers are collected only when a listener exists, but fill and, for direct
                    // loads, show are reported for every ad whether or not anyone receives it.
                    final BannerAdWrapper adWrapper = new BannerAdWrapper(list.get(i), adInfo, slot);
                    if (listener != null)
                        resList.add(adWrapper);
                    AdEventReporter.reportFill(adInfo);
                    adInfo.costTime = 0L;//重置值
                    if (!preload) {
                        AdEventReporter.reportShow(adInfo);
                    }
                    BLogger.d("UAD_BANNER_LOG", "" + adWrapper.getCpm() + " wf_switch=" + adInfo.wfSwitch);
                }
                // All wrappers are delivered together in one onLoad call after the loop. A
                // callback never receives banner results.
                if (listener != null)
                    listener.onLoad(resList);
            }
        });
    }

    /**
     * Entry point for feed ads. It returns early with 60006 to the listener when the slot is null
     * or the SDK is not initialized. Otherwise slot type 1 takes the self-rendered stream, which
     * receives neither the callback nor the preload flag.
     */
    public static void loadFeedAd(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener, final AdCallback callback, String source, boolean preload) {
        if (slot == null || !initialized) {
            if (listener != null)
                listener.onError(60006, "");
            // The report code follows the same rule as loadDrawVideo: 60001 when initialized with
            // a null slot, 60006 when not initialized.
            AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "", initialized ? 60001 : 60006, "");
            BLogger.e("", "", true);
            return;
        }
        BLogger.d("", "" + slot.getAdCount());
        BLogger.d("", "" + slot.getUnitId());
        if (slot.getSlotType() == 1) {//信息流 无模板
            loadFeedStream(slot, listener, source);
        } else {
            loadNativeExpressFeed(slot, listener, callback, source, preload);
        }
    }

    /**
     * Loads self-rendered feed ads with a fixed 640x320 image size and no load type. There is no
     * callback, so every error goes straight to the listener, and slot errors are reported
     * whatever the caller's mode. The AdInfo here gets no cpm, waterfall fields or costTime.
     */
    public static void loadFeedStream(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener, final String source) {
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(slot.getAdCount())
                .build();
        AdEventReporter.reportRealSlot(slot, "tt");
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                if (listener != null)
                    listener.onError(code, message);
                AdEventReporter.reportSlotError(slot, "tt", code + ":" + message);

                BLogger.e("", "" + code + " : " + message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // An empty result is an error with code -1 for the listener plus a 60008 report.
                if (ads == null || ads.size() == 0) {
                    if (listener != null)
                        listener.onError(-1, "请求TT信息流自渲染广告无返回数据");
                    AdEventReporter.reportError(slot.getSlotId(), "", 60008, "");
                    BLogger.e("", "请求TT信息流自渲染广告无返回数据");
                    return;
                }
                List<UnionFeedAd> resList = new ArrayList<UnionFeedAd>();
                for (int i = 0; i < ads.size(); i++) {
                    AdInfo adInfo = AdInfo.ofFeed(slot.getSlotId(), slot.getUnitId(), ads.get(i));
                    adInfo.source = source;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.template = slot.getTemplate();
                    adInfo.expressWidth = slot.getExpressViewWidth();
                    adInfo.expressHeight = slot.getExpressViewHeight();
                    adInfo.rtyCount = slot.getRty_cn();
                    // Each TTFeedAd is wrapped in a FeedAdImpl and reported as filled. No show
                    // event is reported on this path.
                    FeedAdImpl adImpl = new FeedAdImpl(ads.get(i), adInfo);
                    if (listener != null)
                        resList.add(adImpl);
                    AdEventReporter.reportFill(adInfo);
                    BLogger.d("", "请求TT信息流自渲染广告成功 " + adImpl.toString());
                }
                if (listener != null)
                    listener.onLoad(resList);
            }
        });
    }

    /**
     * Loads one express interaction ad, defaulting the size to 300x450 when the slot's width or
     * height is 0. It does not check the slot or initialized. Errors report a slot error even for
     * preloads.
     */
    public static void loadInteractionAd(final UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener listener, final AdCallback callback,
                                         final String source, final boolean preload) {

        float width = slot.getExpressViewWidth() == 0 ? 300f : slot.getExpressViewWidth();
        float height = slot.getExpressViewHeight() == 0 ? 450f : slot.getExpressViewHeight();
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setAdCount(1)
                .setAdLoadType(preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(width, height)
                .build();
        AdEventReporter.reportRealSlot(slot, "tt");
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // Retry runs when the callback cannot retry. Otherwise the listener gets the SDK
                // error, and then the slot error is reported.
                if (callback != null && !callback.canRetry()) {
                    callback.retry("tt");
                } else if (listener != null) {
                    listener.onError(i, s);
                }
                AdEventReporter.reportSlotError(slot, "tt", i + ":" + s);
                BLogger.e("", adSlot.getCodeId() + "" + i + " : " + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    if (callback != null && !callback.canRetry()) {
                        callback.retry("tt");
                    } else if (listener != null) {
                        listener.onError(-1, "");
                    }
                    AdEventReporter.reportError(slot.getSlotId(), "tt", 60008, "");
                    BLogger.e("", "");
                    return;
                }
                List<UnionInteractionAd> resList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AdInfo adInfo = AdInfo.ofExpress(slot.getSlotId(), slot.getUnitId(), 0, list.get(i));
                    adInfo.source = source;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.template = slot.getTemplate();
                    adInfo.expressWidth = slot.getExpressViewWidth();
                    adInfo.expressHeight = slot.getExpressViewHeight();
                    // Interaction cpm always comes from the slot configuration. No media extra
                    // price is read here.
                    adInfo.cpm = slot.getCpm();
                    adInfo.wfSwitch = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.costTime = System.currentTimeMillis() - slot.getStartFetchTime();
                    // The wrapper keeps the preload flag and the slot. Show is reported at load
                    // time only for direct loads.
                    final InteractionAdWrapper adWrapper = new InteractionAdWrapper(list.get(i), adInfo, preload, slot);
                    if (listener != null)
                        resList.add(adWrapper);
                    AdEventReporter.reportFill(adInfo);
                    adInfo.costTime = 0L;//重置值
                    if (!preload) {
                        AdEventReporter.reportShow(adInfo);
                    }
                    BLogger.d("", "" + adWrapper.toString());
                }
                if (listener != null)
                    listener.onLoad(resList);
            }
        });
    }

    /**
     * Loads one splash ad, sized to the screen unless the slot gives a height. When the listener
     * is null, a not-ready call returns silently with no report. When not initialized and the
     * callback cannot retry, the request retries instead of failing.
     */
    public static void loadSplashAd(final UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener, final AdCallback callback,
                                    final String source, final long timeout, final boolean preload) {

        if (slot == null || !initialized) {
            if (listener != null) {
                if (!initialized && callback != null && !callback.canRetry()) {
                    callback.retry("tt");
                    BLogger.e("", "请求TT开屏广告未初始化,进行补余", true);
                    return;
                }
                listener.onError(60006, "请求TT开屏广告错误");
                // A null slot is reported with id 0 and code 60001 when initialized. An
                // uninitialized SDK is reported as 60006.
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "tt", initialized ? 60001 : 60006, "");
                BLogger.e("", "请求TT开屏广告错误60006", true);
            }
            return;
        }
        AdEventReporter.reportRealSlot(slot, "tt");
        // Width is the screen width in dp and height is the screen height in pixels converted to
        // dp. The image size uses raw screen pixels.
        float expressViewWidth = UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext());
        int screenWidth = UIUtils.getScreenWidthInPx(AdUnionTool.getAdTool().getContext());
        int screenHeight = UIUtils.getScreenHeightInPx(AdUnionTool.getAdTool().getContext());
        float expressViewHeight = UIUtils.px2dip(AdUnionTool.getAdTool().getContext(), screenHeight);
        // A positive slot height, in dp, replaces the express height and is converted back to
        // pixels for the image height. The width always stays at the screen width.
        if (slot.getExpressViewHeight() > 0) {
            expressViewHeight = slot.getExpressViewHeight();
            screenHeight = UIUtils.dp2px(AdUnionTool.getAdTool().getContext(), expressViewHeight);
        }

        AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId())
                .setAdLoadType(preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(screenWidth, screenHeight)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
        BLogger.d("", "" + adSlot.getCodeId() + " timeout=" + timeout);
        // Results arrive through the render callbacks, not load success, which does nothing. The
        // timeout is narrowed to int, so values above Integer.MAX_VALUE milliseconds wrap.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess() {

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                // Load failure reports a slot error only for direct loads. Then retry runs when
                // the callback cannot retry, and otherwise the listener gets the SDK error code
                // and message.
                if (preload) {

                } else {
                    AdEventReporter.reportSlotError(slot, "tt", csjAdError.getCode() + ":" + csjAdError.getMsg());
                }
                BLogger.e("", "请求TT开屏广告失败 " + csjAdError.getCode() + " : " + csjAdError.getMsg(), true);
                if (callback != null && !callback.canRetry()) {
                    callback.retry("tt");
                } else if (listener != null) {
                    listener.onError(csjAdError.getCode(), csjAdError.getMsg());
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                if (preload) {

                } else {
                    AdEventReporter.reportSlotError(slot, "tt", csjAdError.getCode() + ":" + csjAdError.getMsg());
                }
                BLogger.e("", "请求TT开屏广告失败 " + csjAdError.getCode() + " : " + csjAdError.getMsg(), true);
                if (callback != null && !callback.canRetry()) {
                    callback.retry("tt");
                } else if (listener != null) {
                    listener.onError(csjAdError.getCode(), csjAdError.getMsg());
                }
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                // A null splash ad on render success is treated as no fill: retry or listener -1,
                // plus a 60008 report for direct loads.
                if (csjSplashAd == null) {
                    if (callback != null && !callback.canRetry()) {
                        callback.retry("tt");
                    } else if (listener != null) {
                        listener.onError(-1, "请求TT开屏广告无返回数据");
                    }
                    if (preload) {
                        slot.getSlotId();
                    } else {
                        AdEventReporter.reportError(slot.getSlotId(), "tt", 60008, "");
                    }
                    BLogger.e("", "请求TT开屏广告无返回数据", true);
                    return;
                }
                AdInfo adInfo = AdInfo.ofSplash(slot.getSlotId(), slot.getUnitId(), csjSplashAd);
                adInfo.source = source;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                try {
                    String price;
                    // The splash price follows the same wf_switch "2" rule. A failed cast is
                    // swallowed without logging, leaving cpm as ofSplash set it.
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.price = (Integer) csjSplashAd.getMediaExtraInfo().get("price");
                        price = String.format("", Float.valueOf(((Integer) csjSplashAd.getMediaExtraInfo().get("price")).intValue() / 100.0f)).replace(",", ".");
                    } else {
                        price = slot.getCpm();
                    }
                    adInfo.cpm = price;
                } catch (Exception e) {

                }
                adInfo.wfSort = slot.getWf_sort();
                adInfo.wfSwitch = slot.getWf_switch();
                // unitId is set again from the slot, so the value read back in the log below
                // matches the requested unit.
                adInfo.unitId = slot.getUnitId();
                adInfo.validTime = slot.getValid_time();
                adInfo.costTime = System.currentTimeMillis() - slot.getStartFetchTime();
                final SplashAdWrapper adWrapper = new SplashAdWrapper(csjSplashAd, adInfo);
                AdEventReporter.reportFill(adInfo);
                adInfo.costTime = 0L;//重置值
                // Splash reports fill but no show at load time. The wrapper goes only to the
                // listener, never to the callback.
                if (listener != null)
                    listener.onLoad(adWrapper);
                BLogger.d("", ("2".equals(adInfo.wfSwitch) ? "" : "") + adWrapper.getAdInfo().cpm + " unitId=" + adWrapper.getAdInfo().unitId);

            }
        }, (int) timeout);
    }


    /**
     * Converts the screen width to dp: widthPixels divided by density, plus 0.5, returned as a
     * float. For example, 1080 px at density 3.0 gives 360.5. A null context gives 640, and a
     * non-positive density is treated as 1.
     */
    public static float getDpWidth(Context context) {
        if (context == null) return 640.0f;
        float scale = context.getResources().getDisplayMetrics().density;
        if (scale <= 0) scale = 1.0f;
        float dpWidth = context.getResources().getDisplayMetrics().widthPixels / scale + 0.5f;
        return dpWidth;
    }

    /**
     * Stores adInfo under id, creating the map on first use. An empty id or null adInfo is
     * ignored, and a repeated id replaces the earlier entry.
     */
    public static void cacheAd(String id, AdInfo adInfo) {
        if (!TextUtils.isEmpty(id) && adInfo != null) {
            if (adCache == null) adCache = new WeakHashMap<>();
            BLogger.d("", "" + id);
            adCache.put(id, adInfo);
        }
    }

    /**
     * Tells the SDK ad inside lossAd that it lost. The branch is chosen when either argument has
     * the union type, so the other argument is then cast and may throw into the catch. With a
     * winner, the price is the winner's cpm times 100 (for example "8.5" gives 850.0) and the
     * reason string is "102". With no winner, the price is the slot's average cpm times 100 and
     * the reason is "100".
     */
    public static void sendLossNotification(long slotId, Object winAd, Object lossAd) {

        try {
            String reportBidder = "";
            String win_bidder = "";
            if (winAd instanceof UnionRewardVideoAd || lossAd instanceof UnionRewardVideoAd) {

                // The reward branch only reports a winner-based loss when the winner has an
                // AdInfo. A null winner falls through to the average-cpm path below.
                if (winAd != null && ((UnionRewardVideoAd) winAd).getAdInfo() != null) {

                    int lowCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) winAd).getAdInfo().slotId);
                    // As in the win path, a winner cpm of "1" is replaced by the lowest cpm for
                    // the winner's slot before scaling by 100.
                    double rPrice = Double.parseDouble("1".equals(((UnionRewardVideoAd) winAd).getAdInfo().cpm) ? "" + lowCpm : ((UnionRewardVideoAd) winAd).getAdInfo().cpm) * 100;
                    if ("".equals(((UnionRewardVideoAd) winAd).getAdInfo().platform)) {
                        win_bidder = "";
                    } else if ("".equals(((UnionRewardVideoAd) winAd).getAdInfo().platform)) {
                        win_bidder = "";
                    }
                    BLogger.d("UAD_BIDDING_LOG", "TT sendLossNotification reportPrice=" + rPrice + " win_bidder=" + win_bidder, true);
                    // compareLoss can override the price. With a non-empty source, rPrice becomes
                    // reportCpm times 100, the loser's AdInfo records reportPrice and bidSource,
                    // and the winning bidder name is taken from the source.
                    BiddingReportData reportData = BiddingReporter2.compareLoss("tt", ((UnionRewardVideoAd) winAd), ((UnionRewardVideoAd) lossAd));
                    if (!TextUtils.isEmpty(reportData.getSource())) {
                        rPrice = reportData.getReportCpm() * 100;
                        if ("".equals(reportData.getSource())) {
                            reportBidder = "";
                        } else if (!"".equals(reportData.getSource())) {
                            reportBidder = reportData.getSource();
                        }
                        ((UnionRewardVideoAd) lossAd).getAdInfo().reportPrice = rPrice / 100 + "";
                        ((UnionRewardVideoAd) lossAd).getAdInfo().bidSource = reportData.getSource();
                        BLogger.e("UAD_BIDDING_LOG", "TT sendLossNotification reportPrice2=" + rPrice + " win_bidder2=" + reportBidder, true);
                        win_bidder = reportBidder;
                    }
                    ((RewardVideoAdWrapper) lossAd).ttAd.loss(rPrice, "102", win_bidder);
                    // A winner-based report returns here, so the average-cpm block below never
                    // runs for the same call.
                    AdEventReporter.reportBiddingCompare("tt", slotId, ((UnionRewardVideoAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
                    return;
                }
                // no winning ad: report the average cpm as the online price
                if (winAd == null && lossAd != null) {
                    // With no winner, the slot's average cpm times 100 is sent together with an
                    // empty bidder name.
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    BLogger.d("UAD_BIDDING_LOG", "TT sendLossNotification avgCpm=" + avgCpm + " win_bidder=onLine", true);
                    double rPrice = avgCpm * 100;
                    ((RewardVideoAdWrapper) lossAd).ttAd.loss(rPrice, "100", "");
                    AdEventReporter.reportBiddingCompare("tt", slotId, null, lossAd, "third_bidding_loss");
                }
            } else if (winAd instanceof UnionSplashAd || lossAd instanceof UnionSplashAd) {
                // A null winner uses the slot's average cpm times 100. Otherwise the winner's cpm
                // string is parsed, and a non-numeric value throws into the catch.
                double rPrice = winAd == null ? AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100 : Double.parseDouble(((UnionSplashAd) winAd).getAdInfo().cpm) * 100;
                if (winAd == null || "".equals(((UnionSplashAd) winAd).getAdInfo().platform)) {
                    reportBidder = "";
                } else if (!"".equals(((UnionSplashAd) winAd).getAdInfo().platform)) {
                    reportBidder = "";
                }
                BLogger.e("UAD_BIDDING_LOG", "开屏tt sendLossNotification reportPrice=" + rPrice);
                ((UnionSplashAd) lossAd).getTTSplashAd().loss(rPrice, winAd == null ? "100" : "102", reportBidder);
                // The comparison report passes a null winner AdInfo when winAd is null, matching
                // the "100" reason sent to the SDK.
                AdEventReporter.reportBiddingCompare("tt", slotId, winAd == null ? null : ((UnionSplashAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
            } else if (winAd instanceof UnionInteractionAd || lossAd instanceof UnionInteractionAd) {
                // Interaction losses use the same price rule as splash and notify the full-screen
                // video ad that the loser wraps.
                double rPrice = winAd == null ? AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100 : Double.parseDouble(((UnionInteractionAd) winAd).getAdInfo().cpm) * 100;
                if (winAd == null || "".equals(((UnionInteractionAd) winAd).getAdInfo().platform)) {
                    reportBidder = "";
                } else if (!"".equals(((UnionInteractionAd) winAd).getAdInfo().platform)) {
                    reportBidder = "";
                }
                BLogger.e("UAD_BIDDING_LOG", "插屏tt sendLossNotification reportPrice=" + rPrice);
                ((UnionInteractionAd) lossAd).getTTFullScreenVideoAd().loss(rPrice, winAd == null ? "100" : "102", reportBidder);
                AdEventReporter.reportBiddingCompare("tt", slotId, winAd == null ? null : ((UnionInteractionAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
            } else if (winAd instanceof UnionBannerAd || lossAd instanceof UnionBannerAd) {
                // Banner losses reach the SDK ad through BannerAdWrapper.ttAd, so lossAd must be
                // that wrapper type.
                double rPrice = winAd == null ? AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100 : Double.parseDouble(((UnionBannerAd) winAd).getAdInfo().cpm) * 100;
                if (winAd == null || "".equals(((UnionBannerAd) winAd).getAdInfo().platform)) {
                    reportBidder = "";
                } else if (!"".equals(((UnionBannerAd) winAd).getAdInfo().platform)) {
                    reportBidder = "";
                }
                BLogger.e("UAD_BANNER_LOG", "tt banner sendLossNotification reportPrice=" + rPrice);
                ((BannerAdWrapper) lossAd).ttAd.loss(rPrice, winAd == null ? "100" : "102", reportBidder);
                AdEventReporter.reportBiddingCompare("tt", slotId, winAd == null ? null : ((UnionBannerAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
            } else if (winAd instanceof UnionFeedAd || lossAd instanceof UnionFeedAd) {
                // Feed losses notify the loser's express ad using the same winner-or-average price
                // rule.
                double rPrice = winAd == null ? AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100 : Double.parseDouble(((UnionFeedAd) winAd).getAdInfo().cpm) * 100;
                if (winAd == null || "".equals(((UnionFeedAd) winAd).getAdInfo().platform)) {
                    reportBidder = "";
                } else if (!"".equals(((UnionFeedAd) winAd).getAdInfo().platform)) {
                    reportBidder = "";
                }
                BLogger.d("UAD_FEED_LOG", "tt feed sendLossNotification reportPrice=" + rPrice);
                ((UnionFeedAd) lossAd).getTtNativeExpressAd().loss(rPrice, winAd == null ? "100" : "102", reportBidder);
                AdEventReporter.reportBiddingCompare("tt", slotId, winAd == null ? null : ((UnionFeedAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
            } else if (winAd instanceof UnionFullScreenVideoAd || lossAd instanceof UnionFullScreenVideoAd) {
                // Full-screen losses cast the loser to UnionFullScreenAd. The price rule is the
                // same as for the other formats.
                double rPrice = winAd == null ? AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100 : Double.parseDouble(((UnionFullScreenVideoAd) winAd).getAdInfo().cpm) * 100;
                if (winAd == null || "".equals(((UnionFullScreenVideoAd) winAd).getAdInfo().platform)) {
                    reportBidder = "";
                } else if (!"".equals(((UnionFullScreenVideoAd) winAd).getAdInfo().platform)) {
                    reportBidder = "";
                }
                BLogger.d("UAD_FULL_LOG", "tt full sendLossNotification reportPrice=" + rPrice);
                ((UnionFullScreenAd) lossAd).ttAd.loss(rPrice, winAd == null ? "100" : "102", reportBidder);
                AdEventReporter.reportBiddingCompare("tt", slotId, winAd == null ? null : ((UnionFullScreenVideoAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
            }
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_LOG", "sendLossNotification error=" + e.getMessage());
            // Errors are both logged and reported as third_bidding_loss. The SDK ad gets no loss
            // call when anything fails first.
            AdEventReporter.reportBiddingError("tt", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    /**
     * Loads self-rendered draw feed ads. A zero slot width or height defaults to 1080 or 1920, and
     * non-zero values are truncated to int for both the image and the express size. It does not
     * check the slot or initialized.
     */
    public static void loadDrawFeedAd(final UnionAdSlot slot, final AdCallback callback, final UnionDrawVideoAd.UnionDrawVideoAdListener listener, final String source, final boolean preload) {
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setAdLoadType(preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setImageAcceptedSize(slot.getExpressViewWidth() == 0 ? 1080 : (int) slot.getExpressViewWidth(), slot.getExpressViewHeight() == 0 ? 1920 : (int) slot.getExpressViewHeight())
                .setExpressViewAcceptedSize(slot.getExpressViewWidth() == 0 ? 1080 : (int) slot.getExpressViewWidth(), slot.getExpressViewHeight() == 0 ? 1920 : (int) slot.getExpressViewHeight())
                .setAdCount(slot.getAdCount())
                .build();
        AdEventReporter.reportRealSlot(slot, "tt");
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
        ttAdNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // Retry runs when the callback cannot retry, and otherwise the listener gets the
                // SDK error. The slot error is reported only for direct loads.
                if (callback != null && !callback.canRetry()) {
                    callback.retry("tt");
                } else if (listener != null) {
                    listener.onError(code, message);
                }
                if (!preload) {
                    AdEventReporter.reportSlotError(slot, "tt", code + ":" + message);
                }

                BLogger.e("", "" + code + " : " + message);
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ttDrawFeedAdList) {
                // No draw ads is handled as no fill. 60008 is reported only for direct loads,
                // unlike the banner and express feed paths.
                if (ttDrawFeedAdList == null || ttDrawFeedAdList.isEmpty()) {
                    if (callback != null && !callback.canRetry()) {
                        callback.retry("tt");
                    } else if (listener != null) {
                        listener.onError(-1, "请求TT视频流自渲染广告无返回数据");
                    }
                    if (!preload) {
                        AdEventReporter.reportError(slot.getSlotId(), "tt", 60008, "");
                    }
                    BLogger.e("", "请求TT视频流自渲染广告无返回数据");
                    return;
                }
                List<UnionDrawVideoAd> resList = new ArrayList<>();
                for (int i = 0; i < ttDrawFeedAdList.size(); i++) {
                    // Draw ads use the feed AdInfo factory. cpm always comes from the slot
                    // configuration, and the screen type is copied for rendering.
                    AdInfo adInfo = AdInfo.ofFeed(slot.getSlotId(), slot.getUnitId(), ttDrawFeedAdList.get(i));
                    adInfo.source = source;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.expressWidth = slot.getExpressViewWidth();
                    adInfo.expressHeight = slot.getExpressViewHeight();
                    adInfo.screenType = slot.getScreenType();
                    adInfo.template = slot.getTemplate();
                    adInfo.expressWidth = slot.getExpressViewWidth();
                    adInfo.expressHeight = slot.getExpressViewHeight();
                    adInfo.cpm = slot.getCpm();
                    adInfo.wfSwitch = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.costTime = System.currentTimeMillis() - slot.getStartFetchTime();
                    // Every wrapper is added to resList even when the listener is null, and
                    // setAdInfo stores the same AdInfo the constructor already received.
                    UnionDrawVideoAd drawImpl = new DrawAdWrapper(ttDrawFeedAdList.get(i), adInfo, slot);
                    resList.add(drawImpl);
                    drawImpl.setAdInfo(adInfo);
                    AdEventReporter.reportFill(adInfo);
                    // costTime is reset after the fill report. No show event is reported for draw
                    // ads at load time.
                    adInfo.costTime = 0L;//重置值
                    BLogger.d("", "" + drawImpl.toString());
                }
                if (listener != null)
                    listener.onLoad(resList);
            }
        });
    }

    /**
     * Loads one full-screen video. As with reward video, isBuff selects preload, the duplicate
     * check, and whether the result goes to callback.cacheLoaded or fullScreenListener. A null
     * params returns without any notification.
     */
    public static void loadFullScreenVideo(final UnionAdSlot slot, final AdLoadParams params) {

        if (params == null) return;
        // The not-ready error is sent to params.rewardListener, and only direct loads report it.
        if (slot == null || !initialized) {
            if (params.rewardListener != null)
                params.rewardListener.onError(60006, "");
            if (params.isBuff) {
                if (slot != null)
                    slot.getSlotId();
            } else {
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "", initialized ? 60001 : 60006, "");
            }
            BLogger.e("", (slot == null ? "" : slot.getUnitId()) + "" + params.isBuff, true);
            return;
        }
        // The ad count is forced to 1 on the caller's slot before building the request.
        slot.setAdCount(1);
        BLogger.d("", slot.getUnitId() + "" + " isBuff:" + params.isBuff);
        // Image and express sizes are both fixed at 1080x1920, and a slot orientation of 0 is
        // passed as 2.
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setAdLoadType(params.isBuff ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setAdCount(slot.getAdCount())
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(1080, 1920)
                .setOrientation(slot.getOrientation() == 0 ? 2 : 1)
                .build();
        AdEventReporter.cacheSlot(slot, "tt", params.isBuff);
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failure is always reported as a third-party drop, and as a slot error only for
                // direct loads. A callback, when present, decides through handleError, and
                // fullScreenListener is used only when there is no callback.
                AdEventReporter.reportDropThird(slot, "tt", code, message);
                if (params.isBuff) {
                } else {
                    AdEventReporter.reportSlotError(slot, "tt", code + ":" + message);
                }

                BLogger.e("", slot.getUnitId() + "" + code + " : " + message + " isBuff:" + params.isBuff);
                if (params.callback != null) {
                    if (!params.callback.handleError(code, message)) {
                        params.callback.retry("tt");
                    }
                } else if (params.fullScreenListener != null) {
                    params.fullScreenListener.onError(code, message);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                BLogger.d("", "" + params.isBuff);
                // Direct loads report 60008 when the ad is null. Buffered loads never report here.
                if (params.isBuff) {
                    slot.getSlotId();
                } else if (ttFullScreenVideoAd == null) {
                    AdEventReporter.reportError(slot.getSlotId(), "", 60008, "");
                }
                // A null ad ends the load: retry runs when the callback cannot retry, and
                // otherwise fullScreenListener gets -1 with the isBuff flag as its message.
                if (ttFullScreenVideoAd == null) {
                    if (params.callback != null && !params.callback.canRetry()) {
                        params.callback.retry("tt");
                    } else if (params.fullScreenListener != null) {
                        params.fullScreenListener.onError(-1, "" + params.isBuff);
                    }
                    return;
                }
                // Full-screen ads are created with type 3 and marked with kind "1" below.
                AdInfo adInfo = AdInfo.ofFullScreen(slot.getSlotId(), slot.getUnitId(), 3, ttFullScreenVideoAd);
                adInfo.source = params.source;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                try {
                    String price;
                    // The price rule is the same as for reward video: media extra "price" when
                    // wf_switch is "2", otherwise the slot cpm. A failed cast only logs.
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.price = (Integer) ttFullScreenVideoAd.getMediaExtraInfo().get("price");
                        price = String.format("", Float.valueOf(((Integer) ttFullScreenVideoAd.getMediaExtraInfo().get("price")).intValue() / 100.0f)).replace(",", ".");
                    } else {
                        price = slot.getCpm();
                    }
                    adInfo.cpm = price;
                } catch (Exception e) {
                    Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());
                }
                adInfo.validTime = slot.getValid_time();
                adInfo.wfSwitch = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.kind = "1";
                adInfo.costTime = System.currentTimeMillis() - slot.getStartFetchTime();
                adInfo.reqCount = slot.getReq_count();
                adInfo.rtyCount = slot.getRty_cn();
                adInfo.isForce = slot.isIs_force();
                adInfo.onlineStatus = slot.getAd_online_staus();
                // The duplicate check runs on every load but only blocks buffered loads. A blocked
                // load reports a same-fill, sends 60007 to the callback and never builds a
                // wrapper.
                boolean isSame = AdCacheChecker.isSameFullScreen(slot.getSlotId(), ttFullScreenVideoAd);//判断是否存在缓存
                if (params.isBuff && isSame) {
                    BLogger.d("", "请求TT全屏视频广告成功、存在相同的物料，不做缓存");
                    AdEventReporter.reportFillSame(adInfo);
                    if (params.callback != null && !params.callback.handleError(60007, "请求TT激励视频广告成功、存在相同的物料，不做缓存")) {
                        params.callback.retry("tt");
                    }
                    return;
                }
                UnionFullScreenAd fs = new UnionFullScreenAd(ttFullScreenVideoAd, adInfo);
                AdEventReporter.reportFill(adInfo);
                adInfo.costTime = 0L;//重置值
                if (!params.isBuff) {
                    AdEventReporter.reportShow(adInfo);
                }
                BLogger.d("", "");
                // Buffered results with a callback are cached. Everything else goes to
                // fullScreenListener, so a direct load with only a callback delivers nothing.
                if (params.callback != null && params.isBuff) {
                    params.callback.cacheLoaded(fs);
                } else if (params.fullScreenListener != null) {
                    params.fullScreenListener.onLoad(fs);
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        });
    }

    /**
     * Loads express feed ads. A zero width defaults to getDpWidth, and the height is passed
     * through as is. It does not check the slot or initialized, so loadFeedAd is the checked entry
     * point.
     */
    public static void loadNativeExpressFeed(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener, final AdCallback callback, final String source, final boolean preload) {
        float width = slot.getExpressViewWidth() == 0 ? getDpWidth(AdUnionTool.getAdTool().getContext()) : slot.getExpressViewWidth();
        final AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setAdCount(slot.getAdCount())
                .setAdLoadType(preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(width, slot.getExpressViewHeight())
                .build();
        AdEventReporter.reportRealSlot(slot, "tt");
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // Retry runs when the callback cannot retry, and otherwise the listener gets the
                // error. The slot error is reported only for direct loads.
                if (callback != null && !callback.canRetry()) {
                    callback.retry("tt");
                } else if (listener != null) {
                    listener.onError(i, s);
                }
                if (!preload) {
                    AdEventReporter.reportSlotError(slot, "tt", i + ":" + s);
                }
                BLogger.e("UAD_FEED_LOG", "" + i + " : " + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty result always reports 60008, preload included.
                if (list == null || list.size() == 0) {
                    if (callback != null && !callback.canRetry()) {
                        callback.retry("tt");
                    } else if (listener != null) {
                        listener.onError(-1, "");
                    }
                    AdEventReporter.reportError(slot.getSlotId(), "tt", 60008, "");
                    BLogger.e("UAD_FEED_LOG", "");
                    return;
                }
                List<UnionFeedAd> resList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AdInfo adInfo = AdInfo.ofExpress(slot.getSlotId(), slot.getUnitId(), 0, list.get(i));
                    adInfo.source = source;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.template = slot.getTemplate();
                    adInfo.expressWidth = slot.getExpressViewWidth();
                    adInfo.expressHeight = slot.getExpressViewHeight();
                    try {
                        String price;
                        // Each ad's price comes from its own media extra when wf_switch is "2". A
                        // failed cast is logged under the feed tag and leaves cpm unchanged.
                        if ("2".equals(slot.getWf_switch())) {
                            adInfo.price = (Integer) list.get(i).getMediaExtraInfo().get("price");
                            price = String.format("", Float.valueOf(((Integer) list.get(i).getMediaExtraInfo().get("price")).intValue() / 100.0f)).replace(",", ".");
                        } else price = slot.getCpm();
                        adInfo.cpm = price;

                    } catch (Exception e) {
                        BLogger.d("UAD_FEED_LOG", "" + e.getMessage());
                    }
                    adInfo.wfSwitch = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.rtyCount = slot.getRty_cn();
                    // The FeedAdImpl keeps the preload flag and the slot. This path sets no
                    // costTime and reports no show event.
                    final FeedAdImpl adWrapper = new FeedAdImpl(list.get(i), adInfo, preload, slot);
                    if (listener != null)
                        resList.add(adWrapper);
                    AdEventReporter.reportFill(adInfo);
                    BLogger.d("UAD_FEED_LOG", "" + adWrapper.toString());
                }
                if (listener != null)
                    listener.onLoad(resList);
            }
        });
    }

    /**
     * Requests one full-screen video but delivers it as an interaction ad. It uses the same
     * not-ready checks as the other entry points, and reports through reportRealSlot rather than
     * the slot cache.
     */
    public static void loadFullScreenInteraction(final UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener listener, final AdCallback callback, final String source,
                                                 final boolean preload) {
        if (slot == null || !initialized) {
            if (listener != null)
                listener.onError(60006, "");
            if (preload) {
                if (slot != null)
                    slot.getSlotId();
            } else {
                // Only direct loads report the not-ready error: 60001 when the slot was null,
                // 60006 when the SDK is not initialized.
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "tt", initialized ? 60001 : 60006, "");
            }
            BLogger.e("", "" + preload, true);
            return;
        }
        slot.setAdCount(1);
        BLogger.d("", slot.getUnitId() + "" + " isBuff:" + preload);
        // The ad count is forced to 1, and the express size is fixed at 1080x1920 with the same
        // orientation mapping as the other full-screen loaders.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setAdLoadType(preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setAdCount(slot.getAdCount())
                .setExpressViewAcceptedSize(1080, 1920)
                .setOrientation(slot.getOrientation() == 0 ? 2 : 1)
                .build();
        AdEventReporter.reportRealSlot(slot, "tt");
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                // Retry runs when the callback cannot retry, and otherwise the listener gets the
                // error. The slot error is reported only for direct loads.
                if (callback != null && !callback.canRetry()) {
                    callback.retry("tt");
                } else if (listener != null) {
                    listener.onError(code, msg);
                }
                if (preload) {

                } else {
                    AdEventReporter.reportSlotError(slot, "tt", code + ":" + msg);
                }
                BLogger.e("", "" + code + " : " + msg + " isBuff:" + preload);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // A null ad always reports 60008, whether or not this is a preload.
                if (ttFullScreenVideoAd == null) {
                    if (callback != null && !callback.canRetry()) {
                        callback.retry("tt");
                    } else if (listener != null) {
                        listener.onError(-1, "");
                    }
                    AdEventReporter.reportError(slot.getSlotId(), "tt", 60008, "");
                    BLogger.e("", "");
                    return;
                }
                List<UnionInteractionAd> resList = new ArrayList<>();
                // The AdInfo is created with type 0 here, unlike the type 3 used by
                // loadFullScreenVideo, even though the SDK ad type is the same.
                AdInfo adInfo = AdInfo.ofFullScreen(slot.getSlotId(), slot.getUnitId(), 0, ttFullScreenVideoAd);
                adInfo.source = source;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                adInfo.template = slot.getTemplate();
                adInfo.expressWidth = slot.getExpressViewWidth();
                adInfo.expressHeight = slot.getExpressViewHeight();
                try {
                    String price;
                    // The price comes from the ad's media extra when wf_switch is "2", otherwise
                    // from the slot cpm. A failed cast is logged.
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.price = (Integer) ttFullScreenVideoAd.getMediaExtraInfo().get("price");
                        price = String.format("", Float.valueOf(((Integer) ttFullScreenVideoAd.getMediaExtraInfo().get("price")).intValue() / 100.0f)).replace(",", ".");
                    } else price = slot.getCpm();
                    adInfo.cpm = price;

                } catch (Exception e) {
                    Log.e("UAD_BIDDING_LOG", "setCpm error:" + e.getMessage());

                }
                adInfo.wfSwitch = slot.getWf_switch();
                adInfo.rtyCount = slot.getRty_cn();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.validTime = slot.getValid_time();
                adInfo.costTime = System.currentTimeMillis() - slot.getStartFetchTime();
                // The single ad is wrapped in an InteractionAdWrapper and delivered to the
                // listener as a one-element list. Show is reported only for direct loads.
                final InteractionAdWrapper adWrapper = new InteractionAdWrapper(ttFullScreenVideoAd, adInfo, preload, slot);
                if (listener != null)
                    resList.add(adWrapper);
                AdEventReporter.reportFill(adInfo);
                adInfo.costTime = 0L;//重置值
                if (!preload) {
                    AdEventReporter.reportShow(adInfo);
                }
                BLogger.d("", "" + adWrapper.toString());
                if (listener != null)
                    listener.onLoad(resList);
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        });

    }

    /**
     * Loads express draw ads. The default size is the screen width in dp and the screen height
     * converted to dp. A non-zero slot width or height overrides it after truncation to int, so a
     * slot width of 360.7 becomes 360.0.
     */
    public static void loadExpressDrawFeed(final UnionAdSlot slot, final AdCallback callback, final UnionDrawVideoAd.UnionDrawVideoAdListener listener, final String source, final boolean preload) {
        float expressViewWidth = UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext());
        int screenHeight = UIUtils.getScreenHeightInPx(AdUnionTool.getAdTool().getContext());
        float expressViewHeight = UIUtils.px2dip(AdUnionTool.getAdTool().getContext(), screenHeight);
        if (slot.getExpressViewWidth() != 0)
            expressViewWidth = (int) slot.getExpressViewWidth();
        if (slot.getExpressViewHeight() != 0)
            expressViewHeight = (int) slot.getExpressViewHeight();
        BLogger.d("", "tt draw width:" + expressViewWidth + " height:" + expressViewHeight);
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setAdLoadType(preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setAdCount(slot.getAdCount())
                .build();
        AdEventReporter.reportRealSlot(slot, "tt");
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
        // Retry runs when the callback cannot retry, and otherwise the listener gets the error.
        // The slot error is reported only for direct loads.
        ttAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                if (callback != null && !callback.canRetry()) {
                    callback.retry("tt");
                } else if (listener != null) {
                    listener.onError(i, s);
                }
                if (!preload) {
                    AdEventReporter.reportSlotError(slot, "tt", i + ":" + s);
                }
                BLogger.e("", "" + i + " : " + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty list is no fill. 60008 is reported only for direct loads.
                if (list == null || list.isEmpty()) {
                    if (callback != null && !callback.canRetry()) {
                        callback.retry("tt");
                    } else if (listener != null) {
                        listener.onError(-1, "");
                    }
                    if (!preload) {
                        AdEventReporter.reportError(slot.getSlotId(), "tt", 60008, "");
                    }
                    BLogger.e("", "");
                    return;
                }
                List<UnionDrawVideoAd> resList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Express draw AdInfo uses type 3, and its cpm always comes from the slot
                    // configuration.
                    AdInfo adInfo = AdInfo.ofExpress(slot.getSlotId(), slot.getUnitId(), 3, list.get(i));
                    adInfo.source = source;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.expressWidth = slot.getExpressViewWidth();
                    adInfo.expressHeight = slot.getExpressViewHeight();
                    adInfo.screenType = slot.getScreenType();
                    adInfo.template = slot.getTemplate();
                    adInfo.expressWidth = slot.getExpressViewWidth();
                    adInfo.expressHeight = slot.getExpressViewHeight();
                    adInfo.cpm = slot.getCpm();
                    adInfo.wfSwitch = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.costTime = System.currentTimeMillis() - slot.getStartFetchTime();
                    // Every wrapper is added even without a listener, and fill is reported for
                    // each. costTime is reset after that report.
                    UnionDrawVideoAd drawImpl = new DrawAdWrapper(list.get(i), adInfo, slot);
                    resList.add(drawImpl);
                    drawImpl.setAdInfo(adInfo);
                    AdEventReporter.reportFill(adInfo);
                    adInfo.costTime = 0L;//重置值
                    BLogger.d("", "" + drawImpl.toString());
                }
                if (listener != null)
                    listener.onLoad(resList);
            }
        });
    }
}
