/*
 * Sends app events through BoxTracker. Until the report_init preference is true, it queues them in
 * preferences instead. report either starts a thread that appends the event to the cached JSON
 * array, or adds display and device fields and sends it, then replays the cache. The cache thread
 * and sendCacheEventInfo lock the same class object, so an append and a replay never interleave.
 * The page methods bypass the cache and are gated by is_first_enter instead.
 */
package app.home.stats;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.melneza.baseutils.GlobalConfig;
import com.welsatra.android.utils.ThreadPriorityFactory;

import app.base.util.AdLogger;
import app.device.info.DeviceInfo;
import lib.base.util.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends events through BoxTracker, adding display and device fields to each one, and holds
 * events in preferences until report_init is set.
 */
public class EventReporter {
    private static final String TAG = "ReportBoxTracker";
    public static final String TIME_P = "time_p";

    /**
     * A non-null params map is modified in place when it is sent, because common fields are added
     * to it.
     */
    public static void report(final String eventName, final Map<String, String> params) {
        // report_init defaults to false, so events are cached until something stores true under
        // that key.
        if (!PrefsStore.getBoolean("file_user_data", "report_init", false)) {
            // Reporting not initialised yet: cache the event for later delivery
            ThreadPriorityFactory.newThread("tracker_cache", () -> {
                // One cache thread at a time reads, appends and rewrites the cache.
                synchronized (EventReporter.class) {
                    // The cache is a JSON array of strings. Each string is an object holding
                    // event_name and params, and params is itself JSON text.
                    String cacheJson = PrefsStore.getString("file_user_data", "key_tracker_cache", "");
                    List<String> trackerCache = new ArrayList<>();
                    // A missing or empty cache starts a fresh list; otherwise each element is
                    // taken back as its string form.
                    if (!TextUtils.isEmpty(cacheJson)) {
                        JSONArray jsonArray = JSONArray.parseArray(cacheJson);
                        for (int i = 0; i < jsonArray.size(); i++) {
                            trackerCache.add(jsonArray.get(i).toString());
                        }
                    }
                    Map<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("event_name", eventName);
                    // A null params map is stored as "{}". For event x with {a=1}, the appended
                    // element is the text {"event_name":"x","params":"{\"a\":\"1\"}"}.
                    eventInfo.put("params", JSON.toJSONString(params == null ? new HashMap<>() : params));
                    // Common fields are not added here. The replay adds them when it sends, so they
                    // reflect the values at that time.
                    trackerCache.add(JSON.toJSONString(eventInfo));
                    String eventInfoJson = JSON.toJSONString(trackerCache);
                    AdLogger.log("saveString", eventInfoJson);
                    PrefsStore.putString("file_user_data", "key_tracker_cache", eventInfoJson);
                }
            }).start();
            // The event is not sent now; it goes out only with a later replay.
            return;
        }

        // Any exception, from the common fields or BoxTracker, ends the call silently, and the
        // cache replay is then skipped.
        try {
            Map<String, String> eventParams;
            if (null == params) {
                eventParams = new HashMap<>();
            } else {
                eventParams = params;
            }
            // The common fields overwrite any of the same keys the caller set.
            appendCommonParams(eventParams);
            BoxTracker.onEvent(eventName, eventParams);
            // Any cached events are flushed only after a live event has been sent.
            sendCacheEventInfo();
        } catch (Exception e) {

        }
    }

    /**
     * Replays every cached event once, then clears the cache. Entries that fail to parse or send
     * are dropped, not kept.
     */
    public static synchronized void sendCacheEventInfo() {
        // Shares the EventReporter.class lock with the cache thread in report, so an append cannot
        // land between this read and the clear below.
        String cacheJson = PrefsStore.getString("file_user_data", "key_tracker_cache", "");
        if (TextUtils.isEmpty(cacheJson)) {
            return;
        }
        List<String> trackerCaches = new ArrayList<>();
        JSONArray jsonArray = JSONArray.parseArray(cacheJson);
        for (int i = 0; i < jsonArray.size(); i++) {
            trackerCaches.add(jsonArray.get(i).toString());
        }
        // A cache of "[]" returns here and is left as it is rather than cleared.
        if (trackerCaches.isEmpty()) {
            return;
        }
        for (String cache : trackerCaches) {
            try {
                JSONObject cacheObject = new JSONObject(cache);
                String eventName = cacheObject.optString("event_name");
                Map<String, String> eventParams = new HashMap<>();
                // The params value is JSON text inside the entry, so it is parsed a second time.
                JSONObject paramsObject = new JSONObject(cacheObject.optString("params"));
                Iterator<String> keys = paramsObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values are stored as their toString() text, so nested objects become JSON
                    // strings.
                    eventParams.put(key, paramsObject.get(key).toString());
                }
                // The common fields are taken at replay time, not when the event was cached.
                appendCommonParams(eventParams);
                BoxTracker.onEvent(eventName, eventParams);
            } catch (Exception e) {

            }
        }
        // The cache is cleared even if every entry failed.
        PrefsStore.putString("file_user_data", "key_tracker_cache", "");
    }

    /**
     * Page events are skipped while is_first_enter is true; an unset flag counts as true.
     */
    public static void reportEntryPage(String id, Map<String, String> map) {
        if (PrefsStore.getBoolean("file_user_data", "is_first_enter", true)) {
            return;
        }
        // map must be non-null: appendCommonParams ignores null, but the put below would throw
        // NullPointerException.
        appendCommonParams(map);
        map.put("act_page", id);
        BoxTracker.onEvent("b_entry_page", map);
        AdLogger.log(TAG, "eventName=b_entry_page act_page=" + id);
    }

    public static void reportLeavePage(String id, Map<String, String> map) {
        if (PrefsStore.getBoolean("file_user_data", "is_first_enter", true)) {
            return;
        }
        appendCommonParams(map);
        // act_page is put after the common fields, so it always holds the given id.
        map.put("act_page", id);
        // Uses onEventNow, unlike the other events in this class.
        BoxTracker.onEventNow("b_leave_page", map);
        AdLogger.log(TAG, "eventName=b_leave_page act_page=" + id);
    }

    /**
     * Overwrites any display_dpi, display_hypotenuse or device_id already in the map.
     */
    private static void appendCommonParams(Map<String, String> eventParams) {
        if (eventParams == null) {
            // This replaces only the local reference, so a caller passing null gets nothing back.
            eventParams = new HashMap<>();
        }
        // Holds the display values from GlobalConfig and the Android id at the moment of sending.
        eventParams.put("display_dpi", GlobalConfig.getInstance().getDisplayDpi());
        eventParams.put("display_hypotenuse", "" + GlobalConfig.getInstance().getDisplayHypotenuse());
        eventParams.put("device_id", DeviceInfo.getDeviceId());
    }
}
