package com.welsatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.stat.boxtracker.core.BoxTracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.home.stats.EventReporter;
import example.AppHost;
import lib.base.util.PrefsStore;
import statscollector.StatsCollector;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private StatsCollector collector;

    @Before
    public void startCollector() throws Exception {
        collector = new StatsCollector(0, null);
        System.setProperty(BoxTracker.UPLOAD_URL_SETTING, collector.url());
    }

    @After
    public void stopCollector() {
        BoxTracker.uploadPolicy = BoxTracker.UploadPolicy.UPLOAD_POLICY_INTERVAL;
        collector.stop();
    }

    private static AppHost startWithAnalytics() {
        AppHost host = AppHost.launch();
        host.call("initSDK", null);
        AppHost.advance(2000);
        return host;
    }

    private static Map<String, Object> event(String name, String pageId) {
        Map<String, Object> map = FirstLaunchTest.map("event_name", name);
        map.put("page_id", pageId);
        return map;
    }

    /** The uploaded batch that holds an event of that name. */
    private JSONObject batchWith(String eventName) throws Exception {
        for (String batch : collector.batches()) {
            JSONObject json = new JSONObject(batch);
            JSONArray events = json.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                if (eventName.equals(events.getJSONObject(i).getString("event_name"))) return json;
            }
        }
        return null;
    }

    @Test
    public void reportedEventsAreStoredThenThePollUploadsThemWithSessionAndUser() throws Exception {
        AppHost host = startWithAnalytics();
        host.call("setUserId", FirstLaunchTest.map("user_id", "u7"));
        host.call("report", event("u_click", "p_home"));
        host.call("report", event("b_entry_page", "p_home"));
        assertTrue(StoredEvents.names().contains("u_click"));
        assertEquals("p_home", StoredEvents.param("b_entry_page", "act_page"));
        assertTrue(collector.batches().isEmpty());

        AppHost.advance(30_000);

        JSONObject batch = batchWith("u_click");
        assertEquals("u7", batch.getString("user_id"));
        assertEquals("base", batch.getString("channel"));
        String session = BoxTracker.getSessionId();
        assertFalse(session.isEmpty());
        JSONArray events = batch.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (event.getString("event_name").matches("u_click|b_entry_page")) {
                assertEquals(session, event.getString("session_id"));
                assertEquals("com.welsatra.in", event.getString("package_name"));
            }
        }
        assertEquals(session, ((Map<?, ?>) host.call("getCommonParams", null).value).get("session_id"));
        assertFalse(StoredEvents.names().contains("u_click"));
    }

    @Test
    public void leavingAPageIsSentAtOnce() throws Exception {
        AppHost host = startWithAnalytics();
        host.call("report", event("b_leave_page", "p_home"));
        AppHost.advance(1000);
        assertTrue(batchWith("b_leave_page") != null);
    }

    @Test
    public void eventsBeforeReportInitAreCachedAndReplayedAfterALiveEvent() throws Exception {
        EventReporter.report("u_early", new HashMap<>());
        for (int i = 0; i < 200 && !PrefsStore.getString("file_user_data", "key_tracker_cache", "").contains("u_early"); i++) {
            Thread.sleep(10);
        }
        assertTrue(PrefsStore.getString("file_user_data", "key_tracker_cache", "").contains("u_early"));

        startWithAnalytics();

        assertTrue(StoredEvents.names().contains("u_early"));
        assertEquals("", PrefsStore.getString("file_user_data", "key_tracker_cache", ""));
    }

    @Test
    public void theBatchPolicySendsOnceEnoughRowsAreStored() throws Exception {
        BoxTracker.uploadPolicy = BoxTracker.UploadPolicy.UPLOAD_POLICY_BATCH;
        AppHost host = startWithAnalytics();
        for (int i = 0; i <= BoxTracker.getBatchNum(); i++) {
            host.call("report", event("u_batch", "p_home"));
        }
        AppHost.advance(1000);
        assertTrue(batchWith("u_batch") != null);
    }

    @Test
    public void coreDataGoesToTheAdSdkReporter() {
        AppHost host = AppHost.launch();
        host.call("reportCoreData", FirstLaunchTest.map("event_name", "app_launch"));
        Map<String, Object> leave = event("b_leave_page", "p_shop");
        leave.put("duration", "12");
        host.call("reportCoreData", leave);
        host.call("reportCoreData", FirstLaunchTest.map("event_name", "game_level"));

        assertEquals("app_launch {}", ReportHandler.CORE_EVENTS.get(0));
        assertTrue(ReportHandler.CORE_EVENTS.get(1).startsWith("b_leave_page "));
        assertTrue(ReportHandler.CORE_EVENTS.get(1).contains("page_id=p_shop"));
        assertTrue(ReportHandler.CORE_EVENTS.get(1).contains("duration=12"));
        assertEquals("game_level {event_name=game_level}", ReportHandler.CORE_EVENTS.get(2));
    }
}
