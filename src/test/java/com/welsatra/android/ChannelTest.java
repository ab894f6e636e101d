/*
 * Exercises the channel calls that report device, app and request data, open other activities,
 * check the app signature and stop the app. Before a call, tests set Robolectric shadows for
 * network, storage, permissions, packages and phone state. trapExit installs a SecurityManager
 * that turns System.exit into an ExitTrapped exception and sets exited instead of ending the JVM.
 * releaseExit removes that manager after every test.
 */
package com.welsatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.melneza.baseutils.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.security.Permission;
import java.util.Map;

import app.base.util.SignUtil;
import app.home.HomePlugin;
import example.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The trapped checkExit sets this flag, so finishExitAndUnknownMethods can see an exit from
     * exitApp without catching the exception itself.
     */
    private boolean exited;

    /** Thrown instead of ending the JVM when the app calls System.exit. */
    static class ExitTrapped extends SecurityException {
    }

    private void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exited = true;
                throw new ExitTrapped();
            }

            // Permitting every other check keeps ordinary test code, and the later
            // setSecurityManager(null), working under this manager.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    @After
    public void releaseExit() {
        // This runs after every test, so a trap left by one test cannot turn a later exit into an
        // exception.
        System.setSecurityManager(null);
    }

    @Test
    public void deviceIdAnswersTheIdOrUnavailable() {
        AppHost host = AppHost.launch();
        assertEquals("success 5f2b8c1d9e0a7b63", host.call("getDeviceId", null).toString());

        // An empty ANDROID_ID makes getDeviceId answer an error with code UNAVAILABLE.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals("UNAVAILABLE", host.call("getDeviceId", null).errorCode);
    }

    @Test
    public void commonParamsCarryTheSignedRequestFields() {
        AppHost host = AppHost.launch();
        Map<String, Object> args = FirstLaunchTest.map("path", "/api/x");
        args.put("uid", "u1");
        // A connected Wi-Fi network set as the active one makes network_type "wifi".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));

        Map<?, ?> params = (Map<?, ?>) host.call("getCommonParams", args).value;

        // The map must hold exactly 21 entries, so adding or dropping a common parameter breaks
        // this test.
        assertEquals(21, params.size());
        long et = Long.parseLong((String) params.get("et"));
        // et is an expiry in seconds, now plus 300, with 5 s of drift allowed. For a current time
        // of 1000000 s the value is 1000300.
        assertTrue(Math.abs(et - (System.currentTimeMillis() / 1000 + 300)) <= 5);
        String nonce = (String) params.get("nonce_str");
        // The sign depends on path, et and nonce, because changing the path or adding 1 to et
        // gives a different signature.
        assertEquals(GlobalConfig.getInstance().getSigNature("/api/x", et + "", nonce), params.get("sign"));
        assertNotEquals(params.get("sign"), GlobalConfig.getInstance().getSigNature("/api/y", et + "", nonce));
        assertNotEquals(params.get("sign"), GlobalConfig.getInstance().getSigNature("/api/x", et + 1 + "", nonce));
        // Without READ_PHONE_STATE, the ii field is empty.
        assertEquals("", params.get("ii"));
        assertEquals(BoxTracker.getSessionId(), params.get("session_id"));
        assertEquals("wifi", params.get("network_type"));
        assertEquals("u1", params.get("user_id"));
        assertEquals("3.3.9.6", params.get("version_name"));
        assertEquals("base", params.get("channel_name"));
        assertEquals("com.welsatra.in", params.get("box_pkg_name"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is granted and an IMEI is set, ii holds that IMEI encoded as Base64
        // without line wraps.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        String ii = (String) ((Map<?, ?>) host.call("getCommonParams", args).value).get("ii");
        assertEquals("860000000000001", new String(Base64.decode(ii, Base64.NO_WRAP)));
    }

    @Test
    public void appInfoAnswers() {
        AppHost host = AppHost.launch();
        // The registered stats give 100 total, 50 free and 40 available blocks. getAvailableBytes
        // must use the available count, 40 × BLOCK_SIZE, and not the free count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 40);

        assertEquals("success base", host.call("getFlavor", null).toString());
        assertEquals("success V3.3.9.6_20231227_o_base_release", host.call("getInstalledAPKName", null).toString());
        assertEquals("success https://backend.example/", host.call("getBaseUrl", null).toString());
        assertEquals(host.activity.getWindowManager().getDefaultDisplay().getRefreshRate(), host.call("getRefreshRate", null).value);
        assertEquals(40L * ShadowStatFs.BLOCK_SIZE, host.call("getAvailableBytes", null).value);
    }

    @Test
    public void signCheckExitsOnlyOnADifferentSignature() throws Exception {
        // The installed package gets a known signature before launch, so getBSn and the check have
        // a fixed value to compare.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122")};
        AppHost host = AppHost.launch();
        host.call("initSDK", null);
        AppHost.advance(2000);
        // getBSn answers the MD5 hex of the signature's bytes, which the test computes the same
        // way.
        String sign = SignUtil.md5Hex(new Signature("30820122").toByteArray());
        assertEquals("success " + sign, host.call("getBSn", null).toString());
        trapExit();

        // Within 20000 the app asks Dart for getBsn by itself, and a matching answer means no
        // exit.
        AppHost.advance(20_000);
        assertTrue(host.callsToDart.contains("getBsn"));
        assertFalse(exited);

        // An error reply from Dart and a matching value both leave the app running and store no
        // app_sign_error event.
        host.dart.setDartHandler((channel, call, result) -> result.error("no", "sign", null));
        HomePlugin.checkAppSign();
        host.dart.setDartHandler((channel, call, result) -> result.success(sign));
        HomePlugin.checkAppSign();
        assertFalse(StoredEvents.names().contains("app_sign_error"));

        // A different value stores app_sign_error and then exits. The trap turns that exit into
        // ExitTrapped, thrown out of checkAppSign.
        host.dart.setDartHandler((channel, call, result) -> result.success("other"));
        try {
            HomePlugin.checkAppSign();
            fail("the app should exit");
        } catch (ExitTrapped expected) {
            assertTrue(StoredEvents.names().contains("app_sign_error"));
        }
    }

    @Test
    public void joinQqGroupNeedsAKeyAndAnAppThatTakesTheIntent() {
        AppHost host = AppHost.launch();
        // An empty key and missing arguments both give the error code "Key is Empty".
        assertEquals("Key is Empty", host.call("joinQQGroup", FirstLaunchTest.map("androidKey", "")).errorCode);
        assertEquals("Key is Empty", host.call("joinQQGroup", null).errorCode);

        // With activity checking on, starting an intent that no installed activity handles fails,
        // so the call answers the not-installed error.
        shadowOf(app).checkActivities(true);
        assertEquals("NOT INSTALL QQ OR TIM OR VERSION IS LOWER",
                host.call("joinQQGroup", FirstLaunchTest.map("androidKey", "k1")).errorCode);

        Intent join = new Intent();
        join.setData(android.net.Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3Dk1"));
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "JumpActivity";
        // Once an activity is registered for the deep link built from key k1, the call succeeds
        // and starts exactly that link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(join, qq);
        assertEquals("success true", host.call("joinQQGroup", FirstLaunchTest.map("androidKey", "k1")).toString());
        assertEquals(join.getData(), shadowOf(host.activity).getNextStartedActivity().getData());
    }

    @Test
    public void updateAppOpensTheApkThroughTheFileProvider() throws Exception {
        AppHost host = AppHost.launch();
        // The APK must exist in the files directory so the file provider can map it to a content
        // URI.
        File apk = new File(host.activity.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());

        host.call("updateApp", FirstLaunchTest.map("path", apk.getPath()));

        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file is exposed as a content URI under the provider's files root. The intent has the
        // package-archive type and a read grant, so the receiving app can open it.
        assertEquals("content://com.welsatra.in.fileprovider/files/update.apk", intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void reportErrorAnswersCrashReport() {
        AppHost host = AppHost.launch();
        Map<String, Object> args = FirstLaunchTest.map("name", "StateError");
        args.put("stack", "#0 main (file:///main.dart:1)");
        // reportError answers with the string CrashReport.
        assertEquals("success CrashReport", host.call("reportError", args).toString());
    }

    @Test
    public void httpMonitorStoresSampledRecordsUnderTheUrlPath() {
        AppHost host = AppHost.launch();
        android.content.SharedPreferences monitor = app.getSharedPreferences("file_http_monitor", Context.MODE_PRIVATE);
        Map<String, Object> slow = FirstLaunchTest.map("req_uri", "https://api.example/a/b?q=1");
        slow.put("req_code", "200");
        slow.put("req_duration", "3500");
        Map<String, Object> bad = FirstLaunchTest.map("req_uri", "https://api.example/c");
        bad.put("req_code", "x");
        bad.put("req_duration", "y");

        // Records are sampled, so the two calls repeat, for up to 2000 rounds, until both paths
        // are stored.
        for (int i = 0; i < 2000 && !(monitor.contains("/a/b") && monitor.contains("/c")); i++) {
            host.call("reportHttpMonitor", slow);
            host.call("reportHttpMonitor", bad);
        }

        // The key is the URL path without host or query. A 200 response with 3500 ms is stored as
        // "200_3s", in whole seconds.
        assertEquals("200_3s", monitor.getString("/a/b", null));
        // A non-numeric code and duration are stored as "-1".
        assertEquals("-1", monitor.getString("/c", null));
    }

    @Test
    public void finishExitAndUnknownMethods() {
        AppHost host = AppHost.launch();
        // An unknown method answers notImplemented.
        assertEquals("notImplemented", host.call("noSuchMethod", null).toString());
        host.call("finish", null);
        assertTrue(host.activity.isFinishing());

        trapExit();
        // exitApp ends the process through System.exit, seen here as the trap setting exited.
        host.call("exitApp", null);
        assertTrue(exited);
    }
}
