/*
 * Wraps an ad SDK behind a lazily created singleton: initialize sets up the SDK and settles the
 * normal and full-screen slot ids, then the banner and video methods request ads by slot id. The
 * two slot ids are static and shared, and initialize may overwrite them from the SDK's answer or
 * from a cached JSON config, so video loads started before its callback use the defaults.
 * preloadBannerAd sets expressWidth, which loadBannerAd reuses. loadRewardVideo hands the SDK a
 * reward-video listener and a full-screen-video listener that share one reward flag and one caller
 * callback.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import com.melneza.baseutils.GlobalConfig;
import com.welsatra.android.Constants;
import com.welsatra.android.GameApplication;
import com.lannevel.adx.sdk.UnionCustomController;
import com.lannevel.stat.boxtracker.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionConfigBackListener;
import com.lannevel.union.sdk.UnionFeedAd;

import app.base.util.AdLogger;
import app.base.util.AppKeyProvider;
import app.base.util.ScreenUtil;
import app.home.stats.EventReporter;
import app.device.info.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdManager {

    public interface BannerCallback {
        void onBannerLoad(UnionBannerAd bannerAd);
        void onError(String msg);
    }

    public interface CompleteCallback {
        void onComplete();
    }

    public interface RewardCallback {
        void onRewardComplete(String tag);
        void onRewardClose(String tag, boolean rewarded, String cpm);
        void onError(String tag);

        /**
         * 广告展示（视频页或全屏播放）
         * @param tag 入口
         */
        void onAdShow(String tag);
    }

    /**
     * Created on the first getInstance call; the constructor does no setup, so initialize must
     * still be called before any ad request.
     */
    public static AdManager instance;
    /**
     * Default ids, used until initialize replaces them; they also stay in place when the SDK
     * reports zero or the cached config cannot be read.
     */
    public static int normalSlotId = 682100;
    public static int fullScreenSlotId = 682102;
    /**
     * Screen width taken in preloadBannerAd; it stays 0 until that method runs, and loadBannerAd
     * passes whatever value it holds at the time.
     */
    public int expressWidth;
    /**
     * Cleared on each initialize call.
     */
    public List<UnionFeedAd> feedAds = new ArrayList<>();
    /**
     * Every banner that loads with a view is appended here, and bannerAd points at the newest one.
     */
    public List<UnionBannerAd> bannerAds = new ArrayList<>();
    public UnionBannerAd bannerAd;

    public AdManager() {

    }
    public static int getBannerSlotId() {
        return 688100;
    }
    public static int getNormalSlotId() {
        return normalSlotId;
    }

    /**
     * Creates the single instance on the first call with no locking; later calls return that same
     * object.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The callback runs once the SDK answers with success or failure; the failure path calls it
     * from a finally block, so even an unreadable cached config still completes it.
     */
    public void initialize(CompleteCallback callback) {
        feedAds.clear();
        // Debug mode is on only when the channel equals "base", ignoring case; app keys are
        // registered under the "tt", "gdt" and "ks" names.
        AdUnionTool.initialize(new AdUnionTool.Builder()
                        .setDebug(GlobalConfig.getInstance().getChannel().equalsIgnoreCase("base"))
                        .setAppKey("tt", AppKeyProvider.getTtAppKey())
                        .setAppKey("gdt", AppKeyProvider.getGdtAppKey())
                        .setAppKey("ks", AppKeyProvider.getKsAppKey())
                        //渠道
                        .setChannel(GlobalConfig.getInstance().getChannel())
                        .setOaid(GlobalConfig.getInstance().getOaid())
                        .setContext(GameApplication.instance)
                        .setDeviceId(DeviceInfo.getDeviceId())
                        .setBaseUrl(Constants.AD_BASE_URL)
                        .setUnionCustomController(new UnionCustomController() {
                            // Identifiers handed to the SDK: IMEI, MAC address and SMID are
                            // returned as empty strings, while the Android ID and OAID come from
                            // DeviceInfo and GlobalConfig.
                            @Override
                            public String getDevImei() {
                                return "";
                            }

                            @Override
                            public String getDevAndroidId() {
                                return DeviceInfo.getAndroidId();
                            }

                            @Override
                            public String getDevOaid() {
                                return GlobalConfig.getInstance().getOaid();
                            }

                            @Override
                            public void onInitEnd(String source) {
                                super.onInitEnd(source);
                                Log.d("uad", "onInitEnd source:" + source);
                            }

                            @Override
                            public String getDevMacAddress() {

                                return "";
                            }

                            @Override
                            public String getDevSmid() {
                                return "";
                            }
                        })
                        .build(), new UnionConfigBackListener() {
                    @Override
                    public void onFailed() {
                        // Falls back to the config cached under "liquid_ad_config". If that text
                        // cannot be parsed, or it lacks a data or an as object, the exception is
                        // caught below and both slot ids keep their current values.
                        String config_str = SharedPreferencesHelper.getInstance(GameApplication.instance).getString("liquid_ad_config");
                        try {
                            JSONObject config = new JSONObject(config_str);
                            JSONObject data = config.optJSONObject("data");
                            JSONObject as = data.optJSONObject("as");
                            // Missing keys fall back to 282100 and 282102; a present value is cast
                            // to int, so a value beyond int range wraps around.
                            long sid_n = as.optLong("sid_n", 282100);
                            long sid_f = as.optLong("sid_f", 282102);
                            AdManager.normalSlotId = (int) sid_n;
                            AdManager.fullScreenSlotId = (int) sid_f;
                            Log.d("uad", "sid_n:" + sid_n + " sid_f:" + sid_f);
                            Map<String, String> map = new HashMap<>();
                            map.put("sid_n", String.valueOf(sid_n));
                            map.put("sid_f", String.valueOf(sid_f));
                            // The resolved ids are still reported on this fallback path, but under
                            // the error event name.
                            EventReporter.report("u_get_slot_id_error", map);
                        } catch (Exception e) {
                            // unreadable cached config: keep the current slot ids
                        } finally {
                            if (callback != null) callback.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(long sid_n, long sid_f) {
                        // A zero from the SDK means keep the current id: onSuccess(0, 700000)
                        // leaves normalSlotId unchanged and sets fullScreenSlotId to 700000.
                        if (sid_n == 0) sid_n = AdManager.normalSlotId;
                        if (sid_f == 0) sid_f = AdManager.fullScreenSlotId;
                        AdManager.normalSlotId = (int) sid_n;
                        AdManager.fullScreenSlotId = (int) sid_f;
                        Log.d("uad", "sid_n:" + sid_n + " sid_f:" + sid_f);
                        Map<String, String> map = new HashMap<>();
                        map.put("sid_n", String.valueOf(sid_n));
                        map.put("sid_f", String.valueOf(sid_f));
                        EventReporter.report("u_get_slot_id_right", map);
                        if (callback != null) callback.onComplete();
                    }
                });
    }

    /**
     * Requests one banner from the fixed banner slot with a view 56 high and expressWidth wide. If
     * the result holds no usable view, bannerAd keeps its previous value, so the callback may get
     * an older banner or null.
     */
    public void loadBannerAd(BannerCallback callback) {
        UnionAdSlot unionAdSlot = new UnionAdSlot.Builder()
                .setSlotId(getBannerSlotId())
                .setAdCount(1)
                .setExpressViewSize(expressWidth,56)
                .setTemplate(100).build();
        AdUnionTool.getAdTool().getAdManager().fetchBannerAd(unionAdSlot, new UnionBannerAd.UnionBannerAdListener() {
            @Override
            public void onLoad(List<UnionBannerAd> list) {
                Log.d("UAD", "loadBannerAd onLoad");
                // Only the first ad is kept, and only when it has a view.
                if (list != null && list.size() > 0 && list.get(0).getView() != null){
                    bannerAds.add(list.get(0));
                    bannerAd = list.get(0);
                }
                if (callback != null) callback.onBannerLoad(bannerAd);
            }

            @Override
            public void onError(int code, String msg) {
                Log.d("UAD----", msg);
                if (callback != null) callback.onError(msg);
            }
        });
    }

    /**
     * Stores the screen width first, so later loadBannerAd calls ask for the same view size as
     * this preload.
     */
    public void preloadBannerAd(Context context){
        expressWidth = ScreenUtil.getScreenSize(context)[0];
        UnionAdSlot unionAdSlot = new UnionAdSlot.Builder()
                .setSlotId(getBannerSlotId())
                .setAdCount(1)
                .setExpressViewSize(expressWidth,56)
                .setTemplate(100).build();
        AdUnionTool.getAdTool().getAdManager().preloadBannerWf(unionAdSlot);
    }

    /**
     * Uses the current normalSlotId, so calling this before initialize completes preloads the
     * default id.
     */
    public void preloadVideoAd() {
        ArrayList<Long> slotIds = new ArrayList<>();
        slotIds.add(Long.valueOf(normalSlotId));
        AdUnionTool.getAdTool().getAdManager().preLoadWfVideoAd(0, slotIds, false);
    }

    /**
     * 加载某个视频页面
     * @param callback 回调
     * @param slotId 广告视频页id(normalSlotId/fullScreenSlotId)
     * @param tag 调用入参，回调中会带回
     */
    public void loadRewardVideo(RewardCallback callback, int slotId, boolean useRemote, String tag) {
        // A one-element array lets both listeners and their interaction listeners share one
        // mutable reward flag; it starts false and only onRewardVerify sets it.
        boolean[] rewarded = new boolean[]{false};
        EventReporter.report("b_show_reward_ad", null);
        UnionAdSlot unionAdSlot = new UnionAdSlot.Builder()
                .setSlotId(slotId)
                .setIsForce(useRemote)
                .build();
        AdLogger.log("AdManager", "gotoRewardVideo_2");

        // Both listeners get the same callback, tag and flag, so events from either one reach the
        // same RewardCallback with the caller's tag.
        AdUnionTool.getAdTool().getAdManager().loadUnionVideoAd(unionAdSlot, new RewardVideoListener(this, callback, tag, rewarded), new FullScreenVideoListener(this, callback, tag, rewarded));
    }
}
