/*
 * Provides the shared test fixture: before each test a MockWebServer starts, every request it gets
 * is recorded, and the BHttpUtil.SERVER_PROPERTY system property points the SDK at it; after each
 * test the server stops and the property is cleared. A test first registers replies with reply(),
 * then drives the SDK, then waits with awaitRequest or Answer.await. Both of these poll while
 * running the main looper, so callbacks the SDK posts to the main thread get to run. A reply must
 * be registered before its request arrives, because the dispatcher reads the map at dispatch time.
 */
package com.evdelix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.http.BHttpUtil;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.xiaomi_sdk_evdelix.UnionXiaoMiSdk;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A MockWebServer that the union.sdk.server setting points at. It answers each path by its
 * last segment as a test sets it, else ret 1 "success", and keeps every request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnionTestBase {

    protected final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher adds to this list on MockWebServer's own threads while the test thread reads
     * it, hence a concurrent list; tests call clear() on it to look at a later request of the same
     * name.
     */
    protected final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the last path segment; registering the same name again replaces the earlier body
     * for requests that arrive afterwards.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    protected Activity activity;

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // For example, "/v1/OauthNew/getAdvertChannel" is looked up as "getAdvertChannel".
                String reply = replies.get(name(request));
                return new MockResponse().setBody(reply != null ? reply : "{\"ret\":1,\"msg\":\"success\"}");
            }
        });
        server.start();
        // Set only after start() has run, so the port is the one actually bound.
        System.setProperty(BHttpUtil.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        // setup() takes the Activity through create, start and resume before any test hands it to
        // the SDK.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
        // The property is JVM-wide, so clearing it keeps the address of a stopped server from
        // lingering.
        System.clearProperty(BHttpUtil.SERVER_PROPERTY);
    }

    /** The game's login response for user-1, with the xiaomiAdult reply given; waits for the request after it. */
    protected UnionUserInfo loginResponse(String xiaomiAdultReply, String then) throws Exception {
        UnionUserInfo user = new UnionUserInfo();
        user.setUnion_user_id("user-1");
        user.setAccess_token("token-1");
        // Registered before onLoginRsp, because handling the login response sends the xiaomiAdult
        // request.
        reply("xiaomiAdult", xiaomiAdultReply);
        UnionXiaoMiSdk.getInstance().onLoginRsp(activity, user);
        // The request that follows depends on that reply: content 407 leads to "reportAge", while
        // ret 0 or content 0 leads to "checkIndulge", as the tests show.
        awaitRequest(then);
        return user;
    }

    protected void reply(String name, String body) {
        replies.put(name, body);
    }

    private static String name(RecordedRequest request) {
        String path = request.getPath();
        // Everything after the last '/', so a query string on the path would stay in the name and
        // no reply would match it.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The request whose path ends in name, once it has come; null if none came. */
    protected RecordedRequest request(String name) {
        // Gives the first match in arrival order, so a second request with the same name is only
        // found after requests is cleared.
        for (RecordedRequest request : requests) {
            if (name(request).equals(name)) {
                return request;
            }
        }
        return null;
    }

    protected static JSONObject json(RecordedRequest request) throws Exception {
        return new JSONObject(request.getBody().readUtf8());
    }

    /** Runs the main looper until value gives something, or fails after five seconds. */
    protected static <T> T await(Callable<T> value) throws Exception {
        T result = value.call();
        // Up to 500 rounds of 10 ms, about five seconds in all; null means "not yet", so a caller
        // that needs false maps it to null instead.
        for (int i = 0; i < 500 && result == null; i++) {
            // Runs the tasks posted to the main looper, which is where the SDK delivers its
            // callbacks; the sleep gives the HTTP threads time to make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            result = value.call();
        }
        assertNotNull("no answer came", result);
        return result;
    }

    protected RecordedRequest awaitRequest(final String name) throws Exception {
        return await(() -> request(name));
    }

    /** Keeps what reached the callback: {"success", result} or {code, msg}. */
    public static class Answer implements UnionCallBack {
        /**
         * The callback may run on a thread other than the one awaiting it; if both callbacks fire,
         * the later one wins.
         */
        private final AtomicReference<Object[]> answer = new AtomicReference<>();

        @Override
        public void onSuccess(Object result) {
            answer.set(new Object[]{"success", result});
        }

        @Override
        public void onFailure(int code, String msg) {
            answer.set(new Object[]{code, msg});
        }

        public Object[] await() throws Exception {
            // A success with a null result still gives a non-null array such as {"success", null},
            // so the wait ends.
            return UnionTestBase.await(answer::get);
        }
    }
}
