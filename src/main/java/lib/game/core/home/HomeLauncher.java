/*
 * Passes the Application to SdkInitializer.init, so the home's SDK support is set up from a single
 * static entry point that keeps no state of its own.
 */
package lib.game.core.home;

import android.app.Application;

import app.home.plugin.support.SdkInitializer;

public class HomeLauncher {
    /** Readies the home's HTTP stack, once the user has entered the app before. */
    public static void start(Application application) {
        SdkInitializer.init(application);
    }
}
