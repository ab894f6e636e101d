/*
 * Sends bidding loss and win reports for cached ads of five formats: banner entries held in
 * BannerPreloader.biddingCache, and feed, full-screen video, interaction and reward video entries
 * held in AdCacheManager2's caches. Each method looks up a cached entry by unitId, either at a
 * given index for losses or at index 0 for wins. It then reads that entry's AdInfo.source string
 * and forwards the unitId, the entry and the passed-in ad to the matching network call. Loss
 * methods forward only when the entry's biddingFlag differs from AdFlags.UNMARKED. Win methods set
 * the head entry's biddingFlag to AdFlags.MARKED before forwarding, so that flag is the state both
 * paths share. All methods are static, and every exception is caught and turned into a BLogger
 * debug line.
 */
package ad.bidding.report;

import ad.banner.cache.BannerPreloader;
import ad.bidding.GdtAdLoader;
import ad.bidding.NoahBiddingHandler;
import ad.bidding.RewardBiddingHelper;
import ad.bidding.RewardVideoManager;
import ad.bidding.TtAdBridge;
import ad.bidding.UnionAdBridge;
import ad.bidding.VivoAdBridge;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.O00000Oo.O00000o0;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;

/**
 * 竞价广告上报管理器。
 * <p>
 * 职责：竞价广告的中标/失败上报。
 */
public final class BiddingReporter {

    /**
     * BLogger channel tag for banner reports; both the banner loss path and the banner win path
     * write here, including their exception messages.
     */
    private static final String CHANNEL_BANNER = "UAD_BANNER_LOG";

    /**
     * Channel tag used by both interaction methods, so interaction loss, win and exception lines
     * all land in this log.
     */
    private static final String CHANNEL_CP_LOG = "UAD_CP_LOG";

    /**
     * Channel tag for full-screen video loss reporting; it is written only when a report is
     * skipped or when an exception occurs.
     */
    private static final String CHANNEL_FULL_SCREEN_VIDEO = "UAD_FULL_LOG";

    /**
     * Channel tag for reward video loss reporting; as with full-screen, successful dispatches
     * write nothing here.
     */
    private static final String CHANNEL_REWARD_VIDEO = "UAD_BIDDING_CACHE_LOG";

    /**
     * Channel tag for feed reports, shared by the feed loss and feed win methods.
     */
    private static final String CHANNEL_FEED = "UAD_FEED_LOG";

    /**
     * Reports a bidding loss for the banner entry at position index in the unitId's bidding list,
     * passing the competing ad along. Nothing is returned, and no exception reaches the caller. A
     * missing source match means no network call and only the pre-dispatch log line.
     */
    public static void sendBannerLoss(long unitId, int index, UnionBannerAd ad) {
        try {
            // An entry still flagged UNMARKED is left alone, and only the else branch logs it. Any
            // other flag value, including the MARKED value set by sendBannerWin, leads to a loss
            // report.
            if (AdFlags.UNMARKED != BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().biddingFlag) {
                BLogger.d(CHANNEL_BANNER, "该banner bidding非标记缓存，做竞败上报，"
                        + "cpm=" + BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().cpm
                        + " unitId=" + BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().unitId
                        + " source:" + BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().source
                        + " Wf_switch:" + BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().wfSwitch
                        + " flag:" + BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().biddingFlag);
                // Dispatch goes by the source string, with "gdt".equals(...) rather than
                // source.equals(...), so a null source matches nothing and falls through silently.
                // Banner losses cover seven sources: gdt, tt, ks, ssp, vv, op and pdd. For
                // example, unitId 5, index 2 and a source of "vv" end in
                // VivoAdBridge.reportBiddingLoss(5, ad, entry).
                if ("gdt".equals(BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().source)) {
                    GdtAdLoader.reportBiddingLoss(unitId, ad, BannerPreloader.biddingCache.get(unitId).get(index));
                } else if ("tt".equals(BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().source)) {
                    TtAdBridge.sendLossNotification(unitId, ad, BannerPreloader.biddingCache.get(unitId).get(index));
                } else if ("ks".equals(BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().source)) {
                    // For "ks" the entry is handed to O00000o0.j, in the same argument order as
                    // the other loss calls: unitId, the competing ad, then the cached entry.
                    O00000o0.j(unitId, ad, BannerPreloader.biddingCache.get(unitId).get(index));
                } else if ("ssp".equals(BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().source)) {
                    UnionAdBridge.sendLossNotification(unitId, ad, BannerPreloader.biddingCache.get(unitId).get(index));
                } else if ("vv".equals(BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().source)) {
                    VivoAdBridge.reportBiddingLoss(unitId, ad, BannerPreloader.biddingCache.get(unitId).get(index));
                } else if ("op".equals(BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().source)) {
                    RewardVideoManager.sendBiddingLoss(unitId, ad, BannerPreloader.biddingCache.get(unitId).get(index));
                } else if ("pdd".equals(BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().source)) {
                    RewardBiddingHelper.notifyBiddingLoss(unitId, ad, BannerPreloader.biddingCache.get(unitId).get(index));
                }
            } else {
                // Skip branch: the entry still carries UNMARKED, so only its cpm, unitId, source,
                // wfSwitch and flag are logged and no network is contacted.
                BLogger.d(CHANNEL_BANNER, "该banner bidding被标记缓存，暂不做竞败上报，"
                        + "cpm:" + BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().cpm
                        + " unitId:" + BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().unitId
                        + " source:" + BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().source
                        + " Wf_switch:" + BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().wfSwitch
                        + " flag:" + BannerPreloader.biddingCache.get(unitId).get(index).getAdInfo().biddingFlag);
            }
        } catch (Exception e) {
            // Any failure in the repeated cache lookups or in the network-specific call ends here,
            // and only e.getMessage() is kept, so the stack trace is lost.
            BLogger.d(CHANNEL_BANNER, "banner sendLossNotification lossException：" + e.getMessage());
        }
    }

