/*
 * Wraps an ad SDK (AdUnionTool) for the app and shares one set of slot ids across it. init()
 * configures the SDK with channel, app keys and device identifiers, then resolves the two
 * reward-video slot ids, either from the server reply or from a cached JSON config. It stores them
 * in static fields that showRewardVideoAd() callers and preloadWfReward() read later.
 * showRewardVideoAd() loads a video and turns the SDK's show, reward, close and error callbacks
 * into OnRewardAdListener calls, logging each to MultiProcessBoxTracker. preloadBanner() records a
 * width that loadBannerAd() then reuses; that width is 0 until preloadBanner has run.
 */
package com.welsatra.android.ad;

import android.content.Context;
import android.util.Log;

import com.melneza.baseutils.ActivityManagerUtils;
import com.melneza.baseutils.DimenUtil;
import com.melneza.baseutils.GlobalConfig;
import com.melneza.baseutils.LogOut;
import com.melneza.baseutils.PackageDataUtils;
import com.welsatra.android.GameApplication;
import com.welsatra.android.boxtracker.MultiProcessBoxTracker;
import com.g.is.AConfig;
import com.lannevel.adx.sdk.UnionCustomController;
import com.lannevel.stat.boxtracker.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionConfigBackListener;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lazily created single instance holding the banner state and width; the reward slot ids are
 * static, so every caller sees the values set by whichever init callback ran last.
 */
public class AdManager {
    private final static String TAG = "AdManager";
    //正常激励广告id
    public static int SLOT_ID_ANSWER_NORMAL = 682100;
    //强制性激励广告id
    public static int SLOT_ID_ANSWER_FORCE = 682102;
    //banner 广告id
    private final static int SLOT_ID_BANNER = 688100;

    /**
     * First element of the array from DimenUtil.getScreenHeightDp, written only by preloadBanner
     * and used as the express view width by both banner requests.
     */
    private int mSelfTotalWidth;

    /**
     * Only touched by init, which empties it before each SDK initialization.
     */
    private List<UnionFeedAd> cacheAdFeed = new ArrayList<>();
    /**
     * Receives the first banner of each load whose view is non-null.
     */
    private List<UnionBannerAd> cacheAdBanner = new ArrayList<>();

