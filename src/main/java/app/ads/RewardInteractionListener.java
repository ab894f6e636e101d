/*
 * Handles playback events of a shown reward video ad in the same way as the full-screen case: each
 * event is reported to EventReporter and forwarded to the RewardCallback of the parent
 * RewardVideoListener. onRewardVerify stores the verify result in the shared reward flag, and
 * onAdClose passes that flag on together with the cpm captured when the ad loaded.
 */
package app.ads;

import android.util.Log;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import app.home.stats.EventReporter;

import java.util.HashMap;

public class RewardInteractionListener implements UnionRewardVideoAd.UnionRewardAdInteractionListener {
    public final RewardVideoListener listener;
    public final String cpm;

    public RewardInteractionListener(RewardVideoListener listener, String cpm) {
        this.listener = listener;
        this.cpm = cpm;
    }

    @Override
    public void onAdShow() {
        // The show event is reported and forwarded only when a callback exists; the log line runs
        // either way.
        if (listener.callback != null) {
            HashMap<String, String> showHashMap = new HashMap<>();
            showHashMap.put("scence_ad_click", "app");
            EventReporter.report("b_look_video_onadshow", showHashMap);
            listener.callback.onAdShow(listener.tag);
        }
        Log.e("AdLiquid", "onAdShow == ");
    }

    @Override
    public void onAdVideoBarClick() {

    }

    @Override
    public void onAdClose() {
        if (listener.callback != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("ad_status","onAdClose");
            EventReporter.report("b_look_video_onadclose", hashMap);
            // Passes false for the reward when no verify call arrived before the close.
            listener.callback.onRewardClose(listener.tag, listener.rewarded[0], cpm);
        }
        Log.e("AdLiquid", "onClose == ");

    }

    @Override
    public void onVideoComplete() {
        // The completion event is reported whether or not a callback exists; only the forward
        // depends on it.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ad_status","onVideoComplete");
        EventReporter.report("b_look_video_onvideocomplete", hashMap);
        if (listener.callback != null) {
            listener.callback.onRewardComplete(listener.tag);
        }
        Log.e("AdLiquid", "onComplete == ");

    }

    @Override
    public void onVideoError() {
        // A playback error becomes callback.onError with the same tag as a load error, so the
        // caller cannot tell the two apart.
        if (listener.callback != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("ad_status","onVideoError");
            EventReporter.report("b_look_video_onadvideoerror", hashMap);
            listener.callback.onError(listener.tag);
        }
        Log.e("AdLiquid", "onVideoError == ");

    }

    @Override
    public void onRewardVerify(boolean verify, int amount, String name) {
        Log.e("AdLiquid", "onRewardVerify == ");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ad_status","onRewardVerify");
        hashMap.put("reward",String.valueOf(verify));
        hashMap.put("param2",String.valueOf(amount));
        hashMap.put("param3",name);
        EventReporter.report("b_look_video_onrewardverify", hashMap);
        // The last verify call wins: a true followed by a false leaves the flag false at close.
        listener.rewarded[0] = verify;
    }

    @Override
    public void onSkippedVideo() {

    }

}
