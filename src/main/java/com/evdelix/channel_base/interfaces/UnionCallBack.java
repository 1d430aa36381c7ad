/*
 * The answer of one SDK call: onSuccess with the call's result, or onFailure with a code and a
 * message.
 */
package com.evdelix.channel_base.interfaces;

public interface UnionCallBack<T> {

    void onSuccess(T result);

    void onFailure(int code, String msg);
}
