/*
 * Receives the outcome of a full-screen video load started by AdManager.loadRewardVideo. For a
 * loaded ad it attaches a FullScreenInteractionListener that carries this listener and the ad's
 * cpm, then shows the ad on the activity ActivityTracker reports as current. A load error or a
 * null ad is reported and sent to callback.onError with the caller's tag. The fields are public so
 * the interaction listener can read the callback, the tag and the shared reward flag.
 */
package app.ads;

import android.util.Log;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;

import app.base.util.ActivityTracker;
import app.home.stats.EventReporter;

import java.util.HashMap;

public class FullScreenVideoListener implements UnionFullScreenVideoAd.UnionFullScreenVideoAdListener {
    public final AdManager adManager;
    public final AdManager.RewardCallback callback;
    public final String tag;
    /**
     * The same array instance as the one given to the RewardVideoListener built in the same
     * loadRewardVideo call.
     */
    public final boolean[] rewarded;

    public FullScreenVideoListener(AdManager adManager, AdManager.RewardCallback callback, String tag, boolean[] rewarded) {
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
        // Reported before the callback check, so errors become events even when no callback was
        // given.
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
    public void onLoad(UnionFullScreenVideoAd unionFullScreenVideoAd) {
        EventReporter.report("b_look_video_onload", null);
        if (unionFullScreenVideoAd != null){
            Log.i("AdLiquid","激励视频广告请求成功");
            String cpm = unionFullScreenVideoAd.getCpm();
            // The cpm is read here because the interaction listener only receives it through its
            // constructor; the listener is set before show is called.
            unionFullScreenVideoAd.setUnionFullScreenAdInteractionListener(new FullScreenInteractionListener(this, cpm));
            unionFullScreenVideoAd.showFullScreenVideoAd(ActivityTracker.getInstance().getCurrentActivity());
        }else {
            // A null ad is handled like a load failure, but reported with the noAd status.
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
