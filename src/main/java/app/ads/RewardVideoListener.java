/*
 * Receives the outcome of a reward video load started by AdManager.loadRewardVideo. For a loaded
 * ad it attaches a RewardInteractionListener carrying this listener and the ad's cpm, then shows
 * the ad on the activity ActivityTracker reports as current. A load error or a null ad is reported
 * and sent to callback.onError with the caller's tag. The fields are public so the interaction
 * listener can reach the callback, the tag and the shared reward flag.
 */
package app.ads;

import android.util.Log;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import app.base.util.ActivityTracker;
import app.home.stats.EventReporter;

import java.util.HashMap;

public class RewardVideoListener implements UnionRewardVideoAd.UnionRewardVideoAdListener {
    public final AdManager adManager;
    public final AdManager.RewardCallback callback;
    public final String tag;
    /**
     * Shared with the FullScreenVideoListener made in the same loadRewardVideo call.
     */
    public final boolean[] rewarded;

    public RewardVideoListener(AdManager adManager, AdManager.RewardCallback callback, String tag, boolean[] rewarded) {
        this.adManager = adManager;
        this.callback = callback;
        this.tag = tag;
        this.rewarded = rewarded;
    }

    @Override
    public void onError(int code, String msg) {
        Log.e("AdLiquid", "错误吗：" + code + " | " + msg);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("msg", msg);
        hashMap.put("code", code+"");
        // The error event is sent even with no callback; the second event and the forward need
        // one.
        EventReporter.report("b_reward_ad_error", hashMap);
        if (callback != null) {
            HashMap<String, String> errorHashMap = new HashMap<>();
            errorHashMap.put("ad_status","onError");
            errorHashMap.put("ad_status_error_code",msg);
            EventReporter.report("b_look_video_onaderror", errorHashMap);
            callback.onError(tag);
        }
        Log.e("AdLiquid", "onVideoError ==" + "onError ");
    }

    @Override
    public void onLoad(UnionRewardVideoAd unionRewardVideoAd) {
        EventReporter.report("b_look_video_onload", null);
        if (unionRewardVideoAd != null){
            Log.i("AdLiquid","激励视频广告请求成功");
            // The cpm is kept here so the close callback can report it later through the
            // interaction listener.
            String cpm = unionRewardVideoAd.getCpm();

            unionRewardVideoAd.setUnionRewardAdInteractionListener(new RewardInteractionListener(this, cpm));
            unionRewardVideoAd.showRewardVideoAd(ActivityTracker.getInstance().getCurrentActivity());
        }else {
            // A null ad counts as a no-ad error and reaches callback.onError like a load failure.
            if (callback != null) {
                HashMap<String, String> errorHashMap = new HashMap<>();
                errorHashMap.put("ad_status","noAd");
                EventReporter.report("b_look_video_onaderror", errorHashMap);
                callback.onError(tag);
            }
            Log.e("AdLiquid", "onVideoError else ==" + "onError ");
        }
    }
}
