/*
 * Handles the vivo SDK callbacks for one interstitial (full-screen video) load. When the ad is
 * ready, it builds an AdInfo from the slot and the SDK price and sends the result either to the
 * preload callback or to the fullScreenListener. On show, it records the show time in VivoAdBridge
 * and starts a CountDownTicker that increments elapsedSeconds once per second. On close, it
 * compares those seconds with the video duration to choose the reward flag, resets the timer,
 * reports the play duration and the close, and starts the next full-video preload. The timer,
 * elapsedSeconds and clicked fields are state shared across these callbacks.
 */
package ad.bidding;

import android.os.CountDownTimer;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

import ad.bidding.model.AdInfo;
import ad.bidding.model.AdLoadParams;
import ad.bidding.model.UnionFullScreenAd;
import ad.bidding.report.AdSlotPreparer;
import ad.report.log.AdEventReporter;

/**
 * 全屏视频广告加载监听回调
 */
public final class InterstitialListener implements UnifiedVivoInterstitialAdListener {

    /**
     * Set once by the constructor. The slot supplies ids, waterfall and price settings, and the
     * request timing counters.
     */
    private final UnionAdSlot slot;
    /**
     * Wrapper that holds the SDK ad in vivoAd and the AdInfo built in onAdReady, which later
     * callbacks read back.
     */
    private final UnionFullScreenAd fullScreenAd;
    /**
     * Decides preload versus direct delivery and which receiver (callback or fullScreenListener)
     * gets the results.
     */
    private final AdLoadParams loadParams;

    /**
     * Replaced on every show and cancelled and set to null on close. It is public so
     * CountDownTicker and callers can reach it.
     */
    public CountDownTimer timer;

    /**
     * Incremented by CountDownTicker once per second while the ad shows, compared with the video
     * length in onAdClose, then reset to 0.
     */
    public long elapsedSeconds;

    public InterstitialListener(UnionAdSlot unionAdSlot, UnionFullScreenAd unionFullScreenAd, AdLoadParams adLoadParams) {
        this.slot = unionAdSlot;
        this.fullScreenAd = unionFullScreenAd;
        this.loadParams = adLoadParams;
    }

    @Override
    public void onAdReady() {
        // Reads fullScreenAd.vivoAd, which loadInterstitialAd assigns before calling loadVideoAd,
        // so it is set by the time this callback runs.
        AdInfo adInfo = AdInfo.fromInterstitial(slot.getSlotId(), slot.getUnitId(), fullScreenAd.vivoAd);
        adInfo.extra = "";
        adInfo.tag = loadParams.tag;
        adInfo.appInfo = slot.getAppInfo();
        adInfo.webInfo = slot.getWebInfo();
        // Any exception while reading the price is swallowed, so the price fields stay unset but
        // the rest of the AdInfo is still filled and delivered.
        try {
            if("".equals(slot.getWf_switch()) || "".equals(slot.getWf_switch())) {
                // The SDK price becomes bidEcpm unchanged and priceLevel as a string, while cpm
                // divides it by 100.0, so a price of 1250 becomes 12.5 before formatting.
                adInfo.bidEcpm = fullScreenAd.vivoAd.getPrice();
                adInfo.priceLevel = fullScreenAd.vivoAd.getPrice()+"";
                adInfo.cpm = String.format("", fullScreenAd.vivoAd.getPrice()/100.0f).replace("", "");
            }
            else {
                // Otherwise the configured slot cpm is used as is.
                adInfo.cpm = slot.getCpm();
            }
        } catch (Exception e) {
        }
        adInfo.validTime = slot.getValid_time();
        adInfo.wfSwitch = slot.getWf_switch();
        adInfo.wfSort = slot.getWf_sort();
        adInfo.remark = "";
        // Load latency is measured from the slot's fetch start time.
        adInfo.fetchCost = System.currentTimeMillis() - slot.getStartFetchTime();
        adInfo.reqCount = slot.getReq_count();
        adInfo.retryCount = slot.getRty_cn();
        adInfo.isForce = slot.isIs_force();
        fullScreenAd.setAdInfo(adInfo);
        AdEventReporter.reportLoadSuccess(adInfo);
        // Reset after the success report so that later reports built from the same AdInfo do not
        // repeat the load latency.
        adInfo.fetchCost = 0l;
        // A fill is reported only for direct loads, not preloads.
        if (!loadParams.isPreload) {
            AdEventReporter.reportAdFilled(adInfo);
        }
        BLogger.d("", "", !loadParams.isPreload);
        // A preload with a callback goes to onAdLoaded. Every other case, including a preload with
        // no callback, falls through to fullScreenListener.onLoad when one is set.
        if (loadParams.callback != null && loadParams.isPreload) {
            loadParams.callback.onAdLoaded(fullScreenAd);
        } else if (loadParams.fullScreenListener != null) {
            loadParams.fullScreenListener.onLoad(fullScreenAd);
        }
    }