    /**
     * Feed counterpart of sendBannerLoss, reading AdCacheManager2.feedCache at the given index and
     * following the same flag rule and log layout.
     */
    public static void sendFeedLoss(long unitId, int index, UnionFeedAd ad) {
        try {
            // Entries flagged UNMARKED are skipped. Any other flag is logged and then dispatched.
            if (AdFlags.UNMARKED != AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().biddingFlag) {
                BLogger.d(CHANNEL_FEED, "feedCache2 feedBidding非缓存标记做竞败上报，"
                        + "cpm:" + AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().cpm
                        + " unitId:" + AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().unitId
                        + " source:" + AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().source
                        + " Wf_switch:" + AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().wfSwitch
                        + " flag:" + AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().biddingFlag);
                // Feed losses recognise only four sources: gdt, tt, ks and ssp. A feed entry from
                // vv, op or pdd is therefore logged as reported, yet no network call is made.
                if ("gdt".equals(AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().source)) {
                    GdtAdLoader.reportBiddingLoss(unitId, ad, AdCacheManager2.feedCache.get(unitId).get(index));
                } else if ("tt".equals(AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().source)) {
                    TtAdBridge.sendLossNotification(unitId, ad, AdCacheManager2.feedCache.get(unitId).get(index));
                } else if ("ks".equals(AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().source)) {
                    O00000o0.j(unitId, ad, AdCacheManager2.feedCache.get(unitId).get(index));
                } else if ("ssp".equals(AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().source)) {
                    UnionAdBridge.sendLossNotification(unitId, ad, AdCacheManager2.feedCache.get(unitId).get(index));
                }
            } else {
                // Skip branch for feed: logs the same five AdInfo fields as the reporting branch,
                // so the two log lines can be compared directly.
                BLogger.d(CHANNEL_FEED, "feedCache2 feedBidding缓存标记暂不做竞败上报，"
                        + "cpm:" + AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().cpm
                        + " unitId:" + AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().unitId
                        + " source:" + AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().source
                        + " Wf_switch:" + AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().wfSwitch
                        + " flag:" + AdCacheManager2.feedCache.get(unitId).get(index).getAdInfo().biddingFlag);
            }
        } catch (Exception e) {
            BLogger.d(CHANNEL_FEED, "feedCache2 feed sendLossNotification lossException：" + e.getMessage());
        }
    }

