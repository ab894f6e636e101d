/*
 * Routes debug messages to Log.d behind one static switch, so clearing enabled silences every
 * caller at once.
 */
package app.base.util;

import android.util.Log;

public class AdLogger {
    /** Set by AppInitializer.init; when false nothing is logged. */
    public static boolean enabled = true;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
