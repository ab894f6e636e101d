/*
 * Runs a script of Dart calls against the app and prints what each one caused. run sets the
 * collector's URL as a system property, launches through AppHost and, for each script line, sends
 * a call, advances the clock and then prints. printHandedOn compares the app's state with what it
 * saw last, using the three fields as cursors, so each event is printed once. start swaps
 * AppHost's recording Dart handler for one that prints. The collector is stopped in finally, even
 * when a line fails.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.stat.boxtracker.core.BoxTracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import statscollector.StatsCollector;

/**
 * The start example (see README): starts the stats collector stand-in, launches the app as its
 * host, then plays Dart on channel/home from a script. Each script line is a method name, then
 * optional JSON arguments; blank lines and lines starting with # are skipped, and the line
 * "relaunch" starts the app again over the same app data, as a later launch. After each call the
 * main looper's clock moves on 11 s, so that delayed replies arrive; after the script it moves on
 * 31 s, past one upload poll. Every reply and every call the app makes towards Dart is printed,
 * and after each line what the app handed the host during it: the activities it started, the new
 * core events and the changed user info that the ad SDK stand-in keeps, and MainActivity finishing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * How many entries of ReportHandler.CORE_EVENTS have been printed already; it is an index into
     * that list.
     */
    private int coreEventsSeen;
    private String userInfoSeen;
    /**
     * Reset on relaunch, because the new MainActivity can finish on its own.
     */
    private boolean finishingSeen;

    @Test
    public void run() throws Exception {
        PrintStream out = System.out;
        StatsCollector collector = new StatsCollector(0, out);
        // BoxTracker.getUploadUrl reads this property at each upload, so setting it before the
        // launch means every upload goes to the collector.
        System.setProperty(BoxTracker.UPLOAD_URL_SETTING, collector.url());
        try {
            AppHost host = start(AppHost.launch(), out);
            printHandedOn(host, out);
            // The system property script picks the file; without it the path is
            // example/script.txt, resolved from the working directory.
            String script = System.getProperty("script", "example/script.txt");
            for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.equals("relaunch")) {
                    out.println("-- relaunch over the same app data --");
                    host = start(AppHost.relaunch(), out);
                    finishingSeen = false;
                    printHandedOn(host, out);
                    continue;
                }
                // For the line put {"a":2} the method is put and the arguments are the map {a=2};
                // for the line ping the arguments are null. Text after the space that is not a
                // JSON object throws and ends the run.
                int space = line.indexOf(' ');
                String method = space < 0 ? line : line.substring(0, space);
                Object arguments = space < 0 ? null : toMap(new JSONObject(line.substring(space + 1)));
                AppHost.Reply reply = host.call(method, arguments);
                // The clock moves before the reply is printed, so replies that arrive up to 11 s
                // late are already in it.
                AppHost.advance(11_000);
                out.println("Dart -> app: " + method + " " + (arguments == null ? "" : arguments) + " => " + reply);
                printHandedOn(host, out);
            }
            // After the last line, a final 31 s lets one more upload poll reach the collector
            // before it is stopped.
            AppHost.advance(31_000);
        } finally {
            collector.stop();
        }
    }

    /** Prints what the app handed the host since the last call. */
    private void printHandedOn(AppHost host, PrintStream out) {
        // Drains the shadow application's queue of started intents, so each intent is printed
        // once.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            out.println("app -> host: starts activity " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
        }
        // Prints only the entries after the cursor; if the list got shorter, nothing is printed.
        while (coreEventsSeen < ReportHandler.CORE_EVENTS.size()) {
            out.println("app -> ad SDK: core event " + ReportHandler.CORE_EVENTS.get(coreEventsSeen++));
        }
        String userInfo = AdTool.getAdTool().getAdxManager().userInfo;
        // Objects.equals also covers null. The first non-null value prints, and a change back to
        // null prints as null.
        if (!Objects.equals(userInfo, userInfoSeen)) {
            out.println("app -> ad SDK: user info " + (userInfoSeen = userInfo));
        }
        // The assignment sets the flag only once isFinishing is true, so each MainActivity's
        // finishing is printed once.
        if (!finishingSeen && (finishingSeen = host.activity.isFinishing())) {
            out.println("app -> host: MainActivity finishing");
        }
    }

    private static AppHost start(AppHost host, PrintStream out) {
        // Replaces the handler that AppHost's constructor installed, so calls towards Dart are
        // printed and callsToDart stops growing.
        host.dart.setDartHandler((channel, call, result) -> {
            out.println("app -> Dart: " + channel + " " + call.method + " " + call.arguments + " (answered notImplemented)");
            result.notImplemented();
        });
        return host;
    }

    /**
     * Converts only the top level: nested objects stay JSONObject or JSONArray values, and JSON
     * null stays JSONObject.NULL.
     */
    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