    /**
     * Full-screen video loss reporting against AdCacheManager2.fullScreenCache. The condition is
     * written the other way round from the banner and feed methods, but it has the same effect:
     * UNMARKED skips and anything else reports.
     */
    public static void sendFullScreenLoss(long unitId, int index, UnionFullScreenVideoAd ad) {
        try {
            // The skip log reads cpm through the entry's getCpm() instead of getAdInfo().cpm, and
            // it includes only cpm and unitId.
            if (AdCacheManager2.fullScreenCache.get(unitId).get(index).getAdInfo().biddingFlag == AdFlags.UNMARKED) {
                BLogger.d(CHANNEL_FULL_SCREEN_VIDEO, "该bidding被标记缓存，暂不做竞败上报，"
                        + "cpm=" + AdCacheManager2.fullScreenCache.get(unitId).get(index).getCpm()
                        + " unitId=" + AdCacheManager2.fullScreenCache.get(unitId).get(index).getAdInfo().unitId);
            } else {
                // The reporting branch writes no log before dispatching, unlike the banner, feed
                // and interaction loss methods. Five sources are recognised here: gdt, tt, ks, ssp
                // and vv.
                if ("gdt".equals(AdCacheManager2.fullScreenCache.get(unitId).get(index).getAdInfo().source)) {
                    GdtAdLoader.reportBiddingLoss(unitId, ad, AdCacheManager2.fullScreenCache.get(unitId).get(index));
                } else if ("tt".equals(AdCacheManager2.fullScreenCache.get(unitId).get(index).getAdInfo().source)) {
                    TtAdBridge.sendLossNotification(unitId, ad, AdCacheManager2.fullScreenCache.get(unitId).get(index));
                } else if ("ks".equals(AdCacheManager2.fullScreenCache.get(unitId).get(index).getAdInfo().source)) {
                    O00000o0.j(unitId, ad, AdCacheManager2.fullScreenCache.get(unitId).get(index));
                } else if ("ssp".equals(AdCacheManager2.fullScreenCache.get(unitId).get(index).getAdInfo().source)) {
                    UnionAdBridge.sendLossNotification(unitId, ad, AdCacheManager2.fullScreenCache.get(unitId).get(index));
                } else if ("vv".equals(AdCacheManager2.fullScreenCache.get(unitId).get(index).getAdInfo().source)) {
                    VivoAdBridge.reportBiddingLoss(unitId, ad, AdCacheManager2.fullScreenCache.get(unitId).get(index));
                }
            }
        } catch (Exception e) {
            // The exception message goes to the full-screen channel; this and the skip line are
            // the only output this method produces.
            BLogger.d(CHANNEL_FULL_SCREEN_VIDEO, "full sendLossNotification lossException：" + e.getMessage());
        }
    }

    /**
     * Interaction ad loss reporting against AdCacheManager2.interactionCache at position index. It
     * follows the banner method's flag rule, logging and seven-source dispatch exactly, but writes
     * to the CP log channel.
     */
    public static void sendInteractionLoss(long unitId, int index, UnionInteractionAd ad) {
        try {
            // The flag check mirrors the banner check: UNMARKED skips, and any other value reports
            // after logging the entry's fields.
            if (AdFlags.UNMARKED != AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().biddingFlag) {
                BLogger.d(CHANNEL_CP_LOG, "InteractionAdCacheTwo 该bidding非标记缓存，做竞败上报，"
                        + "cpm=" + AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().cpm
                        + " unitId=" + AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().unitId
                        + " source:" + AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().source
                        + " Wf_switch:" + AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().wfSwitch
                        + " flag:" + AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().biddingFlag);
                // Sources handled are gdt, tt, ks, ssp, vv, op and pdd. Any other value, or null,
                // produces no call.
                if ("gdt".equals(AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().source)) {
                    GdtAdLoader.reportBiddingLoss(unitId, ad, AdCacheManager2.interactionCache.get(unitId).get(index));
                } else if ("tt".equals(AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().source)) {
                    TtAdBridge.sendLossNotification(unitId, ad, AdCacheManager2.interactionCache.get(unitId).get(index));
                } else if ("ks".equals(AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().source)) {
                    O00000o0.j(unitId, ad, AdCacheManager2.interactionCache.get(unitId).get(index));
                } else if ("ssp".equals(AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().source)) {
                    UnionAdBridge.sendLossNotification(unitId, ad, AdCacheManager2.interactionCache.get(unitId).get(index));
                } else if ("vv".equals(AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().source)) {
                    VivoAdBridge.reportBiddingLoss(unitId, ad, AdCacheManager2.interactionCache.get(unitId).get(index));
                } else if ("op".equals(AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().source)) {
                    RewardVideoManager.sendBiddingLoss(unitId, ad, AdCacheManager2.interactionCache.get(unitId).get(index));
                } else if ("pdd".equals(AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().source)) {
                    RewardBiddingHelper.notifyBiddingLoss(unitId, ad, AdCacheManager2.interactionCache.get(unitId).get(index));
                }
            } else {
                BLogger.d(CHANNEL_CP_LOG, "InteractionAdCacheTwo：该bidding被标记缓存，暂不做竞败上报，"
                        + "cpm:" + AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().cpm
                        + " unitId:" + AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().unitId
                        + " source:" + AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().source
                        + " Wf_switch:" + AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().wfSwitch
                        + " flag:" + AdCacheManager2.interactionCache.get(unitId).get(index).getAdInfo().biddingFlag);
            }
        } catch (Exception e) {
            BLogger.d(CHANNEL_CP_LOG, "InteractionAdCacheTwo lossException：" + e.getMessage());
        }
    }

