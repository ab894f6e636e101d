/*
 * Adapts the callbacks of a ks reward video ad to the union listener, reporting each event through
 * AdEventReporter with the wrapper's AdInfo and tolerating a null union listener. bindKsAd creates
 * one instance per show. Play start stores the wrapper's start time, which dismiss subtracts from
 * the current time to report exposure. Play start also begins the soft keyboard status check, and
 * dismiss stops it. The clickReported flag limits the app download report and cache to the first
 * click on this listener.
 */
package ad.bidding.model;

import android.util.Log;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.lannevel.union.sdk.ks.KsAdManager;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.hz.Ak;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;

import ad.bidding.report.AdSlotPreparer;
import ad.report.log.AdEventReporter;

public final class KsRewardListener implements KsRewardVideoAd.RewardAdInteractionListener {

    public final RewardVideoAdWrapper wrapper;
    public final UnionRewardVideoAd.UnionRewardAdInteractionListener listener;
    /**
     * Set after the first click on an app ad, so later clicks on the same listener skip
     * reportDownloadStart and KsAdManager.cacheAd.
     */
    public boolean clickReported;

    public KsRewardListener(RewardVideoAdWrapper wrapper, UnionRewardVideoAd.UnionRewardAdInteractionListener listener) {
        this.wrapper = wrapper;
        this.listener = listener;
    }

    @Override
    public void onPageDismiss() {

        AdEventReporter.reportClose(RewardVideoAdWrapper.peekAdInfo(wrapper));
        // Exposure is now minus the time stored in onVideoPlayStart; a start at 1,000 ms and a
        // dismiss at 31,000 ms report 30,000.
        AdEventReporter.reportExposure(RewardVideoAdWrapper.peekAdInfo(wrapper), System.currentTimeMillis() - RewardVideoAdWrapper.getStartTime(wrapper));

        if (listener != null) {
            listener.onAdClose();
        }

        //预加载激励视频广告
        AdSlotPreparer.preloadFullVideoAd(RewardVideoAdWrapper.peekAdInfo(wrapper));
        // Stops the keyboard status check begun in onVideoPlayStart.
        SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
    }

    @Override
    public void onVideoPlayError(int code, int extra) {

        if (listener != null) {
            // The SDK's code and extra values are dropped; the union listener only learns that an
            // error happened.
            listener.onVideoError();
        }
    }

    @Override
    public void onVideoPlayEnd() {

        AdEventReporter.reportComplete(RewardVideoAdWrapper.peekAdInfo(wrapper));

        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    @Override
    public void onVideoSkipToEnd(long playDuration) {
        // A skip is only logged; it is not reported and the union listener is not told.
        Log.d("UAD", "onVideoSkipToEnd:" + playDuration);
    }

    @Override
    public void onVideoPlayStart() {

        AdEventReporter.reportImpress(RewardVideoAdWrapper.peekAdInfo(wrapper));
        // onPageDismiss reads this value to compute the exposure duration.
        RewardVideoAdWrapper.setStartTime(wrapper, System.currentTimeMillis());

        if (listener != null) {
            listener.onAdShow();
        }
        SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
        if (RewardVideoAdWrapper.peekAdInfo(wrapper) != null) {
            Ak.markShown(RewardVideoAdWrapper.peekAdInfo(wrapper).adKey);
        }
    }

    @Override
    public void onRewardVerify() {

        AdEventReporter.reportReward(RewardVideoAdWrapper.peekAdInfo(wrapper));
        if (listener != null) {
            // The reward is passed on as verified, with amount 0 and an empty name, whatever the
            // SDK reports.
            listener.onRewardVerify(true, 0, "");
        }
    }

    @Override
    public void onRewardStepVerify(int taskType, int currentTaskStatus) {

    }

    @Override
    public void onExtraRewardVerify(int extraRewardType) {

    }

    @Override
    public void onAdClicked() {

        AdEventReporter.reportClick(RewardVideoAdWrapper.peekAdInfo(wrapper));

        if (listener != null) {
            // Any click is passed on as onAdVideoBarClick.
            listener.onAdVideoBarClick();
        }

        if (RewardVideoAdWrapper.peekAdInfo(wrapper).isApp) {
            if (!clickReported) {
                //应用类广告
                AdEventReporter.reportDownloadStart(RewardVideoAdWrapper.peekAdInfo(wrapper));
                KsAdManager.cacheAd(RewardVideoAdWrapper.peekAdInfo(wrapper).adKey, RewardVideoAdWrapper.peekAdInfo(wrapper));
                clickReported = true;
            }
        }
    }

}
