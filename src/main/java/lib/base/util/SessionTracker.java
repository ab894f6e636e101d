/*
 * Begins a stats session by delegating to BoxTracker.onAppStart.
 */
package lib.base.util;

import com.lannevel.stat.boxtracker.core.BoxTracker;

public class SessionTracker {
    /** Starts the stats session that BoxTracker.getSessionId returns from now on. */
    public static void start() {
        BoxTracker.onAppStart();
    }
}
