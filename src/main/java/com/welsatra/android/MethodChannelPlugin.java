/*
 * Bridges a Flutter app to native Android services over the "channel/home" method channel.
 * registerWith installs one handler that dispatches on the method name to ad loading, analytics
 * and crash reporting, device and request-parameter lookup, app update and exit; unknown names get
 * notImplemented. Static state is shared across calls: the channel that invokeMethod uses for
 * native-to-Dart calls, the banner container, the user id and create time merged into ad-SDK user
 * info, and the main-thread handler and runnables that drive the OAID-dependent SDK start-up.
 * registerWith must run before invokeMethod can reach Dart, and GameApplication.myApplication must
 * exist before the class is loaded.
 */
package com.welsatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.melneza.baseutils.ADCoreTracker;
import com.melneza.baseutils.AppBoxChannelUtils;
import com.melneza.baseutils.GlobalConfig;
import com.melneza.baseutils.LogOut;
import com.melneza.baseutils.SharePreferenceUtil;
import com.melneza.retrofithttp.monitor.HttpMonitorUpLoad;
import com.welsatra.android.ad.AdManager;
import com.welsatra.android.boxtracker.MultiProcessBoxTracker;
import com.welsatra.android.utils.CommonUtils;
import com.welsatra.android.utils.LoadOAIDListener;
import com.welsatra.android.utils.OAIDUtils;
import com.welsatra.android.utils.RetrofitUtils;
import com.g.is.AConfig;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.NetworkUtil;
import com.lannevel.stat.boxtracker.util.DeviceUtil;
import com.lannevel.union.sdk.UnionBannerAd;
import com.tencent.bugly.CrashModule;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class MethodChannelPlugin implements FlutterPlugin {
    /**
     * Set by registerWith; while it is null, both invokeMethod overloads silently drop their
     * calls.
     */
    private static MethodChannel channel;
    /**
     * Container that loadBannerAd fills with the current banner view; it is built during class
     * initialisation from the application's base context, so the class must not load before
     * GameApplication.myApplication is set.
     */
    public static RelativeLayout bannerAdView = new RelativeLayout(GameApplication.myApplication.getBaseContext());

    /**
     * Last values received from Dart; each setter rebuilds the user-info JSON from both fields, so
     * setting one keeps the other.
     */
    private static String userId;

    private static String createTime;

    /**
     * Stores the id and rebuilds the user-info JSON from it and the last create time. org.json
     * drops a key whose value is null, so before any create time arrives the JSON holds only
     * user_id. The info is always stored on GameApplication and is pushed straight to the ad SDK
     * only when ads are already initialised.
     */
    private static void setUidToSdk(String user_id) {
        try {
            userId = user_id;
            JSONObject jsObj = new JSONObject();
            jsObj.put("user_id", user_id);
            jsObj.put("create_time", createTime);
            String userInfo = jsObj.toString();
            GameApplication.setUserinfo(userInfo);
            if (GameApplication.isAdInit) {
                AdTool.getAdTool().getAdxManager().setUserInfo(GameApplication.myApplication, userInfo, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of setUidToSdk for the create time, producing the same JSON and sending it to the
     * same two places.
     */
    private static void setCreateTime(String create_time) {
        try {
            createTime = create_time;
            JSONObject jsObj = new JSONObject();
            jsObj.put("user_id", userId);
            jsObj.put("create_time", createTime);
            String userInfo = jsObj.toString();
            GameApplication.setUserinfo(userInfo);
            if (GameApplication.isAdInit) {
                AdTool.getAdTool().getAdxManager().setUserInfo(GameApplication.myApplication, userInfo, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerWith(Context context, FlutterEngine flutterEngine) {
        // The name must match the channel opened on the Dart side; the static field is replaced on
        // each registration, so invokeMethod talks to the latest engine.
        channel = new MethodChannel(flutterEngine.getDartExecutor(), "channel/home");

        channel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
                        Log.i("flutterch", "onMethodCall____ " + call.method);
                        // Replies with the device ID, or with an error when it is null or empty.
                        if (call.method.equals("getDeviceId")) {
                            String deviceID = AConfig.getDeviceID();
                            Log.i("flutterch", "onMethodCall__deviceID__ " + deviceID);
                            if (!TextUtils.isEmpty(deviceID)) {
                                result.success(deviceID);
                            } else {
                                result.error("UNAVAILABLE", "Battery level not available.", null);
                            }
                        } else if (call.method.equals("preload_wf_reward")) {
                            // The preload is only requested here; the reply just confirms that the
                            // request was passed on.
                            AdManager.getInstance().preloadWfReward();
                            try {
                                result.success(true);
                            } catch (Exception e) {
                            }
                        } else if (call.method.equals("reward_video")) {
                            // Concatenation turns a missing payload into the text "null" rather
                            // than a null reference.
                            String payload = "" + call.argument("payload");
                            // The Dart future completes once: with an error if the ad fails, or on
                            // close with the payload when the reward was earned and an empty
                            // string otherwise; onAdShow and onReward do not reply.
                            AdManager.getInstance().showRewardVideoAd(new AdManager.OnRewardAdListener() {
                                        @Override
                                        public void onAdShow(String payload) {
                                        }

                                        @Override
                                        public void onError(String payload) {
                                            // Exceptions while replying are swallowed, for example
                                            // when this Result has already been answered.
                                            try {
                                                result.error("ad fail", payload, payload);
                                            } catch (Exception e) {
                                            }
                                        }

                                        @Override
                                        public void onClose(String payload, boolean isReward, String ecpm) {
                                            try {
                                                result.success(isReward ? payload : "");
                                            } catch (Exception e) {
                                            }
                                        }

                                        @Override
                                        public void onReward(String payload) {

                                        }
                                    }, AdManager.getAnswerVideoSlotId(),
                                    false,
                                    payload);
                        } else if (call.method.equals("preloadBanner")) {
                            // The preload is posted to the main looper while the reply goes out at
                            // once, so Dart receives "" before the preload runs and never sees its
                            // failures.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                try {
                                    AdManager.getInstance().preloadBanner(context);
                                } catch (Exception e) {
                                }
                            });
                            result.success("");
                        } else if (call.method.equals("loadBannerAd")) {
                            String payload = "" + call.argument("payload");
                            // Banner work is posted to the main looper because it creates and
                            // attaches views.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                try {
                                    AdManager.getInstance().loadBannerAd(new AdManager.OnBannerAdListener() {
                                        @Override
                                        public void onAdShow(UnionBannerAd bannerView) {
                                            // A loaded banner without a view is answered with the
                                            // "view_error" error instead of being shown.
                                            if (bannerView.getView() != null) {
                                                // Clearing first keeps at most one banner view in
                                                // the shared container.
                                                bannerAdView.removeAllViews();
                                                bannerView.render();
                                                bannerAdView.addView(bannerView.getView());
                                                bannerView.setDislikeCallback(new UnionBannerAd.DislikeCallback() {
                                                    @Override
                                                    public void onShow() {
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                        // Dismissing the banner through its dislike dialog
                                                        // asks Dart, over the channel, to close its banner
                                                        // slot.
                                                        MethodChannelPlugin.invokeMethod("closeBannerAd", "");
                                                    }

                                                    @Override
                                                    public void onSelected(int position, String value, boolean enforce) {

                                                    }
                                                });
                                                bannerView.setInteractionListener(new UnionBannerAd.InteractionListener() {
                                                    @Override
                                                    public void onAdShow(View view) {

                                                    }

                                                    @Override
                                                    public void onAdClick(View view) {
                                                        // Clicks are forwarded to Dart as "clickBannerAd"
                                                        // with an empty argument.
                                                        MethodChannelPlugin.invokeMethod("clickBannerAd", "");
                                                    }
                                                });

                                                // Dart gets its payload back only after the view is
                                                // attached and both listeners are set; the display
                                                // event is then tracked.
                                                result.success(payload);
                                                MultiProcessBoxTracker.onEvent("b_ad_banner", null);
                                            } else {
                                                result.error("ad fail", "view_error", "view_error");
                                            }
                                        }

                                        @Override
                                        public void onError(String payload) {
                                            result.error("ad fail", payload, payload);
                                        }
                                    });
                                } catch (Exception e) {
                                    // If starting the load throws, Dart still gets a success reply
                                    // with an empty string rather than an error.
                                    result.success("");
                                }
                            });
                        } else if (call.method.equals("getCommonParams")) {
                            // Builds a fresh set of string request parameters for one API call; a
                            // missing path or uid argument becomes the text "null".
                            Map<String, String> CommonParams = new HashMap<>();
                            String path = "" + call.argument("path"); //API
                            String uid = "" + call.argument("uid"); //uid
                            String nonce = UUID.randomUUID().toString();
                            // Expiry in Unix seconds five minutes ahead: at 1,000,000,000,000 ms,
                            // et is 1,000,000,000 + 300 = "1000000300".
                            String et = "" + (System.currentTimeMillis() / 1000 + 5 * 60);
                            CommonParams.put("version_name", GlobalConfig.instance().getClientVersion());
                            CommonParams.put("device_id", AConfig.getDeviceID());
                            CommonParams.put("channel_name", GlobalConfig.instance().getChannelName());
                            CommonParams.put("et", et);
                            CommonParams.put("device_serial", AConfig.getSerial());
                            CommonParams.put("nonce_str", nonce);
                            CommonParams.put("box_pkg_name", GlobalConfig.instance().getPackageName());
                            // The signature is computed from the same path, et and nonce that are
                            // placed in the map, so none of the three may be regenerated or
                            // changed after signing.
                            CommonParams.put("sign", GlobalConfig.instance().getSigNature(path, et, nonce));
                            // "ii" carries the Base64 IMEI, or an empty string when none is
                            // readable.
                            CommonParams.put("ii", EncryptConstants.getImeiB6());
                            CommonParams.put("user_id", uid);
                            CommonParams.put("oaid", GlobalConfig.instance().getOAID());
                            CommonParams.put("Latitude", GlobalConfig.instance().mLatitude);
                            CommonParams.put("Longitude", GlobalConfig.instance().mLongitude);
                            // A second, independent UUID with its hyphens removed, leaving 32 hex
                            // characters.
                            CommonParams.put("trace_id", UUID.randomUUID().toString().trim().replaceAll("-", ""));
                            CommonParams.put("os_version", AConfig.getSystemVersion());
                            CommonParams.put("phone_model", AConfig.getSystemModel());
                            CommonParams.put("phone_brand", AConfig.getDeviceBrand());
                            CommonParams.put("os_name", "android");
                            // device_type carries the same brand value as phone_brand.
                            CommonParams.put("device_type", AConfig.getDeviceBrand());
                            CommonParams.put("session_id", DeviceUtil.getUUID());
                            CommonParams.put("network_type", NetworkUtil.getNetWorkType(GameApplication.myApplication));
                            result.success(CommonParams);
                        } else if (call.method.equals("report")) {
                            String eventName = "" + call.argument("event_name");
                            // The whole argument map, event_name and page_id included, is sent as
                            // the attribute set.
                            HashMap attMap = argumentsToMap(call.arguments());
                            // Page entry and exit go to the page-timing calls keyed by page_id;
                            // every other name becomes a plain event.
                            if ("b_entry_page".equals(eventName)) {
                                MultiProcessBoxTracker.onPageResume("" + call.argument("page_id"), attMap);
                            } else if ("b_leave_page".equals(eventName)) {
                                MultiProcessBoxTracker.onPagePause("" + call.argument("page_id"), attMap);
                            } else {
                                MultiProcessBoxTracker.onEvent(eventName, attMap);
                            }
                            Log.i("flutterchreport", eventName + " report " + attMap);
                        } else if (call.method.equals("reportCoreData")) {
                            String eventName = "" + call.argument("event_name");
                            HashMap<String, String> attMap = argumentsToMap(call.arguments());

                            if ("app_launch".equals(eventName)) {
                                // app_launch ignores the attribute map.
                                ADCoreTracker.appLaunch();
                            } else if ("b_leave_page".equals(eventName)) {
                                // page_id and duration are cast straight to String, so Dart must
                                // send them as strings; a number would make the cast throw.
                                ADCoreTracker.setLeaveDuration((String) call.argument("page_id"), (String) call.argument("duration"));
                            } else if ("game_level".equals(eventName)) {
                                ReportHandler.onCoreEvent("game_level", attMap);
                            } else {
                                ReportHandler.onCoreEvent(eventName, attMap);
                            }
                            Log.i("flutterch reportCoreData", eventName + " report " + attMap);
                        } else if (call.method.equals("reportHttpMonitor")) {
                            try {
                                HashMap<String, String> map = argumentsToMap(call.arguments());
                                HttpMonitorUpLoad upLoad = new HttpMonitorUpLoad();
                                // A code or duration that is missing or not numeric keeps its
                                // default of -1 or 0; argumentsToMap turns a null into the text
                                // "null", which fails to parse.
                                int reqCode = -1;
                                try {
                                    reqCode = Integer.parseInt(map.get("req_code"));
                                } catch (Exception e) {
                                }
                                long reqDuration = 0;
                                try {
                                    reqDuration = Long.parseLong(map.get("req_duration"));
                                } catch (Exception e) {
                                }
                                // A missing req_uri is recorded as the text "null".
                                HttpMonitorUpLoad.Status status = new HttpMonitorUpLoad.Status(String.valueOf(map.get("req_uri")), reqCode, reqDuration);
                                upLoad.addData(status);
                            } catch (Exception e) {
                            }
                        } else if (call.method.equals("getFlavor")) {
                            result.success(AppBoxChannelUtils.getChannelName(context));
                        } else if (call.method.equals("getInstalledAPKName")) {
                            // The result has the form V<version name>_<version
                            // code>_o_<channel>_<build type>, with the channel read at run time
                            // instead of the build flavor.
                            result.success("V" + BuildConfig.VERSION_NAME + "_" + BuildConfig.VERSION_CODE + "_" + "o_" + AppBoxChannelUtils.getChannelName(context) + "_" + BuildConfig.BUILD_TYPE);
                        } else if (call.method.equals("getVersionName")) {
                            result.success(BuildConfig.VERSION_NAME);
                        } else if (call.method.equals("getRefreshRate")) {
                            //获取屏幕刷新率
                            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                            // context must be an Activity, because the line above casts it to one
                            // to reach the window manager.
                            result.success(display.getRefreshRate());
                        } else if (call.method.equals("reportError")) {//上报异常
                            // Only the stack text is used: it becomes the message of a new
                            // Throwable reported as a caught exception, so the Throwable's own
                            // trace points at this handler, not at Dart code.
                            HashMap<String, String> data = argumentsToMap(call.arguments());
                            String errMessage = data.get("name");
                            String stackMessage = data.get("stack");
                            Throwable throwable = new Throwable(stackMessage);
                            CrashReport.postCatchedException(throwable);
                            result.success("CrashReport");
                        } else if (call.method.equals("initSDK")) {
                            // Answers Flutter once the OAID config is loaded, or after 10 s at the latest
                            initOaidResult = false;
                            // The flag starts false and only the SDK-init callback sets it true.
                            // Example: when "is_first_enter" is already false, oaidRunnable makes
                            // no OAID request, so the delayed copy of callFlutterOaid replies
                            // false after 10 s.
                            handler.postDelayed(oaidRunnable, 500);
                            // When the listener posts this runnable it replies at once and removes
                            // the still-pending delayed copy, so the 10 s timer does not attempt a
                            // second reply.
                            callFlutterOaid = () -> {
                                try {
                                    result.success(initOaidResult);
                                } catch (Exception e) {
                                }
                                handler.removeCallbacks(callFlutterOaid);
                            };
                            handler.postDelayed(callFlutterOaid, 10 * 1000);
                        } else if (call.method.equals("getBaseUrl")) {
                            result.success(BuildConfig.app_host);
                        } else if (call.method.equals("exitApp")) {
                            // Ends the process immediately; nothing after this call runs.
                            System.exit(0);
                        } else if (call.method.equals("joinQQGroup")) {
                            String androidKey = (String) call.argument("androidKey");
                            // A null or empty key is rejected before the group-join helper is
                            // called.
                            if (androidKey == null || androidKey.isEmpty()) {
                                result.error("Key is Empty", "Are you set androidKey on Flutter?", androidKey);
                                return;
                            }
                            // The helper's boolean decides between replying true and the
                            // install-or-version error.
                            if (CommonUtils.INSTANCE.joinQQGroup(androidKey, context)) {
                                result.success(true);
                            } else {
                                result.error("NOT INSTALL QQ OR TIM OR VERSION IS LOWER", "Are you install the new version mobile QQ or TIM on your Android device?", androidKey);
                            }
                        } else if (call.method.equals("updateApp")) {
                            // path must be non-null, since a File cannot be built from a null
                            // path.
                            String path = (String) call.argument("path");
                            File file = new File(path);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // From Android 7.0 a file URI cannot be passed to another app, so the
                            // file is shared through FileProvider under the
                            // "<package>.fileprovider" authority, which must be declared in the
                            // manifest, and read access is granted to the installer.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            } else {
                                // Older versions accept a plain file URI.
                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            }
                            context.startActivity(intent);
                        } else if (call.method.equals("setUserId")) {
                            try {
                                // A value that is not a String makes the cast throw; the error is
                                // printed and the stored id is left unchanged.
                                String user_id = (String) call.argument("user_id");
                                setUidToSdk(user_id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (call.method.equals("setCreateTime")) {
                            try {
                                String create_time = (String) call.argument("create_time");
                                setCreateTime(create_time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any method name not matched above is reported to Dart as not
                            // implemented.
                            result.notImplemented();
                        }
                    }
                });
    }

    /**
     * Flattens channel arguments into a String-to-String map by concatenation, so a null key or
     * value becomes "null" and the number 5 becomes "5". Null or any other argument type gives an
     * empty map, and an exception midway leaves only the entries copied so far.
     */
    public static HashMap<String, String> argumentsToMap(Object arguments) {
        HashMap<String, String> rsMap = new HashMap<String, String>();
        if (arguments == null) return rsMap;
        try {
            if (arguments instanceof Map) {
                Map attObj = (Map) arguments;
                Set<Map.Entry> entrys = attObj.entrySet();
                for (Map.Entry item :
                        entrys) {
                    rsMap.put("" + item.getKey(), "" + item.getValue());
                }
            } else if (arguments instanceof JSONObject) {
                JSONObject attObj = (JSONObject) arguments;
                Iterator<String> keysItor = attObj.keys();
                while (keysItor.hasNext()) {
                    String key = keysItor.next();
                    rsMap.put(key, "" + attObj.opt(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsMap;
    }

    /**
     * Native-to-Dart call without a reply; it is logged, then dropped if registerWith has not run
     * yet.
     */
    public static void invokeMethod(String method, Object argument) {
        Log.i("AdLiquid", "invokeMethod " + method);
        if (channel != null) {
            channel.invokeMethod(method, argument);
        }
    }

    /**
     * Like the overload above, but Dart's answer arrives on result; when the channel is null,
     * result is never called.
     */
    public static void invokeMethod(String method, Object argument, MethodChannel.Result result) {
        if (channel != null) {
            channel.invokeMethod(method, argument, result);
        }
    }

    /**
     * Main-looper handler shared by initSDK and the OAID listener for scheduling and cancelling
     * the start-up runnables.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Value sent to Dart by callFlutterOaid.
     */
    private static boolean initOaidResult = true;
    /**
     * Sets up networking, then requests the OAID only while the "is_first_enter" preference is
     * still true; an unset preference counts as true.
     */
    public static Runnable oaidRunnable = () -> {
        RetrofitUtils.init(GameApplication.myApplication);
        boolean isFirstEnter = SharePreferenceUtil.getBoolean("file_user_data", "is_first_enter", true);
        LoadOAIDListener oaidListener = new LoadOAIDListener() {
            @Override
            public void onLoad() {
                // Read again inside the callback, because the flag may have changed since the
                // request was made.
                boolean isFirstEnter = SharePreferenceUtil.getBoolean("file_user_data", "is_first_enter", true);

                // Stops when ads are already initialised and this is not the first launch; on a
                // first launch initialisation always goes ahead.
                if (GameApplication.isAdInit && !isFirstEnter) {
                    return;
                }

                // Cleared before initialisation starts, so later runs of oaidRunnable skip the
                // OAID request.
                SharePreferenceUtil.saveBoolean("file_user_data", "is_first_enter", false);

                GameApplication.myApplication.initConfigsAfterOaid(() -> {
                    GameApplication.isAdInit = true;
                    LogOut.debug("initAD", "MethodChannelPlugin initAd()");
                    // Null until initSDK has run; the reply is posted rather than run inline, so
                    // it executes on the main looper.
                    if (callFlutterOaid != null) {
                        initOaidResult = true;
                        handler.post(callFlutterOaid);
                    }
                });
            }
        };
        if (isFirstEnter) {
            OAIDUtils.getInstance().setLoadOAIDListener(oaidListener).requestOAID(true);
        }
    };
    /**
     * Assigned by initSDK.
     */
    public static Runnable callFlutterOaid = null;

    /**
     * Forwards a Dart error to the crash reporter only after its crash module is initialised;
     * calls made earlier are dropped. The first argument is a fixed category value passed through
     * unchanged.
     */
    static void postFlutterException(String title, String msgException, String stackTrace) {
        if (!CrashModule.getInstance().hasInitialized()) {
            return;
        }
        CrashReport.postException(4, title, msgException, stackTrace, null);
    }

    /**
     * Registration happens only through the static registerWith, so these plugin lifecycle hooks
     * do nothing.
     */
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