    @Override
    public void onAdFailed(VivoAdError adError) {
        // Every failure-path exception is swallowed, so a throwing receiver cannot escape into the
        // SDK callback thread.
        try {
            BLogger.e("", "" + adError.getCode() + "" + adError.getMsg() + "" + loadParams.isPreload, !loadParams.isPreload);
            if (loadParams.isPreload) {
                new StringBuilder().append(adError.getCode()).append("").append(adError.getMsg());
            }else {
                // Only direct loads record a slot error.
                AdEventReporter.reportSlotError(slot, "", adError.getCode() + "" + adError.getMsg());
            }
            // The callback takes priority. When its onLoadError returns false, the source is
            // marked failed; when it returns true, nothing more happens. The fullScreenListener
            // hears about the error only when there is no callback.
            if (loadParams.callback != null) {
                if (!loadParams.callback.onLoadError(adError.getCode(), adError.getMsg())) {
                    loadParams.callback.onSourceFailed("");
                    return;
                }
            } else if (loadParams.fullScreenListener != null) {
                loadParams.fullScreenListener.onError(adError.getCode(), adError.getMsg());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdShow() {
        // The show time is stored statically in VivoAdBridge; onAdClose subtracts it to get the
        // play duration.
        VivoAdBridge.setLastShowTime(System.currentTimeMillis());
        AdEventReporter.reportShow(this.fullScreenAd.getAdInfo());
        if (fullScreenAd.getAdInteractionListener() != null) {
            fullScreenAd.getAdInteractionListener().onAdShow();
        }
        // Cancels any earlier ticker first, so a repeated show cannot leave two tickers
        // incrementing the same counter.
        if (this.timer != null) {
            this.timer.cancel();
        }
        timer = new CountDownTicker(this);
        timer.start();
    }

    /**
     * Per-listener guard that limits the first-click report and caching to one per loaded ad.
     */
    public boolean clicked;

    @Override
    public void onAdClick() {
        if (fullScreenAd.getAdInteractionListener() != null) {
            fullScreenAd.getAdInteractionListener().onAdVideoBarClick();
        }
        AdEventReporter.reportClick(fullScreenAd.getAdInfo());
        // Applies only when the AdInfo asks for caching on click. The AdInfo is stored in
        // VivoAdBridge's weak map under its cacheKey.
        if (fullScreenAd.getAdInfo() != null && fullScreenAd.getAdInfo().cacheOnClick && !clicked) {
            AdEventReporter.reportFirstClick(fullScreenAd.getAdInfo());
            VivoAdBridge.cacheAdInfo(fullScreenAd.getAdInfo().cacheKey, fullScreenAd.getAdInfo());
            clicked = true;
        }
    }

    @Override
    public void onAdClose() {
        try {
            if (fullScreenAd.getAdInteractionListener() != null) {
                AdInfo adInfo = fullScreenAd.getAdInfo();
                boolean showAwardPlay = true;
                if (adInfo != null) {
                    // Converts videoDuration from ms to seconds and falls back to 30 s when it is
                    // zero or negative. Example: videoDuration 15000 gives 15.0, so closing after
                    // 12 ticks yields false and after 15 ticks yields true. With a null AdInfo the
                    // flag stays true.
                    double time = adInfo.videoDuration > 0 ? adInfo.videoDuration / 1000.0 : 30.0;
                    if (elapsedSeconds < time) {
                        showAwardPlay = false;
                    }
                }
                BLogger.d("", "" + showAwardPlay);
                // The reward verdict is delivered before onAdClose, with an amount of 0.
                fullScreenAd.getAdInteractionListener().onRewardVerify(showAwardPlay, 0, "");
                fullScreenAd.getAdInteractionListener().onAdClose();
            }
            // Stops counting and zeroes the count so that the next show starts from 0.
            if (timer != null) {
                timer.cancel();
                timer = null;
                elapsedSeconds = 0;
            }
            // Uses the shared static show time, so a later show of any vivo reward or interstitial
            // ad overwrites the starting point.
            AdEventReporter.reportPlayDuration(fullScreenAd.getAdInfo(), System.currentTimeMillis() - VivoAdBridge.getLastShowTime());
            AdEventReporter.reportClose(fullScreenAd.getAdInfo());
            // After a close, the next full-video ad is preloaded from this ad's info.
            AdSlotPreparer.preloadFullVideoAd(fullScreenAd.getAdInfo());
        } catch (Exception e) {

        }
    }


}
