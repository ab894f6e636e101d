package ad.bidding.model;

import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAdListener;
import com.lannevel.union.sdk.UnionRewardVideoAd;

/**
 * Bound by bindHwAd before a hw ad is shown. Forwards the hw reward ad's show, close, completion
 * and reward callbacks to the union listener, which may be null.
 */
public final class HwRewardListener implements RewardAdListener {

   public final RewardVideoAdWrapper wrapper;
   public final UnionRewardVideoAd.UnionRewardAdInteractionListener listener;

   public HwRewardListener(RewardVideoAdWrapper wrapper, UnionRewardVideoAd.UnionRewardAdInteractionListener listener) {
      this.wrapper = wrapper;
      this.listener = listener;
   }

   @Override
   public void onRewarded(Reward reward) {
      if (listener != null) {
         // As in the ks and adx listeners, the reward is passed on as verified, with amount 0
         // and an empty name.
         listener.onRewardVerify(true, 0, "");
      }
   }

   @Override
   public void onRewardAdClosed() {
      if (listener != null) {
         listener.onAdClose();
      }
   }

   @Override
   public void onRewardAdFailedToLoad(int errorCode) {
   }

   @Override
   public void onRewardAdLeftApp() {
   }

   @Override
   public void onRewardAdLoaded() {
   }

   @Override
   public void onRewardAdOpened() {
      if (listener != null) {
         listener.onAdShow();
      }
   }

   @Override
   public void onRewardAdCompleted() {
      if (listener != null) {
         listener.onVideoComplete();
      }
   }

   @Override
   public void onRewardAdStarted() {
   }

}
