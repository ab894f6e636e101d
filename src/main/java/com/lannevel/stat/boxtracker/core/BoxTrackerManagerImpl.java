/*
 * Drives the tracker's record, store and upload cycle. Each record or store call first runs
 * sendIfBatchFull, then hands its data to DataConstruct. An upload reads a DataBlock from
 * StaticsAgent on BoxThreadPool, passes its JSON to the Callback and then clears those events.
 * Uploads start from the batch check under the batch policy, or from onScheduleTimeOut by way of
 * the timer that startSchedule starts. onInit must run before startSchedule, stopSchedule or
 * onRelease, because it creates mPollMgr.
 */
package com.lannevel.stat.boxtracker.core;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lannevel.stat.boxtracker.constants.StaticsConfig;
import com.lannevel.stat.boxtracker.db.database.DataAccess;
import com.lannevel.stat.boxtracker.db.helper.DataConstruct;
import com.lannevel.stat.boxtracker.db.helper.StaticsAgent;
import com.lannevel.stat.boxtracker.model.DataBlock;
import com.lannevel.stat.boxtracker.service.BoxThreadPool;
import com.lannevel.stat.boxtracker.util.BLogger;
import com.lannevel.stat.boxtracker.util.JsonUtil;

import java.util.Map;

class BoxTrackerManagerImpl implements BoxTrackerManager {

    private static final String TAG = BoxTrackerManagerImpl.class.getSimpleName();
    private BoxTrackerPollManager mPollMgr;
    private Context mContext;
    private Callback mCallback;
    /**
     * Caller threads and the pool worker both write this flag; volatile makes each side see the
     * other's writes. Only sendIfBatchFull reads it.
     */
    private volatile boolean isUploading = false;
    /**
     * Holds the stored-row count last read under the batch policy; it is used only for the
     * threshold test and the log.
     */
    private long batchCount;

    public BoxTrackerManagerImpl(Context context, Callback callback) {
        this.mContext = context;
        mCallback = callback;
        // This sets a static field, so the value is shared by every instance.
        JsonUtil.EVENT_PARAMS = StaticsConfig.getEventParams();
    }


    @Override
    public boolean onInit() {
        StaticsAgent.init();
        mPollMgr = new BoxTrackerPollManager(this);
        return false;
    }

    /**
     * Under the batch policy, this starts an upload once the stored count reaches the batch size
     * and no upload is in flight. It runs before the caller's new data reaches DataConstruct, so
     * the count leaves that data out. Example: with a batch size of 10 and 10 rows stored, the
     * next record call sends first and then hands over its own data.
     */
    private void sendIfBatchFull() {
        if (BoxTracker.uploadPolicy == BoxTracker.UploadPolicy.UPLOAD_POLICY_BATCH) {
            batchCount = StaticsAgent.getDataCount();
            BLogger.d("batchCount = " + batchCount);
            if (batchCount >= BoxTracker.getBatchNum() && !isUploading) {
                onSend();
            }
        }
    }

    @Override
    public void startSchedule() {
        // Development polling every 5 s needs both the DEBUG flag and the development policy. The
        // batch policy starts no timer and relies on sendIfBatchFull. Every other policy polls every
        // 30 s.
        if (BoxTrackerPollManager.DEBUG && BoxTracker.uploadPolicy == BoxTracker.UploadPolicy.UPLOAD_POLICY_DEVELOPMENT) {
            mPollMgr.start(5 * 1000);
            BLogger.d("Schedule is start");
        } else if (BoxTracker.uploadPolicy == BoxTracker.UploadPolicy.UPLOAD_POLICY_BATCH) {
        } else {
            mPollMgr.start(30 * 1000);
        }

    }

    public void stopSchedule() {
        BLogger.d(TAG, "stopSchedule()");
        mPollMgr.stop();
    }

    @Override
    public void onSend() {
        // Set before the task is queued, so the worker's clear always comes after it.
        isUploading = true;
        // 线程池中调用 数据库操作
        BoxThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 读取数据封装成json String
                DataBlock data = StaticsAgent.getDataBlock();
                // Cleared once the block is read, whether or not it holds events.
                isUploading = false;
                // A null block, a null event list or an empty list ends the task with nothing sent
                // or cleared.
                if (data != null
                        && data.getEvents() != null
                        && !data.getEvents().isEmpty()) {
                    JSONObject jsonObject = JsonUtil.getJsonObject(data);
                    BLogger.d("BoxTracker >> report is Start");
                    // The request is made only when a callback is set. The clear below runs either
                    // way, so with no callback the events are removed unsent.
                    if (mCallback != null) {
                        mCallback.request(jsonObject.toJSONString());
                    }
                    // 请求已交出，清除数据库中的这些事件
                    BoxTracker.clearData(data.getEventIds());
                }
            }
        });
    }

    @Override
    public void onStore() { // 入库
        sendIfBatchFull();
        DataConstruct.storeEvents();
        DataConstruct.storePage();
    }

    @Override
    public void onRelease() {
        stopSchedule();
        DataAccess.getInstance().closeDataBase();
    }

    @Override
    public void onRecordAppStart() {
        sendIfBatchFull();
        BLogger.d(TAG, "onRecordAppStart ");
        DataConstruct.storeAppAction("1");
    }

    @Override
    public void onRecordPagePause(Map map) {
        sendIfBatchFull();
        BLogger.d(TAG, "onRecordPagePause");
        DataConstruct.initEvent("b_leave_page", map);
    }

    @Override
    public void onRecordPageResume(String act_page, Map map) {
        sendIfBatchFull();
        // onInitPage runs sendIfBatchFull again. act_page becomes args[0] and "b_entry_page"
        // becomes args[1].
        onInitPage(map, act_page, "b_entry_page");
    }

    @Override
    public void onRecordAppEnd() {
        sendIfBatchFull();
        BLogger.d(TAG, "onRecordAppEnd");
        DataConstruct.storeAppAction("2");
        // 清除引荐页
        DataConstruct.clearReferPageId(mContext);
    }

    @Override
    public void onInitPage(Map<String, String> defParams, String... args) {
        sendIfBatchFull();
        DataConstruct.initPage(mContext, args[0], args[1], defParams);
    }

    @Override
    public void onInitEvent(String eventName) {
        sendIfBatchFull();
        DataConstruct.initEvent(eventName);
    }

    @Override
    public void onEventParameter(String... args) {
        sendIfBatchFull();
        DataConstruct.onEvent(args[0], args[1]);
    }


    @Override
    public void onEvent(String eventName, Map<String, String> map) {

        sendIfBatchFull();
        DataConstruct.initEvent(eventName, map);

    }


    /**
     * Unlike sendIfBatchFull, this sends without checking isUploading, so a tick can queue an
     * upload while another is still pending.
     */
    public void onScheduleTimeOut() {
        onSend();
    }
}
