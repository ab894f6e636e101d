/*
 * Preloads reward and full-screen video ads from the top of a slot's waterfall, down to the layer
 * that AdCacheManager.findWfStartIndex picks from the start time. That prefix of entries is copied
 * into a CopyOnWriteArrayList and handed to BiddingCacheStore.loadWfAds with two listeners, one
 * per ad type. Each loaded ad goes into the shared per-slot cache for its type, and that list is
 * re-sorted. For reward ads on a non-retry run the outcome is also sent to notifyWfCacheResult;
 * full-screen results are only cached and logged.
 */
package ad.bidding.report;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.ComparatorSort;
import com.lannevel.union.sdk.utils.FullComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Waterfall reward video preload task.
 */
public final class WfRewardPreloadTask implements Runnable {

    /**
     * Time passed to findWfStartIndex to pick how deep the waterfall request goes.
     */
    public final long startTime;
    public final UnionAdSlot slot;
    /**
     * When true, the reward listener caches and logs but never calls notifyWfCacheResult, on
     * success or failure.
     */
    public final boolean isRetry;
    public final BiddingCacheStore store;

    public WfRewardPreloadTask(BiddingCacheStore store, UnionAdSlot slot, long startTime, boolean isRetry) {
        this.store = store;
        this.slot = slot;
        this.startTime = startTime;
        this.isRetry = isRetry;
    }

    @Override
    public final void run() {
        final List<AdSetting.Data.As.Wf.So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        // A waterfall request needs a non-empty list whose first entry has a non-empty unit id;
        // otherwise nothing is loaded and no listener runs.
        boolean isWfReq = wfSoList != null && wfSoList.size() != 0 && !TextUtils.isEmpty(wfSoList.get(0).getSi());
        BLogger.d("UAD_FIVE", "高价请求：isWfReq " + isWfReq);
        if (!isWfReq) {
            return;
        }
        int defaultIndex = AdCacheManager.findWfStartIndex(startTime, wfSoList);
        BLogger.d("UAD_FIVE", "从顶部到第" + defaultIndex + "层进行高价请求");
        // A negative index ends the task before any load.
        if (defaultIndex < 0) {
            return;
        }
        // Clamps to the last entry: with 5 entries, an index of 7 becomes 4 and the whole list is
        // used, while an index of 2 stays 2 and copies entries 0 to 2, three in all.
        if (defaultIndex + 1 > wfSoList.size()) {
            defaultIndex = wfSoList.size() - 1;
        }

        // Copying the prefix gives loadWfAds a separate list, so which entries it receives is
        // fixed at this point.
        CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> copyWfList = new CopyOnWriteArrayList<>();
        for (int i = 0; i < defaultIndex + 1; i++) {
            copyWfList.add(wfSoList.get(i));
        }

        BLogger.d("UAD_FIVE", "高价 isRetry=" + isRetry + " slotId=" + slot.getSlotId() + " wfList.size= " + copyWfList.size());
        BiddingCacheStore.loadWfAds(store, copyWfList, slot,
                new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        BLogger.e("UAD_FIVE", "高价 " + "缓存激励视频失败: " + message + " 是否进行重试" + (!isRetry));
                        // On failure the notify call carries "0" in place of a cpm.
                        if (!isRetry) {
                            BiddingCacheStore.notifyWfCacheResult(store, slot.getSlotId(), true, "0");
                        }
                    }

                    @Override
                    public void onLoad(UnionRewardVideoAd ad) {
                        try {
                            BLogger.e("UAD_FIVE", Thread.currentThread().getName() + " 高价 slotId=" + slot.getSlotId() + " " + "缓存激励视频成功 cpm=" + ad.getCpm() + " wfSort=" + ad.getWfSort() + " unitId=" + ad.getAdInfo().unitId);
                            // An existing list gets the ad appended and is re-sorted with
                            // ComparatorSort; a slot with no entry gets a fresh one-element list.
                            if (BiddingCacheStore.rewardVideoCache.containsKey(slot.getSlotId())) {
                                BiddingCacheStore.rewardVideoCache.get(slot.getSlotId()).add(ad);
                                Collections.sort(BiddingCacheStore.rewardVideoCache.get(slot.getSlotId()), new ComparatorSort());

                            } else {
                                List<UnionRewardVideoAd> list = new ArrayList<>();
                                list.add(ad);
                                BiddingCacheStore.rewardVideoCache.put(slot.getSlotId(), list);
                            }
                            BLogger.d("UAD_FIVE", "高价 " + "瀑布流激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + (BiddingCacheStore.rewardVideoCache.get(slot.getSlotId()).size()));
                            BLogger.d("UAD_FIVE", "高价 " + "缓存成功 是否进行重试 " + !isRetry);
                            if (!isRetry) {
                                // On success the notify call carries the loaded ad's cpm.
                                BiddingCacheStore.notifyWfCacheResult(store, slot.getSlotId(), true, ad.getCpm());
                            }
                        } catch (Exception e) {
                            BLogger.e("UAD_FIVE", "高价 " + "isRetry=" + isRetry + " 激励视频缓存异常: " + e.getMessage());
                        }
                    }
                },
                new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        BLogger.e("UAD_FIVE", "高价 " + "缓存全屏视频失败: " + message);
                    }

                    @Override
                    public void onLoad(UnionFullScreenVideoAd ad) {
                        try {
                            BLogger.e("UAD_FIVE", "高价 " + "缓存全屏视频成功 cpm=" + ad.getCpm());
                            if (BiddingCacheStore.fullScreenVideoCache.containsKey(slot.getSlotId())) {
                                BiddingCacheStore.fullScreenVideoCache.get(slot.getSlotId()).add(ad);
                                // Full-screen ads are sorted with FullComparatorSort, not the
                                // comparator used for reward ads.
                                Collections.sort(BiddingCacheStore.fullScreenVideoCache.get(slot.getSlotId()), new FullComparatorSort());

                            } else {
                                List<UnionFullScreenVideoAd> list = new ArrayList<>();
                                list.add(ad);
                                BiddingCacheStore.fullScreenVideoCache.put(slot.getSlotId(), list);
                            }
                            BLogger.d("UAD_FIVE", "高价 " + "瀑布流全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + (BiddingCacheStore.fullScreenVideoCache.get(slot.getSlotId()).size()));
                            BLogger.d("UAD_FIVE", "高价 wfSoList.size= " + wfSoList.size());
                        } catch (Exception e) {
                            BLogger.e("UAD_FIVE", "高价 " + "全屏视频缓存异常: " + e.getMessage());
                        }
                    }
                }
        );
    }
}
