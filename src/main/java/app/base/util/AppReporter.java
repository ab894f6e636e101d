/*
 * Sends two fixed core events to ReportHandler.onCoreEvent: the app launch with an empty params
 * map, and a page leave carrying the page id and the duration as strings.
 */
package app.base.util;

import com.lannevel.adx.sdk.tracker.ReportHandler;

import java.util.HashMap;
import java.util.Map;

/** Core data for the ad SDK's reporter. */
public class AppReporter {

    public static void logAppLaunch() {
        ReportHandler.onCoreEvent("app_launch", new HashMap<>());
    }

    public static void logLeavePage(String pageId, String duration) {
        // HashMap accepts null values, so a null id or duration is passed on as null.
        Map<String, String> params = new HashMap<>();
        params.put("page_id", pageId);
        params.put("duration", duration);
        ReportHandler.onCoreEvent("b_leave_page", params);
    }
}
