/*
 * Entry point of the stats SDK. init keeps the caller's Builder as config, records the package
 * name and sets up storage. It then hands BoxTrackerSdk the upload method as its sender and starts
 * the upload schedule. Events go to BoxTrackerSdk, which later calls upload with a JSON body.
 * getGlobalParams reads config and its callback when each upload is built. Before init, config is
 * an empty Builder, so those params are null.
 */
package com.lannevel.stat.boxtracker.core;

import android.content.Context;

import com.g.is.UserInfo;
import com.lannevel.stat.boxtracker.db.database.DataAccess;
import com.lannevel.stat.boxtracker.db.database.DataBaseHandler;
import com.lannevel.stat.boxtracker.db.helper.DataConstruct;
import com.lannevel.stat.boxtracker.util.BLogger;
import com.lannevel.stat.boxtracker.util.DeviceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The stats SDK's entry. Events are stored as Box_Note rows in boxlog.db and uploaded as one JSON
 * body to the collector at {@link #getUploadUrl()}, then removed.
 */
public class BoxTracker {

    public enum UploadPolicy {
        UPLOAD_POLICY_INTERVAL,
        UPLOAD_POLICY_BATCH,
        UPLOAD_POLICY_DEVELOPMENT
    }

    /** The upload URL is the setting boxtracker.upload.url; by default a collector on this machine. */
    public static final String UPLOAD_URL_SETTING = "boxtracker.upload.url";
    /**
     * Batch size of 30 events, returned by getBatchNum.
     */
    private static final int BATCH_NUM = 30;
    public static UploadPolicy uploadPolicy = UploadPolicy.UPLOAD_POLICY_INTERVAL;
    /** The app's package name, for events that carry none. */
    public static String packageName = "";
    /**
     * volatile, because onAppStart writes it and other threads may read it; it is "" until
     * onAppStart first runs.
     */
    private static volatile String sessionId = "";
    /**
     * A default Builder, so getGlobalParams before init gives null channel, app id, SDK version
     * and app key.
     */
    private static Builder config = new Builder();
    /**
     * One client shared by every upload, so connections and threads are reused.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    public static class Builder {
        private String channel;
        private boolean debug;
        private String appId;
        private String appKey;
        private String sdkVersion;
        private TrackerCallback callback;

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder callback(TrackerCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    /** Sets up the database and the manager, then starts the upload schedule. */
    public static void init(Context context, Builder builder) {
        Context appContext = context.getApplicationContext();
        // Keeps the caller's Builder object itself, so setters called on it later still change
        // what getGlobalParams returns.
        config = builder;
        packageName = appContext.getPackageName();
        BoxTrackerPollManager.DEBUG = builder.debug;
        // Storage is set up first, then the core SDK that receives upload, and the schedule starts
        // last, once both are ready.
        DataBaseHandler.init(appContext);
        DataAccess.getInstance().init(appContext);
        BoxTrackerSdk.getInstance().initCoreSdk(appContext, BoxTracker::upload);
        BoxTrackerSdk.getInstance().init();
        BoxTrackerSdk.getInstance().startSchedule();
    }

    public static String getUploadUrl() {
        // Read on every call, so changing the property takes effect from the next upload; without
        // it, a fixed local address is used.
        return System.getProperty(UPLOAD_URL_SETTING, "http://localhost:8790/boxtracker/upload");
    }

    /**
     * execute blocks the calling thread until the collector answers or the call fails. Any status
     * code is only logged, and a failure is only logged too, with no retry here.
     */
    private static void upload(String json) {
        Request request = new Request.Builder()
                .url(getUploadUrl())
                .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8")))
                .build();
        // try-with-resources closes the response, so its connection goes back to the client's
        // pool.
        try (Response response = HTTP.newCall(request).execute()) {
            BLogger.d("BoxTracker >> report answered " + response.code());
        } catch (Exception e) {
            BLogger.e("BoxTracker", "report failed: " + e);
        }
    }

    /** Starts a new session and records the app start. */
    public static void onAppStart() {
        // Replaced on every call, so each app start, including a relaunch, begins a new session
        // id.
        sessionId = DeviceUtil.getUUID();
        BoxTrackerSdk.getInstance().recordAppStart();
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void onEvent(String eventName, Map<String, String> params) {
        BoxTrackerSdk.getInstance().onEvent(eventName, params);
    }

    /** Stores the event and sends at once. */
    public static void onEventNow(String eventName, Map<String, String> params) {
        // The event is stored first, so send includes it.
        onEvent(eventName, params);
        BoxTrackerSdk.getInstance().send();
    }

    public static int getBatchNum() {
        return BATCH_NUM;
    }

    public static void clearData(List<String> eventIds) {
        DataConstruct.deleteData(eventIds);
    }

    /** The params every upload carries: the Builder's and the app's, with the user info. */
    public static Map<String, String> getGlobalParams() {
        Map<String, String> params = new HashMap<>();
        params.put("channel", config.channel);
        params.put("app_id", config.appId);
        params.put("sdk_version", config.sdkVersion);
        TrackerCallback callback = config.callback;
        // A callback's app key wins over the Builder's, even when the callback returns null.
        params.put("app_key", callback != null ? callback.getAppKey() : config.appKey);
        if (callback != null) {
            params.put("uid", callback.getUid());
            UserInfo userInfo = callback.getUserInfo();
            // With no user info, user_id and create_time are left out of the map rather than set
            // to null.
            if (userInfo != null) {
                params.put("user_id", userInfo.getUser_id());
                params.put("create_time", userInfo.getCreate_time());
            }
        }
        return params;
    }
}
