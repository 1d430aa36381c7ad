/*
 * Gives the current Unix time in whole seconds, as a string.
 */
package com.evdelix.channel_base.utils;

public class TimeUtil {

    /**
     * Seconds since 1970, as text.
     */
    public static String unixTimeString() {
        // Integer division drops the milliseconds: 1700000000999 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
