/*
 * Drives one app start under Robolectric and stands in for the Dart side of the Flutter engine.
 * launch fills in the shadowed device state, runs WelcomeActivity, takes the intent it started and
 * builds MainActivity from it. The constructor then takes that activity's DartExecutor and
 * installs a Dart handler that records each outgoing method name in callsToDart. call sends a
 * method call as if from Dart and hands back a Reply that the app fills in. advance runs the main
 * looper and waits on the stats pool, so delayed work has happened before the next step; launch
 * must come first, since dart and activity come from it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.lannevel.stat.boxtracker.service.BoxThreadPool;
import com.welsatra.android.MainActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.welsatra.android.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The host's part of a start under Robolectric: it launches WelcomeActivity in the app's task,
 * starts the MainActivity it asks for, and plays the Dart side of the engine's messenger. Calls the
 * app makes towards Dart are recorded and answered notImplemented.
 */
public class AppHost {
    /**
     * The only channel call sends on; the Dart handler below is given calls on every channel,
     * whatever their name.
     */
    public static final String CHANNEL = "channel/home";
    public final MainActivity activity;
    public final DartExecutor dart;
    /**
     * Synchronized, so adds from the handler and reads from the test do not corrupt it; iterating
     * still needs the list's own lock. StartExample.start replaces the handler that fills it, so
     * after that it gets no more entries.
     */
    public final List<String> callsToDart = Collections.synchronizedList(new ArrayList<>());

    private AppHost(MainActivity activity) {
        this.activity = activity;
        // setup has already created the activity and its engine, so the executor exists when the
        // handler is installed.
        this.dart = activity.getFlutterEngine().getDartExecutor();
        // Every outgoing call is answered notImplemented at once, so app code waiting on a Dart
        // result takes its notImplemented path.
        dart.setDartHandler((channel, call, result) -> {
            callsToDart.add(call.method);
            result.notImplemented();
        });
    }

    /**
     * Gives the device what a device has: an Android id, a signing certificate for the installed
     * package (unless a test has set its own) and a size for external storage. Points Bugly's
     * uploads at this machine; then launches WelcomeActivity, and the MainActivity it starts.
     */
    public static AppHost launch() {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed Android id, so DeviceInfo.getAndroidId returns it instead of falling back to "".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b8c1d9e0a7b63");
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A signature a test set beforehand is kept; only a null or empty array gets this
        // certificate, which SignUtil.getSign then hashes.
        if (installed.signatures == null || installed.signatures.length == 0) {
            installed.signatures = new Signature[]{new Signature("3082010a0282010100c3a5e9")};
        }
        // Block counts for the external storage directory: 1 << 20 = 1048576 total, 1 << 19 =
        // 524288 free and 1 << 18 = 262144 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 18);
        CrashReport.setServerUrl("http://localhost/bugly");
        // ActivityManager.getAppTasks then returns this one task, with WelcomeActivity as its top
        // activity, to the app while it starts.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.topActivity = new ComponentName(app, WelcomeActivity.class);
        shadowOf(task).setTaskInfo(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setAppTasks(Collections.singletonList(task));
        // setup takes WelcomeActivity through create, start, post-create, resume and visible, and
        // the shadow application queues any intent it starts in those steps.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Pops the first queued intent, which then becomes MainActivity's launch intent. Because
        // it is popped, StartExample.printHandedOn never prints it.
        Intent next = shadowOf(app).getNextStartedActivity();
        return new AppHost(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    /** Starts the app again over the same app data: the Application's onCreate, then launch. */
    public static AppHost relaunch() {
        // onCreate runs again on the same Application instance, so files and preferences from the
        // earlier run stay; launch then puts the same device state again.
        RuntimeEnvironment.getApplication().onCreate();
        return launch();
    }

    /** Sends one call from Dart on channel/home; the reply fills in as the app answers. */
    public Reply call(String method, Object arguments) {
        // kind stays null until the app answers, so toString shows "(no reply yet)" until a reply
        // posted to the looper has run, for example after advance.
        Reply reply = new Reply();
        dart.callFromDart(CHANNEL, new MethodCall(method, arguments), reply);
        return reply;
    }

    /**
     * Advances the main looper's clock a second at a time, running what falls due; after each
     * second the stats SDK's worker threads finish what they were given, as they would in that time.
     */
    public static void advance(long millis) {
        // Steps a second at a time; advance(2500) idles 1000, 1000 and then 500 ms, and left
        // reaches -500, which ends the loop.
        for (long left = millis; left > 0; left -= 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, left)));
            // The cast holds only if the SDK's executor is a ThreadPoolExecutor; any other
            // executor throws ClassCastException here.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) BoxThreadPool.getInstance().getExecutor();
            // Polls every 10 ms while a task runs or waits in the queue, at most 500 times (about
            // 5 s) per simulated second; after that it moves on even if work is left.
            for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Sets the interrupt flag again for the caller and stops advancing altogether,
                    // leaving the rest of the time unrun.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** One reply from the app: success with a value, an error, or notImplemented. */
    public static class Reply implements MethodChannel.Result {
        /**
         * volatile, so a reply written on another thread is seen by the thread that prints it; the
         * three fields are written one after another, not as one unit.
         */
        public volatile String kind;
        public volatile Object value;
        public volatile String errorCode;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            kind = "error";
            errorCode = code;
            // The message is kept in value, and details are dropped.
            value = message;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            if (kind == null) return "(no reply yet)";
            if ("error".equals(kind)) return "error " + errorCode + ": " + value;
            // Renders "success <value>", "error <code>: <message>" or just "notImplemented".
            return "success".equals(kind) ? "success " + value : kind;
        }
    }
}
