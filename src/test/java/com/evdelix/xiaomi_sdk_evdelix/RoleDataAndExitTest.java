/*
 * Tests the role upload and exit flows for user-1, who is logged in through the fallback local
 * check. uploadUserData maps the game's role JSON keys onto "uploadRoleInfo" fields, and sends
 * nothing for action 4. exit reports success with a null result and then sends "exitIndulge". A
 * null logout callback is rejected with a RuntimeException.
 */
package com.evdelix.xiaomi_sdk_evdelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evdelix.UnionTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class RoleDataAndExitTest extends UnionTestBase {

    private final UnionXiaoMiSdk sdk = UnionXiaoMiSdk.getInstance();

    @Before
    public void loginResponseUnderTheLocalCheck() throws Exception {
        // A ret 0 xiaomiAdult reply makes the login fall back to the local "checkIndulge" check.
        loginResponse("{\"ret\":0,\"msg\":\"busy\"}", "checkIndulge");
        requests.clear();
    }

    @Test
    public void uploadUserDataUploadsTheRoleExceptForAction4() throws Exception {
        // The game's keys roleID, roleName, roleLevel, serverID and serverName become role_id,
        // role_name, role_level, server_id and server_name.
        sdk.uploadUserData(activity, new JSONObject("{\"action\":1,\"roleID\":\"r-1\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"12\",\"serverID\":\"s-3\",\"serverName\":\"East\"}"));
        JSONObject role = json(awaitRequest("uploadRoleInfo"));
        assertEquals(1, role.getInt("action"));
        assertEquals("user-1", role.getString("union_user_id"));
        assertEquals("r-1", role.getString("role_id"));
        assertEquals("Hero", role.getString("role_name"));
        assertEquals("12", role.getString("role_level"));
        assertEquals("s-3", role.getString("server_id"));
        assertEquals("East", role.getString("server_name"));

        requests.clear();
        sdk.uploadUserData(activity, new JSONObject("{\"action\":4,\"roleID\":\"r-2\"}"));
        // The sleep plus an idle give a wrongly sent upload time to arrive before its absence is
        // checked.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(request("uploadRoleInfo"));
    }

    @Test
    public void exitLetsTheGameGoAndEndsThePlaySession() throws Exception {
        Answer answer = new Answer();
        sdk.exit(activity, answer);
        assertArrayEquals(new Object[]{"success", null}, answer.await());
        // exitIndulge is awaited because it may arrive after the exit callback.
        assertEquals("user-1", json(awaitRequest("exitIndulge")).getString("union_user_id"));
    }

    /**
     * Any RuntimeException subclass satisfies expected.
     */
    @Test(expected = RuntimeException.class)
    public void setLogoutCallBackRefusesNull() {
        sdk.setLogoutCallBack(null);
    }
}
