/*
 * onResponse gets the body text of any answered request, whatever its HTTP status; onFailure gets
 * the IOException when no body could be read.
 */
package com.evdelix.channel_base.http;

import java.io.IOException;

/**
 * Result of a BHttpUtil request, delivered on the main thread.
 */
public interface BCallback {

    void onResponse(String result);

    void onFailure(IOException e);
}
