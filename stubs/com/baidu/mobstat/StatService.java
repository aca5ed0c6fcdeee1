/*
 * Plain stand-in for Baidu Mobile Stat (com.baidu.mobstat), an outside statistics service that is
 * not to be had here: it logs the page events it gets under the tag "StatService".
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
        Log.i(TAG, "onEvent " + eventId + " " + label + " " + acc);
    }

    public static void setLogSenderDelayed(int seconds) {
        Log.i(TAG, "setLogSenderDelayed " + seconds);
    }
}
