/*
 * Keeps one SharedPreferences file in a static field and offers static string and int accessors,
 * so values such as USER_ID, VIP and wxpay are shared across screens.
 */
package com.example.changchun.happykitchen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（SharedPreferences），MyApplication 启动时 init
 */
public class PreferenceUtil {
    private static SharedPreferences sp;

    public void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getString straight after sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
