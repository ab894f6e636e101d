/*
 * Wraps one loaded reward video ad, taken from one of several ad sources, behind the
 * UnionRewardVideoAd interface. The adSource string decides which of the typed ad fields is read;
 * the constructors fill only the matching field, and the rest stay null unless assigned directly.
 * createTime, set at construction, drives both the validity window and the reported cache time.
 * showRewardVideoAd posts to the main thread and dispatches on adSource. For tt, ks, hw and adx it
 * first binds a listener adapter carrying the current union listener, so that listener must be set
 * before show to receive callbacks. The static accessors let those adapters read adInfo and read
 * or write startTime.
 */
package ad.bidding.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.huawei.hms.ads.reward.RewardAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.UnionRewardAdCountUtils;
import com.noah.api.RewardedVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.valdanor.amiibo.rewardvideo.RewardVideoAD;

import ad.bidding.GdtAdLoader;
import ad.bidding.RewardBiddingHelper;
import ad.bidding.RewardVideoManager;
import ad.bidding.UnionAdBridge;
import ad.bidding.VivoAdBridge;
import ad.report.log.AdEventReporter;

public final class RewardVideoAdWrapper implements UnionRewardVideoAd {


    /**
     * Bound to the main looper, so the body of showRewardVideoAd runs on the main thread whichever
     * thread calls it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Matched in showRewardVideoAd against "adx", "ctest", "tt", "gdt", "ssp", "ks", "vv", "op",
     * "hw", "pdd" and "noah", ignoring case. isValid and getId use exact or case-insensitive
     * comparisons as written.
     */
    public String adSource;
    public AdInfo adInfo;
    public KsRewardVideoAd ksAd;
    public TTRewardVideoAd ttAd;
    public com.qq.e.ads.rewardvideo.RewardVideoAD gdtAd;
    public UnifiedVivoRewardVideoAd vivoAd;
    public RewardVideoAd opAd;
    public RewardVideoAD pddAd;
    public RewardAd huaweiAd;
    public RewardedVideoAd noahAd;
    public LiquidRewardVideoAd adxAd;
    public com.baidu.mobads.sdk.api.RewardVideoAd baiduAd;
    /**
     * Written by the tt and ks listeners when the video starts and read on close and reward to
     * compute exposure; it stays 0 until then.
     */
    public long startTime = 0;
    public long createTime = 0;

    public UnionRewardAdInteractionListener listener;

    public RewardVideoAdWrapper(TTRewardVideoAd ttAd, AdInfo adInfo) {
        this.createTime = System.currentTimeMillis();
        this.adSource = "tt";
        this.ttAd = ttAd;
        this.adInfo = adInfo;
    }

    public RewardVideoAdWrapper(KsRewardVideoAd ad, AdInfo adInfo) {
        this.createTime = System.currentTimeMillis();
        this.adSource = "ks";
        this.ksAd = ad;
        this.adInfo = adInfo;
    }

    public RewardVideoAdWrapper(LiquidRewardVideoAd rewardVideoAd, AdInfo info) {
        this.createTime = System.currentTimeMillis();
        this.adSource = "adx";
        this.adxAd = rewardVideoAd;
        this.adInfo = info;
    }

    /**
     * Leaves every ad field and adInfo null; the public ad fields and setAdInfo supply them
     * afterwards.
     */
    public RewardVideoAdWrapper(String adSource) {
        this.createTime = System.currentTimeMillis();
        this.adSource = adSource;
        this.adInfo = null;
    }


    @Override
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public String getId() {
        // For adx the id comes from the ad object itself, not from adInfo.
        if ("adx".equalsIgnoreCase(adSource) && adxAd != null) {
            return adxAd.getId();
        }
        return adInfo != null ? adInfo.id : "";
    }

    @Override
    public int getProType() {
        if (adInfo != null) {
            return adInfo.proType;
        }
        return -1;
    }

    @Override
    public boolean isApp() {
        if (adInfo != null) {
            return adInfo.isApp;
        }
        return true;
    }

