/*
 * Wraps fastjson parsing and serialization so that any exception is printed and turned into a null
 * result, and builds the JSON report body for a batch of tracked events. getJsonObject copies the
 * map from BoxTracker.getGlobalParams onto the top level and stamps report_time from DateUtil. It
 * then flattens each event into one object, merging its fixed fields, its free-form parameters and
 * the EVENT_PARAMS defaults in that order. Callers must check every parse method and toJSONString
 * for null.
 */
package com.lannevel.stat.boxtracker.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.lannevel.stat.boxtracker.model.DataBlock;
import com.lannevel.stat.boxtracker.model.Event;
import com.lannevel.stat.boxtracker.model.KeyValueBean;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class JsonUtil {

    /**
     * Empty unless assigned elsewhere; each name listed here is forced onto every event object
     * that getJsonObject builds, so it must be set before reports are built for the defaults to
     * apply.
     */
    public static String[] EVENT_PARAMS = new String[] {};

    /**
     * Any exception from fastjson, such as malformed text or a type mismatch, is printed and a
     * null result is returned instead of thrown.
     */
    public static <T> T parseObject(String text, Class<T> clzz) {
        T rst = null;

        try {
            rst = JSON.parseObject(text, clzz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Overload for generic java.lang.reflect.Type targets, passing Feature.AutoCloseSource
     * explicitly; failures still come back as null.
     */
    public static <T> T parseObject(String text, Type type) {
        T rst = null;

        try {
            rst = JSON.parseObject(text, type, Feature.AutoCloseSource);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * A TypeReference carries full generic arguments, such as a List of Event, that a plain Class
     * cannot; failures return null.
     */
    public static <T> T parseObject(String text, TypeReference<T> type) {
        T rst = null;

        try {
            rst = JSON.parseObject(text, type, Feature.AutoCloseSource);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * On failure this returns null, not an empty list, so callers must check before iterating.
     */
    public static <T> List<T> parseList(String text, Class<T> clzz) {
        List<T> obj = null;

        try {
            obj = JSON.parseArray(text, clzz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Returns null if serialization throws, so the result cannot be sent as-is without a check.
     */
    public static String toJSONString(Object object) {
        String object_str = null;

        try {
            object_str = JSON.toJSONString(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object_str;
    }

    /**
     * Builds one report: the global params, a report_time, and an "events" array built from
     * block.getEvents(), which must be non-null.
     */
    public static JSONObject getJsonObject(DataBlock block) {
        JSONObject jsonObject = new JSONObject();
        Map<String, String> global_params = BoxTracker.getGlobalParams();

        // A null or empty global map adds nothing, and the report then starts with only
        // report_time.
        if (global_params != null && !global_params.isEmpty() && global_params.size() > 0) {
            for (String key : global_params.keySet()) {
                // Null or empty values are written as "", so every global key appears with a
                // string value; for example a null value for a key channel becomes "channel":"".
                if (!TextUtils.isEmpty(global_params.get(key))) {
                    jsonObject.put(key, global_params.get(key));
                } else {
                    jsonObject.put(key, "");
                }
            }
        }

        jsonObject.put("report_time", String.valueOf(DateUtil.getCurrentTime()));

        JSONArray jsonArray = new JSONArray();
        for (Event event : block.getEvents()) {
            JSONObject event_object = new JSONObject();
            event_object.put("event_name", event.getEvent_name());
            event_object.put("act_page", event.getAct_page());
            event_object.put("refer", event.getRefer());
            event_object.put("session_id", event.getSession_id());
            event_object.put("event_id", event.getEvent_id());
            event_object.put("timestamp", String.valueOf(event.getTimestamp()));
            // Parameters are put after the fixed fields, so a parameter whose name matches one of
            // them, such as refer, overwrites that field's value.
            if (event.getParameter() != null && event.getParameter().size() > 0) {
                for (KeyValueBean keyValueBean : event.getParameter()) {
                    event_object.put(keyValueBean.getName(), keyValueBean.getValue());
                }
            }
            // This runs after the parameters, so only keys still missing are filled. A missing
            // package_name gets BoxTracker.packageName and any other missing key gets "".
            for (String param : EVENT_PARAMS) {
                Object value = event_object.get(param);
                // JSONObject.get returns null both for an absent key and for a key stored with a
                // null value, so a parameter set to null also receives the default here.
                if (param.equals("package_name") && value == null) {
                    event_object.put(param, BoxTracker.packageName);
                } else if (value == null) {
                    event_object.put(param, "");
                }
            }
            // Events with an empty event_id are built but dropped, so the array can be shorter
            // than block.getEvents() or empty; "events" is written either way.
            if (!TextUtils.isEmpty(event.getEvent_id())) {
                jsonArray.add(event_object);
            }
        }
        jsonObject.put("events", jsonArray);
        return jsonObject;
    }
}
