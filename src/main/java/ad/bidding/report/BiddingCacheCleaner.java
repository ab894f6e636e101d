/*
 * Prunes the static ad caches keyed by slot id that live in BiddingCacheStore and BannerPreloader.
 * Each removeUnmarked method walks one slot's list from the end. It keeps an entry only when its
 * flag equals a keep flag and isValid() is true, logs each decision where it has log lines, and
 * removes the rest in place. reportAdOutcome uses the ad's adType and slot id to pick which cache
 * to trim, either delegating to the reward bidding cleanup or dropping the head of a list. Every
 * method catches its own exceptions, so callers never receive them.
 */
package ad.bidding.report;

import static sdk.union.ad.core.bidding.BiddingCacheStore.biddingVideoCache;
import static sdk.union.ad.core.bidding.BiddingCacheStore.feedBiddingCache;
import static sdk.union.ad.core.bidding.BiddingCacheStore.fixedAdList;
import static sdk.union.ad.core.bidding.BiddingCacheStore.fullBiddingCache;
import static sdk.union.ad.core.bidding.BiddingCacheStore.highestCache;
import static sdk.union.ad.core.bidding.BiddingCacheStore.lowerCache;
import static sdk.union.ad.core.bidding.BiddingCacheStore.newBiddingVideoCache;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import ad.banner.cache.BannerPreloader;

/**
 * 竞价缓存清理器
 * <p>
 * 清理各类型广告的竞价缓存：保留已标记且有效的缓存，移除其余缓存
 * </p>
 */
public final class BiddingCacheCleaner {

    /**
     * 移除未标记的激励视频竞价缓存
     * <p>
     * 遍历竞价缓存列表，保留已标记且有效的，移除其余的
     * </p>
     *
     * @param slotId 广告位ID
     */
    public static void removeUnmarkedBiddingRewardAds(long slotId) {
        // The three-part guard means a missing key, a null list or an empty list all leave the
        // cache untouched and log nothing.
        try {
            if (biddingVideoCache.containsKey(slotId) && biddingVideoCache.get(slotId) != null && biddingVideoCache.get(slotId).size() > 0) {
                BLogger.d("UAD_BIDDING_CACHE_LOG", "启动bidding请求,cacheBiddingVideoAd.size=" + biddingVideoCache.get(slotId).size() + "删掉没有标记的bidding广告位");
                // Iterating from the last index down means remove(i) only shifts elements already
                // visited; walking upward would skip the entry after each removal.
                for (int i = biddingVideoCache.get(slotId).size() - 1; i >= 0; i--) {
                    // An entry survives only when flagged CACHED and still valid; a CACHED entry
                    // whose isValid() is false, or a valid entry with any other flag, is removed.
                    if (AdFlags.CACHED == biddingVideoCache.get(slotId).get(i).getAdInfo().flag && biddingVideoCache.get(slotId).get(i).isValid()) {
                        BLogger.d("UAD_BIDDING_CACHE_LOG", "保留bidding缓存:cpm=" + biddingVideoCache.get(slotId).get(i).getAdInfo().cpm + " unitId=" + biddingVideoCache.get(slotId).get(i).getAdInfo().unitId);
                    } else {
                        BLogger.d("UAD_BIDDING_CACHE_LOG", "比价结束，清除bidding缓存:cpm=" + biddingVideoCache.get(slotId).get(i).getAdInfo().cpm + " unitId=" + biddingVideoCache.get(slotId).get(i).getAdInfo().unitId);
                        biddingVideoCache.get(slotId).remove(i);
                    }
                }
                BLogger.d("UAD_BIDDING_CACHE_LOG", "删掉没有标记的bidding广告位后,cacheBiddingVideoAd.size=" + biddingVideoCache.get(slotId).size());
            }
        } catch (Exception e) {
            // An exception inside the loop is caught and logged, so entries already removed stay
            // removed and the rest of the list is left as it was.
            BLogger.e("UAD_BIDDING_CACHE_LOG", "removeNCacheBiddingRewardAd Exception:" + e.getMessage());
        }
    }

