/*
 * Raises the calling thread's scheduling priority to the display level through android.os.Process,
 * in a single static call that keeps no state.
 */
package lib.process.setup;

import android.content.Context;
import android.os.Process;

public class ProcessSetup {
    /** Gives the UI process's main thread the priority Android uses for display threads. */
    public static void setup(Context context) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
    }
}
