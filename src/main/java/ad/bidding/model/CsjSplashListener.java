/*
 * Connects the CSJ splash SDK's callbacks to the InteractionListener held by a SplashAdWrapper.
 * Each callback first reports the event through AdEventReporter with the wrapper's AdInfo, then
 * passes it to the listener if there is one. SplashAdWrapper.render creates one of these on each
 * tt render, giving it the listener it holds at that moment.
 */
package ad.bidding.model;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashCloseType;
import com.lannevel.union.sdk.UnionSplashAd;

import ad.report.log.AdEventReporter;

public final class CsjSplashListener implements CSJSplashAd.SplashAdListener {
    /**
     * May be null. Every forward checks it first, so the event is still reported when no listener
     * exists.
     */
    public final UnionSplashAd.InteractionListener listener;
    public final SplashAdWrapper wrapper;

    public CsjSplashListener(SplashAdWrapper splashAdWrapper, UnionSplashAd.InteractionListener interactionListener) {
        this.wrapper = splashAdWrapper;
        this.listener = interactionListener;
    }

    @Override
    public void onSplashAdClick(CSJSplashAd cSJSplashAd) {
        AdEventReporter.reportClick(SplashAdWrapper.adInfoOf(wrapper));
        if (listener != null) {
            listener.onAdClick(cSJSplashAd.getSplashView());
        }
    }

    @Override
    public void onSplashAdClose(CSJSplashAd cSJSplashAd, int i) {
        // Only the countdown-over close type counts as a time-over. Every other close type is
        // reported and forwarded as a skip.
        if (i == CSJSplashCloseType.COUNT_DOWN_OVER) {
            AdEventReporter.reportTimeover(SplashAdWrapper.adInfoOf(wrapper));
            if (listener != null) {
                listener.onAdTimeOver();
            }
        } else {
            AdEventReporter.reportSkip(SplashAdWrapper.adInfoOf(wrapper));
            if (listener != null) {
                listener.onAdSkip();
            }
        }
    }

    @Override
    public void onSplashAdShow(CSJSplashAd cSJSplashAd) {
        AdEventReporter.reportImpress(SplashAdWrapper.adInfoOf(wrapper));
        if (listener != null) {
            listener.onAdShow(cSJSplashAd.getSplashView());
        }
    }
}
