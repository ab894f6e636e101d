/*
 * Loads the classpath resource app_keys.properties once, on the first getter call, and answers
 * every getter from that one Properties object by key, with "" for a missing key.
 */
package app.base.util;

import java.io.InputStream;
import java.util.Properties;

/** The app's ids and keys for its SDKs, read from the settings file app_keys.properties. */
public class AppKeyProvider {
    private static Properties keys;

    /**
     * Synchronized, so two first calls cannot both load the file. If the resource is absent,
     * getResourceAsStream gives null and load throws; the failure is logged, keys stays empty, and
     * every getter then returns "" without trying to load again.
     */
    private static synchronized String get(String name) {
        if (keys == null) {
            keys = new Properties();
            try (InputStream in = AppKeyProvider.class.getClassLoader().getResourceAsStream("app_keys.properties")) {
                keys.load(in);
            } catch (Exception e) {
                AdLogger.log("AppKeyProvider", "app_keys.properties unreadable: " + e);
            }
        }
        return keys.getProperty(name, "");
    }

    public static String getAppId() {
        return get("app_id");
    }

    public static String getAppKey() {
        return get("app_key");
    }

    public static String getBuglyAppId() {
        return get("bugly_app_id");
    }

    public static String getTtAppKey() {
        return get("tt_app_key");
    }

    public static String getGdtAppKey() {
        return get("gdt_app_key");
    }

    public static String getKsAppKey() {
        return get("ks_app_key");
    }
}
