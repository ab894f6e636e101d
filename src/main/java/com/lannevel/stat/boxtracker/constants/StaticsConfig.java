/*
 * Names the event params the tracker fills in where an event lacks them; a new array is built on
 * each call, so a caller may change it freely.
 */
package com.lannevel.stat.boxtracker.constants;

public class StaticsConfig {
    /** The parameters every uploaded event carries, filled in where an event lacks them. */
    public static String[] getEventParams() {
        return new String[]{"package_name"};
    }
}
