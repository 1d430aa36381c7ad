/*
 * Singleton holding the union app id and channel name, which BHttpUtil adds as union_app_id and
 * union_channel to every post that asks for the common fields. Both stay null until set, so they
 * must be set before the first request.
 */
package com.evdelix.channel_base.common;

/**
 * The game's union app id and channel, set before init.
 */
public class UnionSdkInfo {

    private static UnionSdkInfo mInstance;

    private String appId;

    private String unionChannel;

    private UnionSdkInfo() {
    }

    public static UnionSdkInfo getInstance() {
        if (mInstance == null) {
            synchronized (UnionSdkInfo.class) {
                if (mInstance == null) {
                    mInstance = new UnionSdkInfo();
                }
            }
        }
        return mInstance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUnionChannel() {
        return unionChannel;
    }

    public void setUnionChannel(String unionChannel) {
        this.unionChannel = unionChannel;
    }
}
