/*
 * Plain holder of the two login values; the example game copies union_user_account into
 * UnionUserInfo's union_user_id and authorize_code into its access_token.
 */
package com.evdelix.channel_base.bean;

/**
 * What the union server gives for a channel login.
 */
public class UnionLoginInfo {

    private String authorize_code;

    private String union_user_account;

    public String getAuthorize_code() {
        return authorize_code;
    }

    public void setAuthorize_code(String authorize_code) {
        this.authorize_code = authorize_code;
    }

    public String getUnion_user_account() {
        return union_user_account;
    }

    public void setUnion_user_account(String union_user_account) {
        this.union_user_account = union_user_account;
    }
}
