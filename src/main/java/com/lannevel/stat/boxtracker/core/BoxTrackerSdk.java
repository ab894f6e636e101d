/*
 * Holds one process-wide BoxTrackerSdk that forwards each tracking call to a
 * BoxTrackerManagerImpl. initCoreSdk must run first to create the manager. Until then, every
 * forwarding method except init does nothing, while init throws NullPointerException.
 */
package com.lannevel.stat.boxtracker.core;

import android.content.Context;

import java.util.Map;

class BoxTrackerSdk {

    private static final String TAG = BoxTrackerSdk.class.getSimpleName();
    /**
     * Each initCoreSdk call replaces this, so a second call swaps in a new manager that needs init
     * again.
     */
    private BoxTrackerManager mBoxManager;

    /**
     * The holder class loads on the first call, so the instance is created lazily, and class
     * initialization makes that creation thread-safe.
     */
    public static BoxTrackerSdk getInstance() {
        return BoxInstanceHolder.INSTANCE;
    }

    /**
     * 懒汉模式 - 线程安全的单例
     */
    private static final class BoxInstanceHolder {
        private static final BoxTrackerSdk INSTANCE = new BoxTrackerSdk();
    }

    // 初始化
    protected void initCoreSdk(Context context, Callback callback) {
        mBoxManager = new BoxTrackerManagerImpl(context, callback);
    }

    /**
     * This creates the manager's poll manager, so call it before startSchedule or release.
     */
    protected void init() {
        mBoxManager.onInit();
    }

    protected void send() {
        if (mBoxManager != null) {
            mBoxManager.onSend();
        }
    }

    protected void store() {
        if (mBoxManager != null) {
            mBoxManager.onStore();
        }
    }

    protected void release() {
        if (mBoxManager != null) {
            mBoxManager.onRelease();
        }
    }

    protected void recordAppStart() {
        if (mBoxManager != null) {
            mBoxManager.onRecordAppStart();
        }
    }

    protected void startSchedule() {
        if (mBoxManager != null) {
            mBoxManager.startSchedule();
        }
    }

    protected void recordPagePause(Map defParams) {
        if (mBoxManager != null) {
            mBoxManager.onRecordPagePause(defParams);
        }
    }

    protected void recordPageResume(String act_page, Map defParams) {
        if (mBoxManager != null) {
            mBoxManager.onRecordPageResume(act_page, defParams);
        }
    }

    protected void recordAppEnd() {
        if (mBoxManager != null) {
            mBoxManager.onRecordAppEnd();
        }
    }

    protected void initEvent(String eventName) {
        if (mBoxManager != null) {
            mBoxManager.onInitEvent(eventName);
        }
    }


    /**
     * Passes the varargs array on unchanged; the manager reads only its first two values.
     */
    protected void setEventParameter(String... strings) {
        if (mBoxManager != null) {
            mBoxManager.onEventParameter(strings);
        }
    }

    protected void onEvent(String eventName, Map<String, String> map) {
        if (mBoxManager != null) {
            mBoxManager.onEvent(eventName, map);
        }
    }
}
