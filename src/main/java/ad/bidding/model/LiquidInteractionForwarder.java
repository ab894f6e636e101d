/*
 * Passes ADX splash callbacks straight on to the union InteractionListener. Each callback does
 * nothing when no listener was given. Unlike the CSJ forwarder, it reports no events itself. Click
 * and show pass the ad's own View along unchanged.
 */
package ad.bidding.model;

import android.view.View;

import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.union.sdk.UnionSplashAd;

public final class LiquidInteractionForwarder implements LiquidSplashAd.InteractionListener {
    public final UnionSplashAd.InteractionListener listener;
    public final SplashAdWrapper wrapper;

    public LiquidInteractionForwarder(SplashAdWrapper splashAdWrapper, UnionSplashAd.InteractionListener interactionListener) {
        this.wrapper = splashAdWrapper;
        this.listener = interactionListener;
    }

    @Override
    public void onAdClick(View view) {
        if (listener != null) {
            listener.onAdClick(view);
        }
    }

    @Override
    public void onAdShow(View view) {
        if (listener != null) {
            listener.onAdShow(view);
        }
    }

    @Override
    public void onAdSkip() {
        if (listener != null) {
            listener.onAdSkip();
        }
    }

    @Override
    public void onAdTimeOver() {
        if (listener != null) {
            listener.onAdTimeOver();
        }
    }
}
