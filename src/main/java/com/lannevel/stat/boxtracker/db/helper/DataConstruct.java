/*
 * Builds tracking events and hands them to StaticsAgent.storeObject, which writes only Event
 * objects. initPage should run first: it sets the current page, reads the page id saved by the
 * previous initPage as the referrer, and saves its own id for the next call. initEvent writes a
 * new event at once and makes it the current event. onEvent then attaches a value to that event
 * and queues it by name in mEvents until storeEvents writes and clears the queue. All state is
 * static and shared by every caller.
 */
package com.lannevel.stat.boxtracker.db.helper;

import android.content.Context;
import android.text.TextUtils;

import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.lannevel.stat.boxtracker.model.AppAction;
import com.lannevel.stat.boxtracker.model.Event;
import com.lannevel.stat.boxtracker.model.KeyValueBean;
import com.lannevel.stat.boxtracker.model.Page;
import com.lannevel.stat.boxtracker.util.BLogger;
import com.lannevel.stat.boxtracker.util.DateUtil;
import com.lannevel.stat.boxtracker.util.DeviceUtil;
import com.lannevel.stat.boxtracker.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataConstruct {
    private static final String REFER_PAGE_ID = "referPage_Id";
    /**
     * Only onEvent fills this list, and it is emptied again at the end of each onEvent call.
     */
    private static CopyOnWriteArrayList<KeyValueBean> mParameter = new CopyOnWriteArrayList<>();//业务数值集合
    private static String mReferPage;//来源页面
    private static String mActPage;//唯一标示，由初始化页面决定，即使在其他页面初始化事件，也不改变
    /**
     * Keyed by event name, so a second event with the same name replaces the first, and
     * storeEvents writes entries in sorted name order.
     */
    private static ConcurrentSkipListMap<String, Event> mEvents = new ConcurrentSkipListMap<>();
    /**
     * Set by initPage; storePage throws while this is still null.
     */
    private static Page mPage = null;
    private static Event mEvent;

    //内部使用
    private static ArrayList<KeyValueBean> mPageParameter = new ArrayList<>();//页面业务数值集合
    private static AppAction mAppAction = null;

    private DataConstruct() {}

    /**
     * 初始化事件，事件名为eventName
     * 该事件不带业务数值
     *
     * @param eventName 事件名
     */
    public static void initEvent(String eventName) {
        initEvent(eventName, null);
    }

    /**
     * 初始化事件，事件名为eventName,带有一组业务数值
     * 这组业务数值中键值对的值一一对应
     *
     * @param eventName 事件名
     * @param keys      键
     */
    public static synchronized void initEvent(String eventName, Map<String, String> keys) {
        Event event = new Event();
        event.setAct_page(mActPage);
        // 切换到另外一个mActPage时，设置refer页面
        if (!TextUtils.isEmpty(mReferPage) && !TextUtils.isEmpty(mActPage) && !mReferPage.startsWith(mActPage + "$")) {
            event.setRefer(mReferPage);
        } else {
            event.setRefer("");
        }
        BLogger.d("act page = " + mActPage);
        BLogger.d("refer page = " + mReferPage);
        event.setEvent_name(eventName);
        event.setSession_id(BoxTracker.getSessionId());
        event.setTimestamp(DateUtil.getCurrentTime());
        event.setEvent_id(DeviceUtil.getUUID());

        if (keys != null && !keys.isEmpty() && keys.size() > 0) {
            CopyOnWriteArrayList<KeyValueBean> keyValue = new CopyOnWriteArrayList<>();
            for (String key : keys.keySet()) {
                // Entries with null values are skipped; if every value is null, the event gets no
                // parameter list at all.
                if (keys.get(key) == null)
                    continue;
                KeyValueBean keyValueBean = new KeyValueBean(key, keys.get(key));
                keyValue.add(keyValueBean);
            }
            if (!keyValue.isEmpty()) {
                event.setParameter(keyValue);
            }
        }
        // Written straight away rather than queued in mEvents. It stays the current event, which
        // onEvent gives its business values.
        mEvent = event;
        storeEvent(event);
    }

    /**
     * 向当前事件传递一个独立的业务数值
     *
     * @param businessName  业务数值名
     * @param businessValue 业务数值对应的值
     */
    public static void onEvent(String businessName, String businessValue) {
        if (TextUtils.isEmpty(businessName) || TextUtils.isEmpty(businessValue)) {
            return;
        }
        KeyValueBean bean = new KeyValueBean(businessName, businessValue);
        mParameter.add(bean);
        if (mEvent == null || mEvent.getEvent_name().isEmpty()) {
            throw new RuntimeException("you must call initEvent before onEvent!");
        }
        // The event gets a copy of mParameter, which at this point holds the value just added, so
        // clearing mParameter below leaves the event's list intact.
        mEvent.setParameter(new CopyOnWriteArrayList<>(mParameter));
        // The same event object is put each time, so repeated onEvent calls keep one map entry per
        // event name.
        mEvents.put(mEvent.getEvent_name(), mEvent);
        // Cleared so the next onEvent call starts with an empty list; the event keeps its copy.
        mParameter.clear();
    }

    /**
     * 初始化一个页面
     * 该方法为页面的初始化
     * 并会根据该页面和上一页面产生一个从上一页到该页面的事件
     * 页面充以事件的形式记录
     */
    public static void initPage(Context context, String act_page, String eventName, Map<String, String> keys) {
        mActPage = act_page;
        // Order matters: the previous page's id must be read here before recordPageId overwrites
        // it with this page's id.
        mReferPage = getReferPageId(context);
        long timestamp = DateUtil.getCurrentTime();
        String event_id = DeviceUtil.getUUID();
        // The same UUID becomes this page event's id and the suffix of the saved id, for example
        // "Home$" followed by the UUID, which the next initPage reads as its referrer.
        recordPageId(context, act_page + "$" + event_id);
        mPage = new Page();
        mPage.setPage_start_time(DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        // 切换到另外一个mActPage时，设置refer页面
        if (!TextUtils.isEmpty(mReferPage) && !TextUtils.isEmpty(mActPage) && !mReferPage.startsWith(mActPage + "$")) {
            mPage.setRefer(mReferPage);
        } else {
            mPage.setRefer("");
        }
        mPage.setAct_page(mActPage);
        mPageParameter.clear();

        Event event = new Event();
        event.setAct_page(mActPage);
        event.setEvent_id(event_id);
        event.setSession_id(BoxTracker.getSessionId());
        // 切换到另外一个mActPage时，设置refer页面
        if (!TextUtils.isEmpty(mReferPage) && !TextUtils.isEmpty(mActPage) && !mReferPage.startsWith(mActPage + "$")) {
            event.setRefer(mReferPage);
        } else {
            event.setRefer("");
        }
        BLogger.d("act page = " + mActPage);
        BLogger.d("refer page = " + mReferPage);
        event.setEvent_name(eventName);
        event.setTimestamp(timestamp);
        if (keys != null && !keys.isEmpty() && keys.size() > 0) {
            CopyOnWriteArrayList<KeyValueBean> keyValue = new CopyOnWriteArrayList<>();
            for (String key : keys.keySet()) {
                if (keys.get(key) == null)
                    continue;
                KeyValueBean keyValueBean = new KeyValueBean(key, keys.get(key));
                keyValue.add(keyValueBean);
            }
            if (!keyValue.isEmpty()) {
                event.setParameter(keyValue);
            }
        }
        // Unlike initEvent, this event does not become mEvent, so onEvent still targets the event
        // from the last initEvent.
        storeEvent(event);
    }


    /**
     * 记录页面结束时间并存储页面
     */
    public static void storePage() {
        if (mPage == null) {
            throw new RuntimeException("you must init before storePage");
        }
        mPage.setPage_end_time(DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        StaticsAgent.storeObject(mPage);
    }

    /**
     * 记录一次app行为
     *
     * @param actionType 行为类型
     */
    public static void storeAppAction(String actionType) {
        mAppAction = new AppAction();
        mAppAction.setAction_time(DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mAppAction.setApp_action_type(actionType);
        StaticsAgent.storeObject(mAppAction);
        // Cleared right after the store call, so no action object is kept between calls.
        mAppAction = null;
    }

    /**
     * 存储单个事件
     *
     * @param event 事件对象
     */
    private static synchronized void storeEvent(Event event) {
        if (event == null) {
            return;
        } else {
            StaticsAgent.storeObject(event);
        }
    }

    /**
     * 将event列表里数据全部存入到数据库
     */
    public static synchronized void storeEvents() {

        // With nothing queued this returns early, and mEvent is left as it was.
        if (mEvents == null || mEvents.size() == 0) {
            return;
        }

        if (mEvents.size() > 0) {
            Iterator<String> iter = mEvents.keySet().iterator();
            while (iter.hasNext()) {
                StaticsAgent.storeObject(mEvents.get(iter.next()));
            }
        }
        // After a flush, onEvent throws until initEvent sets a new current event.
        mEvent = null;
        mEvents.clear();
    }

    /**
     * 删除指定事件的数据
     */
    public static void deleteData(List<String> eventIds) {
        StaticsAgent.deleteData(eventIds);
    }

    //记录pageid
    private static void recordPageId(Context context, String pageId) {
        SharedPreferencesHelper.getInstance(context).putString(REFER_PAGE_ID, pageId);
    }

    public static void clearReferPageId(Context context) {
        // With an empty saved id, the next initPage gives its page and event an empty refer.
        SharedPreferencesHelper.getInstance(context).putString(REFER_PAGE_ID, "");
    }

    //获取pageid
    private static String getReferPageId(Context context) {
        return SharedPreferencesHelper.getInstance(context).getString(REFER_PAGE_ID);
    }
}
