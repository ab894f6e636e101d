/*
 * Wraps one full-screen or interstitial ad from one of several ad networks behind the
 * UnionFullScreenVideoAd interface, with the adSource string choosing which one. Each constructor
 * records the load time that isValid and getCacheTime measure from. showFullScreenVideoAd posts to
 * the main thread, writes the cache age into the ad info and counts the show. It then attaches a
 * callback adapter for tt and ks and shows the ad through the matching SDK or bridge. The adapters
 * read and write showTime and adInfo through the static accessors. The listener must be set before
 * the show, because the adapter captures it when it is built.
 */
package ad.bidding.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.utils.UnionRewardAdCountUtils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import ad.bidding.GdtAdLoader;
import ad.bidding.UnionAdBridge;
import ad.bidding.VivoAdBridge;
import ad.report.log.AdEventReporter;

public final class UnionFullScreenAd implements UnionFullScreenVideoAd {
    // Video bar clicks since the last tt ad was created; counted only when vivo mode is on.
    public static int videoBarClickCount = 0;
    /**
     * tt, gdt, ks, ssp and vv each select a show path; any other value, or tt, gdt or ks with a
     * null SDK object, ends in reportNoShow.
     */
    public String adSource;
    public TTFullScreenVideoAd ttAd;
    public UnifiedInterstitialAD gdtAd;
    public KsFullScreenVideoAd ksAd;
    public ExpressInterstitialAd baiduAd;
    /**
     * Bound to the main looper, so a show requested from any thread runs on the UI thread.
     */
    public Handler mainHandler;
    public UnifiedVivoInterstitialAd vivoAd;
    /**
     * Stays 0 until an adapter's show callback stamps it; the adapters compute exposure from it.
     */
    public long showTime;
    public AdInfo adInfo;
    public UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener interactionListener;
    /**
     * Set at construction; the baseline for isValid and getCacheTime.
     */
    public long loadTime;

    public UnionFullScreenAd(TTFullScreenVideoAd ad, AdInfo adInfo) {
        this.showTime = 0L;
        this.loadTime = 0L;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.loadTime = System.currentTimeMillis();
        this.adSource = "tt";
        this.ttAd = ad;
        this.adInfo = adInfo;
        videoBarClickCount = 0;
    }

    /**
     * Unlike the tt constructor, this leaves videoBarClickCount unchanged.
     */
    public UnionFullScreenAd(KsFullScreenVideoAd ksFullScreenVideoAd, AdInfo adInfo) {
        this.showTime = 0L;
        this.loadTime = 0L;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.loadTime = System.currentTimeMillis();
        this.adSource = "ks";
        this.ksAd = ksFullScreenVideoAd;
        this.adInfo = adInfo;
    }

    /**
     * Sets only the source and times; adInfo and every SDK field stay null until assigned later
     * through the public fields or setAdInfo.
     */
    public UnionFullScreenAd(String source) {
        this.showTime = 0L;
        this.loadTime = 0L;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.loadTime = System.currentTimeMillis();
        this.adSource = source;
    }

