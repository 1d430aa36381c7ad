/*
 * Tests the pay flow for a user logged in as adult user-1. "strategyOfApplication" picks the
 * route: an empty url means Xiaomi payment, any other url opens WebActivity. After that comes the
 * union "order", then the stub's miUniPay, then an uploadRoleInfo with action 3. It also covers
 * refusals at each step, the meizuOrder and ucSign sign requests, and a retry that follows only a
 * dropped connection, not a body that fails to parse.
 */
package com.evdelix.xiaomi_sdk_evdelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evdelix.UnionTestBase;
import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.play.ChannelPayManager;
import com.evdelix.channel_base.play.ChannelRepertory;
import com.evdelix.channel_base.play.web.WebActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends UnionTestBase {

    private final UnionXiaoMiSdk sdk = UnionXiaoMiSdk.getInstance();

    @Before
    public void loginResponse() throws Exception {
        // Gives each test a logged-in adult user; the requests the login made are then cleared.
        loginResponse("{\"ret\":1,\"content\":407}", "reportAge");
        requests.clear();
        // An empty url selects Xiaomi payment; strategyUrlOpensTheWebPaymentPage replaces this
        // default.
        reply("strategyOfApplication", "{\"ret\":1,\"content\":{\"url\":\"\"}}");
        reply("order", "{\"ret\":1,\"content\":{\"order_id\":\"order-1\"}}");
    }

    @Test
    public void xiaomiPaymentOfTheUnionOrderReachesTheCallback() throws Exception {
        // Covers only the next miUniPay, since the stub then falls back to cancel; that is why the
        // second pay below gets {20, "取消支付"}.
        MiCommplatform.getInstance().setPayCode(0);
        Answer paid = new Answer();
        sdk.pay(activity, payInfo(), paid);
        // The result is the union order id from the "order" reply, not the game's out_trade_no.
        assertArrayEquals(new Object[]{"success", "order-1"}, paid.await());
        assertEquals("xiaomi", json(request("strategyOfApplication")).getString("method"));
        JSONObject order = json(request("order"));
        assertEquals("game-order-1", order.getString("out_trade_no"));
        // 650 is the amount from setTotleChange, sent as a string; meizuOrder instead gets it
        // divided by 100, as "6.5".
        assertEquals("650", order.getString("total_charge"));
        assertEquals(38, order.getInt("pay_type"));
        assertEquals("CNY", order.getString("currency_code"));
        assertEquals("token-1", order.getString("access_token"));
        assertEquals(6, order.getInt("platform_id"));
        // Awaited, because this report may arrive after the pay callback has already run.
        assertEquals(3, json(awaitRequest("uploadRoleInfo")).getInt("action"));

        Answer unpaid = new Answer();
        sdk.pay(activity, payInfo(), unpaid);
        assertArrayEquals(new Object[]{20, "取消支付"}, unpaid.await());
    }

    @Test
    public void strategyUrlOpensTheWebPaymentPage() throws Exception {
        reply("strategyOfApplication", "{\"ret\":1,\"content\":{\"url\":\"https://pay.union-sdk.example/h5\"}}");
        sdk.pay(activity, payInfo(), new Answer());
        // getNextStartedActivity gives null until the SDK has started the page, which fits await's
        // null-means-wait rule.
        Intent intent = await(() -> shadowOf(activity).getNextStartedActivity());
        // Robolectric only records the intent, so the page is built from it by hand.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://pay.union-sdk.example/h5", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void refusalsPassTheServerMsgOn() throws Exception {
        sdk.init(activity);
        reply("order", "{\"ret\":0,\"msg\":\"用户未实名\"}");
        Answer unnamed = new Answer();
        sdk.pay(activity, payInfo(), unnamed);
        // A refused order is passed on with code 0, unlike a refused strategy, which comes back as
        // 20.
        assertArrayEquals(new Object[]{0, "用户未实名"}, unnamed.await());
        // The real-name follow-up runs after the callback, so it is awaited before checking the
        // toast.
        awaitRequest("checkIndulge");
        assertTrue(ShadowToast.showedToast("实名认证失败"));

        reply("strategyOfApplication", "{\"ret\":0,\"msg\":\"充值暂停\"}");
        Answer stopped = new Answer();
        sdk.pay(activity, payInfo(), stopped);
        assertArrayEquals(new Object[]{20, "充值暂停"}, stopped.await());
    }

    @Test
    public void paySignsGiveTheServerContent() throws Exception {
        reply("meizuOrder", "{\"ret\":1,\"msg\":\"success\",\"content\":\"sign-1\"}");
        Answer sign = new Answer();
        ChannelPayManager.getInstance().getPaySign(payInfo(), "order-1", sign);
        assertArrayEquals(new Object[]{"success", "sign-1"}, sign.await());
        JSONObject body = json(request("meizuOrder"));
        // Worked example: 650 from payInfo() sent as 6.5.
        assertEquals("6.5", body.getString("product_per_price"));
        assertEquals("order-1", body.getString("cp_order_id"));

        reply("ucSign", "{\"ret\":1,\"msg\":\"success\",\"content\":\"uc-sign-1\"}");
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", "order-1");
        Answer ucSign = new Answer();
        // The full URL is passed, yet the test expects the request to reach the mock server under
        // the name ucSign.
        ChannelRepertory.requestUCPaySign("https://payments.union-sdk.example/v1/Pay/ucSign", params, ucSign);
        assertArrayEquals(new Object[]{"success", "uc-sign-1"}, ucSign.await());
        RecordedRequest form = request("ucSign");
        // This sign request is form-encoded, unlike the JSON the other calls post.
        assertTrue(form.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("order_id=order-1", form.getBody().readUtf8());
    }

    @Test
    public void paySignsAreRequestedAgainOnlyAfterANetworkFailure() throws Exception {
        // A body that is not JSON gives -1 with a fixed message, and nothing resends it, as the
        // last assertion checks.
        reply("meizuOrder", "not json");
        Answer sign = new Answer();
        ChannelPayManager.getInstance().getPaySign(payInfo(), "order-1", sign);
        assertArrayEquals(new Object[]{-1, "数据异常"}, sign.await());

        requests.clear();
        // The original dispatcher is wrapped, so replies and request recording still work.
        final Dispatcher answers = server.getDispatcher();
        final AtomicBoolean dropped = new AtomicBoolean();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                MockResponse response = answers.dispatch(request);
                // compareAndSet is true only the first time, so only the first ucSign response is
                // cut off.
                boolean drop = request.getPath().endsWith("ucSign") && dropped.compareAndSet(false, true);
                // Closing the socket partway through the body turns that response into a network
                // failure.
                return drop ? response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) : response;
            }
        });
        reply("ucSign", "{\"ret\":1,\"msg\":\"success\",\"content\":\"uc-sign-1\"}");
        Answer ucSign = new Answer();
        ChannelRepertory.requestUCPaySign("https://payments.union-sdk.example/v1/Pay/ucSign", new HashMap<String, Object>(), ucSign);
        // idleFor moves the main looper's clock on by 1 s per round, so a retry posted with a
        // delay can run; more than one recorded request means it was sent.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return requests.size() > 1 ? true : null;
        });
        assertArrayEquals(new Object[]{"success", "uc-sign-1"}, ucSign.await());
        assertNull(request("recordJunhaiParams"));
        // The meizuOrder answer is still the original error, so the parse failure was not retried.
        assertArrayEquals(new Object[]{-1, "数据异常"}, sign.await());
    }

    private static UnionPayInfo payInfo() {
        UnionPayInfo info = new UnionPayInfo();
        info.setOutTradeNo("game-order-1");
        info.setProductId("gem-60");
        info.setProductName("60 gems");
        info.setTotleChange(650);
        return info;
    }
}
