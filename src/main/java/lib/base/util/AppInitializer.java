/*
 * Sets up the global state that the other helpers read.
 */
package lib.base.util;

import android.app.Application;

import app.base.util.AdLogger;
import ddcg.AppContext;

public class AppInitializer {
    /** Stores the application for context-free helpers and switches the app's log on or off. */
    public static void init(Application application, boolean logEnable) {
        // Must come before any use of PrefsStore or GlobalConfig, which read this stored context.
        AppContext.set(application);
        AdLogger.enabled = logEnable;
    }
}
