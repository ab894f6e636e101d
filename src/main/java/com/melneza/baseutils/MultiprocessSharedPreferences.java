/*
 * Returns the context's preferences for the given name and mode, passing both straight to
 * Context.getSharedPreferences.
 */
package com.melneza.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

/** Preferences that the app's processes share; the app runs its work in one process. */
public class MultiprocessSharedPreferences {
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
