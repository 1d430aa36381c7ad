/*
 * Writes SDK log lines at debug or warning level under one shared tag.
 */
package com.evdelix.channel_base.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "UnionSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