    /**
     * Reward video loss reporting against AdCacheManager2.rewardVideoCache. Its structure matches
     * sendFullScreenLoss: a skip on UNMARKED, no log before dispatch, and getCpm() in the skip
     * line.
     */
    public static void sendRewardVideoLoss(long unitId, int index, UnionRewardVideoAd ad) {
        try {
            // When the flag equals UNMARKED, only cpm and unitId are logged and the method returns
            // without any report.
            if (AdCacheManager2.rewardVideoCache.get(unitId).get(index).getAdInfo().biddingFlag == AdFlags.UNMARKED) {
                BLogger.d(CHANNEL_REWARD_VIDEO, "该bidding被标记缓存，暂不做竞败上报，"
                        + "cpm=" + AdCacheManager2.rewardVideoCache.get(unitId).get(index).getCpm()
                        + " unitId=" + AdCacheManager2.rewardVideoCache.get(unitId).get(index).getAdInfo().unitId);
            } else {
                // This method has the widest source set of the loss methods, eight in all: gdt,
                // tt, ks, ssp, vv, op, pdd and noah.
                if ("gdt".equals(AdCacheManager2.rewardVideoCache.get(unitId).get(index).getAdInfo().source)) {
                    GdtAdLoader.reportBiddingLoss(unitId, ad, AdCacheManager2.rewardVideoCache.get(unitId).get(index));
                } else if ("tt".equals(AdCacheManager2.rewardVideoCache.get(unitId).get(index).getAdInfo().source)) {
                    TtAdBridge.sendLossNotification(unitId, ad, AdCacheManager2.rewardVideoCache.get(unitId).get(index));
                } else if ("ks".equals(AdCacheManager2.rewardVideoCache.get(unitId).get(index).getAdInfo().source)) {
                    O00000o0.j(unitId, ad, AdCacheManager2.rewardVideoCache.get(unitId).get(index));
                } else if ("ssp".equals(AdCacheManager2.rewardVideoCache.get(unitId).get(index).getAdInfo().source)) {
                    UnionAdBridge.sendLossNotification(unitId, ad, AdCacheManager2.rewardVideoCache.get(unitId).get(index));
                } else if ("vv".equals(AdCacheManager2.rewardVideoCache.get(unitId).get(index).getAdInfo().source)) {
                    VivoAdBridge.reportBiddingLoss(unitId, ad, AdCacheManager2.rewardVideoCache.get(unitId).get(index));
                } else if ("op".equals(AdCacheManager2.rewardVideoCache.get(unitId).get(index).getAdInfo().source)) {
                    RewardVideoManager.sendBiddingLoss(unitId, ad, AdCacheManager2.rewardVideoCache.get(unitId).get(index));
                } else if ("pdd".equals(AdCacheManager2.rewardVideoCache.get(unitId).get(index).getAdInfo().source)) {
                    RewardBiddingHelper.notifyBiddingLoss(unitId, ad, AdCacheManager2.rewardVideoCache.get(unitId).get(index));
                } else if ("noah".equals(AdCacheManager2.rewardVideoCache.get(unitId).get(index).getAdInfo().source)) {
                    NoahBiddingHandler.sendLossNotification(unitId, ad, AdCacheManager2.rewardVideoCache.get(unitId).get(index));
                }
            }
        } catch (Exception e) {
            BLogger.d(CHANNEL_REWARD_VIDEO, "rewardVideo sendLossNotification lossException：" + e.getMessage());
        }
    }

