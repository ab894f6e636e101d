/*
 * Single shared instance whose start tags Bugly crash reports with the id from
 * DeviceInfo.getDeviceId, read on each call.
 */
package lib.base.util;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import app.device.info.DeviceInfo;

public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /** Starts crash reporting for this device: Bugly files the reports under the device id. */
    public void start(Context context) {
        CrashReport.setUserId(context, DeviceInfo.getDeviceId());
    }
}
