/*
 * Reads and writes string settings in one private SharedPreferences file; getValue, saveString and
 * setValue only forward to getString and putString, so every name reaches the same keys.
 */
package com.ralsavio.iteltv.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: one preferences file behind every name the screens use.
 */
public class PrefsHelper {
    private static final String PREFS_NAME = "iteltv_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk in the background, but the new value is visible to the next
        // getString at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void setValue(Context context, String key, String value) {
        putString(context, key, value);
    }
}
