/*
 * Receives the result of a bidding interstitial load and merges the returned ads into the shared
 * per-slot bidding interaction cache, keeping each slot's list sorted with ComparatorSort;
 * failures are only logged.
 */
package ad.bidding.report;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.Collections;
import java.util.List;

/**
 * Interaction listener for bidding ads.
 */
public final class BiddingInteractionListener implements UnionInteractionAd.UnionInteractionAdListener {

    /**
     * Slot the load was made for; its slot id is the cache key.
     */
    public final UnionAdSlot slot;
    public final BiddingLoadTask outer;

    public BiddingInteractionListener(BiddingLoadTask outer, UnionAdSlot slot) {
        this.outer = outer;
        this.slot = slot;
    }

    @Override
    public final void onError(int i, String s) {
        BLogger.e("UAD_LOG", "缓存bidding插屏广告失败 " + i + " : " + s);
    }

    @Override
    public final void onLoad(List<UnionInteractionAd> list) {
        // A first batch is stored as the list object passed in, and later batches are appended to
        // it, so the sort below runs over every ad cached for the slot.
        if (BiddingCacheStore.biddingInteractionCache.get(slot.getSlotId()) != null) {
            BiddingCacheStore.biddingInteractionCache.get(slot.getSlotId()).addAll(list);
        } else {
            BiddingCacheStore.biddingInteractionCache.put(slot.getSlotId(), list);
        }

        Collections.sort(BiddingCacheStore.biddingInteractionCache.get(slot.getSlotId()), new ComparatorSort());
        BLogger.d("UAD_LOG", "缓存bidding插屏广告成功 size = " + BiddingCacheStore.biddingInteractionCache.get(slot.getSlotId()).size());
    }
}
