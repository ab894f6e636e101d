/*
 * Preloads banner ads for a slot into two static per-slot caches, one filled by bidding requests
 * and one by a waterfall. preloadBidding submits one pool task per configured bidding entry, and
 * each task loads a cloned slot and merges its results into biddingCache. preloadWaterfall runs on
 * a slot-keyed pool, sorts the waterfall sources, loads the first one directly and hands the
 * sorted list to a WaterfallRequest callback. Its listener appends hits to waterfallCache and
 * calls preloadWaterfall again on both success and error, while the running flag and retry counter
 * in AdCacheManager2 make later passes return early. loadBySource is the dispatcher both paths
 * share.
 */
package ad.banner.cache;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.utils.ComparatorSort;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;

import ad.bidding.GdtAdLoader;
import ad.bidding.TtAdBridge;
import ad.bidding.report.AdCacheManager2;
import ad.bidding.report.BiddingCacheCleaner;
import ad.bidding.report.WaterfallSorter;
import ad.callback.AdCallback;
import ad.callback.WaterfallRequest;
import ad.report.log.AdEventReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only static state and methods; both maps are keyed by slot id and are written from pool
 * threads, hence ConcurrentHashMap.
 */
public final class BannerPreloader extends BannerPreloadBase {

    /**
     * Per-slot waterfall results; the list is created empty when preloadWaterfall passes its
     * checks for a slot, and successful loads append to it and re-sort it.
     */
    public static Map<Long, List<UnionBannerAd>> waterfallCache = new ConcurrentHashMap<>();
    /**
     * Per-slot bidding results; no entry is created ahead of time, so a get returns null until the
     * first onLoad for that slot stores one.
     */
    public static Map<Long, List<UnionBannerAd>> biddingCache = new ConcurrentHashMap<>();

