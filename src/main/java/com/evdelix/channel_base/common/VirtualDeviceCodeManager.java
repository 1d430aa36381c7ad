/*
 * Gives a random UUID as the device code. It is made on first use and stored in a private
 * preferences file, so later calls, and later runs of the app, get the same code until the app
 * data is cleared. The callback is called at once on the caller's thread; apply writes to disk in
 * the background, and the value is handed out before that write ends.
 */
package com.evdelix.channel_base.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdelix.channel_base.interfaces.UnionCallBack;

import java.util.UUID;

/**
 * A device code made once and kept in SharedPreferences.
 */
public class VirtualDeviceCodeManager {

    private static final String PREFS = "union_sdk";

    private static final String KEY_CODE = "virtual_code";

    public static void requestVirtualCode(Context context, UnionCallBack callBack) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String code = prefs.getString(KEY_CODE, null);
        if (code == null) {
            code = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_CODE, code).apply();
        }
        callBack.onSuccess(code);
    }
}
