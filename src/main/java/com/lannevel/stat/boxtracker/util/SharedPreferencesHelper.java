/*
 * Reads and writes strings and longs in one private preferences file.
 */
package com.lannevel.stat.boxtracker.util;

import android.content.Context;
import android.content.SharedPreferences;

/** One keyed store, the preferences file "box_tracker"; each instance reads the same file. */
public class SharedPreferencesHelper {
    private final SharedPreferences prefs;

    private SharedPreferencesHelper(Context context) {
        prefs = context.getSharedPreferences("box_tracker", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        return new SharedPreferencesHelper(context);
    }

    /** "" when the key is unset. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // commit writes before returning, so the value is stored once the call ends, at the cost
        // of blocking the calling thread; its boolean result is dropped, and putLong works the
        // same way.
        prefs.edit().putString(key, value).commit();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }
}
