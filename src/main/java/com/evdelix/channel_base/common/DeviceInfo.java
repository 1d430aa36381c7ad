/*
 * Singleton that builds the device fields from android.os.Build.
 */
package com.evdelix.channel_base.common;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

    private static DeviceInfo mInstance;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        if (mInstance == null) {
            synchronized (DeviceInfo.class) {
                if (mInstance == null) {
                    mInstance = new DeviceInfo();
                }
            }
        }
        return mInstance;
    }

    /**
     * The device fields sent with the activation report.
     */
    public Map<String, Object> getExtraData() {
        // A new map on every call, so the caller may add to it without changing what later calls
        // return.
        Map<String, Object> extra = new HashMap<>();
        extra.put("model", Build.MODEL);
        extra.put("brand", Build.BRAND);
        extra.put("os_version", Build.VERSION.RELEASE);
        return extra;
    }
}
