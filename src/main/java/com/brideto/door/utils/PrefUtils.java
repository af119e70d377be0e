/*
 * Reads and writes string and int values in the private SharedPreferences file named config,
 * fetching that file from the given context on every call. Writes go through apply, so memory
 * updates at once while the disk write happens asynchronously. A getter returns its default when
 * the key is absent.
 */
package com.brideto.door.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在SharedPreferences中的配置
 */

public class PrefUtils {

    private static final String PREF_NAME = "config";

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
