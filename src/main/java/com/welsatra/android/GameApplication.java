/*
 * Application class that sets up process-wide services at startup and splits the work between the
 * process named "com.welsatra.in" and every other process. onCreate stamps the start time, loads a
 * native library, runs shared initializers, and resolves the current process name. In the UI
 * process it also registers activity callbacks, stores the ad config, and starts ad setup through
 * the OAID path. Crash reporting, analytics, home launch, the OAID load and ads all check the
 * "is_first_enter" preference, which defaults to true, and skip their work until it is false. With
 * a cached OAID, ads start at once and a background reload follows; otherwise ads start from the
 * OAID listener.
 */
package com.welsatra.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.melneza.baseutils.AesUtils;
import com.melneza.baseutils.GlobalConfig;
import com.melneza.retrofithttp.CookieUtils;
import com.welsatra.android.utils.OAIDUtils;
import com.g.is.UserInfo;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.lannevel.stat.boxtracker.core.TrackerCallback;
import com.lannevel.stat.boxtracker.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.tencent.bugly.crashreport.CrashReport;

import app.base.util.ActivityTracker;
import app.base.util.AdLogger;
import app.base.util.AppKeyProvider;
import app.device.info.DeviceInfo;
import app.home.stats.EventReporter;
import lib.base.util.ChannelUtils;
import lib.base.util.AppInitializer;
import lib.base.util.ReportManager;
import lib.base.util.AssetReader;
import lib.base.util.PrefsStore;
import lib.base.util.SessionTracker;
import app.ads.AdManager;
import lib.game.core.home.HomeLauncher;
import lib.process.setup.ProcessSetup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameApplication extends Application {
    public static String TAG = "GameApplicationTag";
    /**
     * Assigned in onCreate, so it is null before the framework has created the application.
     */
    public static GameApplication instance;

    /**
     * Base for the duration and wait_time values reported at the end of onCreate.
     */
    public static long startTime;
    /**
     * Stays empty if no running process matches this pid, and then isUiProcess returns false.
     */
    public static String processName = "";
    /**
     * Set right after initAds is called, whether or not initAds passed its own first-enter check.
     */
    public static boolean adInitialized;
    /**
     * Stays 0 unless initAd finds the "is_first_enter_vivo" flag still true.
     */
    public long localUsedTime = 0;

    /**
     * Read lazily by the tracker callback; if UserInfo.fromJson throws on it, an empty UserInfo is
     * used instead.
     */
    public static String userJson;

    public static void saveUserInfo(String userJson) {
        GameApplication.userJson = userJson;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * TextUtils.equals is null-safe, so a null or empty name simply gives false.
     */
    public static boolean isUiProcess(String processName) {
        boolean result = false;
        if (TextUtils.equals(processName, "com.welsatra.in")) {    // 配置的Process名称
            result = true;
        }
        return result;
    }

    /**
     * Scans running processes for this pid and returns "" when none matches.
     */
    public static String getProcessName(Application application) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so secondary dex classes can be loaded before onCreate touches them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first because t1 and t2 are measured from this moment.
        startTime = System.currentTimeMillis();
        instance = this;
        // 加载so
        System.loadLibrary("msaoaidsec");
        AesUtils.getInstance().init(this);

        AppInitializer.init(this, true);

        // Every step below this point in onCreate except initBugly runs only in the UI process.
        processName = getProcessName(this);

        boolean uiProcess = isUiProcess(processName);
        Log.i(getTag() + "jdoe", "isUiProcess--------------" + processName + " " + uiProcess);

        // Called in every process, but initBugly lets only the UI process upload reports.
        initBugly(uiProcess);

        if (uiProcess) {
            DeviceInfo.init(this);

            Log.i(getTag() + "jdoe", "isUiProcess--------------start" );

            disableHiddenApiWarning();

            startHomeIfReady();

            registerLifecycleCallbacks();

            ProcessSetup.setup(this);

            // Runs before initOaid, so the asset copy is already stored when the ad setup started
            // there begins.
            saveAdConfig();

            // t1 marks the start and t2 the end of initOaid; for t1=120 and t2=180 the event gets
            // duration "180" and wait_time "60". Without a cached OAID, initOaid only starts the
            // listener, so wait_time leaves out the load itself.
            long t1 = System.currentTimeMillis() - startTime;

            initOaid();

            long t2 = System.currentTimeMillis() - startTime;

            Map<String, String> params = new HashMap<>();
            params.put("duration", t2 + "");
            params.put("wait_time", (t2 - t1) + "");
            EventReporter.report("b_application_ad_init", params);
        }
    }

    /**
     * A cached OAID lets ads start synchronously and then reloads the OAID off the main thread; an
     * empty one defers ad setup to the listener.
     */
    public final void initOaid() {
        String oaid = PrefsStore.getString("file_oaid", "key_oaid_content", "");
        if (!oaid.isEmpty()) {
            GlobalConfig.getInstance().setOaid(oaid);
            initAds(null);
            adInitialized = true;

            new Thread(() -> refreshOaid()).start();
        } else {
            // With no cached OAID, ad setup waits for the OAID listener in initAd, and adInitialized
            // stays false until then.
            initAd(true);
        }
    }

    /**
     * Passes false so the listener only reports timing and does not run initAds a second time.
     */
    private void refreshOaid() {
        initAd(false);
    }

    /**
     * time is when initAd started the load; a start at 1000 and a callback at 1350 report "350".
     */
    private void onOaidLoaded(long time, boolean init) {
        Map<String, String> params = new HashMap<>();
        params.put("time", (System.currentTimeMillis() - time) + "");
        params.put("status", "second_load");
        EventReporter.report("u_get_oaid_new", params);

        if (init) {
            initAds(null);
            adInitialized = true;
        }
    }

    /**
     * Starts the OAID load only once "is_first_enter" is false; while it is true, no load starts
     * and nothing here runs initAds.
     */
    public final void initAd(boolean init) {
        if (!PrefsStore.getBoolean("file_user_data", "is_first_enter", true)) {
            AdLogger.log("initAD OAIDUtils", "GameApplication initAd()");
            long time = System.currentTimeMillis();
            OAIDUtils.getInstance().setLoadOAIDListener(() -> onOaidLoaded(time, init)).loadOAID();
        }

        // The block runs once per install: it records the first-use time into the tracker's
        // preferences and then clears its flag.
        if (PrefsStore.getBoolean("file_user_data", "is_first_enter_vivo", true)) {
            localUsedTime = System.currentTimeMillis();

            SharedPreferencesHelper.getInstance(this).putLong("local_used_time", localUsedTime);

            // Cleared after the write, so a crash between the two steps makes the block run again
            // on the next launch.
            PrefsStore.putBoolean("file_user_data", "is_first_enter_vivo", false);
        }
    }

    /**
     * Runs the steps onCreate skipped while is_first_enter was set, once it has been cleared.
     */
    public void preInit(boolean uiProcess) {
        // Together with startHomeIfReady, these are first-enter-gated steps that onCreate may have
        // skipped; preInit does not run the OAID or ad setup.
        initBugly(uiProcess);
        startHomeIfReady();
    }

    public void startHomeIfReady() {
        if (!PrefsStore.getBoolean("file_user_data", "is_first_enter", true)) {
            HomeLauncher.start(this);
        }
    }

    public final void registerLifecycleCallbacks() {
        // Created and resumed both update the current activity, so the union utilities track the
        // foreground screen. Resumed also feeds ActivityTracker, which the crash callback reads;
        // paused and saveInstanceState do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                UnionActivityUtils.getInstance().setCurrentActivity(activity);
                reportActivity("b_activity_on_created", activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                reportActivity("b_activity_on_started", activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                UnionActivityUtils.getInstance().setCurrentActivity(activity);
                ActivityTracker.getInstance().setCurrent(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                reportActivity("b_activity_on_stopped", activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                reportActivity("b_activity_on_destroyed", activity);
            }
        });
    }

    /**
     * Skips null activities and reports the component's full class name under activity_name.
     */
    public final void reportActivity(String eventName, Activity activity) {
        if (activity == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("activity_name", activity.getComponentName().getClassName());
        EventReporter.report(eventName, params);
    }

    /**
     * Copies the asset only when the stored value is null or empty, so a config already saved is
     * kept on later launches.
     */
    public final void saveAdConfig() {
        if (TextUtils.isEmpty(
                SharedPreferencesHelper.getInstance(this).getString("liquid_ad_config"))) {

            AdLogger.log("liquid_ad_config",
                    "saveAdConfig");

            SharedPreferencesHelper.getInstance(this).putString("liquid_ad_config",
                    AssetReader.readAsset(this, "ad_config.json"));
        }
    }

    /**
     * Each reflective step has its own try block, so a failure in the first does not prevent the
     * second. The first only makes a constructor accessible and creates no instance. The second
     * sets mHiddenApiWarningShown on the current ActivityThread to true.
     */
    public final void disableHiddenApiWarning() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread", new Class[0]);
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null, new Object[0]);
            Field declaredField = cls.getDeclaredField("mHiddenApiWarningShown");
            declaredField.setAccessible(true);
            declaredField.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 28 each process using WebView needs its own data directory, so non-UI processes get
     * a suffix from their name. This has to happen before any WebView is created in that process.
     */
    public void setWebViewDataDirectorySuffix(String processName) {
        // 安卓9.0以上 webview多线程适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !"com.welsatra.in".equals(processName)) {
            WebView.setDataDirectorySuffix(processName);
        }
    }

    /**
     * Returns early while "is_first_enter" is true. Otherwise it builds the tracker with channel,
     * app keys and SDK version, then reports b_launch_app and starts the session.
     */
    public void initAnalytics() {
        AdLogger.log("test_start", "BoxTracker--------------start1");
        if (PrefsStore.getBoolean("file_user_data", "is_first_enter", true)) {
            return;
        }

        AdLogger.log("test_start", "BoxTracker--------------end");
        BoxTracker.init(this, new BoxTracker.Builder()
            .channel(ChannelUtils.getChannel(this))
            .debug(false)
            .appId(AppKeyProvider.getAppId())
            .appKey(AppKeyProvider.getAppKey())
            .sdkVersion(AdUnionTool.getSdkVersionName())
            .callback(new TrackerCallback() {
                @Override
                public String getAppKey() {
                    return GlobalConfig.getInstance().getAppKey();
                }

                @Override
                public String getUid() {
                    return null;
                }

                @Override
                public UserInfo getUserInfo() {
                    try {
                        return UserInfo.fromJson(userJson);
                    } catch (Exception e) {
                        return new UserInfo();
                    }
                }
            }));

        // 打开app
        Map<String, String> params = new HashMap<>();
        params.put("to_page", "p_splash");
        EventReporter.report("b_launch_app", params);
        Log.i("BoxTracker", "BoxTracker--------------B_LAUNCH_APP");
        SessionTracker.start();
    }

    public void initBugly(boolean uiProcess) {
        if (PrefsStore.getBoolean("file_user_data", "is_first_enter", true)) {
            return;
        }

        Log.d("test_start", "appboxapplication initBugLy--------------start");
        CrashReport.CrashHandleCallback handleCallback = new CrashReport.CrashHandleCallback() {

            @Override
            public Map<String, String> onCrashHandleStart(int category, String errType, String errMsg, String errStack) {
                Log.i(getTag() + "jdoe", "onCrashHandleStart " + errMsg  + " " + errStack);
                Map<String, String> map = new LinkedHashMap<>();
                // With no resumed activity yet the returned map is empty, so the crash gets no
                // extra field.
                if (ActivityTracker.getInstance().getCurrentActivity() != null) {
                    map.put("crash_activity", ActivityTracker.getInstance().getCurrentActivity().getComponentName() + "");
                }
                return map;
            }
        };

        // 获取 CrashReport 运营策略对象
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(getApplicationContext());
        // The device ID and channel are set in separate try blocks so that a failure in either
        // still lets crash reporting start.
        try {
            String cuid = DeviceInfo.getDeviceId();
            Log.d("initBugLy", cuid);
            userStrategy.setDeviceID(cuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userStrategy.setAppChannel(ChannelUtils.getChannel(this));
        } catch (Exception e) {
        }
        userStrategy.setCrashHandleCallback(handleCallback);

        // Only the UI process uploads crash reports, and only it starts ReportManager below.
        userStrategy.setUploadProcess(uiProcess);
        //调试时，将第三个参数改为true
        CrashReport.initCrashReport(getApplicationContext(), AppKeyProvider.getBuglyAppId(), false, userStrategy);

        if (uiProcess) {
            ReportManager.getInstance().start(this);
        }
        Log.d("test_start", "appboxapplication initBugLy--------------end");
    }

    /**
     * Gated by "is_first_enter" like the other setup steps. Analytics, cookies and the WebView
     * directory are set up, then "report_init" is written, before AdManager.initialize runs. Both
     * callers in this class pass a null callback.
     */
    public void initAds(AdManager.CompleteCallback callback) {
        if (PrefsStore.getBoolean("file_user_data", "is_first_enter", true)) {
            return;
        }

        initAnalytics();

        CookieUtils.init();

        setWebViewDataDirectorySuffix(processName);

        PrefsStore.putBoolean("file_user_data", "report_init", true);

        AdManager.getInstance().initialize(callback);
    }
}
