/*
 * Retries a slot's reward and full-screen waterfall load, with one retry in flight per slot as
 * tracked by retryingFlags and at most maxRetry retries in total as counted in retryCounts, both
 * shared maps in BiddingCacheStore keyed by slot id. A run that passes both checks sets the flag,
 * bumps the count, stamps it on the slot, orders the waterfall with WaterfallSorter and calls
 * loadWfAds. Each callback clears the flag and reports the slot, then sends notifyWfRetryResult
 * the ad's wfSort on success or "-1" on failure, unless a caught exception comes first.
 */
package ad.bidding.report;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.FullComparatorSort;

import ad.report.log.AdEventReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Waterfall reward video retry task.
 */
public final class WfRewardRetryTask implements Runnable {

    public final UnionAdSlot slot;
    /**
     * Key for the flag and count maps; the loads themselves use slot.getSlotId().
     */
    public final long slotId;
    /**
     * Upper bound on retryCounts for this slot; the count is compared with >=, so exactly maxRetry
     * retries can start.
     */
    public final int maxRetry;
    public final BiddingCacheStore store;

    public WfRewardRetryTask(BiddingCacheStore store, UnionAdSlot slot, long slotId, int maxRetry) {
        this.store = store;
        this.slot = slot;
        this.slotId = slotId;
        this.maxRetry = maxRetry;
    }

