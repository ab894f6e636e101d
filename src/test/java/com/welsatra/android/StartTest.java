/*
 * Launches through AppHost and checks that the started activity stays open and that its method
 * channel answers getVersionName with the app's version.
 */
package com.welsatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void welcomeStartsMainActivityWhoseChannelAnswers() {
        AppHost host = AppHost.launch();

        assertFalse(host.activity.isFinishing());
        assertEquals("success 3.3.9.6", host.call("getVersionName", null).toString());
    }
}
