/*
 * Prepares ad slot requests. preloadFullVideoAd picks the slot ids to warm in the bidding cache
 * for full-screen video. The two fill methods copy fields from an AdTypeInfo into a UnionAdSlot
 * and pass it to the loader chosen by the info's source string. Both fill methods first set shared
 * fields (cpm, waterfall order, validity time, fetch start time), then make one loader call per
 * source branch, and send unmatched sources to TtAdBridge.
 */
package ad.bidding.report;

import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.ks.KsAdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import ad.bidding.GdtAdLoader;
import ad.bidding.UnionAdBridge;
import ad.bidding.TtAdBridge;
import ad.bidding.VivoAdBridge;
import ad.bidding.RewardAdLoader;
import ad.bidding.RewardVideoManager;
import ad.bidding.RewardBiddingHelper;
import ad.bidding.NoahBiddingHandler;
import ad.bidding.AdxLoader;
import ad.bidding.model.AdInfo;
import ad.bidding.model.AdLoadParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位预加载器
 * <p>
 * 负责全屏视频、激励视频等广告类型的预加载逻辑，
 * 以及根据广告来源动态填充广告位参数并发起请求。
 * </p>
 */
public final class AdSlotPreparer {

    /**
     * 预加载全屏视频广告到竞价缓存
     * <p>
     * 根据当前配置的广告位类型（竞价/最高价/其他/全屏竞价），确定预加载的目标广告位ID列表
     * </p>
     *
     * @param adInfo 广告信息
     */
    public static void preloadFullVideoAd(AdInfo adInfo) {
        // Any exception while reading slot ids or starting the preload is caught and only logged
        // with its message, so nothing is preloaded and the caller never sees the failure.
        try {
            List<Long> biddingSlotIds = new ArrayList<>();
            long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            long otherSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            long fullSlotId = AdTool.getAdTool().getAdxManager().getFullBiddingSlotId();
            // 如果是竞价/最高价/其他/全屏竞价类型的广告位，优先使用 preSlotId
            long targetSlotId = (biddingSlotId == adInfo.slotId
                    || highestSlotId == adInfo.slotId
                    || otherSlotId == adInfo.slotId
                    || fullSlotId == adInfo.slotId)
                    && adInfo.preSlotId > 0
                    ? adInfo.preSlotId : adInfo.slotId;
            // Worked case: slotId 100 equals the bidding slot id and preSlotId is 200, so 200 is
            // chosen; with preSlotId 0 the ad's own 100 is kept. A slotId matching none of the
            // four configured ids always keeps its own value.
            biddingSlotIds.add(targetSlotId);
            // The full-screen bidding slot is appended whenever it is above zero, so with
            // fullSlotId 300 the list becomes [200, 300]; when slotId itself is 300 and preSlotId
            // is not positive, 300 appears twice.
            if (fullSlotId > 0) {
                biddingSlotIds.add(fullSlotId);
            }
            // 调用 BiddingCacheStore 实例方法预加载广告
            BiddingCacheStore.getInstance().preLoadWfVideoAd(0L, biddingSlotIds, true);

        } catch (Exception e) {
            Log.d("UAD_LOG", "preloadFullVideoAd errorr:" + e.getMessage());
        }
    }