    @Override
    public final void showFullScreenVideoAd(final Activity activity) {
        Log.d("UAD_FULL_LOG", "showFullScreenVideoAd this.adSource " + this.adSource);
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (UnionFullScreenAd.this.adInfo != null) {
                    // The cache age is written at show time, so it records how long the ad waited
                    // after loading.
                    UnionFullScreenAd.this.adInfo.cacheTime = UnionFullScreenAd.this.getCacheTime();
                }

                // The count rises before dispatch, even when the source ends in reportNoShow.
                UnionRewardAdCountUtils.addRewardAdCount();
                if ("tt".equalsIgnoreCase(UnionFullScreenAd.this.adSource) && UnionFullScreenAd.this.ttAd != null) {
                    // The adapter is rebuilt on each show and captures the listener held at that
                    // moment.
                    UnionFullScreenAd.bindTtAd(UnionFullScreenAd.this, UnionFullScreenAd.this.ttAd, UnionFullScreenAd.this.interactionListener);
                    UnionFullScreenAd.this.ttAd.showFullScreenVideoAd(activity);
                } else if ("gdt".equalsIgnoreCase(UnionFullScreenAd.this.adSource) && UnionFullScreenAd.this.gdtAd != null) {
                    GdtAdLoader.showInterstitialFullScreen(UnionFullScreenAd.this.gdtAd, activity);
                } else if ("ks".equalsIgnoreCase(UnionFullScreenAd.this.adSource) && UnionFullScreenAd.this.ksAd != null) {
                    UnionFullScreenAd.bindKsAd(UnionFullScreenAd.this, UnionFullScreenAd.this.ksAd, UnionFullScreenAd.this.interactionListener);
                    UnionFullScreenAd.this.ksAd.showFullScreenVideoAd(activity, null);
                } else if ("ssp".equalsIgnoreCase(UnionFullScreenAd.this.adSource)) {
                    // The ssp source hands the Baidu express interstitial and the ad info to
                    // UnionAdBridge.
                    UnionAdBridge.showInterstitial(UnionFullScreenAd.this.baiduAd, UnionFullScreenAd.this.adInfo, activity);
                } else if ("vv".equalsIgnoreCase(UnionFullScreenAd.this.adSource)) {
                    VivoAdBridge.showInterstitial(UnionFullScreenAd.this.vivoAd, activity);
                } else {
                    AdEventReporter.reportNoShow(UnionFullScreenAd.this.adInfo, UnionFullScreenAd.this.adSource);
                }

            }
        });
    }

    /**
     * A null ad binds nothing, and the tt callbacks then never reach the reports.
     */
    public static void bindTtAd(UnionFullScreenAd fullScreenAd, TTFullScreenVideoAd ad, UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener interactionListener) {
        if (ad != null) {
            ad.setFullScreenVideoAdInteractionListener(new TtFullScreenListener(fullScreenAd, interactionListener));
            // Interaction type 4 is an app download ad.
            if (ad.getInteractionType() == 4) {
                ad.setDownloadListener(new TtFullScreenDownloadListener(fullScreenAd));
            }
        }

    }

    /**
     * A null or disabled ks ad gets no adapter, only an error log, so its callbacks never reach
     * the reports.
     */
    public static void bindKsAd(UnionFullScreenAd fullScreenAd, KsFullScreenVideoAd ad, UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener interactionListener) {
        if (ad != null && ad.isAdEnable()) {
            ad.setFullScreenVideoAdInteractionListener(new KsFullScreenListener(fullScreenAd, interactionListener));
            return;
        }
        Log.e("UAD_LOG", "\u6682\u2f46\u53ef\u2f64\u5168\u5c4f\u89c6\u9891\u2f34\u544a\uff0c\u8bf7\u7b49\u5f85\u7f13\u5b58\u52a0\u8f7d\u6216\u8005\u91cd\u65b0\u5237\u65b0");
    }

    @Override
    public final void setUnionFullScreenAdInteractionListener(UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * These static accessors let the listener adapters reach the fields; each dereferences its
     * argument, so passing null throws NullPointerException.
     */
    public static AdInfo getAdInfoOf(UnionFullScreenAd fullScreenAd) {
        return fullScreenAd.adInfo;
    }

    public static String getAdSource(UnionFullScreenAd fullScreenAd) {
        return fullScreenAd.adSource;
    }

    public static UnionFullScreenAdInteractionListener getInteractionListenerOf(UnionFullScreenAd fullScreenAd) {
        return fullScreenAd.interactionListener;
    }

    public static TTFullScreenVideoAd getTtAd(UnionFullScreenAd fullScreenAd) {
        return fullScreenAd.ttAd;
    }

    public static UnifiedInterstitialAD getGdtAd(UnionFullScreenAd fullScreenAd) {
        return fullScreenAd.gdtAd;
    }

    public static KsFullScreenVideoAd getKsAd(UnionFullScreenAd fullScreenAd) {
        return fullScreenAd.ksAd;
    }

    public static ExpressInterstitialAd getBaiduAd(UnionFullScreenAd fullScreenAd) {
        return fullScreenAd.baiduAd;
    }

    public static UnifiedVivoInterstitialAd getVivoAd(UnionFullScreenAd fullScreenAd) {
        return fullScreenAd.vivoAd;
    }

    public static long getShowTime(UnionFullScreenAd fullScreenAd) {
        return fullScreenAd.showTime;
    }

    /**
     * Returns the stored value so callers can use it inline.
     */
    public static long setShowTime(UnionFullScreenAd fullScreenAd, long showTime) {
        fullScreenAd.showTime = showTime;
        return showTime;
    }

    @Override
    public final String getCacheTime() {
        // Whole seconds since load, truncated by long division: 125400 ms gives "125".
        return "" + (System.currentTimeMillis() - this.loadTime) / 1000L;
    }

    @Override
    public final AdInfo getAdInfo() {
        return this.adInfo;
    }

    @Override
    public final void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public final boolean isClose() {
        // Only the exact string "1" means closed; missing ad info counts as not closed.
        return this.adInfo != null && "1".equals(this.adInfo.close);
    }

    @Override
    public final String getCpm() {
        // With no ad info the price defaults to "0".
        return this.adInfo == null ? "0" : this.adInfo.cpm;
    }

    @Override
    public final String getWfSort() {
        return this.adInfo == null ? "" : this.adInfo.wfSort;
    }

    @Override
    public final UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener getAdInteractionListener() {
        return this.interactionListener;
    }

    @Override
    public final boolean isApp() {
        // Missing ad info is treated as an app ad.
        return this.adInfo != null ? this.adInfo.app : true;
    }

    @Override
    public final String getId() {
        return this.adInfo != null ? this.adInfo.id : "";
    }

    @Override
    public final String source() {
        return this.adSource;
    }

    @Override
    public final boolean isValid() {
        // Ten minutes unless the ad info gives a positive validity.
        long duration = 600000L;
        if (this.adInfo != null && this.adInfo.validDuration > 0L) {
            duration = this.adInfo.validDuration;
        }

        BLogger.d("UAD_LOG", "isValid time= " + String.valueOf(duration));
        // Loaded 540000 ms ago against the default gives true; at exactly 600000 ms it gives
        // false, because the comparison is strict.
        return System.currentTimeMillis() - this.loadTime < duration;
    }
}
