/*
 * Static holder for the Application: get returns null until set runs, and a later set replaces it.
 */
package ddcg;

import android.app.Application;

/** The Application that AppInitializer.init stored, for code that has no context of its own. */
public class AppContext {
    private static Application application;

    public static void set(Application app) {
        application = app;
    }

    public static Application get() {
        return application;
    }
}