    private static AdManager instance;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Both config callbacks end in onInitListener.onComplete(), so callers go on whether the
     * server config arrived or the cached fallback was used; a null listener is allowed and simply
     * skipped.
     */
    public void init(final OnInitListener onInitListener) {
        cacheAdFeed.clear();
        // Debug mode is on only when the channel name equals "base", ignoring case; the same
        // channel name is also passed as the SDK channel.
        AdUnionTool.initialize(
                new AdUnionTool.Builder()
                        .setDebug(GlobalConfig.instance().getChannelName().equalsIgnoreCase("base"))
                        .setAppKey("tt", PackageDataUtils.getTTKEY())
                        .setAppKey("gdt", PackageDataUtils.getGDT())
                        .setAppKey("ks", PackageDataUtils.getKSKEY())
                        .setChannel(GlobalConfig.instance().getChannelName())
                        .setOaid(GlobalConfig.instance().getOAID())
                        .setContext(GameApplication.myApplication)
                        .setDeviceId(AConfig.getDeviceID())
                        .setBaseUrl("adserver.example/")
                        .setUnionCustomController(new UnionCustomController() {

                            @Override
                            public String getDevOaid() {
                                // OAID and Android ID come from the app's config helpers each time
                                // the SDK asks for them.
                                return GlobalConfig.instance().getOAID();
                            }

                            @Override
                            public String getDevAndroidId() {
                                return AConfig.getANDROIDID();
                            }

                            @Override
                            public String getDevImei() {
                                // IMEI, MAC address and the value asked for by getDevSmid are all
                                // reported as empty strings.
                                return "";
                            }

                            @Override
                            public String getDevMacAddress() {
                                return "";
                            }

                            @Override
                            public String getDevSmid() {
                                return "";
                            }

                            @Override
                            public void onInitEnd(String src) {
                                // Keeps the default SDK behaviour and only adds a debug log of the
                                // source string.
                                super.onInitEnd(src);
                                Log.d("uad","onInitEnd source:" + src);
                            }
                        })
                        .build(), new UnionConfigBackListener() {
                    // Fallback path: reads the JSON saved under "liquid_ad_config" and expects the
                    // shape {"data":{"as":{"sid_n":…,"sid_f":…}}}; if parsing throws, for example
                    // because "data" or "as" is absent, the static ids stay as they were and no
                    // event is sent.
                    @Override
                    public void onFailed() {
                        //异常处理，使用默认配置
                        String value = SharedPreferencesHelper.getInstance(GameApplication.myApplication).getString("liquid_ad_config");
                        try {
                            JSONObject jo = new JSONObject(value);
                            JSONObject data = jo.optJSONObject("data");
                            JSONObject arg = data.optJSONObject("as");
                            // optLong supplies the default for a missing key: with "as" set to
                            // {"sid_n":5}, sid_n is 5 and sid_f is 282102.
                            long sid_n = arg.optLong("sid_n", 282100);
                            long sid_f = arg.optLong("sid_f", 282102);
                            // The long values are narrowed to int, so numbers outside int range
                            // wrap; 4294967297 becomes 1.
                            SLOT_ID_ANSWER_NORMAL = (int) sid_n;
                            SLOT_ID_ANSWER_FORCE = (int) sid_f;
                            Log.d("uad", "sid_n:" + sid_n + " sid_f:" + sid_f);
                            Map<String, String> map = new HashMap<>();
                            map.put("sid_n", String.valueOf(sid_n));
                            map.put("sid_f", String.valueOf(sid_f));
                            // Event name "u_get_slot_id_error" marks ids taken from the cached
                            // config, against "u_get_slot_id_right" for ids from the server.
                            MultiProcessBoxTracker.onEvent("u_get_slot_id_error", map);
                        } catch (Exception e) {

                        } finally {
                            // Inside finally, so the caller is completed even when the cached JSON
                            // is missing or malformed.
                            if (onInitListener != null) {
                                onInitListener.onComplete();
                            }
                        }
                    }

                    // A zero id from the server is treated as "not provided" and keeps the current
                    // static value; onSuccess(0, 700) on a fresh start leaves the normal id at
                    // 682100 and sets the force id to 700.
                    @Override
                    public void onSuccess(long sid_n, long sid_f) {
                        if(sid_n == 0){
                            sid_n = SLOT_ID_ANSWER_NORMAL;
                        }
                        if(sid_f == 0){
                            sid_f = SLOT_ID_ANSWER_FORCE;
                        }
                        SLOT_ID_ANSWER_NORMAL = (int) sid_n;
                        SLOT_ID_ANSWER_FORCE = (int) sid_f;
                        Log.d("uad","sid_n:"+sid_n+" sid_f:"+sid_f);
                        Map<String,String> map = new HashMap<>();
                        map.put("sid_n",String.valueOf(sid_n));
                        map.put("sid_f",String.valueOf(sid_f));
                        MultiProcessBoxTracker.onEvent("u_get_slot_id_right",map);
                        if (onInitListener != null) {
                            onInitListener.onComplete();
                        }
                    }
                });
    }

    /**
     * Returns whatever the last init callback stored, or the declared default if none has run yet.
     */
    public static int getAnswerVideoSlotId() {
        return SLOT_ID_ANSWER_NORMAL;
    }