    /**
     * Reports a bidding win for the entry at index 0 of the unitId's banner bidding list, passing
     * ad as the other bidder. The log line labels ad as the second banner and prints its source,
     * cpm and unitId.
     */
    public static void sendBannerWin(long unitId, UnionBannerAd ad) {
        try {
            BLogger.d(CHANNEL_BANNER, "banner bidding 竞胜上报 "
                    + "source:" + BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().source
                    + " cpm:" + BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().cpm
                    + " unitId:" + BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().unitId
                    + " 第二banner source:" + ad.getAdInfo().source + " cpm:" + ad.getAdInfo().cpm
                    + " unitId:" + ad.getAdInfo().unitId);
            // The flag is set to MARKED before dispatch. It therefore stays set even if the
            // network call below throws, or if the source matches nothing.
            BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().biddingFlag = AdFlags.MARKED;
            // Win calls take their arguments in the reverse order from loss calls: unitId, the
            // cached winning entry, then the competing ad. Banner wins cover six sources: gdt, tt,
            // ks, ssp, vv and op. There is no pdd branch, so a pdd head entry is marked but not
            // reported.
            if ("gdt".equals(BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().source)) {
                GdtAdLoader.reportBiddingWin(unitId, BannerPreloader.biddingCache.get(unitId).get(0), ad);
            } else if ("tt".equals(BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().source)) {
                TtAdBridge.sendWinNotification(unitId, BannerPreloader.biddingCache.get(unitId).get(0), ad);
            } else if ("ks".equals(BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().source)) {
                O00000o0.b(unitId, BannerPreloader.biddingCache.get(unitId).get(0), ad);
            } else if ("ssp".equals(BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().source)) {
                UnionAdBridge.sendWinNotification(unitId, BannerPreloader.biddingCache.get(unitId).get(0), ad);
            } else if ("vv".equals(BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().source)) {
                VivoAdBridge.reportBiddingWin(unitId, BannerPreloader.biddingCache.get(unitId).get(0), ad);
            } else if ("op".equals(BannerPreloader.biddingCache.get(unitId).get(0).getAdInfo().source)) {
                RewardVideoManager.sendBiddingWin(unitId, BannerPreloader.biddingCache.get(unitId).get(0), ad);
            }
        } catch (Exception e) {
            BLogger.d(CHANNEL_BANNER, "banner sendWinNotification Exception:" + e.getMessage());
        }
    }

    /**
     * Feed win reporting for the head entry of AdCacheManager2.feedCache for unitId. The order is:
     * log both ads, mark the head entry MARKED, then dispatch.
     */
    public static void sendFeedWin(long unitId, UnionFeedAd ad) {
        try {
            BLogger.d(CHANNEL_FEED, "feedCache2 feedBidding竞胜上报"
                    + "source:" + AdCacheManager2.feedCache.get(unitId).get(0).getAdInfo().source
                    + " cpm:" + AdCacheManager2.feedCache.get(unitId).get(0).getAdInfo().cpm
                    + " unitId:" + AdCacheManager2.feedCache.get(unitId).get(0).getAdInfo().unitId
                    + " 第二feedSource:" + ad.getAdInfo().source + " cpm:" + ad.getAdInfo().cpm
                    + " unitId:" + ad.getAdInfo().unitId);
            // This mark is what later lets sendFeedLoss treat the same head entry as eligible for
            // a loss report, since only UNMARKED entries are skipped there.
            AdCacheManager2.feedCache.get(unitId).get(0).getAdInfo().biddingFlag = AdFlags.MARKED;
            // Feed wins recognise only gdt, tt, ks and ssp, the same set as feed losses.
            // O00000o0.b receives the ks case.
            if ("gdt".equals(AdCacheManager2.feedCache.get(unitId).get(0).getAdInfo().source)) {
                GdtAdLoader.reportBiddingWin(unitId, AdCacheManager2.feedCache.get(unitId).get(0), ad);
            } else if ("tt".equals(AdCacheManager2.feedCache.get(unitId).get(0).getAdInfo().source)) {
                TtAdBridge.sendWinNotification(unitId, AdCacheManager2.feedCache.get(unitId).get(0), ad);
            } else if ("ks".equals(AdCacheManager2.feedCache.get(unitId).get(0).getAdInfo().source)) {
                O00000o0.b(unitId, AdCacheManager2.feedCache.get(unitId).get(0), ad);
            } else if ("ssp".equals(AdCacheManager2.feedCache.get(unitId).get(0).getAdInfo().source)) {
                UnionAdBridge.sendWinNotification(unitId, AdCacheManager2.feedCache.get(unitId).get(0), ad);
            }
        } catch (Exception e) {
            BLogger.d(CHANNEL_FEED, "feedCache2 sendWinNotification Exception:" + e.getMessage());
        }
    }