    /**
     * 输出缓存列表日志，并根据广告类型移除对应缓存中的广告
     */
    public static void reportAdOutcome(final UnionRewardVideoAd ad) {
        // Dispatch by adType: "2" logs the slot's bidding list and hands off to
        // removeUnmarkedBiddingRewardAds, "3" drops the first fixedAdList entry, and any other
        // type trims either the highest-price list or the slot's lowerCache list.
        try {

            long slotId = ad.getAdInfo().slotId;
            if ("2".equals(ad.getAdInfo().adType)) {
                for (int i = 0; i < biddingVideoCache.get(ad.getAdInfo().slotId).size(); i++) {
                    BLogger.e("UAD_LOG", ad.getAdInfo().slotId + "->第三方bidding列表的 cpm=" + biddingVideoCache.get(slotId).get(i).getCpm() + " cacheTime=" + biddingVideoCache.get(slotId).get(i).getCacheTime());
                }
                removeUnmarkedBiddingRewardAds(ad.getAdInfo().slotId);
                return;
            }

            if ("3".equals(ad.getAdInfo().adType)) {
                // Only index 0 is removed, whatever the ad's slot id.
                fixedAdList.remove(0);
                return;
            }


            if (lowerCache.containsKey(ad.getAdInfo().slotId)) {
                for (int i = 0; i < lowerCache.get(ad.getAdInfo().slotId).size(); i++) {
                    BLogger.e("UAD_LOG", ad.getAdInfo().slotId + "->瀑布流列表的 cpm=" + lowerCache.get(slotId).get(i).getCpm() + " cacheTime=" + lowerCache.get(slotId).get(i).getCacheTime());
                }
            }

            // Worked case: with a highest slot id of 500 and a non-empty list for it, an ad from
            // slot 500 removes the head of highestCache[500]; an ad from slot 600 takes the else
            // branch and removes the head of lowerCache[600].
            long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            if (highestCache.containsKey(highestSlotId) && highestCache.get(highestSlotId).size() > 0 && ad.getAdInfo().slotId == highestSlotId) {
                for (int i = 0; i < highestCache.get(highestSlotId).size(); i++) {
                    BLogger.e("UAD_LOG", "高价列表排序后列表的 cpm=" + highestCache.get(highestSlotId).get(i).getCpm() + " cacheTime=" + highestCache.get(highestSlotId).get(i).getCacheTime());
                }
                highestCache.get(highestSlotId).remove(0);
            } else {
                // The bidding slot id only chooses which lowerCache list to log; the removal below
                // uses the ad's own slot id.
                long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();

                if (lowerCache.containsKey(biddingSlotId)) {
                    if (lowerCache.get(biddingSlotId).size() > 0) {
                        for (int i = 0; i < lowerCache.get(biddingSlotId).size(); i++) {
                            BLogger.e("UAD_LOG", "竞价列表排序后列表的 cpm=" + lowerCache.get(biddingSlotId).get(i).getCpm() + " cacheTime=" + lowerCache.get(biddingSlotId).get(i).getCacheTime());
                        }
                    }
                }
                // If this remove or any earlier step throws, the empty catch drops the exception
                // without a log, so the caller cannot tell whether an entry was removed.
                lowerCache.get(ad.getAdInfo().slotId).remove(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 移除未标记的新竞价缓存
     *
     * @param slotId 广告位ID
     */
    public static void removeUnmarkedNewBiddingRewardAds(long slotId) {
        // Unlike the other cleanups, this one keeps entries flagged MARKED rather than CACHED and
        // logs no per-entry decisions; it uses the same backward walk so removals do not shift
        // unvisited indices.
        try {
            if (newBiddingVideoCache.containsKey(slotId) && newBiddingVideoCache.get(slotId) != null && newBiddingVideoCache.get(slotId).size() > 0) {
                BLogger.d("UAD_BIDDING_CACHE_LOG", "启动bidding定时请求,cacheBiddingVideoAdNew.size=" + newBiddingVideoCache.get(slotId).size() + " 删掉没有标记的bidding广告位");
                for (int i = newBiddingVideoCache.get(slotId).size() - 1; i >= 0; i--) {
                    // This condition negates the keep rule: an entry is removed when its flag is
                    // not MARKED or it is no longer valid.
                    if (AdFlags.MARKED != newBiddingVideoCache.get(slotId).get(i).getAdInfo().flag || !newBiddingVideoCache.get(slotId).get(i).isValid()) {
                        newBiddingVideoCache.get(slotId).remove(i);
                    }
                }
                BLogger.d("UAD_BIDDING_CACHE_LOG", "启动bidding定时请求,cacheBiddingVideoAdNew.size=" + newBiddingVideoCache.get(slotId).size());

            }
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_CACHE_LOG", "removeCacheNewBiddingRewardAd Exception:" + e.getMessage());
        }

    }


    /**
     * 移除未标记的信息流竞价缓存
     *
     * @param slotId 广告位ID
     */
    public static void removeUnmarkedBiddingFeedAds(long slotId) {
        // Feed bids follow the CACHED-and-valid keep rule; each log line also records source, flag
        // and validity so kept and dropped entries can be told apart.
        try {
            if (feedBiddingCache.containsKey(slotId) && feedBiddingCache.get(slotId) != null && feedBiddingCache.get(slotId).size() > 0) {
                for (int i = feedBiddingCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (AdFlags.CACHED == feedBiddingCache.get(slotId).get(i).getAdInfo().flag && feedBiddingCache.get(slotId).get(i).isValid()) {
                        BLogger.d("UAD_FEED_LOG", "feedCache3 保留前N标记source：" + feedBiddingCache.get(slotId).get(i).getAdInfo().source + " cpm:" + feedBiddingCache.get(slotId).get(i).getAdInfo().cpm + " flag:" + feedBiddingCache.get(slotId).get(i).getAdInfo().flag + " unitId:" + feedBiddingCache.get(slotId).get(i).getAdInfo().unitId + " isValid:" + feedBiddingCache.get(slotId).get(i).isValid());
                    } else {
                        BLogger.d("UAD_FEED_LOG", "feedCache3 删除非缓存标记source:" + feedBiddingCache.get(slotId).get(i).getAdInfo().source + " cpm:" + feedBiddingCache.get(slotId).get(i).getAdInfo().cpm + " flag:" + feedBiddingCache.get(slotId).get(i).getAdInfo().flag + " unitId:" + feedBiddingCache.get(slotId).get(i).getAdInfo().unitId + " isValid:" + feedBiddingCache.get(slotId).get(i).isValid());
                        feedBiddingCache.get(slotId).remove(i);
                    }

                }
                BLogger.d("UAD_FEED_LOG", "feedCache3 删除非缓存标记后bid队列大小:" + feedBiddingCache.get(slotId).size());
            }
        } catch (Exception e) {
            BLogger.e("UAD_FEED_LOG", "feedCache3 removeNCacheBiddingFeedAd error:" + e.getMessage());
        }
    }

    /**
     * 移除未标记的Banner竞价缓存
     *
     * @param slotId 广告位ID
     */
    public static void removeUnmarkedBiddingBannerAds(long slotId) {
        try {
            // The banner cache belongs to BannerPreloader rather than BiddingCacheStore, but the
            // keep rule and backward removal match the reward cleanup.
            if (BannerPreloader.biddingCache.containsKey(slotId) && BannerPreloader.biddingCache.get(slotId) != null && BannerPreloader.biddingCache.get(slotId).size() > 0) {
                BLogger.d("UAD_BANNER_LOG", "banner bid size：" + BannerPreloader.biddingCache.get(slotId).size());
                for (int i = BannerPreloader.biddingCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (AdFlags.CACHED == BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().flag && BannerPreloader.biddingCache.get(slotId).get(i).isValid()) {
                        BLogger.d("UAD_BANNER_LOG", "bannerAdCacheThree 保留前N标记source：" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().source + " cpm:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().cpm + " flag:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().flag + " unitID:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().unitId + " isValid:" + BannerPreloader.biddingCache.get(slotId).get(i).isValid());
                    } else {
                        BLogger.d("UAD_BANNER_LOG", "bannerAdCacheThree 删除非标记source：" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().source + " cpm:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().cpm + " unitID:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().unitId + " isValid:" + BannerPreloader.biddingCache.get(slotId).get(i).isValid());
                        BannerPreloader.biddingCache.get(slotId).remove(i);
                    }
                }
                BLogger.d("UAD_BANNER_LOG", "bannerAdCacheThree 删掉未标记bidding广告位后,bid size=" + BannerPreloader.biddingCache.get(slotId).size());
            }
        } catch (Exception e) {
            BLogger.e("UAD_BANNER_LOG", "bannerAdCacheThree removeNCacheBiddingBannerAd Exception:" + e.getMessage());
        }
    }


    /**
     * 移除未标记的全屏竞价缓存
     */
    public static void removeUnmarkedBiddingFullAds(long slotId) {
        try {
            // Full-screen bids use the same CACHED-and-valid rule on fullBiddingCache for the
            // given slot.
            if (fullBiddingCache.containsKey(slotId) && fullBiddingCache.get(slotId) != null && fullBiddingCache.get(slotId).size() > 0) {
                BLogger.d("UAD_FULL_LOG", "FullThree bid size：" + fullBiddingCache.get(slotId).size());
                for (int i = fullBiddingCache.get(slotId).size() - 1; i >= 0; i--) {
                    if (AdFlags.CACHED == fullBiddingCache.get(slotId).get(i).getAdInfo().flag && fullBiddingCache.get(slotId).get(i).isValid()) {
                        BLogger.d("UAD_FULL_LOG", "FullThree 保留前N标记source：" + fullBiddingCache.get(slotId).get(i).getAdInfo().source + " cpm:" + fullBiddingCache.get(slotId).get(i).getAdInfo().cpm + " flag:" + fullBiddingCache.get(slotId).get(i).getAdInfo().flag + " unitID:" + fullBiddingCache.get(slotId).get(i).getAdInfo().unitId + " isValid:" + fullBiddingCache.get(slotId).get(i).isValid());
                    } else {
                        BLogger.d("UAD_FULL_LOG", "FullThree 删除非标记source：" + fullBiddingCache.get(slotId).get(i).getAdInfo().source + " cpm:" + fullBiddingCache.get(slotId).get(i).getAdInfo().cpm + " unitID:" + fullBiddingCache.get(slotId).get(i).getAdInfo().unitId + " isValid:" + fullBiddingCache.get(slotId).get(i).isValid());
                        fullBiddingCache.get(slotId).remove(i);
                    }
                }
                BLogger.d("UAD_FULL_LOG", "FullThree 删掉未标记bidding广告位后,bid size=" + fullBiddingCache.get(slotId).size());
            }
        } catch (Exception e) {
            BLogger.e("UAD_FULL_LOG", "FullThree removeNCacheBiddingFullAd Exception:" + e.getMessage());
        }
    }




}
