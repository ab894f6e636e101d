package com.lannevel.stat.boxtracker.db.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lannevel.stat.boxtracker.db.database.BoxNote;
import com.lannevel.stat.boxtracker.db.database.DataAccess;
import com.lannevel.stat.boxtracker.model.DataBlock;
import com.lannevel.stat.boxtracker.model.Event;
import com.lannevel.stat.boxtracker.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each store call inserts one new BoxNote row through DataAccess.
 */
public class StaticsAgent {

    public static void init() {
        DataAccess.getInstance().createAllTables();
    }

    public static void storeAppAction(String appAction) {
        if (TextUtils.isEmpty(appAction)) {
            // Both null and "" are rejected with NullPointerException. The same applies to the
            // other store methods.
            throw new NullPointerException("appAction is null");
        }
        storeData(appAction, "", "");
    }

    public static void storePage(String pageString) {
        if (TextUtils.isEmpty(pageString)) {
            throw new NullPointerException("pageString is null");
        }
        storeData("", pageString, "");
    }

    public static void storeEvent(String eventId, String eventString) {
        if (TextUtils.isEmpty(eventString)) {
            throw new NullPointerException("eventString is null");
        }
        // The event id goes into the pageInfo column. getDataBlock returns that column as event
        // ids, and deleteData removes rows by them.
        storeData("", eventId, eventString);
    }

    public static void storeException(String exceptionInfo) {
        if (TextUtils.isEmpty(exceptionInfo)) {
            throw new NullPointerException("exceptionInfo is null");
        }
        storeData("", "", "", exceptionInfo);
    }

    /**
     * 获取数据库数量
     *
     * @return 返回数据库总数
     */
    public static long getDataCount() {
        return DataAccess.getInstance().getDataCount();
    }

    /**
     * 查询所有数据库数据
     *
     * @return 返回查询到的数据
     */
    public static DataBlock getDataBlock() {
        DataBlock dataBlock = new DataBlock();
        List<BoxNote> noteList = DataAccess.getInstance().loadAll();
        // A null result from loadAll yields null, not an empty block.
        if (noteList == null)
            return null;
        List<String> eventIds = new ArrayList<>();
        List<Event> eventList = new ArrayList<>();
        // Every row adds one eventIds entry ("" when absent), but only rows with event info add an
        // Event. The two lists can therefore differ in length and need not line up by index.
        for (int i = 0; i < noteList.size(); i++) {
            if (!TextUtils.isEmpty(noteList.get(i).getEventInfo())) {
                Event event = JsonUtil.parseObject(noteList.get(i).getEventInfo(), Event.class);//json转对象
                // Text that fails to parse gives null and adds no event; its id below still lets
                // the row be deleted.
                if (event != null) {
                    eventList.add(event);
                }
            }
            if (!TextUtils.isEmpty(noteList.get(i).getPageInfo())) {
                eventIds.add(noteList.get(i).getPageInfo());
            } else {
                eventIds.add("");
            }
        }
        dataBlock.setEventIds(eventIds);
        dataBlock.setEvents(eventList);
        return dataBlock;
    }

    public static void storeData(String appActionInfo, String pageInfo, String eventInfo) {
        storeData(appActionInfo, pageInfo, eventInfo, null);
    }

    public static void storeData(String appActionInfo, String pageInfo, String eventInfo, String exceptionInfo) {
        // A local note, so concurrent callers can't overwrite each other's before the insert.
        BoxNote boxNote = new BoxNote(null, appActionInfo, pageInfo, eventInfo, exceptionInfo);
        DataAccess.getInstance().insertData(boxNote);
    }

    public static void storeObject(Object object) {
        if (object instanceof Event) {
            // Only Event instances are written. Any other object, or null, is ignored.
            storeEvent(((Event) object).getEvent_id(), JSONObject.toJSONString(object));//json转字符串，并加入eventInfo字段中去了
        }
    }

    public static synchronized void deleteData(List<String> eventIds) {
        DataAccess.getInstance().deleteAllNote(eventIds);
    }
}
