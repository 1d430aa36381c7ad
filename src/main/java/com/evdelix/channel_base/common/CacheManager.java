/*
 * Singleton holding the last UnionGameInfo that was set; RoleInfo reads it on each upload, and
 * while it is null the upload carries no role fields. Each set replaces the previous role.
 */
package com.evdelix.channel_base.common;

import com.evdelix.channel_base.bean.UnionGameInfo;

/**
 * Keeps the role the game uploaded last.
 */
public class CacheManager {

    private static CacheManager mInstance;

    private UnionGameInfo mGameInfo;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (mInstance == null) {
            synchronized (CacheManager.class) {
                if (mInstance == null) {
                    mInstance = new CacheManager();
                }
            }
        }
        return mInstance;
    }

    public UnionGameInfo getGameInfo() {
        return mGameInfo;
    }

    public void setGameInfo(UnionGameInfo gameInfo) {
        this.mGameInfo = gameInfo;
    }
}