    @Override
    public boolean isClose() {
        if (adInfo != null) {
            return "1".equals(adInfo.close);
        }
        return false;
    }

    @Override
    public String getWfSort() {
        if (adInfo == null) {
            return "";
        }
        return adInfo.wfSort;
    }

    @Override
    public String getCacheTime() {
        // Whole seconds since construction, truncated; an age of 95,500 ms gives "95".
        return (System.currentTimeMillis() - createTime) / 1000 + "";
    }

    @Override
    public String getCpm() {
        String ecpm = adInfo != null ? adInfo.cpm : "0";
        // Chosen by adInfo.source, not adSource: for "adx" or "ctest" the cpm is adInfo.adxCpm
        // instead of adInfo.cpm, and with no adInfo it is "0".
        if (adInfo != null && ("adx".equals(adInfo.source) || "ctest".equals(adInfo.source))) {
            ecpm = adInfo.adxCpm;
        }
        return ecpm;
    }

    @Override
    public boolean isValid() {
        // The window is adInfo.validTime ms when it is positive, otherwise 600,000 ms (10
        // minutes). With validTime 0 and an age of exactly 600,000 ms the ad is already invalid,
        // because the test is >=.
        if (System.currentTimeMillis() - createTime >= (adInfo == null || adInfo.validTime <= 0 ? 10 * 60 * 1000 : adInfo.validTime)) {
            return false;
        }
        // Inside the window, op, gdt and noah defer to the SDK object's own readiness check; every
        // other source counts as valid.
        if ("op".equals(adSource) && opAd != null) {
            return opAd.isReady();
        } else if ("gdt".equals(adSource) && gdtAd != null) {
            return gdtAd.isValid();
        } else if ("noah".equals(adSource) && noahAd != null) {
            return noahAd.isValid();
        }
        return true;
    }

    @Override
    public UnionRewardAdInteractionListener getAdInteractionListener() {
        return listener;
    }

    @Override
    public void setUnionRewardAdInteractionListener(UnionRewardAdInteractionListener unionRewardAdInteractionListener) {
        this.listener = unionRewardAdInteractionListener;
    }

