/*
 * Covers the first launch, where initSDK performs the set-up that later launches do at start:
 * crash reporting, the tracker, ads and the OAID. resetStaticState clears static flags and fields
 * that outlive a single test. map builds the mutable argument maps that the other test classes
 * also use.
 */
package com.welsatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.melneza.baseutils.GlobalConfig;
import com.tencent.bugly.CrashModule;
import com.welsatra.android.utils.OAIDUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import example.AppHost;
import lib.base.util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Before
    public void resetStaticState() {
        GameApplication.adInitialized = false;
        AdTool.getAdTool().getAdxManager().userInfo = null;
        MdidSdkHelper.oaid = null;
    }

    @Test
    public void initSdkSetsUpTheAppAndAnswersTrue() {
        AppHost host = AppHost.launch();
        assertFalse(CrashModule.getInstance().hasInitialized());
        // The OAID is given to the helper before initSDK, so the stored and global OAID can be
        // checked afterwards.
        MdidSdkHelper.oaid = "oaid-1";

        AppHost.Reply reply = host.call("initSDK", null);
        AppHost.advance(1000);
        // There is still no reply after 1000, and "success true" arrives only after the second
        // 1000.
        assertNull(reply.kind);
        AppHost.advance(1000);

        assertEquals("success true", reply.toString());
        // initSDK clears is_first_enter and sets report_init in file_user_data, which are the
        // values LaterLaunchTest starts from.
        assertFalse(PrefsStore.getBoolean("file_user_data", "is_first_enter", true));
        assertTrue(PrefsStore.getBoolean("file_user_data", "report_init", false));
        assertTrue(GameApplication.adInitialized);
        assertTrue(CrashModule.getInstance().hasInitialized());
        assertEquals("oaid-1", PrefsStore.getString("file_oaid", "key_oaid_content", ""));
        assertEquals("oaid-1", GlobalConfig.getInstance().getOaid());
    }

    @Test
    public void oaidListenerIsToldOnceAlsoWithoutAnOaid() {
        int[] told = {0};

        // With no OAID available, the listener still runs once and an empty value is stored.
        OAIDUtils.getInstance().setLoadOAIDListener(() -> told[0]++).requestOAID(true);

        assertEquals(1, told[0]);
        assertEquals("", PrefsStore.getString("file_oaid", "key_oaid_content", ""));
    }

    @Test
    public void userInfoReachesTheAdSdkOnlyOnceAdsAreInitialised() throws Exception {
        AppHost host = AppHost.launch();
        host.call("setUserId", map("user_id", "u1"));
        // Before initSDK, the user id is not passed to the ad SDK.
        assertNull(AdTool.getAdTool().getAdxManager().userInfo);

        host.call("initSDK", null);
        AppHost.advance(2000);
        host.call("setUserId", map("user_id", "u2"));
        host.call("setCreateTime", map("create_time", "2026-01-02"));

        // After ads are initialised, each setter adds its field both to the ad SDK's JSON user
        // info and to the tracker's global parameters.
        assertEquals("{\"user_id\":\"u2\",\"create_time\":\"2026-01-02\"}", AdTool.getAdTool().getAdxManager().userInfo);
        assertEquals("u2", BoxTracker.getGlobalParams().get("user_id"));
        assertEquals("2026-01-02", BoxTracker.getGlobalParams().get("create_time"));
    }

    /**
     * It returns a HashMap, so callers can add more keys with put.
     */
    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
