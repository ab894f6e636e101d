/*
 * Initializes the HMS Ads SDK once, then loads a single rewarded video through it and relays the
 * result to the caller's listener, an optional AdCallback and an AdEventReporter. initHuawei must
 * succeed first. If the shared static initialized flag is false or the slot is null,
 * loadHuaweiReward fails at once without starting a load. When a load fails, the AdCallback is
 * asked first and can claim the failure, which silences both the listener and the report. When a
 * load succeeds, the RewardAd goes to the listener, and cache requests also store it with the
 * reporter.
 */
package ad.bidding;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import ad.callback.AdCallback;
import ad.report.log.AdEventReporter;

public final class RewardAdLoader {

    /**
     * 是否已初始化
     */
    public static boolean initialized = false;

    /**
     * 初始化huawei sdk
     *
     * @param context
     * @param appId
     */
    public static void initHuawei(Context context, String appId) {
        // Any exception thrown by HwAds.init lands in the catch, which reports status 0. A null or
        // empty appId skips init silently and reports nothing.
        try {
            if (!TextUtils.isEmpty(appId)) {
                // Once the flag is set, later calls do nothing at all, including reporting.
                if (!initialized) {
                    /*初始化 SDK*/
                    HwAds.init(context);

                    // The flag is set only after init returns without throwing, so a failed init
                    // leaves it false and a later call can retry.
                    initialized = true;
                    AdEventReporter.reportInit("hw", 1, "");
                    BLogger.d(
                            "UAD_LOG",
                            "华为SDK初始化成功",
                            true);
                }
            }
        } catch (Exception e) {
            // getMessage may be null, so an empty string is passed instead to keep the report
            // argument non-null.
            AdEventReporter.reportInit("hw", 0, e.getMessage() == null ? "" : e.getMessage());
            BLogger.e(
                    "UAD_LOG",
                    "华为SDK初始化失败",
                    true);

            e.printStackTrace();
        }
    }

    /**
     * 加载huawei激励视频广告
     *
     * @param adSlot
     * @param listener
     * @param callback 接入方回调
     * @param posId
     */
    public static void loadHuaweiReward(
            UnionAdSlot adSlot,
            UnionRewardVideoAd.UnionRewardVideoAdListener listener,
            final AdCallback callback, final String posId,
            final boolean isCache) {

        // Both a slot and a completed init are required; otherwise the else branch fails the
        // request synchronously.
        if (adSlot != null
                && initialized) {
            // The slot is changed in place, so the caller's slot object also ends up with a count
            // of one.
            adSlot.setAdCount(1);

            // The log flag is the inverse of isCache, the same pattern both load callbacks use.
            BLogger.d(
                    "UAD_LOG",
                    "请求HW激励视频广告 unitId=" + adSlot.getUnitId(),
                    !isCache);

            AdEventReporter reporter = AdEventReporter.cacheSlot(adSlot, "hw", isCache);

            // Final copies let the anonymous load listener below capture these values.
            final UnionRewardVideoAd.UnionRewardVideoAdListener finalListener = listener;
            final UnionAdSlot finalSlot = adSlot;
            final AdEventReporter finalReporter = reporter;

            // The ad is bound to whatever activity UnionActivityUtils reports as current at
            // request time.
            final RewardAd rewardAd = new RewardAd(
                    UnionActivityUtils.getInstance().getCurrentActivity(),
                    adSlot.getUnitId());

            AdParam adParam = new AdParam.Builder().build();

            rewardAd.loadAd(adParam, new RewardAdLoadListener() {
                        @Override
                        public void onRewardAdFailedToLoad(int errorCode) {
                            BLogger.d(
                                    "UAD_LOG",
                                    "请求HW激励视频失败回调 " + errorCode
                                            + " slotId=" + finalSlot.getSlotId()
                                            + " + unitId=" + finalSlot.getUnitId(),
                                    !isCache);

                            // A true return means the callback has taken over the failure, so the
                            // listener is not told and nothing is reported. FeedAdLoader's
                            // handleError, for one, always returns false.
                            if (callback != null
                                    && callback.handleError(errorCode, "")) {
                                return;
                            }

                            if (finalListener != null) {
                                // The message is just the code as text; for example, code 3
                                // becomes "3".
                                finalListener.onError(errorCode, "" + errorCode);
                            }
                            // Cache requests report by unit id only, while live requests also pass
                            // the slot id.
                            if (isCache) {
                                finalReporter.reportError(finalSlot.getUnitId(), errorCode);
                            } else {
                                finalReporter.reportError(finalSlot.getSlotId(), finalSlot.getUnitId(), errorCode);
                            }
                        }

                        @Override
                        public void onRewardedLoaded() {
                            BLogger.d(
                                    "UAD_LOG",
                                    "请求hw激励视频返回广告",

                                    !isCache);

                            if (finalListener != null) {
                                // The listener receives the loaded RewardAd and the reporter, with
                                // null as the first argument.
                                finalListener.onReady(null,
                                        rewardAd,
                                        finalReporter);
                            }

                            if (callback != null) {
                                callback.onAdReady();
                            }
                            if (isCache) {
                                // Only cache requests store the ad, keyed by unit id under the tag
                                // "hw".
                                finalReporter.cacheAD(finalSlot.getUnitId(), "hw", rewardAd);
                            }
                        }
                    }
            );


        } else {
            if (listener != null) {
                // The listener always gets 60006 here. The report below uses 60001 when init had
                // succeeded (so the slot was null) and 60006 when it had not.
                listener.onError(
                        60006,
                        "请求HW激励视频广告错误");
            }

            if (isCache) {
                if (adSlot != null) {
                    adSlot.getSlotId();
                }
            } else {
                // A null slot is reported with slot id 0.
                AdEventReporter.reportError(
                        adSlot == null ? 0L : adSlot.getSlotId(),
                        "hw",
                        initialized
                                ? 60001
                                : 60006,
                        "");
            }

            BLogger.e(
                    "UAD_LOG",
                    "请求HW激励视频广告错误60006",
                    true);
        }
    }
}
