/*
 * Every call fetches the app's default SharedPreferences. Writes use apply, which saves in the
 * background and returns at once. A read right after a write in the same process already sees the
 * new value.
 */
package com.renvanix.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 默认SharedPreferences的读写
 */
public class PreferenceUtils {

    public static String getPrefString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void removePref(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }
}
