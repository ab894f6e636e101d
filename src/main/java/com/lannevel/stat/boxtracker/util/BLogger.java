/*
 * Thin wrapper over android.util.Log that uses the tag BoxTracker unless the caller supplies one.
 */
package com.lannevel.stat.boxtracker.util;

import android.util.Log;

public class BLogger {
    private static final String TAG = "BoxTracker";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
