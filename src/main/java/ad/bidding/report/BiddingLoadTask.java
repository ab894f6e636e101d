/*
 * Runnable that starts one third-party bidding interstitial request for the waterfall entry at the
 * given index, working on a clone of the slot. The clone gets the entry's unit id and valid time,
 * and a BiddingInteractionListener bound to the clone receives the result.
 */
package ad.bidding.report;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;

import ad.report.log.AdEventReporter;

import java.util.List;

/**
 * Bidding interstitial load task.
 */
public final class BiddingLoadTask implements Runnable {

    /**
     * Raw list of waterfall entries; each element is cast to Bso when read, so an element of
     * another type fails with ClassCastException, which the generic catch logs.
     */
    public final List wfList;
    public final int index;
    public final UnionAdSlot slot;
    public final BiddingCacheStore store;

    public BiddingLoadTask(BiddingCacheStore store, UnionAdSlot slot, List wfList, int index) {
        this.store = store;
        this.slot = slot;
        this.wfList = wfList;
        this.index = index;
    }

    @Override
    public final void run() {
        try {
            UnionAdSlot clonedSlot = slot.clone();
            BLogger.d("UAD_LOG", "发起第三方bidding插屏竞价请求:unitId=" + ((AdSetting.Data.As.Wf.Bso) wfList.get(index)).getSi());
            UnionInteractionAd.UnionInteractionAdListener listener = new BiddingInteractionListener(this, clonedSlot);
            clonedSlot.setWf_switch("2");
            String id = ((AdSetting.Data.As.Wf.Bso) wfList.get(index)).getId();
            String unitId = ((AdSetting.Data.As.Wf.Bso) wfList.get(index)).getSi();
            clonedSlot.setValid_time(((AdSetting.Data.As.Wf.Bso) wfList.get(index)).getVt());
            clonedSlot.setUnitId(unitId);
            // The slot is reported with the entry id only when the ordinary interaction cache for
            // this slot already holds at least one ad; an empty or absent list skips the report.
            List<UnionInteractionAd> cache = BiddingCacheStore.interactionCache.get(clonedSlot.getSlotId());
            if (cache != null && cache.size() > 0) {
                AdEventReporter.reportSlot(clonedSlot, id);
            }
            BiddingCacheStore.loadBiddingInteraction(clonedSlot, id, listener, null);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "发起第三方bidding插屏竞价请求异常:" + e.getMessage());
        }
    }
}
