/*
 * Holds server base addresses: an ad server host and the app host.
 */
package com.welsatra.android;

public class Constants {

    // 广告内部使用的广告服务器地址
    public static final String AD_BASE_URL = "adserver.example/";

    public static final String BASE_URL = BuildConfig.app_host;
}