    @Override
    public void showRewardVideoAd(final Activity activity) {

        Log.d("UAD_LOG", "showRewardVideoAd this.adSource " + adSource);
        handler.post(new Runnable() {
            @Override
            public void run() {

                boolean completeShow = false;
                if (adInfo != null) {
                    // The ad's age at show time is stamped into adInfo; completeShow is read here
                    // but passed only to the adx ad.
                    adInfo.cacheTime = getCacheTime();
                    completeShow = adInfo.completeShow;
                }

                // Counted before dispatch, so show attempts that end in a no-show report are
                // counted as well.
                UnionRewardAdCountUtils.addRewardAdCount();
                if ("adx".equalsIgnoreCase(getAdSource(RewardVideoAdWrapper.this)) || "ctest".equalsIgnoreCase(getAdSource(RewardVideoAdWrapper.this))) {
                    // With a null adx ad this branch falls through to the no-show report.
                    if (getAdxAd(RewardVideoAdWrapper.this) != null) {
                        bindAdxAd(RewardVideoAdWrapper.this, getAdxAd(RewardVideoAdWrapper.this), getListener(RewardVideoAdWrapper.this));
                        getAdxAd(RewardVideoAdWrapper.this).showRewardVideoAd(activity, completeShow);
                        return;
                    }
                } else if ("tt".equalsIgnoreCase(getAdSource(RewardVideoAdWrapper.this)) && getTtAd(RewardVideoAdWrapper.this) != null) {
                    bindTtAd(RewardVideoAdWrapper.this, getTtAd(RewardVideoAdWrapper.this), getListener(RewardVideoAdWrapper.this));
                    getTtAd(RewardVideoAdWrapper.this).showRewardVideoAd(activity);
                    // Clearing ttAd means a second show on the same wrapper fails the null check
                    // and ends in the no-show report.
                    clearTtAd(RewardVideoAdWrapper.this);
                    return;
                } else if ("gdt".equalsIgnoreCase(getAdSource(RewardVideoAdWrapper.this)) && getGdtAd(RewardVideoAdWrapper.this) != null) {
                    Log.d("UAD_LOG", "GDTHelper.showRewardVideoAd");
                    GdtAdLoader.showRewardVideoAd(getGdtAd(RewardVideoAdWrapper.this));
                    return;
                } else if ("ssp".equalsIgnoreCase(getAdSource(RewardVideoAdWrapper.this))) {
                    // The ssp and vv branches return without checking their ad field, so they
                    // never reach the no-show report.
                    UnionAdBridge.showRewardVideo(getBaiduAd(RewardVideoAdWrapper.this));
                    return;
                } else if ("ks".equalsIgnoreCase(getAdSource(RewardVideoAdWrapper.this)) && getKsAd(RewardVideoAdWrapper.this) != null) {
                    bindKsAd(RewardVideoAdWrapper.this, getKsAd(RewardVideoAdWrapper.this), getListener(RewardVideoAdWrapper.this));
                    // Called even when bindKsAd declined to bind because the ad was not enabled.
                    getKsAd(RewardVideoAdWrapper.this).showRewardVideoAd(activity, null);
                    return;
                } else if ("vv".equalsIgnoreCase(getAdSource(RewardVideoAdWrapper.this))) {
                    VivoAdBridge.showRewardVideo(getVivoAd(RewardVideoAdWrapper.this), activity);
                    // vivoAd is cleared after this one show, as ttAd is.
                    clearVivoAd(RewardVideoAdWrapper.this);
                    return;
                } else if ("op".equalsIgnoreCase(getAdSource(RewardVideoAdWrapper.this))) {
                    if (getOpAd(RewardVideoAdWrapper.this) != null) {
                        RewardVideoManager.showRewardVideo(getOpAd(RewardVideoAdWrapper.this));
                        return;
                    }
                } else if ("hw".equalsIgnoreCase(getAdSource(RewardVideoAdWrapper.this)) && getHwAd(RewardVideoAdWrapper.this) != null) {
                    bindHwAd(RewardVideoAdWrapper.this, getHwAd(RewardVideoAdWrapper.this), getListener(RewardVideoAdWrapper.this));
                    getHwAd(RewardVideoAdWrapper.this).show(activity);
                    return;
                } else if ("pdd".equalsIgnoreCase(getAdSource(RewardVideoAdWrapper.this))) {
                    if (getPddAd(RewardVideoAdWrapper.this) != null) {
                        RewardBiddingHelper.showRewardVideo(getPddAd(RewardVideoAdWrapper.this));
                        return;
                    }
                } else if ("noah".equalsIgnoreCase(getAdSource(RewardVideoAdWrapper.this))) {
                    if (getNoahAd(RewardVideoAdWrapper.this) != null) {
                        RewardedVideoAd ad = getNoahAd(RewardVideoAdWrapper.this);
                        // An invalid noah ad is reported as a no-show with null AdInfo and the
                        // fixed source "noah", then returns.
                        if (ad != null && ad.isValid()) {
                            BLogger.d("UAD_LOG", "noah 展示广告");
                            ad.show();
                        } else {
                            BLogger.d("UAD_LOG", "noah noShowRewardVideoAd");
                            AdEventReporter.reportNoShow(null, "noah");
                        }
                        return;
                    }
                }
                // Reached for an unknown adSource and for any source whose ad field is null,
                // except ssp and vv.
                Log.e("UAD_LOG", "noShowRewardVideoAd");
                AdEventReporter.reportNoShow(RewardVideoAdWrapper.this.getAdInfo(), getAdSource(RewardVideoAdWrapper.this));
            }
        });
    }

