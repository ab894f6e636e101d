/*
 * Supplies the device IMEI as single-line Base64 for request parameters, or an empty string when
 * no IMEI is available.
 */
package com.welsatra.android;

import android.text.TextUtils;
import android.util.Base64;

import app.base.util.AdLogger;
import app.device.info.DeviceInfo;

import java.nio.charset.StandardCharsets;

public class EncryptConstants {


    private static final String TAG = "EncryptConstants";

    public static String getImeiB6() {
        String imei = DeviceInfo.getImei();
        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        try {
            // NO_WRAP keeps the result on one line; if encoding throws, the raw IMEI is logged and
            // returned unchanged.
            imei = Base64.encodeToString(imei.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (Exception e) {
        }
        AdLogger.log(TAG, "getncryptImei base 64 Imei=" + imei);
        return imei;
    }

}
