/*
 * Tests ChannelRepertory's server calls against the base's mock server. exchangeAdId posts JSON
 * holding the ad id and the app id and channel taken from UnionSdkInfo, and hands content.channel
 * to the callback on the main looper. A ret 0 reply is passed on as code -1 with the server's msg,
 * and an unreachable server as code -1 with a fixed network message. junhaiVipPayRecord posts its
 * params map as JSON and reports success on the default reply.
 */
package com.evdelix.channel_base.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.evdelix.UnionTestBase;
import com.evdelix.channel_base.common.UnionSdkInfo;
import com.evdelix.channel_base.http.BHttpUtil;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;

public class ChannelRepertoryTest extends UnionTestBase {

    @Test
    public void exchangeAdIdPostsJsonWithCommonFieldsAndGivesChannelOnMainThread() throws Exception {
        UnionSdkInfo.getInstance().setAppId("app-1");
        UnionSdkInfo.getInstance().setUnionChannel("xiaomi");
        reply("getAdvertChannel", "{\"ret\":1,\"msg\":\"success\",\"content\":{\"channel\":\"ch-7\"}}");
        // A one-element array, because the anonymous subclass may only capture variables that are
        // effectively final.
        final Thread[] callbackThread = new Thread[1];
        Answer answer = new Answer() {
            @Override
            public void onSuccess(Object result) {
                callbackThread[0] = Thread.currentThread();
                super.onSuccess(result);
            }
        };

        ChannelRepertory.exchangeAdId("ad-9", answer);

        assertArrayEquals(new Object[]{"success", "ch-7"}, answer.await());
        // Shows that the result is handed to the main looper rather than called back from the HTTP
        // thread.
        assertEquals(Looper.getMainLooper().getThread(), callbackThread[0]);
        RecordedRequest request = request("getAdvertChannel");
        assertEquals("/v1/OauthNew/getAdvertChannel", request.getPath());
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        JSONObject body = json(request);
        assertEquals("ad-9", body.getString("ad_id"));
        assertEquals("app-1", body.getString("union_app_id"));
        assertEquals("xiaomi", body.getString("union_channel"));
    }

    @Test
    public void exchangeAdIdGivesServerMsgOrNetworkError() throws Exception {
        reply("getAdvertChannel", "{\"ret\":0,\"msg\":\"unknown ad\"}");
        Answer refused = new Answer();
        ChannelRepertory.exchangeAdId("ad-9", refused);
        // ret 0 becomes code -1, carrying the server's msg unchanged.
        assertArrayEquals(new Object[]{-1, "unknown ad"}, refused.await());

        int closedPort;
        // Binds a free port and closes it again straight away, so a connection to that port is
        // refused and the network-error branch runs.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Replaces the address set in startServer; stopServer clears it afterwards as usual.
        System.setProperty(BHttpUtil.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        Answer unreachable = new Answer();
        ChannelRepertory.exchangeAdId("ad-9", unreachable);
        assertArrayEquals(new Object[]{-1, "网络异常"}, unreachable.await());
    }

    @Test
    public void junhaiVipPayRecordGivesSuccess() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", "order-1");
        Answer answer = new Answer();
        ChannelRepertory.junhaiVipPayRecord(params, answer);
        // No reply is registered for recordJunhaiParams, so the base's default ret 1 body is what
        // answers here.
        assertArrayEquals(new Object[]{"success", "success"}, answer.await());
        assertEquals("order-1", json(request("recordJunhaiParams")).getString("order_id"));
    }
}