    /**
     * Always sets a TtRewardListener. A TtDownloadListener is added only when getInteractionType()
     * returns 4.
     */
    public static void bindTtAd(final RewardVideoAdWrapper rewardVideoAdWrapper, TTRewardVideoAd ttAd, UnionRewardAdInteractionListener listener) {
        if (ttAd != null) {
            ttAd.setRewardAdInteractionListener(new TtRewardListener(rewardVideoAdWrapper, listener));
            if (ttAd.getInteractionType() == 4) {
                //设置下载监听
                ttAd.setDownloadListener(new TtDownloadListener(rewardVideoAdWrapper));
            }
        }
    }

    public static void bindHwAd(final RewardVideoAdWrapper rewardVideoAdWrapper, RewardAd hwAd, UnionRewardAdInteractionListener listener) {
        if (hwAd != null) {
            hwAd.setRewardAdListener(new HwRewardListener(rewardVideoAdWrapper, listener));
        }
    }

    /**
     * A ks ad that is null or not enabled gets no listener; the failure is only logged, and
     * showRewardVideoAd still calls show on the ad.
     */
    public static void bindKsAd(final RewardVideoAdWrapper rewardVideoAdWrapper, KsRewardVideoAd ksAd, UnionRewardAdInteractionListener listener) {
        if (ksAd != null && ksAd.isAdEnable()) {
            ksAd.setRewardAdInteractionListener(new KsRewardListener(rewardVideoAdWrapper, listener));
        } else {
            Log.e("UAD_LOG", "暂⽆可⽤激励视频⼴告，请等待缓存加载或者重新刷新");
        }
    }

    /**
     * There is no null check here; the adx branch of showRewardVideoAd checks before calling.
     */
    public static void bindAdxAd(final RewardVideoAdWrapper rewardVideoAdWrapper, LiquidRewardVideoAd adxAd, UnionRewardAdInteractionListener listener) {
        adxAd.setInteractionListener(new LiquidInteractionListener(rewardVideoAdWrapper, listener));
    }

    /**
     * These static accessors give the listener classes access to the wrapper's fields.
     */
    public static AdInfo peekAdInfo(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.adInfo;
    }

    public static String getAdSource(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.adSource;
    }

    public static LiquidRewardVideoAd getAdxAd(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.adxAd;
    }

    public static TTRewardVideoAd getTtAd(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.ttAd;
    }

    /**
     * Always returns null; only the side effect of nulling the field matters.
     */
    public static TTRewardVideoAd clearTtAd(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        rewardVideoAdWrapper.ttAd = null;
        return null;
    }


    public static com.qq.e.ads.rewardvideo.RewardVideoAD getGdtAd(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.gdtAd;
    }

    public static com.baidu.mobads.sdk.api.RewardVideoAd getBaiduAd(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.baiduAd;
    }

    public static UnifiedVivoRewardVideoAd getVivoAd(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.vivoAd;
    }

    public static KsRewardVideoAd getKsAd(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.ksAd;
    }

    public static UnifiedVivoRewardVideoAd clearVivoAd(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        rewardVideoAdWrapper.vivoAd = null;
        return null;
    }

    public static RewardVideoAd getOpAd(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.opAd;
    }

    public static RewardVideoAD getPddAd(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.pddAd;
    }

    public static RewardAd getHwAd(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.huaweiAd;
    }

    public static RewardedVideoAd getNoahAd(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.noahAd;
    }

    public static UnionRewardAdInteractionListener getListener(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.listener;
    }

    public static long getStartTime(final RewardVideoAdWrapper rewardVideoAdWrapper) {
        return rewardVideoAdWrapper.startTime;
    }

    /**
     * Returns the value it stored.
     */
    public static long setStartTime(final RewardVideoAdWrapper rewardVideoAdWrapper, long startTime) {
        rewardVideoAdWrapper.startTime = startTime;
        return startTime;
    }

    @Override
    public String source() {
        // This is adInfo.source, which can differ from adSource; with no adInfo it is null.
        if (adInfo != null) {
            return adInfo.source;
        }
        return null;
    }

}
