/*
 * Gives fresh random version-4 UUIDs as their 36-character text.
 */
package com.lannevel.stat.boxtracker.util;

import java.util.UUID;

public class DeviceUtil {
    /** A new random id, for events and pages. */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
