/*
 * Runs a self-rescheduling timer on the main looper that calls the manager's onScheduleTimeOut
 * once per interval, from start until stop.
 */
package com.lannevel.stat.boxtracker.core;

import android.os.Handler;
import android.os.Looper;

/** Asks the manager to send on a fixed interval, on the main looper, until stopped. */
class BoxTrackerPollManager {
    /** Set from BoxTracker.Builder.debug. */
    static boolean DEBUG = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BoxTrackerManagerImpl manager;
    private long interval;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            manager.onScheduleTimeOut();
            // Re-posts itself after each call and reads interval afresh each time, so a later
            // start changes the period.
            handler.postDelayed(this, interval);
        }
    };

    BoxTrackerPollManager(BoxTrackerManagerImpl manager) {
        this.manager = manager;
    }

    void start(long interval) {
        this.interval = interval;
        // Drops any pending run first, so calling start twice keeps one loop instead of two.
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, interval);
    }

    void stop() {
        handler.removeCallbacks(poll);
    }
}
