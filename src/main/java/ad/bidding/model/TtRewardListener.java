/*
 * Adapts the callbacks of a tt reward video ad to the union listener, reporting events with the
 * wrapper's AdInfo. On show it stores the wrapper's start time, starts the keyboard status check
 * and marks the ad's key shown. On close it reports the close and the exposure measured from that
 * start time, requests a preload and stops the keyboard check. Rewards are handled in two ways.
 * onRewardVerify only sends an "ad_old_reward" event. onRewardArrived sends "ad_reward" and
 * notifies the union listener for reward type 0, and sends "ad_reward_advanced" without notifying
 * for any other type.
 */
package ad.bidding.model;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.hz.Ak;
import com.lannevel.union.sdk.utils.JsonUtils;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.ViewUtils;

import java.util.Map;

import ad.bidding.report.AdSlotPreparer;
import ad.report.log.AdEventReporter;

public final class TtRewardListener implements TTRewardVideoAd.RewardAdInteractionListener {

    public final RewardVideoAdWrapper wrapper;
    public final UnionRewardVideoAd.UnionRewardAdInteractionListener listener;

    public TtRewardListener(RewardVideoAdWrapper wrapper, UnionRewardVideoAd.UnionRewardAdInteractionListener listener) {
        this.wrapper = wrapper;
        this.listener = listener;
    }

    @Override
    public void onAdShow() {
        AdEventReporter.reportImpress(RewardVideoAdWrapper.peekAdInfo(wrapper));
        // onAdClose, onRewardVerify and onRewardArrived subtract this value to compute exposure
        // time.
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
    public void onAdVideoBarClick() {

        AdEventReporter.reportClick(RewardVideoAdWrapper.peekAdInfo(wrapper));

        if (listener != null) {
            listener.onAdVideoBarClick();
        }
    }

    @Override
    public void onAdClose() {

        AdEventReporter.reportClose(RewardVideoAdWrapper.peekAdInfo(wrapper));
        // Exposure is now minus the start time stored in onAdShow; a show at 5,000 ms and a close
        // at 35,000 ms report 30,000.
        AdEventReporter.reportExposure(RewardVideoAdWrapper.peekAdInfo(wrapper), System.currentTimeMillis() - RewardVideoAdWrapper.getStartTime(wrapper));

        if (listener != null) {
            listener.onAdClose();
        }
        //预加载激励视频广告
        AdSlotPreparer.preloadFullVideoAd(RewardVideoAdWrapper.peekAdInfo(wrapper));
        // Stops the keyboard status check begun in onAdShow.
        SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
    }

    @Override
    public void onVideoComplete() {

        AdEventReporter.reportComplete(RewardVideoAdWrapper.peekAdInfo(wrapper));

        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    @Override
    public void onVideoError() {
        if (listener != null) {
            listener.onVideoError();
        }
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

        AdInfo adInfo = RewardVideoAdWrapper.peekAdInfo(wrapper);
        long exposureTime = System.currentTimeMillis() - RewardVideoAdWrapper.getStartTime(wrapper);

        // The same exposure measure as on close is attached to the reward event's ad parameters.
        Map<String, String> data = AdEventReporter.buildAdParams(adInfo);
        data.put("exposureTime", String.valueOf(exposureTime));
        data.put("rewardAmount", String.valueOf(rewardAmount));
        data.put("rewardVerify", String.valueOf(rewardVerify));
        // String.valueOf turns a null rewardName into the text "null", while errorMsg is put as
        // given.
        data.put("rewardName", String.valueOf(rewardName));
        data.put("errorCode", String.valueOf(errorCode));
        data.put("errorMsg", errorMsg);
        // This callback only reports; the union listener is not notified here.
        ReportHandler.onEvent("ad_old_reward", data);

    }

    @Override
    public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle bundle) {

        AdInfo adInfo = RewardVideoAdWrapper.peekAdInfo(wrapper);
        long exposureTime = System.currentTimeMillis() - RewardVideoAdWrapper.getStartTime(wrapper);

        // Reward type 0 is the only path that notifies the union listener.
        if (rewardType == 0) {
            Map<String, String> data = AdEventReporter.buildAdParams(adInfo);
            data.put("exposureTime", String.valueOf(exposureTime));
            data.put("rewardType", String.valueOf(rewardType));
            data.put("rewardVerify", String.valueOf(rewardVerify));
            data.put("extraInfo", JsonUtils.getJson(bundle));
            ReportHandler.onEvent("ad_reward", data);
            // The click tips view is removed only when adType is 3.
            if (adInfo != null && adInfo.adType == 3) {
                //移除点击提示View
                ViewUtils.removeClickViewTips();
            }
            if (listener != null) {
                // The SDK's rewardVerify is passed on with a fixed amount of 3000 and an empty
                // name.
                listener.onRewardVerify(rewardVerify, 3000, "");
            }

        } else {
            // Any other reward type is reported under a separate event name and is not passed to
            // the union listener.
            Map<String, String> data = AdEventReporter.buildAdParams(adInfo);
            data.put("exposureTime", String.valueOf(exposureTime));
            data.put("rewardType", String.valueOf(rewardType));
            data.put("rewardVerify", String.valueOf(rewardVerify));
            data.put("extraInfo", JsonUtils.getJson(bundle));
            ReportHandler.onEvent("ad_reward_advanced", data);
        }

    }

    @Override
    public void onSkippedVideo() {

        // Skips are both reported and forwarded, unlike ks skips, which are only logged.
        AdEventReporter.reportSkip(RewardVideoAdWrapper.peekAdInfo(wrapper));

        if (listener != null) {
            listener.onSkippedVideo();
        }

    }

}
