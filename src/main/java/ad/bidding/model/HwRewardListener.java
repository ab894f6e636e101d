package ad.bidding.model;

import com.huawei.hms.ads.reward.RewardAdListener;
import com.lannevel.union.sdk.UnionRewardVideoAd;

/**
 * Bound by bindHwAd before a hw ad is shown. Holds the wrapper and union listener for its
 * callbacks.
 */
public final class HwRewardListener implements RewardAdListener {

   public final RewardVideoAdWrapper wrapper;
   public final UnionRewardVideoAd.UnionRewardAdInteractionListener listener;

   public HwRewardListener(RewardVideoAdWrapper wrapper, UnionRewardVideoAd.UnionRewardAdInteractionListener listener) {
      this.wrapper = wrapper;
      this.listener = listener;
   }

}