    /**
     * 为全屏广告填充参数并发起请求
     * <p>
     * 根据广告来源类型，将对应的广告位参数填充到 adSlot 中，
     * 然后分发到对应的广告加载器
     * </p>
     *
     * @param adSlot 广告位对象
     * @param params 请求参数
     * @param data 广告类型信息
     */
    public static void fillSlotForFetch(UnionAdSlot adSlot, AdLoadParams params, AdTypeInfo data) {
        // Matching below uses equalsIgnoreCase with the literal on the left, so "GDT" matches the
        // gdt branch and a null source matches no branch and reaches the default loader.
        String source = data.getSource();
        String unitId = data.getUnitId();
        adSlot.setCpm(data.getCpm());
        // Appending an empty string turns the numeric sort position into text, for example 3
        // becomes "3".
        adSlot.setWf_sort(data.getWf_sort() + "");
        adSlot.setValid_time(data.getValid_time());
        adSlot.setIs_fs("1");
        // The fetch start time is stamped before dispatch, so it marks when the request began
        // whichever loader runs.
        adSlot.setStartFetchTime(System.currentTimeMillis());
        if ("gdt".equalsIgnoreCase(source)) {
            // In this method only the gdt and vv branches set an app id, read from AdUnionTool for
            // that source; the others set just the unit id.
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(unitId);
            GdtAdLoader.loadFullScreenVideoAd(adSlot, params);
        } else if ("tt".equalsIgnoreCase(source)) {
            adSlot.setUnitId(unitId);
            TtAdBridge.loadFullScreenVideo(adSlot, params);
        } else if ("ssp".equalsIgnoreCase(source)) {
            adSlot.setUnitId(unitId);
            UnionAdBridge.loadFullScreenVideo(adSlot, params);
        } else if ("ks".equalsIgnoreCase(source)) {
            adSlot.setUnitId(unitId);
            KsAdManager.loadFullScreenVideoAd(adSlot, params);
        } else if ("vv".equalsIgnoreCase(source)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("vv"));
            adSlot.setUnitId(unitId);
            // The vv source is served here by the interstitial loader rather than a full-screen
            // video method.
            VivoAdBridge.loadInterstitialAd(adSlot, params);
        } else {
            adSlot.setUnitId(unitId);
            TtAdBridge.loadFullScreenVideo(adSlot, params); // 默认交给穿山甲
        }
    }

    /**
     * 为激励视频广告填充参数并发起请求
     * <p>
     * 根据广告来源类型，将对应的广告位参数填充到 adSlot 中，
     * 然后分发到对应的广告加载器
     * </p>
     *
     * @param adSlot 广告位对象
     * @param params 请求参数
     * @param data 广告类型信息
     */
    public static void fillSlotForPlacement(UnionAdSlot adSlot, AdLoadParams params, AdTypeInfo data) {
        // Same flow as fillSlotForFetch but for reward video: the placement id is also copied, no
        // is_fs flag is set, and more sources are recognised.
        String source = data.getSource();
        String unitId = data.getUnitId();
        adSlot.setPlacementId(data.getPlacementId());
        adSlot.setCpm(data.getCpm());
        adSlot.setWf_sort(data.getWf_sort() + "");
        adSlot.setValid_time(data.getValid_time());
        adSlot.setStartFetchTime(System.currentTimeMillis());
        // adx and ctest take the rpm value and pass the source string itself to AdxLoader; this
        // branch never sets a unit id.
        if ("adx".equalsIgnoreCase(source)
                || "ctest".equalsIgnoreCase(source)) {
            adSlot.setRpm(data.getRpm());
            AdxLoader.loadAdxAd(adSlot, source, params.rewardListener, params.callback, params.isCache);
        } else if ("gdt".equalsIgnoreCase(source)) {
            // Here only gdt gets an app id; the vv branch below sets just the unit id.
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(unitId);
            GdtAdLoader.loadRewardVideoAd(adSlot, params);
        } else if ("ssp".equalsIgnoreCase(source)) {
            adSlot.setUnitId(unitId);
            UnionAdBridge.loadRewardVideo(adSlot, params);
        } else if ("pdd".equalsIgnoreCase(source)) {
            adSlot.setUnitId(unitId);
            // The pdd and hw loaders receive the listener, callback and cache flag from params as
            // separate arguments, with an empty string between them, instead of the params object.
            RewardBiddingHelper.loadRewardVideo(adSlot, params.rewardListener, params.callback, "", params.isCache);
        } else if ("tt".equalsIgnoreCase(source)) {
            adSlot.setUnitId(unitId);
            TtAdBridge.loadRewardVideo(adSlot, params);
        } else if ("ks".equalsIgnoreCase(source)) {
            adSlot.setUnitId(unitId);
            KsAdManager.loadRewardVideoAd(adSlot, params);
        } else if ("vv".equalsIgnoreCase(source)) {
            adSlot.setUnitId(unitId);
            VivoAdBridge.loadRewardVideo(adSlot, params);
        } else if ("op".equalsIgnoreCase(source)) {
            adSlot.setUnitId(unitId);
            RewardVideoManager.loadRewardVideo(adSlot, params);
        } else if ("hw".equalsIgnoreCase(source)) {
            adSlot.setUnitId(unitId);
            RewardAdLoader.loadHuaweiReward(adSlot, params.rewardListener, params.callback, "", params.isCache);
        } else if ("noah".equalsIgnoreCase(source)) {
            adSlot.setUnitId(unitId);
            NoahBiddingHandler.loadNoahAd(adSlot, params);
        } else {
            // 默认交给穿山甲
            adSlot.setUnitId(unitId);
            TtAdBridge.loadRewardVideo(adSlot, params);
        }
    }
}
