/*
 * Connects the app's bidding and waterfall layer to the Mobads SDK. It initialises the SDK on a
 * background thread and loads reward video, full-screen, feed, interstitial and splash ads. Each
 * loaded SDK object is wrapped together with an AdInfo built from the slot, and SDK events are
 * forwarded to AdEventReporter and to the caller's listeners. A failed load either moves an
 * AdCallback on to the next ad source or ends in the caller's onError, and after a bid comparison
 * sendWinNotification and sendLossNotification tell the SDK whether its ad won. Static fields
 * carry shared state: sdkInitialized gates the reward and full-screen loads, extraInfo feeds
 * request extras, adSourceTag and priceCents carry loss tags into reward requests, and pendingAds
 * holds clicked ads until an install is reported.
 */
package ad.bidding;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.hz.Ak;
import com.lannevel.union.sdk.utils.ExtraParamsUtils;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import ad.bidding.model.AdInfo;
import ad.bidding.model.AdLoadParams;
import ad.bidding.model.FeedAdImpl;
import ad.bidding.model.InteractionAdWrapper;
import ad.bidding.model.RewardVideoAdWrapper;
import ad.bidding.model.SplashAdWrapper;
import ad.bidding.model.UnionFullScreenAd;
import ad.bidding.report.AdCacheChecker;
import ad.bidding.report.AdCacheManager;
import ad.bidding.report.AdCacheManager2;
import ad.bidding.report.AdSlotPreparer;
import ad.bidding.report.BiddingReporter2;
import ad.callback.AdCallback;
import ad.report.log.AdEventReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * SSP 广告工具类
 */
public final class UnionAdBridge {
    /**
     * Source code written by updateSourceTag from the last AdInfo it received. loadRewardVideo
     * sends it together with priceCents only when both are non-empty. Because it is static, it
     * keeps its value across requests and slots until it is overwritten.
     */
    public static String adSourceTag = "";
    /**
     * Price of the last AdInfo passed to updatePriceTag, stored as the whole-number string of cpm
     * times 100. For example, cpm "2.5" gives "250". It is left unchanged when the cpm cannot be
     * parsed.
     */
    public static String priceCents = "";
    /**
     * Ads waiting for an install report, keyed by ad key. cacheAd fills it on click and
     * reportInstallAd drains it. It is created lazily, so it is null until the first cacheAd call.
     * As a WeakHashMap it may drop an entry once its key string is no longer strongly referenced
     * elsewhere.
     */
    public static WeakHashMap<String, AdInfo> pendingAds;
    /**
     * Set to true on the init thread only after the SDK config's init() returns without throwing.
     * While it is false, loadRewardVideo and loadFullScreenVideo refuse to send a request. Once it
     * is true, initSdk starts no new init thread.
     */
    public static boolean sdkInitialized = false;

    /**
     * Holds the app id stored by setExtraInfo after a successful init. loadRewardVideo passes it,
     * with the slot, to ExtraParamsUtils to build the request's extra info.
     */
    public static String extraInfo;

