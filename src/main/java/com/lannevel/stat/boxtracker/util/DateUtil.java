/*
 * Time helpers: current epoch milliseconds, and timestamps formatted in the default time zone.
 */
package com.lannevel.stat.boxtracker.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 获取当前时间 可精确到毫秒
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getDateString(long timeStamp, String format) {
        // A fresh SimpleDateFormat on each call avoids sharing an instance of that non-thread-safe
        // class.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(timeStamp));
    }
}
