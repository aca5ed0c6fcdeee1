/*
 * Plain stand-in for ShareSDK (cn.sharesdk): start and stop do nothing, as nothing is posted.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
