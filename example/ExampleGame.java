/*
 * The game's part, run under Robolectric against the UnionServer stand-in:
 * mvn test -Dtest=ExampleGame
 */

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.evdelix.channel_base.bean.UnionLoginInfo;
import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.common.UnionSdkInfo;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.xiaomi_sdk_evdelix.UnionXiaoMiSdk;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android classes on the plain JVM, so the SDK's Activities, Handlers,
 * Toasts and SharedPreferences run without a device; tasks on the main looper run only when the
 * test idles that looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * A step hands its own callback to one SDK call, so step can wait for whichever answer comes
     * back.
     */
    interface Step {
        void run(UnionCallBack callBack);
    }

    @Test
    public void play() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address on
        // the next line.
        HttpServer server = UnionServer.start(0);
        // BHttpUtil reads this property on every request and swaps in this scheme, host and port,
        // so all union-server posts reach the local server with their paths kept.
        System.setProperty("union.sdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // setup() takes the Activity through create, start and resume, so it can host fragments
        // and show dialogs.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before init because every post made with the common fields carries this app id and
        // channel; left unset they would go out as null.
        UnionSdkInfo.getInstance().setAppId("10001");
        UnionSdkInfo.getInstance().setUnionChannel("xiaomi");
        // Granted ahead, so the READ_PHONE_STATE request that init starts is answered as granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final UnionXiaoMiSdk sdk = UnionXiaoMiSdk.getInstance();

        System.out.println("init");
        sdk.init(activity);
        settle();

        // The cast needs login's success result to be a UnionLoginInfo; after a failure step gives
        // null.
        UnionLoginInfo loginInfo = (UnionLoginInfo) step("login", callBack -> sdk.login(activity, callBack));
        // The game's own server makes the union user from the login; here it is taken as it is.
        UnionUserInfo user = new UnionUserInfo();
        user.setUnion_user_id(loginInfo.getUnion_user_account());
        user.setAccess_token(loginInfo.getAuthorize_code());
        System.out.println("login gave union_user_account " + loginInfo.getUnion_user_account()
                + ", authorize_code " + loginInfo.getAuthorize_code());
        System.out.println("onLoginRsp");
        sdk.onLoginRsp(activity, user);
        // onLoginRsp answers through no callback, so settle gives any requests it started a fixed
        // time instead.
        settle();

        System.out.println("uploadUserData");
        // The role goes in as JSON; roleLevel is text, as UnionGameInfo holds it.
        sdk.uploadUserData(activity, new JSONObject().put("action", 1).put("roleID", "r-1").put("roleName", "Hero")
                .put("roleLevel", "12").put("serverID", "s-1").put("serverName", "East"));
        settle();

        UnionPayInfo payInfo = new UnionPayInfo();
        // The time in milliseconds keeps each run's trade number distinct.
        payInfo.setOutTradeNo("game-" + System.currentTimeMillis());
        payInfo.setProductId("gem-60");
        payInfo.setProductName("60 gems");
        payInfo.setProductAccount(1);
        // In fen, so 600 is 6 yuan.
        payInfo.setTotleChange(600);
        payInfo.setRoleId("r-1");
        payInfo.setRoleName("Hero");
        payInfo.setServerId("s-1");
        step("pay", callBack -> sdk.pay(activity, payInfo, callBack));

        step("exit", callBack -> sdk.exit(activity, callBack));
        settle();
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Runs one step and prints what reached its callback. */
    private static Object step(String name, Step step) throws InterruptedException {
        // The array wrapper tells "no answer yet" (a null reference) apart from an answer whose
        // value is null, such as onSuccess(null) or any failure.
        final AtomicReference<Object[]> answer = new AtomicReference<>();
        System.out.println(name);
        step.run(new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                System.out.println(name + " onSuccess: " + result);
                answer.set(new Object[]{result});
            }

            @Override
            public void onFailure(int code, String msg) {
                System.out.println(name + " onFailure: " + code + " " + msg);
                // A failure is stored as a null result, so the wait ends and the caller gets null.
                answer.set(new Object[]{null});
            }
        });
        // At most 500 rounds of at least 10 ms each, so a step that never answers gives up after
        // five seconds or more and returns null.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            settleBriefly();
        }
        return answer.get() == null ? null : answer.get()[0];
    }

    /** Lets the requests that a step started come back. */
    private static void settle() throws InterruptedException {
        // A fixed 30 rounds, at least 300 ms in all, whether or not any request is pending.
        for (int i = 0; i < 30; i++) {
            settleBriefly();
        }
    }

    private static void settleBriefly() throws InterruptedException {
        // BHttpUtil posts its results to the main looper, so they run only here; idle runs
        // everything queued so far.
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives OkHttp's own threads time to finish their calls and queue the results.
        Thread.sleep(10);
    }
}