    /**
     * 通知竞败方：
     * baiduAd.biddingFail("203",map);
     */
    public static void sendLossNotification(long slotId, Object winAd, Object lossAd) {
        // The whole notification runs inside one try. Any exception thrown while reading the ads
        // or calling the SDK is therefore logged and reported as a third_bidding_loss error
        // instead of reaching the caller.
        try {
            // A branch is chosen when either argument has the type, so lossAd alone decides the
            // branch when winAd is null. Inside a branch both arguments are cast to that same
            // type, so callers must pass two ads of one kind.
            if (winAd instanceof UnionRewardVideoAd || lossAd instanceof UnionRewardVideoAd) {
                // When the winning ad carries AdInfo, the loss is priced against the winner. If
                // winAd is present but has no AdInfo, neither inner branch runs and nothing is
                // sent or reported.
                if (winAd != null && ((UnionRewardVideoAd) winAd).getAdInfo() != null) {
                    // The ADX manager's lowest cpm for the winner's ad id is fetched up front. It
                    // is only used when the winner's cpm is the string "1".
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) winAd).getAdInfo().adId);
                    // The price sent to the SDK is the winner's cpm times 100. A cpm of "2.5"
                    // gives 250.0. A cpm of "1" is replaced by the lowest cpm, so a lowest cpm of
                    // 4 gives 400.0. A cpm that does not parse throws and ends in the error
                    // report.
                    double reportPrice = Double.parseDouble("1".equals(((UnionRewardVideoAd) winAd).getAdInfo().cpm) ?
                            lowestCpm + "" : ((UnionRewardVideoAd) winAd).getAdInfo().cpm) * 100;
                    // The bidder name starts as the winner's platform and is replaced below when
                    // the bidding report supplies its own source.
                    String win_bidder = ((UnionRewardVideoAd) winAd).getAdInfo().platform;

                    HashMap<String, Object> map = new HashMap<>();
                    // BiddingReporter2 compares the two reward ads. A non-empty source in its
                    // result overrides both the price and the bidder name taken from the winner.
                    BiddingReportData reportData = BiddingReporter2.buildReportData("", (UnionRewardVideoAd) winAd, (UnionRewardVideoAd) lossAd);
                    if (!TextUtils.isEmpty(reportData.getSource())) {
                        // The report's cpm is scaled by 100, like the winner's cpm. The loser's
                        // AdInfo receives the unscaled value as a string, plus the report source.
                        // For example, a report cpm of 2.5 gives reportPrice 250.0 here and about
                        // "2.5" on the loser.
                        reportPrice = reportData.getReportCpm() * 100;
                        ((UnionRewardVideoAd) lossAd).getAdInfo().reportPrice = (reportPrice / 100) + "";
                        ((UnionRewardVideoAd) lossAd).getAdInfo().reportSource = reportData.getSource();
                        // From here on the report source, not the winner's platform, decides the
                        // bidder code below.
                        win_bidder = reportData.getSource();
                    }

                    //竞胜编码字段
                    String win_bidder_code =
                            "tt".equals(win_bidder) ? "1" :
                                    ("".equals(win_bidder) ? "2" :
                                            ("".equals(win_bidder) ? "3" :
                                                    ("".equals(win_bidder) ? "9" : "10")));

                    // The price goes into the map truncated to int, so 250.7 is sent as 250. The
                    // bidder code comes from the nested comparison above: "tt" gives "1", and a
                    // name that matches none of the comparisons gives "10". The code is then
                    // parsed into an Integer.
                    map.put("", (int) reportPrice);
                    map.put("", Integer.valueOf(win_bidder_code));
                    BLogger.d("UAD_BIDDING_LOG", "SSP sendLossNotification reportPrice=" + reportPrice + "" + win_bidder_code, true);
                    ((RewardVideoAdWrapper) lossAd).baiduAd.biddingFail("203", map);
                    // Once the SDK has been told, the comparison is reported as third_bidding_loss
                    // with the winner's AdInfo and the losing ad.
                    AdEventReporter.reportBiddingCompare("", slotId, ((UnionRewardVideoAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
                } else if (winAd == null && lossAd != null) {
                    // With no winner object the log labels the winner onLine. The SDK gets code
                    // 201 without a price map, and the comparison is reported with a null winner.
                    BLogger.d("UAD_BIDDING_LOG", "SSP sendLossNotification avgCpm=" + AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) + " win_bidder=onLine", true);
                    ((RewardVideoAdWrapper) lossAd).baiduAd.biddingFail("201");
                    //上报竞败方
                    AdEventReporter.reportBiddingCompare("", slotId, null, lossAd, "third_bidding_loss");
                }
            } else if (winAd instanceof UnionSplashAd || lossAd instanceof UnionSplashAd) {
                // Splash, interstitial, feed and full-screen losses follow one pattern. The SDK
                // gets code 201 when there is no winner object and 203 when there is one, with no
                // price map, and a third_bidding_loss comparison report follows. lossAd must be
                // non-null, because its SDK object is called directly.
                BLogger.d("UAD_BIDDING_LOG", "SSP开屏 sendLossNotification cpm=" + (winAd == null ? "onLine" : ((UnionSplashAd) winAd).getAdInfo().cpm), true);
                ((UnionSplashAd) lossAd).getBdSplashAd().biddingFail(winAd == null ? "201" : "203");
                //上报竞败方
                AdEventReporter.reportBiddingCompare("", slotId, winAd == null ? null : ((UnionSplashAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
            } else if (winAd instanceof UnionInteractionAd || lossAd instanceof UnionInteractionAd) {
                // Interstitial losses go through the express interstitial ad held by the wrapper.
                BLogger.d("UAD_BIDDING_LOG", "SSP插屏 sendLossNotification cpm=" + (winAd == null ? "onLine" : ((UnionInteractionAd) winAd).getAdInfo().cpm), true);
                ((UnionInteractionAd) lossAd).getBdExpressInterstitialAd().biddingFail(winAd == null ? "201" : "203");
                //上报竞败方
                AdEventReporter.reportBiddingCompare("", slotId, winAd == null ? null : ((UnionInteractionAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
            } else if (winAd instanceof UnionFeedAd || lossAd instanceof UnionFeedAd) {
                // Feed losses go to the SDK response held by the feed ad and are logged under the
                // feed tag.
                BLogger.d("UAD_FEED_LOG", "ssp信息流 sendLossNotification cpm=" + (winAd == null ? "onLine" : ((UnionFeedAd) winAd).getAdInfo().cpm), true);
                ((UnionFeedAd) lossAd).getSspFeedAd().biddingFail(winAd == null ? "201" : "203");
                //上报竞败方
                AdEventReporter.reportBiddingCompare("", slotId, winAd == null ? null : ((UnionFeedAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
            } else if (winAd instanceof UnionFullScreenVideoAd || lossAd instanceof UnionFullScreenVideoAd) {
                // Full-screen ads are matched as UnionFullScreenVideoAd but notified through the
                // UnionFullScreenAd wrapper's SDK object. The loss ad must therefore actually be a
                // UnionFullScreenAd.
                BLogger.d("UAD_FULL_LOG", "ssp full sendLossNotification cpm=" + (winAd == null ? "onLine" : ((UnionFullScreenVideoAd) winAd).getAdInfo().cpm), true);
                ((UnionFullScreenAd) lossAd).baiduAd.biddingFail(winAd == null ? "201" : "203");
                //上报竞败方
                AdEventReporter.reportBiddingCompare("", slotId, winAd == null ? null : ((UnionFullScreenVideoAd) winAd).getAdInfo(), lossAd, "third_bidding_loss");
            }

        } catch (Exception e) {
            // The error is logged, then reported with the slot id, so a failed notification does
            // not propagate into the bidding flow.
            BLogger.e("UAD_BIDDING_LOG", "sendLossNotification error=" + e.getMessage());
            //上报异常
            AdEventReporter.reportBiddingError("", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    /**
     * 通知竞胜方
     */
    public static void sendWinNotification(long slotId, Object winAd, Object lossAd) {
        // Unlike the loss path, every branch here requires both arguments to have the same type. A
        // null lossAd or mixed types therefore skips notification entirely. The catch reports any
        // exception as a third_bidding_win error.
        try {
            if (winAd instanceof UnionRewardVideoAd && lossAd instanceof UnionRewardVideoAd) {
                if (winAd != null && ((UnionRewardVideoAd) winAd).getAdInfo() != null) {
                    // The winner's SDK object gets its own ecpmText, the raw ecpm level string
                    // stored on load when wf_switch is "2". The numeric ecpm is only logged.
                    BLogger.d("UAD_BIDDING_LOG", "SSP sendWinNotification setBidEcpm=" + ((UnionRewardVideoAd) winAd).getAdInfo().ecpm, true);
                    //上报竞胜方
                    ((RewardVideoAdWrapper) winAd).baiduAd.biddingSuccess(((UnionRewardVideoAd) winAd).getAdInfo().ecpmText);
                    // The win comparison is reported with the winner's AdInfo and the losing ad.
                    AdEventReporter.reportBiddingCompare("", slotId, ((UnionRewardVideoAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionSplashAd && lossAd instanceof UnionSplashAd) {
                // Splash, interstitial, feed and full-screen wins repeat the reward pattern, each
                // through its own type's SDK object.
                if (winAd != null && ((UnionSplashAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "SSP开屏  sendWinNotification setBidEcpm=" + ((UnionSplashAd) winAd).getAdInfo().ecpm, true);
                    //上报竞胜方
                    ((UnionSplashAd) winAd).getBdSplashAd().biddingSuccess(((UnionSplashAd) winAd).getAdInfo().ecpmText);
                    AdEventReporter.reportBiddingCompare("", slotId, ((UnionSplashAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionInteractionAd && lossAd instanceof UnionInteractionAd) {
                if (winAd != null && ((UnionInteractionAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_BIDDING_LOG", "SSP插屏  sendWinNotification setBidEcpm=" + ((UnionInteractionAd) winAd).getAdInfo().ecpm, true);
                    //上报竞胜方
                    ((UnionInteractionAd) winAd).getBdExpressInterstitialAd().biddingSuccess(((UnionInteractionAd) winAd).getAdInfo().ecpmText);
                    AdEventReporter.reportBiddingCompare("", slotId, ((UnionInteractionAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionFeedAd && lossAd instanceof UnionFeedAd) {
                if (winAd != null && ((UnionFeedAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_FEED_LOG", "ssp feed sendWinNotification setBidEcpm=" + ((UnionFeedAd) winAd).getAdInfo().ecpm, true);
                    ((UnionFeedAd) winAd).getSspFeedAd().biddingSuccess(((UnionFeedAd) winAd).getAdInfo().ecpmText);
                    AdEventReporter.reportBiddingCompare("", slotId, ((UnionFeedAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            } else if (winAd instanceof UnionFullScreenVideoAd && lossAd instanceof UnionFullScreenVideoAd) {
                // Full-screen wins are matched as UnionFullScreenVideoAd but sent through the
                // UnionFullScreenAd wrapper, so the winner must actually be that wrapper type.
                if (winAd != null && ((UnionFullScreenVideoAd) winAd).getAdInfo() != null) {
                    BLogger.d("UAD_FULL_LOG", "ssp full sendWinNotification setBidEcpm=" + ((UnionFullScreenVideoAd) winAd).getAdInfo().ecpm, true);
                    ((UnionFullScreenAd) winAd).baiduAd.biddingSuccess(((UnionFullScreenVideoAd) winAd).getAdInfo().ecpmText);
                    AdEventReporter.reportBiddingCompare("", slotId, ((UnionFullScreenVideoAd) winAd).getAdInfo(), lossAd, "third_bidding_win");
                }
            }
        } catch (Exception e) {
            //上报异常
            AdEventReporter.reportBiddingError("", slotId, "third_bidding_win", e.getLocalizedMessage());
        }

    }

    /**
     * 展示插屏广告，广告为空时上报展示失败
     */
    public static void showInterstitialAd(ExpressInterstitialAd ad, AdInfo adInfo, Activity activity) {
        // A null ad is reported as a show failure against adInfo. A non-null ad that is not ready
        // is skipped with no report and no callback.
        if (ad != null) {
            if (ad.isReady()) {
                BLogger.e("", "unifiedInterstitialAD.isValid()", true);
                ad.show(activity);
            }
        } else {
            AdEventReporter.reportShowFail(adInfo, "");
        }
    }

    /**
     * 展示激励视频广告
     */
    public static void showRewardVideoAd(RewardVideoAd ad) {
        // The reward video is configured before showing: no confirmation dialog on skip, and the
        // reward countdown enabled. A null ad is ignored without any report.
        if (ad != null) {
            ad.setShowDialogOnSkip(false);
            ad.setUseRewardCountdown(true);
            ad.show();
        }
    }

    /**
     * 根据AdInfo更新竞败来源与价格标志
     *
     * @param info AdInfo
     */
    public static void updateAdTags(AdInfo info) {
        // Refreshes both static loss tags from one AdInfo. info must be non-null: updateSourceTag
        // tolerates null, but the log line below reads info's fields directly.
        updateSourceTag(info);
        updatePriceTag(info);
        Log.d("", "" + adSourceTag + "" + priceCents
                + " unitId=" + info.unitId + "" + info.cpm);
    }

    /**
     * 更新广告来源标志
     */
    public static void updateSourceTag(AdInfo info) {
        // A null info leaves adSourceTag unchanged. Platform "tt" maps to "1". Other platforms go
        // through the remaining comparisons, and if none matches the tag is reset to empty, which
        // stops loadRewardVideo from sending either tag.
        if (info != null) {
            if ("tt".equals(info.platform)) {
                adSourceTag = "1";
            } else if ("".equals(info.platform)) {
                adSourceTag = "2";
            } else if ("".equals(info.platform)) {
                adSourceTag = "3";
            } else if ("".equals(info.platform)) {
                adSourceTag = "4";
            } else {
                adSourceTag = "";
            }
        }
    }

    /**
     * 更新广告价格标志（单位：分）
     */
    public static void updatePriceTag(AdInfo info) {
        try {
            // cpm is scaled by 100 and truncated, so "0.129" gives 12.9 and then "12". A null info
            // or an unparsable cpm throws, the exception is swallowed, and the previous priceCents
            // stays in place.
            double cents = Double.parseDouble(info.cpm) * 100;
            priceCents = (int) cents + "";
        } catch (Exception e) {
            //ignore
        }
    }


    /**
     * Sets the static flag and always returns true. The init thread calls it right after the SDK
     * config has been initialised.
     */
    public static boolean markInitialized() {
        sdkInitialized = true;
        return true;
    }

    /**
     * 安装上报
     *
     * @param adKey 广告唯一标志
     * @return 是否已上报
     */
    public static boolean reportInstallAd(String adKey) {
        // A null or empty map means no key can match. remove both fetches and deletes the entry,
        // so each cached ad key gives at most one install report, and a second call for the same
        // key returns false.
        if (pendingAds != null && pendingAds.size() != 0) {
            AdInfo info = pendingAds.remove(adKey);
            if (info != null) {
                Log.d("", "安装SSP广告事件上报 " + adKey);
                AdEventReporter.reportInstalled(info);
                return true;
            }
        }
        return false;
    }

    /**
     * 缓存广告数据
     */
    public static void cacheAd(String adKey, AdInfo adInfo) {
        // Empty keys and null infos are ignored. The map is created lazily on first use, and a
        // duplicate key replaces the older AdInfo.
        if (!TextUtils.isEmpty(adKey) && adInfo != null) {
            if (pendingAds == null) {
                pendingAds = new WeakHashMap<>();
            }
            Log.d("", "" + adKey);
            pendingAds.put(adKey, adInfo);
        }
    }


    /**
     * 初始化AppId等参数
     *
     * @param context --
     * @param appId   --
     */
    public static void initSdk(Context context, final String appId) {

        // Permission switches are applied on every call with a non-empty app id, even when the SDK
        // is already initialised. Any exception they throw is swallowed, so initialisation still
        // goes ahead.
        try {
            if (!TextUtils.isEmpty(appId)) {
                boolean forbidPerm = AdTool.getAdTool().getAdxManager().isForbidPerm();
                boolean isOpen;
                // 未禁止权限时开放敏感权限
                if (!forbidPerm) {
                    // isOpen is simply the negation of the ADX manager's forbid flag.
                    isOpen = true;
                } else {
                    isOpen = false;
                }

                // Storage permission is always granted. Device id, location, app list and device
                // info all follow isOpen.
                MobadsPermissionSettings.setPermissionStorage(true);
                MobadsPermissionSettings.setPermissionReadDeviceID(isOpen);
                MobadsPermissionSettings.setPermissionLocation(isOpen);
                MobadsPermissionSettings.setPermissionAppList(isOpen);
                MobadsPermissionSettings.setPermissionDeviceInfo(isOpen);
                Log.i("", "" + forbidPerm);
            }
        } catch (Exception e) {
            //ignore
        }

        // A new init thread starts only while sdkInitialized is false and an app id is present, so
        // the calling thread is not blocked. The flag is set only when that thread finishes, so
        // loads issued earlier fail with 60001 on the reward path or 60006 on the full-screen
        // path.
        if (!sdkInitialized && !TextUtils.isEmpty(appId)) {
            Log.i("", "SSP initSdk:" + Thread.currentThread().getName());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BDDialogParams params = new BDDialogParams.Builder()
                                .setDlDialogType(1)
                                .setDlDialogAnimStyle(0)
                                .build();

                        // The config is built from the app name given by GlobalConfig, the given
                        // app id as the apps id, and the dialog parameters above.
                        BDAdConfig bdAdconfig = new BDAdConfig.Builder()
                                .setAppName(GlobalConfig.getAppName(context))
                                .setAppsid(appId)//appId
                                .setDialogParams(params)
                                .build(context);
                        // The flag is set, the app id is stored as extraInfo, and a success status
                        // of 1 is reported only after init() returns without throwing.
                        bdAdconfig.init();
                        markInitialized();
                        setExtraInfo(appId);
                        AdEventReporter.reportInit("", 1, "");
                        BLogger.d("", "百度SDK初始化成功", true);
                        Log.i("", "SSP endInit:" + Thread.currentThread().getName());
                    } catch (Exception e) {
                        // Any failure reports init status 0 with the exception message, or an
                        // empty string when the message is null. It leaves sdkInitialized false,
                        // so a later initSdk call starts a new attempt.
                        AdEventReporter.reportInit("", 0, e.getMessage() == null ? "" : e.getMessage());
                        BLogger.e("", "", true);
                        e.printStackTrace();
                    }
                }
            }, "baiduInitThread");

            thread.start();
        }

    }

    /**
     * Stores the value in the static field and returns it, so the call can be used as an
     * expression.
     */
    public static String setExtraInfo(String extraInfo) {
        UnionAdBridge.extraInfo = extraInfo;
        return UnionAdBridge.extraInfo;
    }

    /**
     * 请求激励视频广告
     *
     * @param slot         广告位
     * @param adLoadParams 广告数据
     */
    public static void loadRewardVideo(final UnionAdSlot slot, AdLoadParams adLoadParams) {
        // A null params object returns at once, with no callback and no report.
        if (adLoadParams == null)
            return;

        // Without a slot, or before initialisation has succeeded, the request fails immediately.
        // The reward listener gets 60001, and the error report uses slot id 0 when the slot is
        // null. The AdCallback is not consulted on this path.
        if (slot == null || !sdkInitialized) {
            UnionRewardVideoAd.UnionRewardVideoAdListener listener = adLoadParams.rewardListener;
            if (listener != null) {
                listener.onError(60001, "");
            }
            AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "", 60001, "");
            Log.e("UAD_THIRD", "");
            return;
        }

        // Reward requests always ask for a single ad.
        slot.setAdCount(1);
        final AdLoadParams params = adLoadParams;

        // A cache request for a unit that AdCacheManager already holds is refused with 60007. When
        // the callback's handleError returns false the waterfall moves to the next source;
        // otherwise it stops there.
        if (params.isBuff && AdCacheManager.isCached(slot.getUnitId())) {
            if (params.callback != null) {
                boolean flag = params.callback
                        .handleError(60007, slot.getUnitId() + "广告位已经存在缓存");
                if (!flag) {
                    params.callback.loadNextSource("");
                }
            }
            return;
        }

        BLogger.d("", "" + slot.getUnitId());

        try {
            // cacheSlot records the slot, with the isBuff flag, before the SDK request is built.
            AdEventReporter.cacheSlot(slot, "", params.isBuff);
            // The wrapper exists before the SDK ad so the listener can close over it. Its baiduAd
            // and AdInfo are filled in later, and every listener method reads them through the
            // wrapper.
            final RewardVideoAdWrapper wrapper = new RewardVideoAdWrapper("");

            // The SDK ad is bound to the current non-ad activity from UnionActivityUtils.
            RewardVideoAd rewardVideoAd = new RewardVideoAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), new RewardVideoAd.RewardVideoAdListener() {
                // showTime is set on show and used on close to compute stay time in milliseconds.
                // It stays 0 if close arrives without a show.
                long showTime = 0;

                @Override
                public void onAdShow() {

                    // The impression is reported and the show time recorded before the caller's
                    // onAdShow runs.
                    AdEventReporter.reportImpress(wrapper.getAdInfo());
                    showTime = System.currentTimeMillis();
                    if (wrapper.getAdInteractionListener() != null) {
                        wrapper.getAdInteractionListener().onAdShow();
                    }

                    if (wrapper.getAdInfo() != null) {
                        Ak.c(wrapper.getAdInfo().adKey);
                    }
                }

                @Override
                public void onAdClose(float v) {
                    // Close handling is wrapped in a try, so a failure in reporting or in the
                    // caller's onAdClose cannot escape into the SDK callback. Any such exception
                    // also skips the preload that follows.
                    try {
                        AdEventReporter.reportClose(wrapper.getAdInfo());
                        // Stay time is the wall-clock gap since onAdShow. A show at 10000 ms and a
                        // close at 25000 ms give 15000.
                        long oneStayTime = System.currentTimeMillis() - showTime;
                        AdEventReporter.reportExposure(wrapper.getAdInfo(), oneStayTime);
                        if (wrapper.getAdInteractionListener() != null) {
                            wrapper.getAdInteractionListener().onAdClose();
                        }

                        // AdSlotPreparer is then asked to preload using this ad's AdInfo.
                        AdSlotPreparer.preloadFullVideoAd(wrapper.getAdInfo());
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdClick() {

                    try {
                        if (wrapper.getAdInteractionListener() != null)
                            wrapper.getAdInteractionListener().onAdVideoBarClick();

                        AdEventReporter.reportClick(wrapper.getAdInfo());
                        // For cacheable ads, each click caches the AdInfo under its key for a
                        // later install report and reports a download start. There is no once-only
                        // flag on this path, so repeated clicks repeat both steps.
                        if (wrapper.getAdInfo().cacheable) {
                            cacheAd(wrapper.getAdInfo().adKey, wrapper.getAdInfo());
                            AdEventReporter.reportDownloadStart(wrapper.getAdInfo());
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdSkip(float v) {
                    // A skip is reported before the caller's onSkippedVideo.
                    AdEventReporter.reportSkip(wrapper.getAdInfo());
                    if (wrapper.getAdInteractionListener() != null) {
                        wrapper.getAdInteractionListener().onSkippedVideo();
                    }
                }

                @Override
                public void playCompletion() {
                    // Play completion is reported, then forwarded as onVideoComplete.
                    AdEventReporter.reportComplete(wrapper.getAdInfo());
                    if (wrapper.getAdInteractionListener() != null) {
                        wrapper.getAdInteractionListener().onVideoComplete();
                    }
                }

                @Override
                public void onRewardVerify(boolean b) {
                    // The SDK's verify result is passed on with an amount of 0 and an empty name.
                    // The reward is reported whatever the result.
                    if (wrapper.getAdInteractionListener() != null) {
                        wrapper.getAdInteractionListener().onRewardVerify(b, 0, "");
                    }
                    AdEventReporter.reportReward(wrapper.getAdInfo());
                }

                @Override
                public void onAdFailed(String message) {
                    BLogger.d("UAD_THIRD", slot.getUnitId() + "" + message);
                    // Slot errors are reported only for live requests; cache requests fail without
                    // a report.
                    if (!params.isBuff) {
                        AdEventReporter.reportSlotError(slot, "", message);
                    }

                    UnionRewardVideoAd.UnionRewardVideoAdListener listener = params.rewardListener;
                    // With an AdCallback the error goes through handleError, and a false result
                    // moves to the next source. The reward listener is told only when no callback
                    // exists.
                    if (params.callback != null) {
                        boolean flag = params.callback
                                .handleError(60007, message);
                        if (!flag) {
                            params.callback.loadNextSource("");
                        }
                    } else if (listener != null) {
                        listener.onError(60007,
                                message);
                    }
                }

                @Override
                public void onAdLoaded() {
                    Log.e("UAD_THIRD", "");

                    // On load, an AdInfo is built from the slot and the SDK ad held by the
                    // wrapper, then filled with the slot's waterfall settings.
                    final AdInfo info = AdInfo.create(slot.getSlotId(), slot.getUnitId(), wrapper.baiduAd);
                    info.sourceTag = params.source;
                    info.appInfo = slot.getAppInfo();
                    info.webInfo = slot.getWebInfo();
                    try {
                        // With wf_switch "2" the price comes from the SDK's ecpm level. The
                        // integer goes to ecpm, the raw string to ecpmText (read later by
                        // sendWinNotification), and cpm is derived from the level divided by 100,
                        // so "1500" gives 15.0 before formatting. Any other switch value, or a
                        // level that fails to parse, falls back to the slot's cpm.
                        if ("2".equals(slot.getWf_switch())) {
                            //获取ecpm值
                            info.ecpm = Integer.parseInt(wrapper.baiduAd.getECPMLevel());
                            info.ecpmText = wrapper.baiduAd.getECPMLevel();
                            String ecpm = wrapper.baiduAd.getECPMLevel();
                            float ecpmF = Float.parseFloat(ecpm) / 100;
                            String ecpmShow = String.format("", ecpmF);
                            info.cpm = ecpmShow.replace(",", ".");
                        } else {
                            info.cpm = slot.getCpm();
                        }
                    } catch (Exception e) {
                        info.cpm = slot.getCpm();
                    }
                    info.wfSwitch = slot.getWf_switch();
                    info.wfSort = slot.getWf_sort();
                    info.validTime = slot.getValid_time();
                    // Load cost is the current time minus the slot's fetch start. A fetch started
                    // at 1000 ms and loaded at 1800 ms gives 800.
                    info.loadCostMs = System.currentTimeMillis() - slot.getStartFetchTime();
                    info.reqCount = slot.getReq_count();
                    info.retryCount = slot.getRty_cn();
                    info.force = slot.isIs_force();
                    // AdInfo is attached before any report or callback, so the listener methods
                    // above can read it.
                    wrapper.setAdInfo(info);

                    AdEventReporter.reportFill(info);
                    // loadCostMs is reset to 0 after the fill report, so the show report and any
                    // later report using this AdInfo carry 0 instead of the load time.
                    info.loadCostMs = 0;
                    // A show report is sent only for live requests.
                    if (!params.isBuff)
                        AdEventReporter.reportShow(info);
                    BLogger.d("UAD_THIRD", "", !params.isBuff);
                    // A cache request with a callback hands the wrapper to notifyLoad. Every other
                    // case, including a cache request without a callback, goes to the reward
                    // listener if there is one.
                    if (params.callback != null && params.isBuff) {
                        params.callback.notifyLoad(wrapper);
                    } else if (params.rewardListener != null) {
                        params.rewardListener.onLoad(wrapper);
                    }
                }

                @Override
                public void onVideoDownloadSuccess() {
                    BLogger.d("UAD_THIRD", "");
                }

                @Override
                public void onVideoDownloadFailed() {

                }
            }, false);
            // baiduAd must be set before load(), because onAdLoaded reads it to build AdInfo and
            // to read the ecpm level.
            wrapper.baiduAd = rewardVideoAd;
            rewardVideoAd.setDownloadAppConfirmPolicy(3);

            RequestParameters.Builder builder = new RequestParameters.Builder();
            // The OAID is added as a custom extra, and the device id from GlobalConfig becomes the
            // SDK user id.
            builder.addCustExt("", GlobalConfig.getOAID());
            String userId = GlobalConfig.getDeviceId(AdTool.getAdTool().getContext());
            rewardVideoAd.setUserId(userId);

            // The stored extraInfo and the slot are combined by ExtraParamsUtils into the ad's
            // extra info.
            rewardVideoAd.setExtraInfo(ExtraParamsUtils.getExtraParams(extraInfo, slot));

            //竞败标志
            AdInfo cacheInfo = AdCacheManager.getCachedAdInfo(slot.getSlotId());
            // If AdCacheManager holds an AdInfo for this slot, the static loss tags are refreshed
            // from it. Otherwise tags left by an earlier call stay in effect.
            if (cacheInfo != null) {
                updateAdTags(cacheInfo);
            }
            // The two tags are attached only when both are non-empty.
            if (!TextUtils.isEmpty(adSourceTag) && !TextUtils.isEmpty(priceCents)) {
                builder.addCustExt("", adSourceTag)
                        .addCustExt("", priceCents);
            }
            // All extras are added before the parameters are built and set, and only then does the
            // request start.
            rewardVideoAd.setRequestParameters(builder.build());
            rewardVideoAd.load();

        } catch (Exception e) {
            // Any exception while building or starting the request is sent as an event carrying
            // the slot id and message. It is then routed like a load failure: handleError first,
            // the next source when that returns false, or the reward listener when there is no
            // callback.
            long slotId = slot.getSlotId();
            String message = e.getMessage();
            Map<String, String> map = AdEventReporter.buildBaseParams(null);
            map.put("slot_id", String.valueOf(slotId));
            map.put("source", "");
            map.put("error_message", message);
            ReportHandler.onEvent("", map);
            if (params.callback != null) {
                if (!params.callback.handleError(60007, message)) {
                    params.callback.loadNextSource("");
                }
            } else if (params.rewardListener != null) {
                params.rewardListener.onError(60007, message);
            }
        }
    }

    /**
     * 请求全屏视频广告
     *
     * @param slot         广告位
     * @param adLoadParams 广告数据
     */
    public static void loadFullScreenVideo(final UnionAdSlot slot, AdLoadParams adLoadParams) {
        // adLoadParams must be non-null, because it is read without a check. The listener always
        // gets 60006 here. The error report uses 60001 when the slot is missing but the SDK is
        // ready, and 60006 when the SDK is not initialised. Cache requests skip the error report.
        if (slot == null || !sdkInitialized) {
            UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener = adLoadParams.fullScreenListener;
            if (listener != null) {
                listener.onError(60006, "");
            }
            if (adLoadParams.isBuff) {
                if (slot != null) {
                    slot.getSlotId();
                }
            } else {
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "", sdkInitialized ? 60001 : 60006, "");
            }
            BLogger.e("", "" + adLoadParams.isBuff, true);
            return;
        }

        // Full-screen requests ask for one ad and, unlike the reward path, do not check
        // AdCacheManager for an existing cache.
        slot.setAdCount(1);
        final AdLoadParams params = adLoadParams;

        BLogger.d("", "" + slot.getUnitId() + " isBuff:" + params.isBuff);

        // cacheSlot records the slot, with the isBuff flag, before the request.
        AdEventReporter.cacheSlot(slot, "", params.isBuff);

        // The wrapper is shared with the listener below. Its baiduAd is set before load(), so
        // onAdCacheSuccess can read the ecpm level.
        final UnionFullScreenAd wrapper = new UnionFullScreenAd("");

        ExpressInterstitialListener listener = new ExpressInterstitialListener() {
            long showTime = 0;
            // downloadStarted limits the download-start report and the install caching to the
            // first click on a cacheable ad in this request.
            boolean downloadStarted = false;

            @Override
            public void onAdClick() {
                try {
                    BLogger.d("", "" + slot.getUnitId());
                    if (wrapper.getAdInteractionListener() != null) {
                        wrapper.getAdInteractionListener().onAdVideoBarClick();
                    }
                    AdEventReporter.reportClick(wrapper.getAdInfo());
                    if (wrapper.getAdInfo() != null && wrapper.getAdInfo().cacheable && !downloadStarted) {
                        AdEventReporter.reportDownloadStart(wrapper.getAdInfo());
                        cacheAd(wrapper.getAdInfo().adKey, wrapper.getAdInfo());
                        downloadStarted = true;
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onADExposed() {
                BLogger.d("", "sspFull onADExposed" + slot.getUnitId());
                // Stay time starts at exposure. Here the caller's onAdShow runs before the
                // impression report.
                showTime = System.currentTimeMillis();
                if (wrapper.getAdInteractionListener() != null) {
                    wrapper.getAdInteractionListener().onAdShow();
                }
                AdEventReporter.reportImpress(wrapper.getAdInfo());

                if (wrapper.getAdInfo() != null) {
                    Ak.c(wrapper.getAdInfo().adKey);
                }
            }

            @Override
            public void onADExposureFailed() {
                // An exposure failure is only logged; no report or callback follows.
                BLogger.d("", "sspFull onADExposureFailed" + slot.getUnitId());
            }

            // onADLoaded only logs. The ad is treated as loaded in onAdCacheSuccess.
            @Override
            public void onADLoaded() {
                BLogger.d("", "" + slot.getUnitId());
            }

            @Override
            public void onAdClose() {
                BLogger.d("", "" + slot.getUnitId());
                try {
                    // On close, stay time decides the reward. AdCacheChecker.checkReward judges it
                    // together with the AdInfo, and the reward is reported only when it returns
                    // true.
                    long stayTime = System.currentTimeMillis() - showTime;
                    AdEventReporter.reportExposure(wrapper.getAdInfo(), stayTime);
                    AdEventReporter.reportClose(wrapper.getAdInfo());
                    AdEventReporter.reportComplete(wrapper.getAdInfo());
                    boolean isReward = AdCacheChecker.checkReward(wrapper.getAdInfo(), stayTime);
                    if (isReward) {
                        AdEventReporter.reportReward(wrapper.getAdInfo());
                    }
                    // The caller receives video complete, then the reward verdict with an amount
                    // of 0, then close, in that order. All three are skipped when no interaction
                    // listener is set.
                    if (wrapper.getAdInteractionListener() != null) {
                        wrapper.getAdInteractionListener().onVideoComplete();
                        BLogger.d("", "isReward=" + isReward);
                        wrapper.getAdInteractionListener().onRewardVerify(isReward, 0, "");
                        wrapper.getAdInteractionListener().onAdClose();
                    }

                    // A full-screen preload is then requested from this ad's AdInfo. An exception
                    // anywhere above skips it.
                    AdSlotPreparer.preloadFullVideoAd(wrapper.getAdInfo());
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdFailed(int errorCode, String message) {
                try {
                    BLogger.d("", "" + message + " unitId:" + slot.getUnitId());
                    if (!params.isBuff) {
                        AdEventReporter.reportSlotError(slot, "", errorCode + ":" + message);
                    }
                    // A failure moves to the next source whenever a callback exists and this is
                    // not the last source. Otherwise the full-screen listener gets the SDK's own
                    // code and message. handleError is not used on this path.
                    if (params.callback != null && !params.callback.isLastSource()) {
                        params.callback.loadNextSource("");
                    } else {
                        UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener = params.fullScreenListener;
                        if (listener != null) {
                            listener.onError(errorCode,
                                    message);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onLpClosed() {
                BLogger.d("", "" + slot.getUnitId());
            }

            @Override
            public void onAdCacheFailed() {
                BLogger.d("", "sspFull onAdCacheFailed" + slot.getUnitId());
            }

            // No fill is handled exactly like onAdFailed.
            @Override
            public void onNoAd(int errorCode, String message) {
                try {
                    BLogger.d("", "" + message + " unitId:" + slot.getUnitId());
                    if (!params.isBuff) {
                        AdEventReporter.reportSlotError(slot, "", errorCode + ":" + message);
                    }
                    if (params.callback != null && !params.callback.isLastSource()) {
                        params.callback.loadNextSource("");
                    } else {
                        UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener = params.fullScreenListener;
                        if (listener != null) {
                            listener.onError(errorCode,
                                    message);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onVideoDownloadSuccess() {
                BLogger.d("", "sspFull onVideoDownloadSuccess 视频物料缓存成功" + slot.getUnitId());
            }

            @Override
            public void onVideoDownloadFailed() {
                BLogger.d("", "" + slot.getUnitId());
            }

            @Override
            public void onAdCacheSuccess() {
                BLogger.d("", "sspFull onAdCacheSuccess" + slot.getUnitId() + "" + slot.getScreenType());
                // Success is signalled here. AdInfo is built as an interstitial-type info that
                // also carries screen type, online status, template and express size from the
                // slot.
                final AdInfo info = AdInfo.createInterstitial(slot.getSlotId(), slot.getUnitId(), wrapper.baiduAd);
                info.sourceTag = params.source;
                info.appInfo = slot.getAppInfo();
                info.webInfo = slot.getWebInfo();
                info.screenType = slot.getScreenType();
                info.adOnlineStatus = slot.getAd_online_staus();
                info.template = slot.getTemplate();
                info.expressWidth = slot.getExpressViewWidth();
                info.expressHeight = slot.getExpressViewHeight();
                try {
                    // Pricing follows the reward path: the SDK ecpm level fills ecpm and ecpmText,
                    // and cpm is the level over 100. Any other switch value, or a parse failure,
                    // uses the slot cpm.
                    if ("2".equals(slot.getWf_switch())) {
                        //获取ecpm值
                        info.ecpm = Integer.parseInt(wrapper.baiduAd.getECPMLevel());
                        info.ecpmText = wrapper.baiduAd.getECPMLevel();
                        String ecpm = wrapper.baiduAd.getECPMLevel();
                        float ecpmF = Float.parseFloat(ecpm) / 100;
                        String ecpmShow = String.format("", ecpmF);
                        info.cpm = ecpmShow.replace(",", ".");
                    } else {
                        info.cpm = slot.getCpm();
                    }
                } catch (Exception e) {
                    info.cpm = slot.getCpm();
                }
                info.wfSwitch = slot.getWf_switch();
                info.wfSort = slot.getWf_sort();
                info.validTime = slot.getValid_time();
                // Load cost is measured from the slot's fetch start and reset to 0 after the fill
                // report, as on the reward path.
                info.loadCostMs = System.currentTimeMillis() - slot.getStartFetchTime();
                info.reqCount = slot.getReq_count();
                info.retryCount = slot.getRty_cn();
                info.force = slot.isIs_force();
                // Among the load methods shown, only this one sets fullScreenFlag, to "1".
                info.fullScreenFlag = "1";
                wrapper.setAdInfo(info);

                AdEventReporter.reportFill(info);
                info.loadCostMs = 0;
                if (!params.isBuff)
                    AdEventReporter.reportShow(info);
                BLogger.d("", "" + params.isBuff + " unitId:" + slot.getUnitId() + "" + slot.getCpm()
                        + " slot:" + slot.getSlotId() + "" + slot.getWf_switch());
                // Delivery follows the reward rule: a cache request with a callback goes to
                // notifyLoad, otherwise to the full-screen listener's onLoad.
                if (params.callback != null && params.isBuff) {
                    params.callback.notifyLoad(wrapper);
                } else if (params.fullScreenListener != null) {
                    params.fullScreenListener.onLoad(wrapper);
                }
            }
        };

        // An express interstitial ad serves as the full-screen ad. The listener is attached and
        // the wrapper linked before load() starts the request.
        ExpressInterstitialAd mInterstitialAd = new ExpressInterstitialAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId());
        mInterstitialAd.setLoadListener(listener);
        wrapper.baiduAd = mInterstitialAd;
        mInterstitialAd.load();
    }

    /**
     * 请求信息流广告
     *
     * @param slot         广告位
     * @param feedListener 广告回调
     * @param callback     广告回调
     * @param source       广告源
     * @param isBuff       是否为缓存请求
     */
    public static void loadFeedAd(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener feedListener, final AdCallback callback, final String source, final boolean isBuff) {
        // Only a null slot is rejected here; feed requests do not check sdkInitialized. The error
        // report then uses slot id 0.
        if (slot == null) {
            if (feedListener != null) {
                feedListener.onError(60001,
                        "");
            }
            AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "", 60001, "");
            Log.e("", "");
            return;
        }
        // reportRealSlot records the request before the native manager is created.
        AdEventReporter.reportRealSlot(slot, "");
        BaiduNativeManager manager = new BaiduNativeManager(AdUnionTool.getAdTool().getContext(), slot.getUnitId());
        // Download confirmation policy 1 is requested for feed ads.
        RequestParameters parameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .build();
        manager.loadFeedAd(parameters, new BaiduNativeManager.FeedAdListener() {

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // A null or empty list counts as no fill. The waterfall moves on when more sources
                // remain; otherwise the listener gets -1. The 60008 error report is sent in both
                // cases, even for cache requests.
                if (list == null || list.size() == 0) {
                    if (callback != null && !callback.isLastSource()) {
                        callback.loadNextSource("");
                    } else {
                        if (feedListener != null) {
                            feedListener.onError(-1,
                                    "");
                        }
                    }

                    AdEventReporter.reportError(slot.getSlotId(),
                            "", 60008, "");
                    BLogger.e("", "");

                } else {
                    // Each response becomes its own AdInfo and FeedAdImpl, priced by the same
                    // wf_switch "2" rule as the other paths. Fill is reported for every response,
                    // even when no listener collects the ads.
                    final List<UnionFeedAd> ads = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        final AdInfo info = AdInfo.createFeed(slot.getSlotId(), slot.getUnitId(), list.get(i));
                        info.sourceTag = source;
                        info.appInfo = slot.getAppInfo();
                        info.webInfo = slot.getWebInfo();
                        info.template = slot.getTemplate();
                        info.expressWidth = slot.getExpressViewWidth();
                        info.expressHeight = slot.getExpressViewHeight();
                        try {
                            if ("2".equals(slot.getWf_switch())) {
                                //获取ecpm值
                                info.ecpm = Integer.parseInt(list.get(i).getECPMLevel());
                                float ecpmF = Float.parseFloat(list.get(i).getECPMLevel()) / 100;
                                String ecpmShow = String.format("", ecpmF);
                                info.cpm = ecpmShow.replace(",", ".");
                                info.ecpmText = list.get(i).getECPMLevel();
                            } else {
                                info.cpm = slot.getCpm();
                            }
                        } catch (Exception e) {
                            BLogger.d("UAD_FEED_LOG", "" + e.getMessage());
                            info.cpm = slot.getCpm();
                        }
                        info.wfSwitch = slot.getWf_switch();
                        info.wfSort = slot.getWf_sort();
                        info.validTime = slot.getValid_time();
                        // Feed AdInfo gets no load cost, request count or force flag from the
                        // slot.
                        info.retryCount = slot.getRty_cn();
                        final FeedAdImpl ad = new FeedAdImpl(list.get(i), info, isBuff, slot);
                        // Ads are collected only when a listener exists, and the list is delivered
                        // once after the loop. The AdCallback's notifyLoad is not used for feed
                        // ads.
                        if (feedListener != null) {
                            ads.add(ad);
                        }
                        AdEventReporter.reportFill(info);
                        BLogger.d("",
                                "" + ad.toString());
                    }
                    // The listener receives the ads in the order the SDK returned them.
                    if (feedListener != null) feedListener.onLoad(ads);
                }
            }

            @Override
            public void onLpClosed() {
            }

            @Override
            public void onNativeFail(int i, String s) {
                // A failure moves to the next source when one remains; otherwise it reaches the
                // listener with the SDK's code. The slot error is reported afterwards, for live
                // requests only.
                if (callback != null && !callback.isLastSource()) {
                    callback.loadNextSource("");
                } else if (feedListener != null) {
                    feedListener.onError(i, s);
                }
                if (!isBuff) {
                    AdEventReporter.reportSlotError(slot, "", i + ":" + s);
                }
                BLogger.e("",
                        "" + i + " : " + s);
            }

            @Override
            public void onNoAd(int i, String s) {
                // No fill is handled the same way as onNativeFail.
                if (callback != null && !callback.isLastSource()) {
                    callback.loadNextSource("");
                } else if (feedListener != null) {
                    feedListener.onError(i, s);
                }
                if (!isBuff) {
                    AdEventReporter.reportSlotError(slot, "", i + ":" + s);
                }
                BLogger.e("",
                        "" + i + " : " + s);

            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }
        });

    }


    /**
     * 请求插屏广告
     *
     * @param slot     广告位
     * @param listener 广告回调
     * @param callback 广告回调
     * @param source   广告源
     * @param isBuff   是否为缓存请求
     */
    public static void loadInterstitialAd(final UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener listener, final AdCallback callback, final String source, final boolean isBuff) {
        // A null slot fails with 60001. The report, with slot id 0, is sent only for live
        // requests.
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            if (isBuff) {
                if (slot != null) {
                    slot.getSlotId();
                }
            } else {
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "", 60001, "");
            }
            BLogger.e("", "");
            return;
        }

        AdEventReporter.reportRealSlot(slot, "");

        // The interstitial wrapper is shared with the listener.
        final UnionInteractionAd wrapper = new InteractionAdWrapper("");
        ExpressInterstitialListener expressInterstitialListener = new ExpressInterstitialListener() {
            long showTime = 0;
            // clicked limits the download-start report and install tracking to the first click in
            // this request.
            boolean clicked = false;

            @Override
            public void onNoAd(int code, String message) {
                BLogger.d("", "ssp unifiedInterstitialAD onNoAd message=" + message, true);
                try {
                    BLogger.e("", "" + code + " : " + message + " isBuff:" + isBuff + " unitId=" + slot.getUnitId());
                    if (!isBuff) {
                        AdEventReporter.reportSlotError(slot, "", code + ":" + message);
                    }

                    // A failure moves to the next source when one remains; otherwise the listener
                    // gets the SDK's code and message. The slot error is reported first, for live
                    // requests only.
                    if (callback != null && !callback.isLastSource()) {
                        callback.loadNextSource("");
                    } else {
                        if (listener != null) {
                            listener.onError(code, message);
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdFailed(int code, String message) {
                BLogger.d("", "ssp unifiedInterstitialAD onAdFailed message=" + message, true);
                try {
                    BLogger.e("", "" + code + " : " + message + " isBuff:" + isBuff + " unitId=" + slot.getUnitId());
                    if (!isBuff) {
                        AdEventReporter.reportSlotError(slot, "", code + ":" + message);
                    }

                    if (callback != null && !callback.isLastSource()) {
                        callback.loadNextSource("");
                    } else {
                        if (listener != null) {
                            listener.onError(code, message);
                        }
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onADLoaded() {
                // onADLoaded only logs. The ad is treated as loaded in onAdCacheSuccess.
                BLogger.d("", "ssp unifiedInterstitialAD onADLoaded", true);
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void onADExposed() {
                BLogger.d("", "ssp unifiedInterstitialAD onADExposed", true);
                // Exposure records the start time for the stay time sent on close. The caller's
                // onAdShow is called with null.
                showTime = System.currentTimeMillis();
                if (wrapper.getInteractionListener() != null) {
                    wrapper.getInteractionListener().onAdShow(null);
                }
                AdEventReporter.reportImpress(wrapper.getAdInfo());
            }

            @Override
            public void onADExposureFailed() {
                BLogger.d("", "ssp unifiedInterstitialAD onADExposureFailed", true);
            }

            @Override
            public void onAdCacheFailed() {
                BLogger.d("", "ssp unifiedInterstitialAD onAdCacheFailed", true);
                // A cache failure reaches the caller as a render failure with code 0. No fill or
                // error report is sent for it.
                if (wrapper.getInteractionListener() != null) {
                    wrapper.getInteractionListener().onRenderFail(null, "", 0);
                }
            }

            @Override
            public void onAdClose() {
                BLogger.d("", "ssp unifiedInterstitialAD onAdClose", true);
                try {
                    // On close the caller is told first. Then exposure time and close are
                    // reported, and AdCacheManager2 preloads the next interstitial for the same
                    // slot. Exceptions are swallowed so they do not reach the SDK.
                    if (wrapper.getInteractionListener() != null) {
                        wrapper.getInteractionListener().onAdClose();
                    }
                    AdEventReporter.reportExposure(wrapper.getAdInfo(), System.currentTimeMillis() - showTime);
                    AdEventReporter.reportClose(wrapper.getAdInfo());
                    AdCacheManager2.getInstance().preloadInteractionAdWf(slot);
                } catch (Exception e) {

                }
            }

            @Override
            public void onLpClosed() {
                BLogger.d("", "ssp unifiedInterstitialAD onLpClosed", true);
            }

            @Override
            public void onAdCacheSuccess() {
                BLogger.d("", "ssp unifiedInterstitialAD onAdCacheSuccess", true);
                // AdInfo reads the SDK ad through the wrapper, so setBdExpressInterstitialAd must
                // run before load().
                AdInfo info = AdInfo.createInterstitial(slot.getSlotId(), slot.getUnitId(), wrapper.getBdExpressInterstitialAd());
                info.sourceTag = source;
                info.appInfo = slot.getAppInfo();
                info.webInfo = slot.getWebInfo();
                info.screenType = slot.getScreenType();
                info.template = slot.getTemplate();
                info.expressWidth = slot.getExpressViewWidth();
                info.expressHeight = slot.getExpressViewHeight();
                try {
                    // Pricing uses the same wf_switch "2" rule, with the slot cpm as the fallback.
                    if ("2".equals(slot.getWf_switch())) {
                        //获取ecpm值
                        info.ecpm = Integer.parseInt(wrapper.getBdExpressInterstitialAd().getECPMLevel());
                        float ecpm = Float.parseFloat(wrapper.getBdExpressInterstitialAd().getECPMLevel()) / 100;
                        String ecpmShow = String.format("", ecpm);
                        info.cpm = ecpmShow.replace(",", ".");
                        info.ecpmText = wrapper.getBdExpressInterstitialAd().getECPMLevel();
                    } else {
                        info.cpm = slot.getCpm();
                    }
                } catch (Exception e) {
                    info.cpm = slot.getCpm();
                }
                info.wfSwitch = slot.getWf_switch();
                info.wfSort = slot.getWf_sort();
                info.validTime = slot.getValid_time();
                info.retryCount = slot.getRty_cn();
                info.loadCostMs = System.currentTimeMillis() - slot.getStartFetchTime();
                wrapper.setAdInfo(info);
                AdEventReporter.reportFill(info);
                info.loadCostMs = 0;
                // A show report is sent only for live requests.
                if (!isBuff) {
                    AdEventReporter.reportShow(info);
                }
                // Cache and live requests alike reach the listener as a one-element list. The
                // AdCallback is not told of success on this path.
                if (listener != null) {

                    List<UnionInteractionAd> ads = new ArrayList<>();
                    ads.add(wrapper);
                    listener.onLoad(ads);
                }
                BLogger.d("", "");
            }

            @Override
            public void onAdClick() {
                BLogger.d("", "ssp unifiedInterstitialAD onAdClick", true);
                if (wrapper.getInteractionListener() != null) {
                    wrapper.getInteractionListener().onAdClick(null);
                }
                AdEventReporter.reportClick(wrapper.getAdInfo());
                if (wrapper.getAdInfo() != null) {
                    // AdInstallTracker.track receives the key and AdInfo on the first click of a
                    // cacheable ad only.
                    if (wrapper.getAdInfo().cacheable) {
                        if (!clicked) {
                            AdEventReporter.reportDownloadStart(wrapper.getAdInfo());
                            AdInstallTracker.track(wrapper.getAdInfo().adKey, wrapper.getAdInfo());
                            clicked = true;
                        }
                    }
                }
            }
        };

        // The ad is created against the current non-ad activity. The wrapper holds it before
        // load() so the listener can reach it.
        ExpressInterstitialAd mInterstitialAd = new ExpressInterstitialAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId());
        mInterstitialAd.setLoadListener(expressInterstitialListener);
        wrapper.setBdExpressInterstitialAd(mInterstitialAd);
        mInterstitialAd.load();
    }

    /**
     * 开屏广告
     *
     * @param slot            广告位
     * @param splashAdListener 广告回调
     * @param callback        广告回调
     * @param source          广告源
     * @param countdown       超时时间
     * @param isBuff          是否为缓存请求
     */
    public static void loadSplashAd(final UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener splashAdListener, final AdCallback callback, final String source, final long countdown, final boolean isBuff) {
        // A null slot fails with 60001, and the error is reported with slot id 0.
        if (slot == null) {
            if (splashAdListener != null) {
                splashAdListener.onError(60001,
                        "");
            }
            AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "", 60001, "");
            BLogger.e("", "", true);
            return;
        }
        try {
            AdEventReporter.reportRealSlot(slot, "");
            BLogger.d("", "请求百度开屏广告 unitId=" + slot.getUnitId() + " timeout=" + countdown);

            final UnionSplashAd wrapper = new SplashAdWrapper("");
            SplashInteractionListener mSplashInteractionListener = new SplashInteractionListener() {
                // clicked limits the download-start report and install tracking to one per
                // request, as on the interstitial path.
                boolean clicked = false;

                /**
                 * 广告加载完成
                 */
                @Override
                public void onADLoaded() {
                    // onADLoaded only logs. The splash is treated as loaded in onAdCacheSuccess.
                    BLogger.d("", "onADLoaded");
                }

                @Override
                public void onAdCacheFailed() {
                    BLogger.d("", "onAdCacheFailed");
                }

                @Override
                public void onAdCacheSuccess() {
                    BLogger.d("", "onAdCacheSuccess");
                    // AdInfo uses the same wf_switch "2" pricing. The wrapper is handed to the
                    // splash listener whether or not this is a cache request, because this path
                    // has no notifyLoad call.
                    AdInfo info = AdInfo.createSplash(slot.getSlotId(), slot.getUnitId(), wrapper.getBdSplashAd());
                    info.sourceTag = source;
                    try {
                        if ("2".equals(slot.getWf_switch())) {
                            //获取ecpm值
                            info.ecpm = Integer.parseInt(wrapper.getBdSplashAd().getECPMLevel());
                            float ecpm = Float.parseFloat(wrapper.getBdSplashAd().getECPMLevel()) / 100;
                            String ecpmShow = String.format("", ecpm);
                            info.cpm = ecpmShow.replace(",", ".");
                            info.ecpmText = wrapper.getBdSplashAd().getECPMLevel();
                        } else {
                            info.cpm = slot.getCpm();
                        }
                    } catch (Exception e) {
                        info.cpm = slot.getCpm();
                    }
                    info.wfSort = slot.getWf_sort();
                    info.wfSwitch = slot.getWf_switch();
                    info.appInfo = slot.getAppInfo();
                    info.webInfo = slot.getWebInfo();
                    info.unitId = slot.getUnitId();
                    info.validTime = slot.getValid_time();
                    info.loadCostMs = System.currentTimeMillis() - slot.getStartFetchTime();
                    wrapper.setAdInfo(info);
                    AdEventReporter.reportFill(info);
                    info.loadCostMs = 0;
                    //回调给流量方
                    if (splashAdListener != null) {
                        splashAdListener.onLoad(wrapper);
                    }
                    BLogger.d("", ("2".equals(info.wfSwitch) ? "" : "") + info.cpm);
                }

                /**
                 * 广告曝光
                 */
                @Override
                public void onAdPresent() {
                    BLogger.d("", "onAdPresent");
                    if (wrapper.getInteractionListener() != null) {
                        wrapper.getInteractionListener().onAdShow(null);
                    }
                    // The caller's onAdShow runs with null before the impression is reported.
                    AdEventReporter.reportImpress(wrapper.getAdInfo());
                }

                /**
                 * 开屏广告点击
                 */
                @Override
                public void onAdClick() {
                    BLogger.d("", "");
                    if (wrapper.getInteractionListener() != null) {
                        wrapper.getInteractionListener().onAdClick(null);
                    }
                    AdEventReporter.reportClick(wrapper.getAdInfo());
                    if (wrapper.getAdInfo() != null) {
                        if (wrapper.getAdInfo().cacheable && !clicked) {
                            AdEventReporter.reportDownloadStart(wrapper.getAdInfo());
                            AdInstallTracker.track(wrapper.getAdInfo().adKey, wrapper.getAdInfo());
                            clicked = true;
                        }
                    }
                }

                /**
                 * 广告倒计时结束
                 */
                @Override
                public void onAdDismissed() {
                    BLogger.d("", "onAdDismissed");
                    // The end of the countdown is reported as time-over and forwarded as
                    // onAdTimeOver.
                    AdEventReporter.reportTimeover(wrapper.getAdInfo());
                    if (wrapper.getInteractionListener() != null) {
                        wrapper.getInteractionListener().onAdTimeOver();
                    }
                }

                /**
                 * 广告加载失败
                 */
                @Override
                public void onAdFailed(String cause) {
                    // A failure moves to the next source when one remains; otherwise the listener
                    // gets code 1 and the cause text. The slot error is reported only for live
                    // requests.
                    if (!isBuff) {
                        AdEventReporter.reportSlotError(slot, "", cause);
                    }
                    BLogger.e("", "" + cause, true);
                    if (callback != null && !callback.isLastSource()) {
                        callback.loadNextSource("");
                    } else {
                        //回调流量方
                        if (splashAdListener != null) {
                            splashAdListener.onError(1,
                                    "" + cause);
                        }
                    }
                }

                /**
                 * 关闭Fragment，即落地页
                 */
                @Override
                public void onLpClosed() {
                    BLogger.d("", "");
                    // Closing the landing page is reported as a skip and forwarded as onAdSkip.
                    AdEventReporter.reportSkip(wrapper.getAdInfo());
                    if (wrapper.getInteractionListener() != null) {
                        wrapper.getInteractionListener().onAdSkip();
                    }
                }
            };

            final RequestParameters.Builder builder = new RequestParameters.Builder();
            // countdown is passed as the SDK's timeout extra, alongside extras for showing
            // download info and using the dialog frame.
            builder.addExtra("timeout", String.valueOf(countdown));
            builder.addExtra("displayDownloadInfo", "true");
            builder.addExtra("use_dialog_frame", "true");
            //设置宽高
            float width = UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext());
            // The ad size is the full screen in dp. The width arrives in dp, the pixel height is
            // converted with px2dip, and both are truncated to int, so 392.7 becomes 392.
            int screenHeightPX = UIUtils.getScreenHeightInPx(AdUnionTool.getAdTool().getContext());
            float height = UIUtils.px2dip(AdUnionTool.getAdTool().getContext(), screenHeightPX);
            builder.setWidth((int) width);
            builder.setHeight((int) height);
            SplashAd splashAd = null;
            // The splash ad is created with the built parameters and listener, stored on the
            // wrapper, and then loaded. onAdCacheSuccess reads it back through the wrapper.
            splashAd = new SplashAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), slot.getUnitId(), builder.build(), mSplashInteractionListener);
            wrapper.setBdSplashAd(splashAd);
            splashAd.load();
        } catch (Exception e) {
            // Any exception while building or starting the request moves the waterfall on when
            // possible; otherwise the listener gets code 1 with the message. No error report is
            // sent here.
            if (callback != null && !callback.isLastSource()) {
                callback.loadNextSource("");
            } else if (splashAdListener != null) {
                splashAdListener.onError(1, "" + e.getMessage());
            }
        }
    }
}