    /**
     * Requests a video ad for slotid and passes two listeners, one for reward videos and one for
     * full-screen videos, which handle events identically. Whichever type the SDK delivers, the
     * caller gets the same OnRewardAdListener calls, each carrying tag back to identify the
     * request.
     */
    public void showRewardVideoAd(final OnRewardAdListener listener, int slotid, boolean forceDownload, final String tag) {
        // One-element array so the anonymous listeners can write it; onRewardVerify sets it and
        // onAdClose reports it as isReward, which stays false if close comes without a verify
        // call.
        final boolean[] isRewardAd = {false};
        // Sent before the request, so it counts every attempt regardless of outcome.
        MultiProcessBoxTracker.onEvent("b_show_reward_ad", null);
        // forceDownload is passed straight to the slot as its force flag.
        UnionAdSlot unionAdSlot = new UnionAdSlot.Builder()
                .setSlotId(slotid)
                .setIsForce(forceDownload)
                .build();

        // 执行广告请求操作
        LogOut.debug(TAG, "gotoRewardVideo_2");
        AdUnionTool.getAdTool().getAdManager().loadUnionVideoAd(unionAdSlot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                    @Override
                    public void onError(int i, String errorMsg) {
                        Log.e("AdLiquid", "错误吗：" + i + " | " + errorMsg);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("msg", errorMsg);
                        map.put("code", "" + i);
                        MultiProcessBoxTracker.onEvent("b_reward_ad_error", map);
                        // The "b_reward_ad_error" event above is sent even with no listener; the
                        // status event and onError callback need a non-null listener.
                        if (listener != null) {
                            HashMap<String, String> map2 = new HashMap<>();
                            map2.put("ad_status", "onError");
                            map2.put("ad_status_error_code", errorMsg);
                            MultiProcessBoxTracker.onEvent("b_look_video_onaderror", map2);
                            listener.onError(tag);
                        }
                        Log.e("AdLiquid", "onVideoError ==onError ");
                    }

                    @Override
                    public void onLoad(UnionRewardVideoAd unionRewardVideoAd) {
                        MultiProcessBoxTracker.onEvent("b_look_video_onload", null);
                        // A null ad in onLoad is handled like a failed load (the else branch
                        // reports "noAd").
                        if (unionRewardVideoAd != null) {
                            Log.i("AdLiquid", "激励视频广告请求成功");
                            // CPM is read once at load time and handed to the caller later in
                            // onClose.
                            String cpm = unionRewardVideoAd.getCpm();
                            // Events are wired before the show call below, which displays the ad
                            // on the activity that ActivityManagerUtils reports as current.
                            unionRewardVideoAd.setUnionRewardAdInteractionListener(new UnionRewardVideoAd.UnionRewardAdInteractionListener() {
                                @Override
                                public void onVideoError() {
                                    if (listener != null) {
                                        HashMap<String, String> map2 = new HashMap<>();
                                        map2.put("ad_status", "onVideoError");
                                        MultiProcessBoxTracker.onEvent("b_look_video_onadvideoerror", map2);
                                        listener.onError(tag);
                                    }
                                    Log.e("AdLiquid", "onVideoError == ");
                                }

                                @Override
                                public void onAdShow() {
                                    if (listener != null) {
                                        HashMap<String, String> map2 = new HashMap<>();
                                        map2.put("scence_ad_click", "app");
                                        MultiProcessBoxTracker.onEvent("b_look_video_onadshow", map2);
                                        listener.onAdShow(tag);
                                    }
                                    Log.e("AdLiquid", "onAdShow == ");
                                }

                                @Override
                                public void onAdVideoBarClick() {
                                }

                                @Override
                                public void onAdClose() {
                                    if (listener != null) {
                                        HashMap<String, String> map2 = new HashMap<>();
                                        map2.put("ad_status", "onAdClose");
                                        MultiProcessBoxTracker.onEvent("b_look_video_onadclose", map2);
                                        // isRewardAd[0] is read at close time, so it reflects the
                                        // last onRewardVerify result received before closing.
                                        listener.onClose(tag, isRewardAd[0], cpm);
                                    }
                                    Log.e("AdLiquid", "onClose == ");
                                }

                                // onReward is driven by playback completion, not by verification,
                                // so a caller can get onReward and then onClose with isReward
                                // false.
                                @Override
                                public void onVideoComplete() {
                                    if (listener != null) {
                                        listener.onReward(tag);
                                    }
                                    Log.e("AdLiquid", "onComplete == ");
                                }

                                @Override
                                public void onRewardVerify(boolean b, int i, String s) {
                                    Log.e("AdLiquid", "onRewardVerify == ");
                                    // Each verify call overwrites the flag; a later false replaces
                                    // an earlier true.
                                    isRewardAd[0] = b;
                                }

                                @Override
                                public void onSkippedVideo() {
                                }
                            });
                            //该方法直接展示广告
                            unionRewardVideoAd.showRewardVideoAd(ActivityManagerUtils.getInstance().getCurrentActivity());
                        } else {
                            // Uses the same event name as a load error but with status "noAd", so
                            // the two cases stay distinguishable in tracking.
                            if (listener != null) {
                                HashMap<String, String> map2 = new HashMap<>();
                                map2.put("ad_status", "noAd");
                                MultiProcessBoxTracker.onEvent("b_look_video_onaderror", map2);
                                listener.onError(tag);
                            }
                            Log.e("AdLiquid", "onVideoError else ==onError ");
                        }
                    }
                },
                new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {


                    // Mirrors the reward-video onLoad, with the same event names and status
                    // values, so tracking does not separate the two ad types.
                    @Override
                    public void onLoad(UnionFullScreenVideoAd fullScreenVideoAd) {
                        MultiProcessBoxTracker.onEvent("b_look_video_onload", null);
                        if (fullScreenVideoAd != null) {
                            Log.i("AdLiquid", "激励视频广告请求成功");
                            // Captured before showing, as in the reward branch, for use in
                            // onClose.
                            String cpm = fullScreenVideoAd.getCpm();
                            fullScreenVideoAd.setUnionFullScreenAdInteractionListener(new UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener() {
                                @Override
                                public void onVideoError() {
                                    if (listener != null) {
                                        HashMap<String, String> map2 = new HashMap<>();
                                        map2.put("ad_status", "onVideoError");
                                        MultiProcessBoxTracker.onEvent("b_look_video_onadvideoerror", map2);
                                        listener.onError(tag);
                                    }
                                    Log.e("AdLiquid", "onVideoError == ");
                                }

                                @Override
                                public void onAdShow() {
                                    if (listener != null) {
                                        HashMap<String, String> map2 = new HashMap<>();
                                        map2.put("scence_ad_click", "app");
                                        MultiProcessBoxTracker.onEvent("b_look_video_onadshow", map2);
                                        listener.onAdShow(tag);
                                    }
                                    Log.e("AdLiquid", "onAdShow == ");
                                }

                                @Override
                                public void onAdVideoBarClick() {
                                }

                                @Override
                                public void onAdClose() {
                                    if (listener != null) {
                                        HashMap<String, String> map2 = new HashMap<>();
                                        map2.put("ad_status", "onAdClose");
                                        MultiProcessBoxTracker.onEvent("b_look_video_onadclose", map2);
                                        // Reads the same isRewardAd array as the reward branch,
                                        // since both listeners share it through the enclosing
                                        // method.
                                        listener.onClose(tag, isRewardAd[0], cpm);
                                    }
                                    Log.e("AdLiquid", "onClose == ");
                                }

                                @Override
                                public void onVideoComplete() {
                                    if (listener != null) {
                                        // As in the reward branch, completion alone triggers
                                        // onReward.
                                        listener.onReward(tag);
                                    }
                                    Log.e("AdLiquid", "onComplete == ");
                                }

                                @Override
                                public void onRewardVerify(boolean b, int i, String s) {
                                    Log.e("AdLiquid", "onRewardVerify == ");
                                    isRewardAd[0] = b;
                                }

                                @Override
                                public void onSkippedVideo() {
                                }
                            });
                            //该方法直接展示广告
                            fullScreenVideoAd.showFullScreenVideoAd(ActivityManagerUtils.getInstance().getCurrentActivity());
                        } else {
                            // A null full-screen ad is reported as "noAd", matching the reward
                            // branch.
                            if (listener != null) {
                                HashMap<String, String> map2 = new HashMap<>();
                                map2.put("ad_status", "noAd");
                                MultiProcessBoxTracker.onEvent("b_look_video_onaderror", map2);
                                listener.onError(tag);
                            }
                            Log.e("AdLiquid", "onVideoError else ==onError ");
                        }
                    }

                    @Override
                    public void onError(int i, String errorMsg) {
                        // Same error handling as the reward listener's onError, including the
                        // event sent without a listener.
                        Log.e("AdLiquid", "错误吗：" + i + " | " + errorMsg);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("msg", errorMsg);
                        map.put("code", "" + i);
                        MultiProcessBoxTracker.onEvent("b_reward_ad_error", map);
                        if (listener != null) {
                            HashMap<String, String> map2 = new HashMap<>();
                            map2.put("ad_status", "onError");
                            map2.put("ad_status_error_code", errorMsg);
                            MultiProcessBoxTracker.onEvent("b_look_video_onaderror", map2);
                            listener.onError(tag);
                        }
                        Log.e("AdLiquid", "onVideoError ==onError ");
                    }
                });
    }

    /**
     * Must run before loadBannerAd for that call to use a real width; it stores the width and then
     * asks the SDK to preload one banner for the banner slot.
     */
    public void preloadBanner(Context context) {
        int[] whArray = DimenUtil.getScreenHeightDp(context);
        mSelfTotalWidth = whArray[0];
        UnionAdSlot unionAdSlot = new UnionAdSlot.Builder()
                .setSlotId(getBannerId())
                .setAdCount(1)
                .setExpressViewSize(mSelfTotalWidth, 56)
                .setTemplate(100)
                .build();
        AdUnionTool.getAdTool().getAdManager().preloadBannerWf(unionAdSlot);
    }

    /**
     * Builds the same slot as preloadBanner but reads mSelfTotalWidth as it stands, which is 0 if
     * preloadBanner was never called.
     */
    public void loadBannerAd(final OnBannerAdListener onBannerAdListener) {
        UnionAdSlot unionAdSlot = new UnionAdSlot.Builder()
                .setSlotId(getBannerId())
                .setAdCount(1)
                .setExpressViewSize(mSelfTotalWidth, 56)
                .setTemplate(100)
                .build();
        AdUnionTool.getAdTool().getAdManager().fetchBannerAd(unionAdSlot, new UnionBannerAd.UnionBannerAdListener() {
            @Override
            public void onLoad(List<UnionBannerAd> list) {
                Log.d("UAD", "loadBannerAd onLoad");
                // Only the first banner is used, and only if its view is non-null.
                if (list != null && list.size() > 0) {
                    if (list.get(0).getView() != null) {
                        cacheAdBanner.add(list.get(0));
                        unionBannerAd = list.get(0);
                    }
                }
                // Passes the field rather than the list item, so an empty or viewless result hands
                // over the banner from an earlier successful load, or null if there has been none.
                if (onBannerAdListener != null) {
                    onBannerAdListener.onAdShow(unionBannerAd);
                }
            }

            @Override
            public void onError(int i, String s) {
                // The error code is dropped; only the message reaches the caller.
                Log.d("UAD----", s);
                if (onBannerAdListener != null) {
                    onBannerAdListener.onError(s);
                }
            }
        });
    }

    /**
     * Holds the most recent usable banner across loads and is replaced only when a new one with a
     * view arrives.
     */
    private UnionBannerAd unionBannerAd;

    /**
     * Fixed banner slot; unlike the reward ids it is final and never changed by init.
     */
    public static int getBannerId() {
        return SLOT_ID_BANNER;
    }

    /**
     * Reads SLOT_ID_ANSWER_NORMAL at call time, so calling it after init completes preloads the id
     * chosen there rather than the declared default.
     */
    public void preloadWfReward() {
        ArrayList<Long> slot0 = new ArrayList<>();
        slot0.add((long) SLOT_ID_ANSWER_NORMAL);
        AdUnionTool.getAdTool().getAdManager().preLoadWfVideoAd(0, slot0, false);
    }

    /**
     * Callbacks for one reward-video request. onError covers load errors, a null ad and playback
     * errors; onClose carries the verify flag and the CPM captured at load.
     */
    public interface OnRewardAdListener {

        void onReward(String tag);


        void onAdShow(String tag);


        void onClose(String tag, boolean isReward, String cpm);


        void onError(String tag);
    }


    /**
     * onAdShow receives the stored banner, which may be null; onError receives the SDK's message
     * only.
     */
    public interface OnBannerAdListener {

        void onAdShow(UnionBannerAd mBannerAd);

        void onError(String msg);
    }


    /**
     * Fired once init has settled the slot ids, from either the server or the fallback path.
     */
    public interface OnInitListener {
        void onComplete();
    }

}
