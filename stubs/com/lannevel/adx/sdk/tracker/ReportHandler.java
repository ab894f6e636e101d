package com.lannevel.adx.sdk.tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's core-data reporter (see com.lannevel.union.sdk.AdUnionTool). It keeps
 * each core event it is given, so that a run or a test can read them back.
 */
public class ReportHandler {
    public static final List<String> CORE_EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static void onCoreEvent(String eventName, Map<String, String> params) {
        CORE_EVENTS.add(eventName + " " + params);
    }
}
