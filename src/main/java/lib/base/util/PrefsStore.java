/*
 * Static reads and writes of strings and booleans by file name and key, each call opening the
 * named private preferences file.
 */
package lib.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import ddcg.AppContext;

/** Preferences by file and key, over the stored application's SharedPreferences. */
public class PrefsStore {

    private static SharedPreferences prefs(String file) {
        // Needs AppContext set by AppInitializer.init first; before that, get returns null and
        // this line throws a NullPointerException.
        return AppContext.get().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(String file, String key, String defValue) {
        return prefs(file).getString(key, defValue);
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return prefs(file).getBoolean(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        // commit writes synchronously on the calling thread, and its result is dropped; putBoolean
        // works the same way.
        prefs(file).edit().putString(key, value).commit();
    }

    public static void putBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).commit();
    }
}
