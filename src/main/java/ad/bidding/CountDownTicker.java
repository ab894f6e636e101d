/*
 * Counts playback seconds for a full-screen video ad: a 1000 ms interval adds one to the owning
 * listener's elapsedSeconds on each tick, and the listener's close handler reads that count.
 */
package ad.bidding;

import android.os.CountDownTimer;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;

/**
 * 播放全屏视频广告的时候-每秒累加
 */
public final class CountDownTicker extends CountDownTimer {
    private final InterstitialListener listener;

    public CountDownTicker(InterstitialListener listener) {
        // A span of Integer.MAX_VALUE ms (about 24.8 days) means the timer effectively never
        // finishes, so it stops only when the listener cancels it.
        super(Integer.MAX_VALUE, 1000L);
        this.listener = listener;
    }


    @Override
    public void onTick(long millisUntilFinished) {
        listener.elapsedSeconds++;
        BLogger.d("", "downTime=" + listener.elapsedSeconds);
    }

    @Override
    public void onFinish() {

    }
}
