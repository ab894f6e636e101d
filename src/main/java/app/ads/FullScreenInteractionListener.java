/*
 * Reacts to playback events of a shown full-screen video ad: each event is reported to
 * EventReporter and forwarded to the RewardCallback held by the parent FullScreenVideoListener.
 * onRewardVerify writes the shared reward flag, and onAdClose reads it, so the close callback
 * tells whether the reward was verified. The cpm captured at load time is passed on only at close.
 */
package app.ads;

import android.util.Log;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;

import app.home.stats.EventReporter;

import java.util.HashMap;

public class FullScreenInteractionListener implements UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener {
    public final FullScreenVideoListener listener;
    /**
     * Read from the ad in FullScreenVideoListener.onLoad just before this listener is attached.
     */
    public final String cpm;

    public FullScreenInteractionListener(FullScreenVideoListener listener, String cpm) {
        this.listener = listener;
        this.cpm = cpm;
    }

    @Override
    public void onAdShow() {
        // With no callback, both the report and the forward are skipped and only the log runs.
        if (listener.callback != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("scence_ad_click", "app");
            EventReporter.report("b_look_video_onadshow", hashMap);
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
            // rewarded[0] holds the last verify value seen, or false if onRewardVerify never ran
            // before the close.
            listener.callback.onRewardClose(listener.tag, listener.rewarded[0], cpm);
        }
        Log.e("AdLiquid", "onClose == ");
    }


    @Override
    public void onVideoComplete() {
        // Reported even without a callback, unlike show, close and error.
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
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ad_status","onRewardVerify");
        hashMap.put("reward",String.valueOf(verify));
        hashMap.put("param2",String.valueOf(amount));
        hashMap.put("param3",name);
        EventReporter.report("b_look_video_onrewardverify", hashMap);
        Log.e("AdLiquid", "onRewardVerify == ");
        // Each call overwrites the flag, so the most recent verify result is the one onAdClose
        // passes on.
        listener.rewarded[0] = verify;
    }

    @Override
    public void onSkippedVideo() {

    }

}
