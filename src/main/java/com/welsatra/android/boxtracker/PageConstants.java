/*
 * Holds page name strings, currently only the splash page.
 */
package com.welsatra.android.boxtracker;

public class PageConstants {
    //启动广告页
    public static final String P_SPLASH = "p_splash";
}
