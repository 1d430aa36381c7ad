/*
 * Posts the union user, an action code and the cached role to the union server's role endpoint
 * through BHttpUtil, which also adds the app id and channel. The role is read from CacheManager at
 * call time, so the role the game set most recently is what goes out. The reply is only logged,
 * and a failure is logged as a warning with no retry.
 */
package com.evdelix.channel_base.common;

import com.evdelix.channel_base.bean.UnionGameInfo;
import com.evdelix.channel_base.http.BCallback;
import com.evdelix.channel_base.http.BHttpUtil;
import com.evdelix.channel_base.utils.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RoleInfo {

    /**
     * Time of the last login response, in seconds.
     */
    public static int SDK_CAN_RESET_TIME;

    /**
     * Sends the cached role to the union server; action tells what the game did.
     */
    public static void uploadRoleInfo(String unionUserId, String accessToken, int action) {
        Map<String, Object> params = new HashMap<>();
        params.put("union_user_id", unionUserId);
        params.put("access_token", accessToken);
        params.put("action", action);
        UnionGameInfo gameInfo = CacheManager.getInstance().getGameInfo();
        // With no cached role the request is still sent, carrying only the user and the action.
        if (gameInfo != null) {
            params.put("role_id", gameInfo.getRole_id());
            params.put("role_name", gameInfo.getRole_name());
            params.put("role_level", gameInfo.getRole_level());
            params.put("server_id", gameInfo.getServer_id());
            params.put("server_name", gameInfo.getServer_name());
        }
        BHttpUtil.getInstance().post("https://authorize.union-sdk.example/v1/Role/uploadRoleInfo", params, new BCallback() {
            @Override
            public void onResponse(String result) {
                LogUtil.d("uploadRoleInfo result:" + result);
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w("uploadRoleInfo " + e);
            }
        });
    }
}
