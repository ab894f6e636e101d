/*
 * Follows tracker events from the method channel into the local Box_Note store and on to the
 * uploads a StatsCollector receives. Each test points the tracker's upload URL at the collector
 * and may switch the static upload policy. The @After step resets that policy to interval and
 * stops the collector. batchWith reads what was uploaded and StoredEvents reads what is still
 * stored. Core-data reports are checked in the ReportHandler list.
 */
package com.welsatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.lannevel.stat.boxtracker.db.database.BoxNote;
import com.lannevel.stat.boxtracker.db.database.DataAccess;
import com.lannevel.stat.boxtracker.db.helper.DataConstruct;
import com.lannevel.stat.boxtracker.db.helper.StaticsAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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
        // The collector's URL goes in as a system property before any launch, so the tracker sends
        // its batches to this collector.
        System.setProperty(BoxTracker.UPLOAD_URL_SETTING, collector.url());
    }

    @After
    public void stopCollector() {
        // uploadPolicy is static and outlives the test, so without this reset a batch-policy test
        // would leave the policy set for the next one.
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
        // Batches are searched in arrival order and the first match is returned. A null result
        // means no uploaded batch held that name.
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
        // The page_id from the Dart arguments is stored as the act_page parameter of b_entry_page.
        assertEquals("p_home", StoredEvents.param("b_entry_page", "act_page"));
        // Under the interval policy nothing is sent at report time, and the upload waits for the
        // poll.
        assertTrue(collector.batches().isEmpty());

        // Advancing 30000 reaches the poll that uploads the stored rows.
        AppHost.advance(30_000);

        JSONObject batch = batchWith("u_click");
        assertEquals("u7", batch.getString("user_id"));
        assertEquals("base", batch.getString("channel"));
        String session = BoxTracker.getSessionId();
        assertFalse(session.isEmpty());
        JSONArray events = batch.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            // Only the two events reported here are checked for the session and package fields,
            // and other events in the batch are skipped.
            if (event.getString("event_name").matches("u_click|b_entry_page")) {
                assertEquals(session, event.getString("session_id"));
                assertEquals("com.welsatra.in", event.getString("package_name"));
            }
        }
        assertEquals(session, ((Map<?, ?>) host.call("getCommonParams", null).value).get("session_id"));
        // Uploaded rows are removed from the store, so u_click no longer appears there.
        assertFalse(StoredEvents.names().contains("u_click"));
    }

    @Test
    public void leavingAPageIsSentAtOnce() throws Exception {
        AppHost host = startWithAnalytics();
        host.call("report", event("b_leave_page", "p_home"));
        // b_leave_page reaches the collector within 1000, without the 30000 advance the other
        // events needed.
        AppHost.advance(1000);
        assertTrue(batchWith("b_leave_page") != null);
    }

    @Test
    public void eventsBeforeReportInitAreCachedAndReplayedAfterALiveEvent() throws Exception {
        // These reports come before initSDK, so they go to the key_tracker_cache entry of
        // file_user_data instead of the store. Both a null and an empty parameter map are
        // accepted.
        EventReporter.report("u_early", null);
        for (int i = 0; i < 20; i++) {
            EventReporter.report("u_early" + i, new HashMap<>());
        }
        // Caching happens off the test thread, so the test waits up to 200 × 10 ms for the last
        // name, then 200 ms more for pending writes.
        for (int i = 0; i < 200 && !PrefsStore.getString("file_user_data", "key_tracker_cache", "").contains("u_early19"); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        String cache = PrefsStore.getString("file_user_data", "key_tracker_cache", "");
        for (int i = 0; i < 20; i++) {
            // The cache holds event JSON inside a string, so each name is followed by an escaped
            // quote. That suffix also stops u_early1 from matching inside u_early10.
            assertTrue(cache.contains("u_early" + i + "\\\""));
        }

        // Starting analytics moves the cached events into the store and empties the cache.
        startWithAnalytics();

        assertTrue(StoredEvents.names().contains("u_early"));
        assertTrue(StoredEvents.names().contains("u_early19"));
        assertEquals("", PrefsStore.getString("file_user_data", "key_tracker_cache", ""));
    }

    /** Under the batch policy: one event more than the batch size, then an upload that holds them. */
    private void reportABatchAndSeeItSent(AppHost host) throws Exception {
        // The loop runs batchNum + 1 times. With a batch size of 10 it reports 11 events, one more
        // than a full batch.
        for (int i = 0; i <= BoxTracker.getBatchNum(); i++) {
            host.call("report", event("u_batch", "p_home"));
        }
        AppHost.advance(1000);
        assertTrue(batchWith("u_batch") != null);
    }

    @Test
    public void theBatchPolicySendsOnceEnoughRowsAreStored() throws Exception {
        BoxTracker.uploadPolicy = BoxTracker.UploadPolicy.UPLOAD_POLICY_BATCH;
        AppHost host = startWithAnalytics();
        reportABatchAndSeeItSent(host);
    }

    @Test
    public void theBatchPolicyKeepsSendingAfterASendThatFoundNoReadableEvent() throws Exception {
        BoxTracker.uploadPolicy = BoxTracker.UploadPolicy.UPLOAD_POLICY_BATCH;
        AppHost host = startWithAnalytics();
        List<String> ids = new ArrayList<>();
        // Every stored row is cleared by its page info first, so the store then holds only the
        // unreadable rows.
        for (BoxNote note : DataAccess.getInstance().loadAll()) ids.add(note.getPageInfo());
        BoxTracker.clearData(ids);
        for (int i = 0; i <= BoxTracker.getBatchNum(); i++) {
            // batchNum + 1 rows whose event info is not JSON are enough to start a batch send.
            StaticsAgent.storeEvent("unreadable" + i, "not json");
        }
        int batches = collector.batches().size();
        BoxTracker.onAppStart();
        AppHost.advance(1000);
        // A send that finds no parsable event uploads nothing, so the batch count stays the same.
        assertEquals(batches, collector.batches().size());

        // A normal batch still goes out afterwards, which shows the empty send did not stop later
        // ones.
        reportABatchAndSeeItSent(host);
    }

    @Test
    public void aBusinessValueJoinsTheEventInitialisedBeforeIt() throws Exception {
        startWithAnalytics();
        DataConstruct.initEvent("u_value", Collections.singletonMap("page", "p_home"));
        // onEvent adds level to the event that initEvent began, and storeEvents writes the event
        // with that parameter.
        DataConstruct.onEvent("level", "3");
        DataConstruct.storeEvents();
        assertEquals("3", StoredEvents.param("u_value", "level"));
    }

    @Test
    public void aListOfNotesIsStoredWholeWhenOneHasNoExceptionInfo() throws Exception {
        startWithAnalytics();
        ArrayList<BoxNote> notes = new ArrayList<>();
        // The first note has exception info and the second has null, and insertNotes must still
        // store both.
        notes.add(new BoxNote(null, "", "n1", "{\"event_name\":\"u_note1\"}", "trace"));
        notes.add(new BoxNote(null, "", "n2", "{\"event_name\":\"u_note2\"}", null));
        assertTrue(DataAccess.getInstance().insertNotes(notes));
        assertTrue(StoredEvents.names().containsAll(Arrays.asList("u_note1", "u_note2")));
    }

    @Test
    public void coreDataGoesToTheAdSdkReporter() {
        // There is no initSDK here, because core data reaches ReportHandler without the tracker
        // being set up.
        AppHost host = AppHost.launch();
        host.call("reportCoreData", FirstLaunchTest.map("event_name", "app_launch"));
        Map<String, Object> leave = event("b_leave_page", "p_shop");
        leave.put("duration", "12");
        host.call("reportCoreData", leave);
        host.call("reportCoreData", FirstLaunchTest.map("event_name", "game_level"));

        // Each entry is the name, a space, then the parameter map. app_launch is recorded with an
        // empty map, while game_level keeps event_name in its map.
        assertEquals("app_launch {}", ReportHandler.CORE_EVENTS.get(0));
        assertTrue(ReportHandler.CORE_EVENTS.get(1).startsWith("b_leave_page "));
        // The map's entry order is not fixed, so b_leave_page's page_id and duration are checked
        // with contains.
        assertTrue(ReportHandler.CORE_EVENTS.get(1).contains("page_id=p_shop"));
        assertTrue(ReportHandler.CORE_EVENTS.get(1).contains("duration=12"));
        assertEquals("game_level {event_name=game_level}", ReportHandler.CORE_EVENTS.get(2));
    }
}
