/*
 * Listener for an interstitial retry load. On either outcome it clears the slot's retrying flag in
 * BiddingCacheStore, reports the slot, and passes a result string to notifyInteractionRetryResult,
 * "-1" on error. On success the returned ads are merged into the shared interaction cache for the
 * slot and re-sorted with ComparatorSort.
 */
package ad.bidding.report;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.utils.ComparatorSort;

import ad.report.log.AdEventReporter;

import java.util.Collections;
import java.util.List;

/**
 * Interaction listener for retry ads.
 */
public final class RetryInteractionListener implements UnionInteractionAd.UnionInteractionAdListener {

    public final UnionAdSlot slot;
    /**
     * Slot id given at construction; onLoad clears the retrying flag under this key, while onError
     * uses the slot's own id.
     */
    public final long slotId;
    public final BiddingCacheStore store;

    public RetryInteractionListener(BiddingCacheStore store, UnionAdSlot slot, long slotId) {
        this.store = store;
        this.slot = slot;
        this.slotId = slotId;
    }

    @Override
    public final void onError(int i, String s) {
        BiddingCacheStore.retryingFlags.put(slot.getSlotId(), false);
        // The retry count read for the log is whatever the code that started the retry stored; it
        // is not changed here.
        String logPrefix = "第" + BiddingCacheStore.retryCounts.get(slot.getSlotId()) + "次重试";
        BLogger.e("UAD_CP_LOG", logPrefix + "缓存插屏广告失败 " + i + " : " + s);
        AdEventReporter.reportRealSlotUnion(slot);
        BLogger.d("UAD_CP_LOG", "插屏重试 重试onError...");
        BiddingCacheStore.notifyInteractionRetryResult(store, slot.getSlotId(), "-1");
    }

    @Override
    public final void onLoad(List<UnionInteractionAd> list) {
        BiddingCacheStore.retryingFlags.put(slotId, false);
        AdEventReporter.reportRealSlotUnion(slot);
        BLogger.d("UAD_CP_LOG", "插屏重试缓存插屏广告成功unitId:" + slot.getUnitId() + " cpm:" + slot.getCpm() + " wfSort:" + slot.getWf_sort());
        // A null list returns after the flag is cleared and the slot reported, but with no notify
        // call, unlike an empty list.
        if (list == null) {
            return;
        }
        // An existing entry gets each new ad appended and the whole list re-sorted; a slot with no
        // entry stores the given list unsorted.
        if (BiddingCacheStore.interactionCache.get(slot.getSlotId()) != null) {
            for (int i = 0; i < list.size(); i++) {
                BiddingCacheStore.interactionCache.get(slot.getSlotId()).add(list.get(i));
            }
            Collections.sort(BiddingCacheStore.interactionCache.get(slot.getSlotId()), new ComparatorSort());
            BLogger.d("UAD_CP_LOG", "插屏重试重试缓存瀑布流插屏广告成功 size = " + BiddingCacheStore.interactionCache.get(slot.getSlotId()).size());
        } else {
            BiddingCacheStore.interactionCache.put(slot.getSlotId(), list);
        }
        BLogger.d("UAD_CP_LOG", "插屏重试 重试onLoad...");
        // The result is the wfSort of the first received ad, in the order the listener delivered
        // them. An empty list is passed on as "-1", as onError does.
        BiddingCacheStore.notifyInteractionRetryResult(store, slot.getSlotId(), list.isEmpty() ? "-1" : list.get(0).getWfSort());
    }
}
