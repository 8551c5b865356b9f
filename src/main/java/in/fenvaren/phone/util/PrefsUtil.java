/*
 * Reads and writes single boolean, long and String values, each in a private SharedPreferences
 * file named by the caller. Every method looks the file up again through prefs and touches only
 * the one key it is given.
 */
package in.fenvaren.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences values by file name and key.
 */
public class PrefsUtil {

    /**
     * Context.getSharedPreferences hands back the same instance for the same file name within a
     * process, so repeated lookups share one in-memory store.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        // Returns def when the key is absent from the file.
        return prefs(context, file).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // apply changes the in-memory values at once and writes the file in the background, so a
        // get right after this already sees the new value.
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String file, String key, long def) {
        return prefs(context, file).getLong(key, def);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }
}
