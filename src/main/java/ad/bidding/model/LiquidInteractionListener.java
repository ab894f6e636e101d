/*
 * Forwards the adx ad's close, show, click, completion and reward callbacks to the union listener,
 * skipping each call when that listener is null. Unlike the ks and tt listeners, it reports no
 * events itself. Its only other effect is the preload request on close. The click type is dropped.
 * The reward is passed on as verified, with amount 0 and an empty name.
 */
package ad.bidding.model;

import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;

import ad.bidding.report.AdSlotPreparer;

public final class LiquidInteractionListener implements LiquidRewardVideoAd.InteractionListener {

    public final RewardVideoAdWrapper wrapper;
    public final UnionRewardVideoAd.UnionRewardAdInteractionListener listener;

    public LiquidInteractionListener(RewardVideoAdWrapper wrapper, UnionRewardVideoAd.UnionRewardAdInteractionListener listener) {
        this.wrapper = wrapper;
        this.listener = listener;
    }

    @Override
    public void onAdClose() {

        if (listener != null) {
            listener.onAdClose();
        }
        //预加载激励视频广告
        AdSlotPreparer.preloadFullVideoAd(RewardVideoAdWrapper.peekAdInfo(wrapper));

    }

    @Override
    public void onAdShow() {

        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdClick(int type) {

        if (listener != null) {
            // The SDK's click type is not passed on.
            listener.onAdVideoBarClick();
        }
    }

    @Override
    public void onVideoComplete() {
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    @Override
    public void onRewardVerify() {

        if (listener != null) {
            listener.onRewardVerify(true, 0, "");
        }
    }
}