    @Override
    public final void run() {
        final List<AdSetting.Data.As.Wf.So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        // Same precondition as the preload task: a non-empty waterfall whose first entry has a
        // unit id, else the run ends without logging.
        boolean isWfReq = wfSoList != null && wfSoList.size() != 0 && !TextUtils.isEmpty(wfSoList.get(0).getSi());
        if (!isWfReq) {
            return;
        }

        String msg;
        // The in-flight check comes before the count check; both test for null before unboxing, so
        // a key mapped to null counts as unset instead of throwing.
        if (BiddingCacheStore.retryingFlags.containsKey(slotId) && BiddingCacheStore.retryingFlags.get(slotId) != null && BiddingCacheStore.retryingFlags.get(slotId)) {
            msg = "重试请求正在执行，return";
        } else if (BiddingCacheStore.retryCounts.containsKey(slotId) && BiddingCacheStore.retryCounts.get(slotId) != null && BiddingCacheStore.retryCounts.get(slotId) >= maxRetry) {
            msg = slotId + "重试请求次数超过" + maxRetry + ", return";
        } else {
            // The flag is set before the load so a run started while this one is pending stops at
            // the first check; in this file only the callbacks clear it.
            BiddingCacheStore.retryingFlags.put(slotId, true);
            // A first retry stores 1 and each later one adds 1; nothing here resets the count.
            if (!BiddingCacheStore.retryCounts.containsKey(slotId)) {
                BiddingCacheStore.retryCounts.put(slotId, 1);
            } else {
                BiddingCacheStore.retryCounts.put(slotId, BiddingCacheStore.retryCounts.get(slotId) + 1);
            }

            // The slot carries the current attempt number into the load.
            slot.setRty_cn(BiddingCacheStore.retryCounts.get(slotId));
            // The list returned by WaterfallSorter, not wfSoList, is what loadWfAds receives.
            CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> list = WaterfallSorter.sortWfSoList(slot.getSlotId(), wfSoList);
            BLogger.d("UAD_WF_RETRY_LOG", "重试 slotId=" + slot.getSlotId() + " 重试次数=" + BiddingCacheStore.retryCounts.get(slotId) + " wfList.size= " + list.size());

            BiddingCacheStore.loadWfAds(store, list, slot,
                    new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            // Clearing the flag on failure lets the next run try again while the
                            // count is still below maxRetry.
                            BiddingCacheStore.retryingFlags.put(slotId, false);
                            String logPrefix = "slotId=" + slotId + " 第" + BiddingCacheStore.retryCounts.get(slotId) + "次重试 ";
                            BLogger.e("UAD_WF_RETRY_LOG", logPrefix + "缓存激励视频失败: " + message);
                            AdEventReporter.reportRealSlotUnion(slot);
                            BiddingCacheStore.notifyWfRetryResult(store, slot.getSlotId(), "-1");
                        }

                        @Override
                        public void onLoad(UnionRewardVideoAd ad) {
                            try {
                                // The flag is cleared first, so a failure later in this block
                                // still frees the slot for another retry; the exception is logged
                                // and the notify call may be skipped.
                                BiddingCacheStore.retryingFlags.put(slotId, false);
                                AdEventReporter.reportRealSlotUnion(slot);

                                BLogger.e("UAD_RETRY_LOG", Thread.currentThread().getName() + " 重试 slotId=" + slot.getSlotId() + " " + "缓存激励视频成功 cpm=" + ad.getCpm() + " wfSort=" + ad.getWfSort() + " unitId=" + ad.getAdInfo().unitId);

                                BLogger.d("UAD_WF_RETRY_LOG", "第" + BiddingCacheStore.retryCounts.get(slotId) + "次重试成功 瀑布流激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + (BiddingCacheStore.wfRewardVideoCache.get(slot.getSlotId()).size()));
                                BiddingCacheStore.notifyWfRetryResult(store, slot.getSlotId(), ad.getWfSort());
                            } catch (Exception e) {
                                String prefix = "第" + BiddingCacheStore.retryCounts.get(slotId) + "次重试 ";
                                BLogger.e("UAD_WF_RETRY_LOG", prefix + "激励视频缓存异常: " + e.getMessage());
                            }
                        }
                    },
                    new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            BiddingCacheStore.retryingFlags.put(slotId, false);
                            String logPrefix = "slotId=" + slotId + " 第" + BiddingCacheStore.retryCounts.get(slotId) + "次重试 ";
                            BLogger.e("UAD_WF_RETRY_LOG", logPrefix + "缓存全屏视频失败: " + message);
                            AdEventReporter.reportRealSlotUnion(slot);
                            BiddingCacheStore.notifyWfRetryResult(store, slot.getSlotId(), "-1");
                        }

                        @Override
                        public void onLoad(UnionFullScreenVideoAd ad) {
                            try {
                                BiddingCacheStore.retryingFlags.put(slotId, false);
                                AdEventReporter.reportRealSlotUnion(slot);
                                BLogger.e("UAD_WF_RETRY_LOG", "第" + BiddingCacheStore.retryCounts.get(slotId) + "次重试 " + "缓存全屏视频成功 cpm=" + ad.getCpm());

                                // Full-screen ads go into wfFullScreenVideoCache, either appended
                                // and re-sorted with FullComparatorSort or stored as a new
                                // one-element list.
                                if (BiddingCacheStore.wfFullScreenVideoCache.containsKey(slot.getSlotId())) {
                                    BiddingCacheStore.wfFullScreenVideoCache.get(slot.getSlotId()).add(ad);
                                    Collections.sort(BiddingCacheStore.wfFullScreenVideoCache.get(slot.getSlotId()), new FullComparatorSort());
                                } else {
                                    List<UnionFullScreenVideoAd> listAd = new ArrayList<>();
                                    listAd.add(ad);
                                    BiddingCacheStore.wfFullScreenVideoCache.put(slot.getSlotId(), listAd);
                                }
                                BLogger.d("UAD_WF_RETRY_LOG", "第" + BiddingCacheStore.retryCounts.get(slotId) + "次重试 " + "瀑布流全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + (BiddingCacheStore.wfFullScreenVideoCache.get(slot.getSlotId()).size()));
                                BiddingCacheStore.notifyWfRetryResult(store, slot.getSlotId(), ad.getWfSort());
                                BLogger.d("UAD_WF_RETRY_LOG", "第" + BiddingCacheStore.retryCounts.get(slotId) + "次重试 wfSoList.size= " + wfSoList.size());
                            } catch (Exception e) {
                                String prefix = "第" + BiddingCacheStore.retryCounts.get(slotId) + "次重试 ";
                                BLogger.e("UAD_WF_RETRY_LOG", prefix + "全屏视频缓存异常: " + e.getMessage());
                            }
                        }
                    }
            );
            // Returning here skips the final log, which is reached only when one of the two guards
            // stopped the run.
            return;
        }
        BLogger.d("UAD_WF_RETRY_LOG", msg);
    }
}
