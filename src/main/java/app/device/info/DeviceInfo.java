/*
 * Reads device identifiers through a stored application context and names from Build. init stores
 * the context; until then every lookup goes through AppContext.get(). Each getter returns ""
 * instead of null where Android gives nothing or refuses, except the three Build fields, which are
 * passed through unchanged.
 */
package app.device.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import ddcg.AppContext;

/** The device's ids and names. Before init it reads through the context AppInitializer stored. */
public class DeviceInfo {
    /**
     * Stays null until init runs; context() checks it on every lookup.
     */
    private static Context context;

    public static void init(Context appContext) {
        // Keeps the application context, so the stored reference does not hold the activity or
        // service that was passed in.
        context = appContext.getApplicationContext();
    }

    private static Context context() {
        // Falls back to AppContext.get() on each call until init has run.
        return context != null ? context : AppContext.get();
    }

    /** The device id is the Android id; "" when the device gives none. */
    public static String getDeviceId() {
        return getAndroidId();
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** "" where Android refuses the serial to this app. */
    @SuppressLint("MissingPermission")
    public static String getDeviceSerial() {
        try {
            // Build.getSerial throws SecurityException when the app lacks the permission; the
            // catch turns that into "".
            String serial = Build.getSerial();
            // Build.UNKNOWN counts as no serial, the same as null.
            return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }

    /** "" where Android refuses the IMEI to this app, or the device has none. */
    @SuppressLint("MissingPermission")
    public static String getImei() {
        try {
            // A null manager or a SecurityException from getImei both end in the catch and give
            // "".
            TelephonyManager manager = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
