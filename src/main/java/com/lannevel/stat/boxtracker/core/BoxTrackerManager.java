/*
 * Declares the tracker's lifecycle: an init that reports success, a send schedule, storing and
 * releasing data, and the app, page and event records that feed the reports.
 */
package com.lannevel.stat.boxtracker.core;

import java.util.Map;

interface BoxTrackerManager {
    /**
     * Returns whether set-up succeeded.
     */
    boolean onInit();

    void startSchedule();

    void onSend();

    void onStore();

    void onRelease();

    void onRecordAppStart();

    void onRecordPagePause(Map map);

    void onRecordPageResume(String act_page, Map map);

    void onRecordAppEnd();

    void onInitPage(Map<String, String> defParams, String... args);

    void onInitEvent(String eventName);

    void onEventParameter(String... args);

    void onEvent(String eventName, Map<String, String> map);
}
