/*
 * Writes debug lines under a tag of their own, kept apart from the SDK's main log.
 */
package com.evdelix.channel_base.addiction.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "UnionAddiction";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
