/*
 * Holds one Activity in a process-wide singleton. setCurrent replaces it, and getCurrentActivity
 * returns whatever was set last, or null before the first call.
 */
package app.base.util;

import android.app.Activity;

/** The activity last resumed, as GameApplication's lifecycle callbacks record it. */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private Activity current;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void setCurrent(Activity activity) {
        current = activity;
    }

    public Activity getCurrentActivity() {
        return current;
    }
}
