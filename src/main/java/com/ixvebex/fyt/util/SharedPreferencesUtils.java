/*
 * Keeps every key in one private preferences file named "fyt", looked up through the current
 * activity on each call. Writes use commit, so they are saved before the call returns. Missing
 * keys give 0, null, true or false depending on the getter used.
 */
package com.ixvebex.fyt.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储，全部保存在同一个文件中
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "fyt";

    /**
     * Needs AppUtils.getActivity() to return a live activity at call time; no instance is cached.
     */
    private static SharedPreferences getPreferences() {
        return AppUtils.getActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, boolean value) {
        // commit is synchronous and blocks the calling thread until the write is stored.
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static void put(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public static void put(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static int getInt(String key) {
        // Returns 0 both for a stored 0 and for a missing key, so callers cannot tell the two
        // apart.
        return getPreferences().getInt(key, 0);
    }

    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    /**
     * 默认值为true
     */
    public static boolean getBooleanTrue(String key) {
        // Two getters exist because the same missing key must read as true in some places and
        // false in others.
        return getPreferences().getBoolean(key, true);
    }

    /**
     * 默认值为false
     */
    public static boolean getBooleanFalse(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).commit();
    }
}
