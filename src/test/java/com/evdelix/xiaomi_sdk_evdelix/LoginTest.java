/*
 * Tests the Xiaomi login flow. The MiCommplatform stub signs in, the SDK sends
 * "otherOpenAuthorize" and gives the UnionLoginInfo built from its content, and any failure
 * becomes code 10 with a message. It also follows the login response: the xiaomiAdult content
 * decides the age sent to "reportAge" (407 gives 20, 408 gives 1), a reportAge refusal shows its
 * msg as a toast, and content 0 leads to the stub's real-name check, which fails and is followed
 * by "checkIndulge".
 */
package com.evdelix.xiaomi_sdk_evdelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdelix.UnionTestBase;
import com.evdelix.channel_base.bean.UnionLoginInfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends UnionTestBase {

    private final UnionXiaoMiSdk sdk = UnionXiaoMiSdk.getInstance();

    @Test
    public void loginAuthorisesTheMiAccountWithTheUnionServer() throws Exception {
        reply("otherOpenAuthorize", "{\"ret\":1,\"content\":{\"authorize_code\":\"code-1\",\"union_user_account\":\"acc-1\"}}");
        Answer answer = new Answer();

        sdk.login(activity, answer);

        // Index 1 of a success answer holds the result object.
        UnionLoginInfo info = (UnionLoginInfo) answer.await()[1];
        assertEquals("code-1", info.getAuthorize_code());
        assertEquals("acc-1", info.getUnion_user_account());
        JSONObject body = json(request("otherOpenAuthorize"));
        // The stub makes a new random account for every sign-in, so only non-emptiness can be
        // checked.
        assertFalse(body.getString("open_id").isEmpty());
        assertFalse(body.getString("open_key").isEmpty());
        assertEquals(6, body.getInt("flag"));
    }

    @Test
    public void loginFailuresGiveCode10WithTheirMessage() throws Exception {
        // A nonzero code makes the stub's login answer with that code and a null account.
        MiCommplatform.getInstance().setLoginCode(-12);
        Answer cancelled = new Answer();
        try {
            sdk.login(activity, cancelled);
            assertArrayEquals(new Object[]{10, "取消登录"}, cancelled.await());
        } finally {
            // MiCommplatform is a process-wide singleton, so without this reset the failing code
            // would carry over to later tests.
            MiCommplatform.getInstance().setLoginCode(0);
        }

        // The stub's sign-in succeeds now, but the union server refuses; its msg still comes back
        // under code 10.
        reply("otherOpenAuthorize", "{\"ret\":0,\"msg\":\"session expired\"}");
        Answer refused = new Answer();
        sdk.login(activity, refused);
        assertArrayEquals(new Object[]{10, "session expired"}, refused.await());
    }

    @Test
    public void adultAnswerReportsTheAgeAndARefusalIsShown() throws Exception {
        loginResponse("{\"ret\":1,\"content\":407}", "reportAge");
        JSONObject adult = json(request("reportAge"));
        assertEquals(20, adult.getInt("age"));
        assertEquals("user-1", adult.getString("union_user_id"));
        assertEquals("token-1", adult.getString("access_token"));

        // Cleared so that request("reportAge") finds the second report, since request() gives the
        // first match.
        requests.clear();
        reply("reportAge", "{\"ret\":0,\"msg\":\"未成年人禁止游戏\"}");
        loginResponse("{\"ret\":1,\"content\":408}", "reportAge");
        assertEquals(1, json(request("reportAge")).getInt("age"));
        // await treats null as "not yet", so a missing toast is mapped to null instead of false.
        assertTrue(await(() -> ShadowToast.showedToast("未成年人禁止游戏") ? true : null));
    }

    @Test
    public void unverifiedRealNameOpensXiaomiScreenAndFallsBackToLocalCheck() throws Exception {
        sdk.init(activity);
        // Content 0 sends the SDK to the stub's realNameVerify, which fails because no test set it
        // verified; the toast and the checkIndulge request follow.
        loginResponse("{\"ret\":1,\"content\":0}", "checkIndulge");

        assertEquals("user-1", json(request("checkIndulge")).getString("union_user_id"));
        assertTrue(ShadowToast.showedToast("实名认证失败"));
    }
}
