/*
 * Gathers app-wide values for requests: the OAID set from elsewhere, location strings, key,
 * channel, package and version, request signatures and display metrics. Most getters read the
 * Application stored in AppContext on each call, so AppInitializer.init must run before them.
 */
package com.melneza.baseutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import app.base.util.AppKeyProvider;
import app.base.util.SignUtil;
import ddcg.AppContext;
import lib.base.util.ChannelUtils;

/** The app's global values for requests and reports. */
public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();
    /**
     * volatile so a value set on an SDK callback thread is seen by readers on other threads; empty
     * until set.
     */
    private volatile String oaid = "";
    public String mLatitude = "";
    public String mLongitude = "";

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return AppContext.get();
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getOaid() {
        return oaid;
    }

    public String getAppKey() {
        return AppKeyProvider.getAppKey();
    }

    public String getChannel() {
        return ChannelUtils.getChannel(context());
    }

    public String getPackageName() {
        return context().getPackageName();
    }

    /** The installed versionName, or "" when the package cannot be read. */
    public String getClientVersion() {
        try {
            return context().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A request's signature: MD5, in lower-case hex, of path, expiry, nonce and the app key. */
    public String getSigNature(String path, String et, String nonce) {
        try {
            // Example: path "/a", et "100" and nonce "x" hash the text "/a100x" followed by the
            // app key, joined with no separator.
            return SignUtil.md5Hex((path + et + nonce + getAppKey()).getBytes("UTF-8"));
        } catch (Exception e) {
            // Any failure yields an empty signature instead of an exception.
            return "";
        }
    }

    public String getDisplayDpi() {
        return String.valueOf(context().getResources().getDisplayMetrics().densityDpi);
    }

    /** The screen's diagonal in inches. */
    public double getDisplayHypotenuse() {
        DisplayMetrics metrics = context().getResources().getDisplayMetrics();
        // Example: 1080 by 2400 pixels at 400 dpi each way gives 2.7 and 6.0 inches, so a diagonal
        // of about 6.58.
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }
}
