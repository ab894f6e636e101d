/*
 * Returns the device IMEI as Base64 of its UTF-8 bytes without line breaks, or an empty string
 * when none is available.
 */
package app.home;

import android.text.TextUtils;
import android.util.Base64;

import app.base.util.AdLogger;
import app.device.info.DeviceInfo;

import java.nio.charset.StandardCharsets;

public class ImeiCodec {

    public static String getEncodedImei() {
        String imei = DeviceInfo.getImei();
        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        try {
            // If encoding throws, the raw IMEI is logged and returned instead.
            imei = Base64.encodeToString(imei.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (Exception exception) {
        }
        AdLogger.log("EncryptConstants", "getncryptImei base 64 Imei=" + imei);
        return imei;
    }
}