    /**
     * Interaction win reporting for index 0 of AdCacheManager2.interactionCache; the competing ad
     * is logged as the secondInteractionAd.
     */
    public static void sendInteractionWin(long unitId, UnionInteractionAd ad) {
        try {
            BLogger.d(CHANNEL_CP_LOG, "InteractionAdCacheTwo 竞胜上报"
                    + "source:" + AdCacheManager2.interactionCache.get(unitId).get(0).getAdInfo().source
                    + " cpm:" + AdCacheManager2.interactionCache.get(unitId).get(0).getAdInfo().cpm
                    + " unitId:" + AdCacheManager2.interactionCache.get(unitId).get(0).getAdInfo().unitId
                    + " secondInteractionAd source:" + ad.getAdInfo().source + " cpm:" + ad.getAdInfo().cpm
                    + " unitId:" + ad.getAdInfo().unitId);
            // The head entry is marked before dispatch, so an exception from a network call below
            // still leaves it flagged MARKED.
            AdCacheManager2.interactionCache.get(unitId).get(0).getAdInfo().biddingFlag = AdFlags.MARKED;
            // Six sources are handled: gdt, tt, ks, ssp, vv and op. As with banners, pdd has a
            // loss branch but no win branch.
            if ("gdt".equals(AdCacheManager2.interactionCache.get(unitId).get(0).getAdInfo().source)) {
                GdtAdLoader.reportBiddingWin(unitId, AdCacheManager2.interactionCache.get(unitId).get(0), ad);
            } else if ("tt".equals(AdCacheManager2.interactionCache.get(unitId).get(0).getAdInfo().source)) {
                TtAdBridge.sendWinNotification(unitId, AdCacheManager2.interactionCache.get(unitId).get(0), ad);
            } else if ("ks".equals(AdCacheManager2.interactionCache.get(unitId).get(0).getAdInfo().source)) {
                O00000o0.b(unitId, AdCacheManager2.interactionCache.get(unitId).get(0), ad);
            } else if ("ssp".equals(AdCacheManager2.interactionCache.get(unitId).get(0).getAdInfo().source)) {
                UnionAdBridge.sendWinNotification(unitId, AdCacheManager2.interactionCache.get(unitId).get(0), ad);
            } else if ("vv".equals(AdCacheManager2.interactionCache.get(unitId).get(0).getAdInfo().source)) {
                VivoAdBridge.reportBiddingWin(unitId, AdCacheManager2.interactionCache.get(unitId).get(0), ad);
            } else if ("op".equals(AdCacheManager2.interactionCache.get(unitId).get(0).getAdInfo().source)) {
                RewardVideoManager.sendBiddingWin(unitId, AdCacheManager2.interactionCache.get(unitId).get(0), ad);
            }
        } catch (Exception e) {
            // This catch is the only exit for failures, such as a missing list for unitId or a
            // null ad when its fields are read for the log; the caller is never told of them.
            BLogger.d(CHANNEL_CP_LOG, "InteractionAdCacheTwo winException:" + e.getMessage());
        }
    }
}
