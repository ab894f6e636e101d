/*
 * Checks a returning user's launch, with is_first_enter false and an OAID already stored. The
 * application sets up crash reporting, ads and start events on its own during start. A later
 * initSDK answers false, but only after a delay.
 */
package com.welsatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.CrashModule;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import example.AppHost;
import lib.base.util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class LaterLaunchTest {

    @Test
    public void laterLaunchSetsUpEverythingAtStartAndInitSdkAnswersFalse() throws Exception {
        PrefsStore.putBoolean("file_user_data", "is_first_enter", false);
        PrefsStore.putString("file_oaid", "key_oaid_content", "oaid-9");
        CrashReport.setServerUrl("http://localhost/bugly");
        assertFalse(CrashModule.getInstance().hasInitialized());

        AppHost host = AppHost.relaunch();
        AppHost.advance(1000);
        // OAID handling runs off the main thread, so the test waits up to 2 s for u_get_oaid_new
        // to be stored.
        for (int i = 0; i < 200 && !StoredEvents.names().contains("u_get_oaid_new"); i++) {
            Thread.sleep(10);
        }

        assertTrue(CrashModule.getInstance().hasInitialized());
        assertTrue(GameApplication.adInitialized);
        // The slot-id error event must be stored exactly once during this start.
        assertEquals(1, Collections.frequency(StoredEvents.names(), "u_get_slot_id_error"));
        long duration = Long.parseLong(StoredEvents.param("b_application_ad_init", "duration"));
        // The ad init duration must be non-negative and under a minute.
        assertTrue("duration " + duration, duration >= 0 && duration < 60_000);
        assertTrue(StoredEvents.names().contains("b_activity_on_created"));

        AppHost.Reply reply = host.call("initSDK", null);
        AppHost.advance(9000);
        // The false reply is held back: it is still pending after 9000 and sent by 10000.
        assertEquals("(no reply yet)", reply.toString());
        AppHost.advance(1000);
        assertEquals("success false", reply.toString());
    }
}
