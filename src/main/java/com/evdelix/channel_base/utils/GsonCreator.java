/*
 * Builds Gson instances whose JSON output keeps characters such as <, > and & unescaped.
 */
package com.evdelix.channel_base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonCreator {

    /**
     * Each call builds a new instance.
     */
    public static Gson createGson() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }
}