    public static void preloadBidding(final UnionAdSlot slot) {
        BLogger.d("UAD_BANNER_LOG", "执行banner的bidding预加载");
        if (slot == null) {
            return;
        }

        // Bidding entries come from the ad settings for this slot; a null or empty list ends the
        // call without clearing the cache or submitting work.
        final List<AdSetting.Data.As.Wf.Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoList(slot.getSlotId());
        if (bsoList != null && bsoList.size() > 0) {
            BLogger.d("UAD_BANNER_LOG", "发起banner bidding请求,bidding个数=" + bsoList.size());

            if (bsoList.size() > 0) {
                // Runs once on the calling thread before any task is submitted, so the clear-out
                // happens before this call's new loads can add to the bidding cache.
                BiddingCacheCleaner.removeUnmarkedBiddingBannerAds(slot.getSlotId());

                for (int i = 0; i < bsoList.size(); i++) {
                    // Copied into a final local so the anonymous task can read its own entry of
                    // bsoList.
                    final int index = i;
                    // One task per entry on pool 7, so entries load in parallel and their onLoad
                    // callbacks can overlap.
                    ExecutorServiceFactory.getThreadPool(7).submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each task clones the slot so that setting unit id, valid time
                                // and start time below changes neither the caller's slot nor the
                                // other tasks' slots.
                                final UnionAdSlot clonedSlot = slot.clone();
                                BLogger.d("UAD_BANNER_LOG", "发起第三方bidding banner竞价请求:unitId=" + bsoList.get(index).getSi());
                                UnionBannerAd.UnionBannerAdListener listener = new UnionBannerAd.UnionBannerAdListener() {
                                    @Override
                                    public void onError(int code, String message) {
                                        BLogger.e("UAD_BANNER_LOG", "缓存banner bidding广告失败 " + code + " : " + message);
                                    }

                                    @Override
                                    public void onLoad(List<UnionBannerAd> ads) {
                                        try {
                                            // Concurrent tasks for one slot meet here. Under the
                                            // cache lock, only the first one to find no entry
                                            // stores its list, and the rest append to it.
                                            synchronized (biddingCache) {
                                                if (biddingCache.get(clonedSlot.getSlotId()) != null) {
                                                    biddingCache.get(clonedSlot.getSlotId()).addAll(ads);
                                                } else {
                                                    biddingCache.put(clonedSlot.getSlotId(), ads);
                                                }

                                                // Re-sorted with ComparatorSort after every merge,
                                                // so the combined list is in that comparator's order
                                                // rather than arrival order.
                                                Collections.sort(biddingCache.get(clonedSlot.getSlotId()), new ComparatorSort());
                                            }

                                            BLogger.d("UAD_BANNER_LOG", "banner bidding缓存成功 size = " + biddingCache.get(clonedSlot.getSlotId()).size());
                                            for (int i = 0; i < biddingCache.get(clonedSlot.getSlotId()).size(); i++) {
                                                BLogger.d("UAD_BANNER_LOG", "遍历banner bidding缓存列表 第" + i + "个位置 banner cpm = "
                                                        + biddingCache.get(clonedSlot.getSlotId()).get(i).getAdInfo().cpm
                                                        + " source=" + biddingCache.get(clonedSlot.getSlotId()).get(i).getSource()
                                                        + " unitId=" + biddingCache.get(clonedSlot.getSlotId()).get(i).getAdInfo().unitId);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                };

                                // Marks the request as bidding with "2"; the waterfall path sets
                                // "1" on its slot instead.
                                clonedSlot.setWf_switch("2");
                                // The entry id picks the network in loadBySource and si is the
                                // unit id; for example, an entry with id "gdt" routes to
                                // GdtAdLoader.
                                final String src = bsoList.get(index).getId();
                                final String unitId = bsoList.get(index).getSi();
                                clonedSlot.setValid_time(bsoList.get(index).getVt());
                                clonedSlot.setUnitId(unitId);
                                clonedSlot.setStartFetchTime(System.currentTimeMillis());
                                // This path passes no AdCallback, only the listener.
                                loadBySource(clonedSlot, src, listener, null);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Reports the slot first for every source, then dispatches on a case-insensitive match: "TT"
     * or "tt" goes to TtAdBridge and "gdt" goes to GdtAdLoader, while any other value loads
     * nothing and invokes neither the listener nor the callback here.
     */
    public static void loadBySource(UnionAdSlot slot, String source, UnionBannerAd.UnionBannerAdListener listener, AdCallback adCallback) {
        BLogger.d("UAD_BANNER_LOG", "banner choose source=" + source);

        AdEventReporter.reportSlot(slot, source);

        if ("tt".equalsIgnoreCase(source)) {
            TtAdBridge.loadBannerAd(slot, listener, adCallback, "", true);

        } else if ("gdt".equalsIgnoreCase(source)) {
            GdtAdLoader.loadBannerAd(slot, listener, adCallback, "", true);

        }

    }


    /**
     * Runs one waterfall pass per call; each pass loads one source, and the listener schedules the
     * next pass, so passes keep coming until the debounce or retry check returns early.
     */
    public static void preloadWaterfall(final UnionAdSlot slot) {
        int index = 1;
        ExecutorServiceFactory.getThreadPool(slot.getSlotId(), index).submit(new Runnable() {
            @Override
            public void run() {
                try {

                    // Cloned so that setting cpm, wf_sort and unit id below leaves the caller's
                    // slot unchanged; the listener callbacks start the next pass with this clone.
                    final UnionAdSlot clonedSlot = slot.clone();
                    long slotId = clonedSlot.getSlotId();
                    final List<AdSetting.Data.As.Wf.So> soList = AdTool.getAdTool().getAdxManager().getWfSoList(slotId);

                    boolean isWfReq = false;
                    // A waterfall request needs at least one configured source whose first entry
                    // has a non-empty unit id; otherwise the pass only logs and returns.
                    if (soList != null && soList.size() != 0) {
                        if (!TextUtils.isEmpty(soList.get(0).getSi())) {
                            isWfReq = true;
                        }
                    }

                    String reqPrefixMsg = "";
                    int retryCount = 0;
                    // This value only builds the log prefix; the limit check below reads the
                    // counter again.
                    if (AdCacheManager2.retryCounts.containsKey(clonedSlot.getSlotId())) {
                        retryCount = AdCacheManager2.retryCounts.get(clonedSlot.getSlotId());
                    }
                    if (retryCount >= 0) {
                        reqPrefixMsg = "重试第" + (retryCount + 1) + "次 ";
                    }

                    BLogger.d("UAD_BANNER_LOG", reqPrefixMsg + "执行banner瀑布流的预加载 isWfReq=" + isWfReq);
                    if (!isWfReq) {
                        return;
                    }

                    // 瀑布流预加载
                    final Vector<AdSetting.Data.As.Wf.So> list = WaterfallSorter.sort(soList, slotId);
                    // Resets the slot's fetch position to 0 at the start of each pass that gets
                    // this far, before the debounce check.
                    AdCacheManager2.fetchIndex.put(slotId, 0);

                    // 获取缓存中已有List，没有则创建
                    if (!waterfallCache.containsKey(slotId)) {
                        waterfallCache.put(slotId, new ArrayList<UnionBannerAd>());
                    }

                    // 最大重试次数
                    final int maxRetryCount = AdTool.getAdTool().getAdxManager().getRetryCount(slotId);

                    // 预加载防抖
                    if (AdCacheManager2.requestRunning.containsKey(slotId) && AdCacheManager2.requestRunning.get(slotId) != null && AdCacheManager2.requestRunning.get(slotId)) {
                        BLogger.d("UAD_BANNER_LOG", slotId + "请求正在执行，return");
                        return;
                    }

                    // 重试判断
                    if (AdCacheManager2.retryCounts.containsKey(slotId)
                            && AdCacheManager2.retryCounts.get(slotId) != null) {
                        // Example with a limit of 2: the first pass stores -1, the next passes
                        // store 0, 1 and 2, and the pass that then reads 2 returns here.
                        if (AdCacheManager2.retryCounts.get(slotId) >= maxRetryCount) {
                            BLogger.d("UAD_BANNER_LOG", slotId + " 场景重试请求次数超过" + maxRetryCount + ", return");
                            return;
                        }
                    }

                    // 改变重试状态、重试次数+1
                    AdCacheManager2.requestRunning.put(slotId, true);
                    // Starting an absent key at -1 means a limit of n allows n + 2 loading passes,
                    // as the example above shows.
                    if (!AdCacheManager2.retryCounts.containsKey(slotId)) {
                        AdCacheManager2.retryCounts.put(slotId, -1);
                    } else {
                        AdCacheManager2.retryCounts.put(slotId, AdCacheManager2.retryCounts.get(slotId) + 1);
                    }

                    // 创建瀑布流请求回调
                    final UnionBannerAd.UnionBannerAdListener listener = new UnionBannerAd.UnionBannerAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            // Clears the running flag before retrying, so the new pass is not
                            // stopped by the debounce check.
                            AdCacheManager2.requestRunning.put(slotId, false);

                            BLogger.e("UAD_BANNER_LOG", "缓存banner广告失败 " + code + " : " + message);
                            BannerPreloader.preloadWaterfall(clonedSlot);
                        }

                        @Override
                        public void onLoad(List<UnionBannerAd> ads) {
                            try {
                                AdCacheManager2.requestRunning.put(slotId, false);
                                // Results are appended to the list created earlier in the pass and
                                // re-sorted with ComparatorSort; a further pass starts only when
                                // ads arrived.
                                if ((ads != null && ads.get(0) != null)) {
                                    waterfallCache.get(slotId).addAll(ads);

                                    Collections.sort(waterfallCache.get(slotId), new ComparatorSort());

                                    BLogger.d("UAD_BANNER_LOG", "缓存banner瀑布流广告成功 size = " + waterfallCache.get(slotId).size());
                                    for (int i = 0; i < waterfallCache.get(slotId).size(); i++) {
                                        BLogger.d("UAD_BANNER_LOG", "遍历banner瀑布流 第" + i + "个位置 banner cpm = "
                                                + waterfallCache.get(slotId).get(i).getCpm()
                                                + " source=" + waterfallCache.get(slotId).get(i).getSource()
                                                + " unitId=" + waterfallCache.get(slotId).get(i).getAdInfo().unitId);
                                    }
                                    // Success also starts another pass, so the cache keeps growing
                                    // until the retry limit stops it.
                                    preloadWaterfall(clonedSlot);
                                }
                            } catch (Exception e) {
                            }
                        }
                    };

                    // 设置请求
                    final AdCallback adCallback = new WaterfallRequest(clonedSlot, list, listener);

                    // 选择请求瀑布流的第一个源
                    AdTypeInfo firstAdTypeInfo = null;
                    // An empty sorted list ends the pass before any load.
                    if (list.size() != 0) {
                        firstAdTypeInfo = new AdTypeInfo();
                        firstAdTypeInfo.setUnitId(list.get(0).getSi());
                        firstAdTypeInfo.setPlacementId(list.get(0).getPi());
                        firstAdTypeInfo.setSource(list.get(0).getId());
                        firstAdTypeInfo.setVideoAdType(list.get(0).getVat());
                        firstAdTypeInfo.setCpm(list.get(0).getCpm());
                        firstAdTypeInfo.setRpm(list.get(0).getRpm());
                        firstAdTypeInfo.setWf_sort(list.get(0).getPos());
                        firstAdTypeInfo.setValid_time(list.get(0).getVt());
                        firstAdTypeInfo.setSt(list.get(0).getSt());

                        BLogger.d("UAD_LOG", "choose source=" + firstAdTypeInfo.getSource());
                        BLogger.d("UAD_LOG", "choose source cpm=" + firstAdTypeInfo.getCpm());
                    } else {
                        return;
                    }
                    // The head source is removed from the vector only after its values have been
                    // copied into firstAdTypeInfo.
                    list.remove(0);
                    clonedSlot.setWf_switch("1");
                    final String src = firstAdTypeInfo.getSource();
                    final String unitId = firstAdTypeInfo.getUnitId();
                    clonedSlot.setCpm(firstAdTypeInfo.getCpm());
                    // wf_sort is stored as text, so position 3 becomes "3".
                    clonedSlot.setWf_sort(firstAdTypeInfo.getWf_sort() + "");
                    clonedSlot.setValid_time(firstAdTypeInfo.getValid_time());
                    clonedSlot.setUnitId(unitId);

                    // 根据源加载对应的广告
                    loadBySource(clonedSlot, src, listener, adCallback);

                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        });
    }
}
