/*
 * Posts the union user's id and token to the union server's anti-addiction endpoints and shows the
 * server's refusal message as a Toast. checkIndulge stores the user in the singleton before
 * posting, and requestIndulge later posts that same user, so checkIndulge must run first or exit
 * sends nothing. The static post and showRefusal are shared with HardCoreAddictionManager, which
 * adds the age to the same body and reuses the same refusal handling. Replies arrive on the main
 * thread through BCallback, where the Toast can be shown.
 */
package com.evdelix.channel_base.addiction.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdelix.channel_base.addiction.utils.LogUtil;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.http.BCallback;
import com.evdelix.channel_base.http.BHttpUtil;
import com.evdelix.channel_base.interfaces.BaseUnionSdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The union server's own anti-addiction check, used when the channel's real-name answer is
 * missing. The checked user is kept so that exit can end the play session.
 */
public class AddictionManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AddictionManager mInstance;

    /**
     * The user of the last check; checkIndulge replaces it each time and requestIndulge reads it.
     */
    private UnionUserInfo mUserInfo;

    private AddictionManager() {
    }

    public static AddictionManager getInstance() {
        if (mInstance == null) {
            synchronized (AddictionManager.class) {
                if (mInstance == null) {
                    mInstance = new AddictionManager();
                }
            }
        }
        return mInstance;
    }

    public void checkIndulge(final Context context, UnionUserInfo userInfo, BaseUnionSdk sdk) {
        // Kept before the request, so exit can end the session even when this check fails.
        this.mUserInfo = userInfo;
        post("https://authorize.union-sdk.example/v1/Addiction/checkIndulge", userInfo, new BCallback() {
            @Override
            public void onResponse(String result) {
                showRefusal(context, "checkIndulge", result);
            }

            @Override
            public void onFailure(IOException e) {
                // A failed check is only logged; play goes on and no Toast is shown.
                LogUtil.d("checkIndulge " + e);
            }
        });
    }

    /**
     * On exit after a login, the play session of the checked user ends; else nothing is sent.
     */
    public void requestIndulge(boolean isLogin) {
        if (!isLogin || mUserInfo == null) {
            return;
        }
        post("https://authorize.union-sdk.example/v1/Addiction/exitIndulge", mUserInfo, new BCallback() {
            @Override
            public void onResponse(String result) {
                LogUtil.d("exitIndulge result:" + result);
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.d("exitIndulge " + e);
            }
        });
    }

    /**
     * A reply with a ret other than 1 means the server refuses play: its msg is shown.
     */
    static void showRefusal(Context context, String name, String result) {
        LogUtil.d(name + " result:" + result);
        // The default text, shown when the reply is not JSON or carries no msg.
        String msg = ChannelConstants.SdkMsg.DATA_EXCEPTION;
        try {
            JSONObject json = new JSONObject(result);
            // Only a ret equal to CODE_OK stays silent; a missing ret reads as 0 through optInt.
            if (json.optInt("ret") == ChannelConstants.SdkCode.CODE_OK) {
                return;
            }
            if (!TextUtils.isEmpty(json.optString("msg"))) {
                msg = json.optString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    static void post(String url, UnionUserInfo userInfo, Map<String, Object> extra, BCallback callback) {
        // A copy, so the caller's map is left as it is; the user's id and token then override any
        // same keys in it, and BHttpUtil adds the app id and channel and sends the body as JSON.
        Map<String, Object> params = new HashMap<>(extra);
        params.put("union_user_id", userInfo.getUnion_user_id());
        params.put("access_token", userInfo.getAccess_token());
        BHttpUtil.getInstance().post(url, params, callback);
    }

    private static void post(String url, UnionUserInfo userInfo, BCallback callback) {
        post(url, userInfo, new HashMap<String, Object>(), callback);
    }
}
