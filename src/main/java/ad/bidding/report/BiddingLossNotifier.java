/*
 * Sends bidding-loss notices for one slot's entries in the new bidding video cache, passing the
 * winning ad to the loader of each entry's source. Every entry with ad info is first flagged
 * lossReported. Entries flagged MARKED are then skipped, and the rest are matched against a fixed
 * set of source strings.
 */
package ad.bidding.report;

import static sdk.union.ad.core.bidding.BiddingCacheStore.newBiddingVideoCache;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.ks.KsAdManager;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import ad.bidding.GdtAdLoader;
import ad.bidding.UnionAdBridge;
import ad.bidding.TtAdBridge;
import ad.bidding.VivoAdBridge;
import ad.bidding.RewardVideoManager;
import ad.bidding.RewardBiddingHelper;
import ad.bidding.NoahBiddingHandler;

/**
 * 竞价失败通知器
 * <p>
 * 在竞价结束后，将竞价结果通知给新竞价缓存中未标记的第三方广告平台。
 * </p>
 */
public final class BiddingLossNotifier {

    /**
     * 发送竞价失败通知给第三方平台
     * <p>
     * 遍历新竞价缓存列表，将每个缓存记为已处理，
     * 对未标记的缓存根据其来源平台发送竞价失败通知；
     * 已标记为 MARKED 的不做上报。
     * </p>
     *
     * @param slotId 广告位ID
     * @param ad     竞价胜出的广告
     */
    public static void sendLossNotifications(long slotId, UnionRewardVideoAd ad) {
        // Any exception, whether from reading the list or from a loader call, is caught and
        // logged; entries before the failure have already been flagged and notified, later ones
        // have not.
        try {
            for (int i = 0; i < newBiddingVideoCache.get(slotId).size(); i++) {
                if (newBiddingVideoCache.get(slotId).get(i).getAdInfo() != null) {
                    // The flag is set before the MARKED check, so MARKED entries are also recorded
                    // as lossReported even though no notice is sent for them.
                    newBiddingVideoCache.get(slotId).get(i).getAdInfo().lossReported = true;
                } else {
                    // An entry without ad info has no source to notify. It is skipped, and the
                    // loop goes on to the later entries.
                    continue;
                }
                // The message uses the loop index i, so positions in the log match list positions,
                // counting entries skipped for null ad info.
                BLogger.e("UAD_BIDDING_NEW_LOG", "第" + i + "个cacheBiddingVideoAdNew缓存" + ((newBiddingVideoCache.get(slotId).get(i).getAdInfo().flag == AdFlags.MARKED) ? "被标记，不做上报" : "没有标记，正常竞价上报"));
                if (newBiddingVideoCache.get(slotId).get(i).getAdInfo().flag == AdFlags.MARKED) //如果是被标记过的，不作竞价上报。
                {
                    continue;
                }

                // Sources are compared with case-sensitive equals, so "GDT" or a source not listed
                // here, such as "hw", sends no notice while its entry keeps lossReported set.
                if ("gdt".equals(newBiddingVideoCache.get(slotId).get(i).getAdInfo().source)) {
                    GdtAdLoader.reportBiddingLoss(slotId, ad, newBiddingVideoCache.get(slotId).get(i));
                } else if ("tt".equals(newBiddingVideoCache.get(slotId).get(i).getAdInfo().source)) {
                    TtAdBridge.sendLossNotification(slotId, ad, newBiddingVideoCache.get(slotId).get(i));
                } else if ("ks".equals(newBiddingVideoCache.get(slotId).get(i).getAdInfo().source)) {
                    KsAdManager.sendLossNotification(slotId, ad, newBiddingVideoCache.get(slotId).get(i));
                } else if ("ssp".equals(newBiddingVideoCache.get(slotId).get(i).getAdInfo().source)) {
                    UnionAdBridge.sendLossNotification(slotId, ad, newBiddingVideoCache.get(slotId).get(i));
                } else if ("vv".equals(newBiddingVideoCache.get(slotId).get(i).getAdInfo().source)) {
                    VivoAdBridge.reportBiddingLoss(slotId, ad, newBiddingVideoCache.get(slotId).get(i));
                } else if ("op".equals(newBiddingVideoCache.get(slotId).get(i).getAdInfo().source)) {
                    RewardVideoManager.sendBiddingLoss(slotId, ad, newBiddingVideoCache.get(slotId).get(i));
                } else if ("pdd".equals(newBiddingVideoCache.get(slotId).get(i).getAdInfo().source)) {
                    RewardBiddingHelper.notifyBiddingLoss(slotId, ad, newBiddingVideoCache.get(slotId).get(i));
                } else if ("noah".equals(newBiddingVideoCache.get(slotId).get(i).getAdInfo().source)) {
                    NoahBiddingHandler.reportLoss(slotId, ad, newBiddingVideoCache.get(slotId).get(i));
                }
            }
            // Logged once, only when the loop finishes without an exception.
            BLogger.e("UAD_BIDDING_NEW_LOG", "ThridNewBiddingManager sendLossNotification");
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_NEW_LOG", "ThridNewBiddingManager error:" + e.getMessage());
        }
    }
}
