/*
 * Writes debug log lines through Log.d only when BuildConfig.DEBUG is true; release builds drop
 * them.
 */
package com.ixvebex.fyt.util;

import android.util.Log;

import com.ixvebex.fyt.BuildConfig;

/**
 * 日志
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
