/*
 * Bridges a Flutter app and native Android services over one static method channel named
 * "channel/home". registerChannel installs a handler that dispatches each incoming call by method
 * name to ads, device and tracking data, event reporting, app updates or process control, and
 * replies through the call's Result. Native code pushes events back to Dart through callFlutter,
 * and checkAppSign runs 20 seconds after registration. SDK start-up uses shared static state:
 * initSDK clears the ready flag, schedules initRunnable, and parks a timeout reply in
 * timeoutRunnable that the ad-init callback can post early.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.melneza.baseutils.GlobalConfig;
import com.melneza.retrofithttp.monitor.HttpMonitorUpLoad;
import com.welsatra.android.GameApplication;
import com.welsatra.android.utils.LoadOAIDListener;
import com.welsatra.android.utils.OAIDUtils;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.lannevel.union.sdk.UnionBannerAd;
import com.tencent.bugly.crashreport.CrashReport;

import app.base.util.AdLogger;
import app.base.util.AppReporter;
import app.base.util.SignUtil;
import app.ads.AdManager;
import app.home.stats.EventReporter;
import app.home.plugin.support.QqGroupJoiner;
import app.home.plugin.support.SdkInitializer;
import app.device.info.DeviceInfo;
import ddcg.NetworkUtil;
import lib.base.util.ChannelUtils;
import lib.base.util.PrefsStore;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class HomePlugin implements FlutterPlugin {

    /**
     * Built once at class load from GameApplication.instance, so that instance must already exist
     * when this class is first touched; loadBannerAd swaps each rendered banner view into it.
     */
    public static RelativeLayout bannerContainer = new RelativeLayout(GameApplication.instance.getBaseContext());
    /**
     * Assigned by registerChannel; callFlutter silently drops calls while it is still null.
     */
    public static MethodChannel channel;
    //用户标示
    public static String userId;
    //创建时间
    public static String createTime;


    public static boolean isReady() {
        return ready;
    }

    /**
     * Returns the value just stored, so a caller can set and test the flag in one expression.
     */
    public static boolean setReady(boolean ready) {
        HomePlugin.ready = ready;
        return HomePlugin.ready;
    }

    /**
     * Starts true; initSDK sets it false, and within this class only the ad-init callback in
     * initRunnable sets it back to true, which decides what the initSDK reply carries.
     */
    public static boolean ready = true;
    /**
     * Main-thread handler shared by the delayed SDK init, the initSDK timeout reply and the
     * delayed signature check, so all three run on the UI thread and can be cancelled by runnable
     * identity.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs 1.5 seconds after initSDK. The is_first_enter preference gates the OAID request: on a
     * first launch it asks for the OAID and, once it arrives, starts ad setup; on later launches
     * nothing is requested here, so the initSDK reply comes from the 10-second timer with ready
     * still false unless it is set elsewhere.
     */
    public static Runnable initRunnable = () -> {
        SdkInitializer.init(GameApplication.instance);
        final boolean isFirstEnter = PrefsStore.getBoolean("file_user_data", "is_first_enter", true);
        LoadOAIDListener oaidListener = new LoadOAIDListener() {
            @Override
            public void onLoad() {
                // Read again at callback time because the flag may have changed since the request;
                // skipping only when ads are already up and this is not a first entry keeps ad
                // setup from running twice.
                boolean firstEnter = PrefsStore.getBoolean("file_user_data", "is_first_enter", true);
                if (GameApplication.adInitialized && !firstEnter) {
                    return;
                }
                // Cleared before ad setup starts so any later OAID callback is treated as a
                // non-first entry.
                PrefsStore.putBoolean("file_user_data", "is_first_enter", false);
                GameApplication.instance.preInit(true);
                GameApplication.instance.initAds(() -> {
                    GameApplication.adInitialized = true;
                    AdLogger.log("initAD", "MethodChannelPlugin initAd()");
                    // Null only if initSDK has never been called; when set, posting it now answers
                    // Dart with true at once, and its removeCallbacks drops the still-pending
                    // 10-second copy.
                    if (timeoutRunnable != null) {
                        setReady(true);
                        mainHandler.post(timeoutRunnable);
                    }
                });
            }
        };
        if (isFirstEnter) // 在这里设置监听者，并请求
            OAIDUtils.getInstance().setLoadOAIDListener(oaidListener).requestOAID(true);
    };
    /**
     * Holds the pending initSDK reply so the ad-init callback can fire it early; each initSDK call
     * replaces it.
     */
    public static Runnable timeoutRunnable = null;

    /**
     * Delegates to pushUserId, which also rewrites the stored user JSON with the current creation
     * time.
     */
    public static void setUserId(String id) {
        pushUserId(id);


    }

    public static void setCreateTime(String time) {

        pushCreateTime(time);

    }


    /**
     * Flattens a Map or JSONObject into string pairs by concatenation, so null keys or values
     * become the text "null": {"a":1,"b":null} gives {"a":"1","b":"null"}. Other types and null
     * input give an empty map, and an exception mid-loop leaves a partial map instead of throwing.
     */
    public static HashMap<String, String> toStringMap(Object object) {
        HashMap<String, String> map = new HashMap<>();
        if (object == null) return map;
        try {
            if (object instanceof Map) {
                for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) object).entrySet()) {
                    map.put("" + entry.getKey(), "" + entry.getValue());
                }
            } else if (object instanceof JSONObject) {
                Iterator it = ((JSONObject) object).keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    map.put(key, "" + ((JSONObject) object).opt(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    // 与 Flutter 端比对签名，不一致则上报并退出
    public static void checkAppSign() {
        // Asks Dart for its copy of the signature via getBsn and compares it with the one SignUtil
        // computes natively; on mismatch it reports app_sign_error with the native sign and device
        // id, then ends the process. Errors and a missing Dart handler are ignored, so only a
        // successful reply can trigger the exit.
        channel.invokeMethod("getBsn", null, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                String sign = SignUtil.getSign(GameApplication.instance);
                if (!sign.equals(result.toString())) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("sg", sign);
                    map.put("device_id", DeviceInfo.getDeviceId());
                    EventReporter.report("app_sign_error", map);
                    System.exit(0);
                }
            }

            @Override
            public void error(String code, String message, Object detail) {

            }

            @Override
            public void notImplemented() {
            }
        });
    }

    /**
     * Fire-and-forget call into Dart with no result callback; every attempt is logged, even one
     * dropped because the channel is not yet set.
     */
    public static void callFlutter(String method, Object arg) {
        Log.i("AdLiquid", "invokeMethod " + method);
        if (channel != null)
            channel.invokeMethod(method, arg);
    }

    /**
     * Replaces any previous channel with one on the given engine's Dart executor; the activity
     * captured here is used for banner, update, refresh-rate, flavor and finish calls.
     */
    public static void registerChannel(final Activity activity, FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor(), "channel/home");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
                Log.i("jdoef", "onMethodCall____ " + call.method);
                // Dispatch is by exact method name; anything unmatched reaches notImplemented at
                // the end.
                if (call.method.equals("getDeviceId")) {
                    String deviceId = DeviceInfo.getDeviceId();
                    Log.i("jdoef", "onMethodCall__deviceID__ " + deviceId);
                    if (!TextUtils.isEmpty(deviceId)) {
                        result.success(deviceId);
                    } else {
                        result.error("UNAVAILABLE", "Battery level not available.", null);
                    }
                } else if (call.method.equals("preload_wf_reward")) {
                    // Preloading is only started; the reply goes back at once without waiting for
                    // the ad to load.
                    AdManager.getInstance().preloadVideoAd();
                    try {
                        result.success(true);
                    } catch (Exception e) {
                    }
                } else if (call.method.equals("reward_video")) {
                    // Concatenation turns a missing payload into the text "null", which is
                    // forwarded to the ad request unchanged.
                    String payload = "" + call.argument("payload");
                    AdManager.getInstance().loadRewardVideo(new AdManager.RewardCallback() {
                        @Override
                        public void onAdShow(String rewardName) {
                        }

                        @Override
                        public void onRewardClose(String rewardName, boolean rewardVerify, String cpm) {
                            try {
                                // Dart gets the reward name only when the reward was verified,
                                // otherwise an empty string, so an empty result means no reward;
                                // cpm is not passed on.
                                result.success(rewardVerify ? rewardName : "");
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onRewardComplete(String rewardName) {
                        }

                        @Override
                        public void onError(String msg) {
                            try {
                                result.error("ad fail", msg, msg);
                            } catch (Exception e) {
                            }
                        }
                    }, AdManager.getNormalSlotId(), false, payload);
                } else if (call.method.equals("preloadBanner")) {
                    // Banner work is posted to the main looper because it creates and attaches
                    // views; the call is acknowledged before the preload runs.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            AdManager.getInstance().preloadBannerAd(activity);
                        } catch (Exception e) {
                        }
                    });
                    result.success("");
                } else if (call.method.equals("loadBannerAd")) {
                    String payload = "" + call.argument("payload");
                    // The result is answered from inside the posted task: the payload on a
                    // rendered view, an error on load failure or a null view, and an empty success
                    // if starting the load throws.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            AdManager.getInstance().loadBannerAd(new AdManager.BannerCallback() {
                                @Override
                                public void onBannerLoad(UnionBannerAd ad) {
                                    if (ad.getView() != null) {
                                        // Clearing first leaves only the new banner in the shared
                                        // container.
                                        bannerContainer.removeAllViews();
                                        ad.render();
                                        bannerContainer.addView(ad.getView());

                                        ad.setDislikeCallback(new UnionBannerAd.DislikeCallback() {

                                            @Override
                                            public void onShow() {

                                            }

                                            @Override
                                            public void onCancel() {
                                                // Closing through the dislike panel is reported to
                                                // Dart as closeBannerAd so it can hide its banner
                                                // area.
                                                callFlutter("closeBannerAd", "");
                                            }

                                            @Override
                                            public void onSelected(int position, String value, boolean enforce) {
                                            }

                                        });

                                        ad.setInteractionListener(new UnionBannerAd.InteractionListener() {
                                            @Override
                                            public void onAdShow(View view) {
                                            }

                                            @Override
                                            public void onAdClick(View view) {
                                                // Clicks are forwarded to Dart as clickBannerAd;
                                                // impressions are not.
                                                callFlutter("clickBannerAd", "");
                                            }
                                        });
                                        result.success(payload);
                                        EventReporter.report("b_ad_banner", null);
                                    } else {
                                        result.error("ad fail", "view_error", "view_error");
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    result.error("ad fail", msg, msg);
                                }
                            });
                        } catch (Exception e) {
                            result.success("");
                        }
                    });
                } else if (call.method.equals("getCommonParams")) {
                    HashMap<String, Object> commonParams = new HashMap<>();
                    String path = "" + call.argument("path");
                    String userUid = "" + call.argument("uid");
                    String nonce = UUID.randomUUID().toString();
                    // Expiry stamp in seconds, 300 ahead of now: at a clock of 1,700,000,000,000
                    // ms it is "1700000300". The same et and nonce feed the sign entry, so the
                    // server needs all three together unchanged.
                    String et = "" + (System.currentTimeMillis() / 1000 + 300);
                    commonParams.put("version_name", GlobalConfig.getInstance().getClientVersion());
                    commonParams.put("device_id", DeviceInfo.getDeviceId());
                    commonParams.put("channel_name", GlobalConfig.getInstance().getChannel());
                    commonParams.put("et", et);
                    commonParams.put("device_serial", DeviceInfo.getDeviceSerial());
                    commonParams.put("nonce_str", nonce);
                    commonParams.put("box_pkg_name", GlobalConfig.getInstance().getPackageName());
                    commonParams.put("sign", GlobalConfig.getInstance().getSigNature(path, et, nonce));
                    commonParams.put("ii", ImeiCodec.getEncodedImei());
                    commonParams.put("user_id", userUid);
                    commonParams.put("oaid", GlobalConfig.getInstance().getOaid());
                    commonParams.put("Latitude", GlobalConfig.getInstance().mLatitude);
                    commonParams.put("Longitude", GlobalConfig.getInstance().mLongitude);
                    // A fresh UUID with its hyphens removed, leaving 32 hex characters per call.
                    commonParams.put("trace_id", UUID.randomUUID().toString().trim().replaceAll("-", ""));
                    commonParams.put("os_version", DeviceInfo.getOsVersion());
                    commonParams.put("phone_model", DeviceInfo.getPhoneModel());
                    commonParams.put("phone_brand", DeviceInfo.getBrand());
                    commonParams.put("os_name", "android");
                    // device_type carries the brand, the same value as phone_brand.
                    commonParams.put("device_type", DeviceInfo.getBrand());
                    commonParams.put("session_id", BoxTracker.getSessionId());
                    commonParams.put("network_type", NetworkUtil.getNetWorkType(GameApplication.instance));
                    result.success(commonParams);
                } else if (call.method.equals("report")) {
                    String eventName = "" + call.argument("event_name");
                    // Every call argument, including event_name and page_id themselves, becomes a
                    // string property of the reported event.
                    HashMap map = toStringMap(call.arguments());
                    if ("b_entry_page".equals(eventName)) {
                        // Page entry and leave events go to dedicated methods keyed by page_id;
                        // every other name is reported generically.
                        EventReporter.reportEntryPage("" + call.argument("page_id"), map);
                    } else if ("b_leave_page".equals(eventName)) {
                        EventReporter.reportLeavePage("" + call.argument("page_id"), map);
                    } else {
                        EventReporter.report(eventName, map);
                    }
                    Log.i("jdoereport", eventName + " report " + map);
                } else if (call.method.equals("reportCoreData")) {
                    String eventName = "" + call.argument("event_name");
                    HashMap map = toStringMap(call.arguments());
                    // app_launch and b_leave_page go to AppReporter, with page_id and duration
                    // read as string arguments; game_level and any other name go to ReportHandler
                    // with the full string map.
                    if ("app_launch".equals(eventName)) {
                        AppReporter.logAppLaunch();
                    } else if ("b_leave_page".equals(eventName)) {
                        String pageId = call.argument("page_id");
                        String duration = call.argument("duration");
                        AppReporter.logLeavePage(pageId, duration);
                    } else if ("game_level".equals(eventName)) {
                        ReportHandler.onCoreEvent("game_level", map);
                    } else ReportHandler.onCoreEvent(eventName, map);
                    Log.i("jdoe reportCoreData", eventName + " report " + map);
                } else if (call.method.equals("reportHttpMonitor")) {
                    try {
                        HashMap<String, String> map = toStringMap(call.arguments());
                        HttpMonitorUpLoad monitor = new HttpMonitorUpLoad();
                        // Unparseable or missing values fall back to -1 for the code and 0 for the
                        // duration, so a req_code of "abc" yields -1; a missing req_uri is
                        // recorded as the text "null".
                        int code = -1;
                        try {
                            code = Integer.parseInt(map.get("req_code"));
                        } catch (Exception e) {
                        }
                        long duration = 0;
                        try {
                            duration = Long.parseLong(map.get("req_duration"));
                        } catch (Exception e) {
                        }

                        monitor.addData(new HttpMonitorUpLoad.Status(String.valueOf(map.get("req_uri")),
                                code, duration));
                    }catch (Exception e){

                    }
                } else if (call.method.equals("getFlavor")) {
                    result.success(ChannelUtils.getChannel(activity));
                } else if (call.method.equals("getInstalledAPKName")) {
                    // Built from a fixed prefix and suffix around the current channel name.
                    result.success("V3.3.9.6_20231227_o_" + ChannelUtils.getChannel(activity) + "_release");
                } else if (call.method.equals("getVersionName")) {
                    // Fixed string, not read from the installed package.
                    result.success("3.3.9.6");
                } else if (call.method.equals("getRefreshRate")) {
                    // Refresh rate of the activity's default display, as a float in Hz.
                    result.success(activity.getWindowManager().getDefaultDisplay().getRefreshRate());
                } else if (call.method.equals("reportError")) {
                    HashMap<String, String> map = toStringMap(call.arguments());
                    String name = map.get("name");
                    String stack = map.get("stack");
                    // Only the stack text is sent to CrashReport, wrapped as the message of a new
                    // Throwable.
                    CrashReport.postCatchedException(new Throwable(stack));
                    result.success("CrashReport");
                } else if (call.method.equals("initSDK")) {
                    // Clears ready, starts initRunnable after 1.5 s and arms a 10 s fallback that
                    // replies with the current ready value; if ad setup finishes first, its
                    // callback posts the same runnable early with ready true.
                    setReady(false);
                    mainHandler.postDelayed(initRunnable, 1500);
                    // SDK 初始化完成或超时后回传就绪状态
                    mainHandler.postDelayed(timeoutRunnable = () -> {
                        try {
                            result.success(isReady());
                        } catch (Exception e) {
                        }
                        // Removing pending copies of itself stops the delayed 10-second post from
                        // replying again after an early answer.
                        mainHandler.removeCallbacks(timeoutRunnable);
                    }, 10000);
                } else if (call.method.equals("getBaseUrl")) {
                    result.success("https://backend.example/");
                } else if (call.method.equals("exitApp")) {
                    System.exit(0);
                } else if (call.method.equals("joinQQGroup")) {
                    String key = call.argument("androidKey");
                    // A null or empty androidKey is rejected before the join helper is tried; a
                    // failed join is reported as an error carrying the key.
                    if (key == null || key.isEmpty()) {
                        result.error("Key is Empty", "Are you set androidKey on Flutter?", key);
                        return;
                    }
                    boolean isSuccess = QqGroupJoiner.Helper.join(key, activity);
                    if (isSuccess) {
                        result.success(true);
                    } else {
                        result.error("NOT INSTALL QQ OR TIM OR VERSION IS LOWER", "Are you install the new version mobile QQ or TIM on your Android device?", key);
                    }
                } else if (call.method.equals("updateApp")) {
                    String path = call.argument("path");
                    File file = new File(path);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                    activity.startActivity(intent);
                } else if (call.method.equals("setUserId")) {
                    try {
                        // A user_id that is not a String throws ClassCastException on assignment,
                        // which is caught and printed.
                        String id = call.argument("user_id");
                        setUserId(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (call.method.equals("setCreateTime")) {
                    try {
                        // Same handling as setUserId: a non-string create_time is caught and
                        // printed.
                        String time = call.argument("create_time");
                        setCreateTime(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (call.method.equals("getBSn")) {
                    // Returns the signature SignUtil computes, the same value checkAppSign
                    // compares with Dart's getBsn reply.
                    result.success(SignUtil.getSign(GameApplication.instance));
                } else if (call.method.equals("getAvailableBytes")) {
                    // SD卡的剩余容量
                    StatFs sdStatFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                    // Bytes free to this app on the primary external storage root, returned as a
                    // long.
                    result.success(sdStatFs.getAvailableBytes());
                } else if (call.method.equals("finish")) {
                    activity.finish();
                } else result.notImplemented();
            }
        });


        //检查 sign
        mainHandler.postDelayed(() -> checkAppSign(), 20000);
    }

    //    发送创建时间
    public static void pushCreateTime(String time) {
        // Stores the time, then saves JSON of the current userId and this time; Android's
        // JSONObject.put drops a key whose value is null, so before setUserId runs the record
        // holds only create_time. The ad SDK receives the same JSON only once ads are initialised.
        try {
            createTime = time;
            JSONObject obj = new JSONObject();
            obj.put("user_id", userId);
            obj.put("create_time", time);
            String userJson = obj.toString();
            GameApplication.saveUserInfo(userJson);
            if (GameApplication.adInitialized)
                AdTool.getAdTool().getAdxManager().setUserInfo(GameApplication.instance, userJson, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //    发送用户 id
    public static void pushUserId(String uId) {
        // Mirror of pushCreateTime: the record always pairs this id with the last stored
        // createTime, so whichever setter runs second writes the complete record.
        try {
            userId = uId;
            JSONObject obj = new JSONObject();
            obj.put("user_id", uId);
            obj.put("create_time", createTime);
            String userJson = obj.toString();
            GameApplication.saveUserInfo(userJson);
            if (GameApplication.adInitialized)
                AdTool.getAdTool().getAdxManager().setUserInfo(GameApplication.instance, userJson, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // The channel is set up by registerChannel, so attaching to an engine adds nothing.
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    }

    /**
     * Nothing to release; the static channel and handler stay set after detachment.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }

}
