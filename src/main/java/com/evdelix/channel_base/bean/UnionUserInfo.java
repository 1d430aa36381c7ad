/*
 * Plain holder of the union user id and token that every per-user post sends as union_user_id and
 * access_token; both stay null until set.
 */
package com.evdelix.channel_base.bean;

/**
 * The union user of the game's second login.
 */
public class UnionUserInfo {

    private String union_user_id;

    private String access_token;

    public String getUnion_user_id() {
        return union_user_id;
    }

    public void setUnion_user_id(String union_user_id) {
        this.union_user_id = union_user_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
