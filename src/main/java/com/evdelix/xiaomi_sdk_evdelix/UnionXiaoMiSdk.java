/*
 * Connects the MiCommplatform game SDK to the BaseUnionSdk contract as a single shared instance.
 * init stores the Activity and reports user agreement. login runs miLogin, keeps the returned uid
 * and sessionId, and has ChannelRepertory.authLogin check them. onLoginRsp then posts that uid and
 * sessionId to the real-name endpoint through checkXiaomiRealName. From the result it reports an
 * age, opens the SDK verification dialog, or falls back to local anti-addiction, so login must
 * succeed here before onLoginRsp. pay and uploadUserData read the inherited mUnionUserInfo and
 * also upload role info.
 */
package com.evdelix.xiaomi_sdk_evdelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.addiction.http.HardCoreAddictionManager;
import com.evdelix.channel_base.bean.UnionGameInfo;
import com.evdelix.channel_base.bean.UnionLoginInfo;
import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.common.CacheManager;
import com.evdelix.channel_base.common.RoleInfo;
import com.evdelix.channel_base.common.VirtualDeviceCodeManager;
import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.http.BCallback;
import com.evdelix.channel_base.http.BHttpUtil;
import com.evdelix.channel_base.interfaces.BaseUnionSdk;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.ChannelRepertory;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.xiaomi_sdk_evdelix.pay.XiaoMiPayManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionXiaoMiSdk extends BaseUnionSdk {

    /**
     * Created lazily by getInstance; the constructor is private, so that is the only way to obtain
     * an instance.
     */
    private static UnionXiaoMiSdk mInstance = null;
    private Activity mActivity;
    private UnionCallBack mLogoutCallback;
    /**
     * Together with sessionId, set only when miLogin reports code 0, and null until then;
     * onLoginRsp sends them as open_id and open_key.
     */
    private String uid;
    private String sessionId;
    /**
     * Holds the params of the latest uploadUserData call, including null and action-4 calls.
     */
    private JSONObject userInfoParams;
    /**
     * Read and cleared only in showChannelRealNameUI; while true, the next call clears it and
     * shows no dialog.
     */
    private boolean isFirstCheckHardCoreRealname;
    /**
     * Set in onLoginRsp to 20 for real-name type 407 or 1 for type 408; other outcomes leave it
     * unchanged.
     */
    private int age;

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static UnionXiaoMiSdk getInstance() {
        if (mInstance == null) {
            synchronized (UnionXiaoMiSdk.class) {
                if (mInstance == null)
                    mInstance = new UnionXiaoMiSdk();
            }
        }
        return mInstance;
    }

    private UnionXiaoMiSdk() {
    }

    @Override
    public void init(Activity context) {
        // mActivity must be set here first, because showChannelRealNameUI uses it for the
        // verification dialog and its toasts.
        this.mActivity = context;
        // The user agreement is reported to MiCommplatform before the base class initialization
        // runs.
        MiCommplatform.getInstance().onUserAgreed(context);
        super.init(context);
    }

    @Override
    public void onCreate(Activity context) {
    }

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void onStart(Activity context) {
    }

    @Override
    public void onPause(Activity context) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void requestVirtualCode(Context context) {
        // Sends the request and discards both the success result and the failure.
        VirtualDeviceCodeManager.requestVirtualCode(context, new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    @Override
    public void login(final Context context, final UnionCallBack callBack) {
        // The Context is cast to Activity, so passing any other Context throws ClassCastException.
        MiCommplatform.getInstance().miLogin((Activity) context, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                switch (code) {
                    case 0://账号登录成功
                        // uid and sessionId are stored before server verification, so onLoginRsp
                        // can later reuse them for the real-name query.
                        uid = accountInfo.getUid();
                        sessionId = accountInfo.getSessionId();
                        //提交 uid,session 到服务器进行登录验证
                        ChannelRepertory.authLogin(uid, sessionId, new UnionCallBack<UnionLoginInfo>() {
                            @Override
                            public void onSuccess(UnionLoginInfo data) {
                                if (callBack != null) {
                                    callBack.onSuccess(data);
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                if (callBack != null) {
                                    callBack.onFailure(code, msg);
                                }
                            }
                        });
                        break;
                    // Every non-zero result reports CODE_FALI_LOGIN with a message, and callBack is
                    // used here without a null check, so it must not be null.
                    case -102://登录失败
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "登录失败");
                        break;
                    case -18006://登录操作正在进行中
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "登录操作正在进行中");
                        break;
                    case -12://取消登录
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "取消登录");
                        break;
                    default:
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "登录失败");
                        break;
                }
            }
        });
    }

    @Override
    public void pay(final Activity context, UnionPayInfo unionPayInfo, final UnionCallBack callBack) {
        // With no union user info, pay fails at once with CODE_FALI_PAY.
        if (mUnionUserInfo == null) {
            LogUtil.d("pay...... please second login first");
            callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_PAY, "请先登录");
            return;
        }

        // Access token and platform id are written into unionPayInfo before miPay so the payment
        // request carries the logged-in identity.
        unionPayInfo.setAccessToken(mUnionUserInfo.getAccess_token());
        unionPayInfo.setPlatform_id(ChannelConstants.ChannelDefine.PLATFORM_CHANNEL);
        XiaoMiPayManager.miPay(context, mUnionUserInfo, unionPayInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                callBack.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Shows the message, opens the real-name dialog when it contains 未实名, then
                // forwards the failure; msg must not be null because contains is called on it.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                if (msg.contains("未实名")) {
                    showChannelRealNameUI();
                }
                callBack.onFailure(code, msg);
            }
        });
        // Runs right after miPay is called, without waiting for the payment outcome, and uploads
        // with action 3.
        RoleInfo.uploadRoleInfo(mUnionUserInfo.getUnion_user_id(), mUnionUserInfo.getAccess_token(), 3);
    }

    @Override
    public void exit(Activity context, final UnionCallBack callBack) {
        super.exit(context, callBack);
        // After the base exit, the indulge request is sent with the inherited isSecondLoginSuccess
        // flag.
        AddictionManager.getInstance().requestIndulge(isSecondLoginSuccess);
    }

    @Override
    public void uploadUserData(Activity context, JSONObject params) {
        this.userInfoParams = params;
        if (params != null) {
            // optInt returns 0 when "action" is missing, so such params are treated as a normal
            // action and processed.
            int action = params.optInt("action");
            // Action 4 only records params; it neither caches game info nor uploads role info.
            if (action != 4) {
                UnionGameInfo unionGameInfo = new UnionGameInfo();
                LogUtil.d("" + params);
                unionGameInfo.setRole_id(params.optString("roleID"));
                unionGameInfo.setRole_level(params.optString("roleLevel"));
                unionGameInfo.setRole_name(params.optString("roleName"));
                unionGameInfo.setServer_id(params.optString("serverID"));
                unionGameInfo.setServer_name(params.optString("serverName"));
                LogUtil.d("unionGameInfo:" + unionGameInfo.toString());
                // Each processed call replaces the cached game info with the new role and server
                // fields.
                CacheManager.getInstance().setGameInfo(unionGameInfo);

                // Without a logged-in union user the game info is still cached, but no role upload
                // is made.
                if (mUnionUserInfo != null) {
                    RoleInfo.uploadRoleInfo(mUnionUserInfo.getUnion_user_id(), mUnionUserInfo.getAccess_token(), action);
                }
            }
        }
    }

    public JSONObject getUserInfoParams() {
        return userInfoParams;
    }

    @Override
    public void onLoginRsp(final Context context, final UnionUserInfo unionUserInfo) {
        super.onLoginRsp(context, unionUserInfo);
        //记录登录的时间
        RoleInfo.SDK_CAN_RESET_TIME = (int) (System.currentTimeMillis() / 1000);

        //通过sdk的接口来防沉迷
        checkXiaomiRealName(uid, sessionId, new UnionCallBack() {
            @Override
            public void onSuccess(Object realNameResult) {
                // checkXiaomiRealName passes an Integer on success, so this unboxing cast holds.
                int realNameType = (int) realNameResult;
                // Example: type 407 sets age 20 and reports it; 408 reports age 1; any other type,
                // including 0 from a missing "content", opens the verification dialog.
                if (realNameType == 407) {
                    //已实名，按成年人上报年龄
                    UnionXiaoMiSdk.this.age = 20;
                    HardCoreAddictionManager.getInstance().reportUserAge(context, unionUserInfo, age, UnionXiaoMiSdk.this);
                } else if (realNameType == 408) {
                    UnionXiaoMiSdk.this.age = 1;
                    HardCoreAddictionManager.getInstance().reportUserAge(context, unionUserInfo, age, UnionXiaoMiSdk.this);
                } else {
                    showChannelRealNameUI();
                }
            }

            // When the real-name query fails for any reason, the local anti-addiction check runs
            // instead.
            @Override
            public void onFailure(int code, String msg) {
                //走本地防沉迷
                AddictionManager.getInstance().checkIndulge(context, unionUserInfo, UnionXiaoMiSdk.this);
            }
        });
    }

    /**
     * 小米实名接口
     *
     * @param openId
     * @param openKey
     */
    public void checkXiaomiRealName(String openId, String openKey, final UnionCallBack unionCallBack) {
        // The server receives open_id, open_key and the channel platform id as flag.
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("open_id", openId);
        requestParams.put("open_key", openKey);
        requestParams.put("flag", ChannelConstants.ChannelDefine.PLATFORM_CHANNEL);

        // Calls unionCallBack at most once. ret CODE_OK gives success with the int "content". Any
        // other ret gives failure with the server msg or "数据异常". Unparseable JSON gives "数据异常", and an
        // IOException gives "网络异常". All failures use CODE_FALI_LOGIN.
        BHttpUtil.getInstance().post(ChannelConstants.XIAOMI_ADULT, requestParams, false, new BCallback() {
            @Override
            public void onResponse(String result) {
                JSONObject jsonObject = null;
                try {
                    // A parse failure leaves jsonObject null, which leads to the DATA_EXCEPTION
                    // branch below.
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    try {
                        com.evdelix.channel_base.addiction.utils.LogUtil.d("authLogin oppo result:" + jsonObject);
                        // A missing "ret" reads as 0, and a missing "content" also reads as 0.
                        int ret = jsonObject.optInt("ret");
                        String msg = jsonObject.optString("msg");
                        if (ret == ChannelConstants.SdkCode.CODE_OK) {
                            int realNameType = jsonObject.optInt("content");
                            if (unionCallBack != null) {
                                unionCallBack.onSuccess(realNameType);
                            }
                        } else {
                            if (unionCallBack != null) {
                                com.evdelix.channel_base.addiction.utils.LogUtil.d("login验签失败2：ret = " + ret);
                                // An empty or missing server message is replaced by
                                // DATA_EXCEPTION.
                                unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, TextUtils.isEmpty(msg) ? ChannelConstants.SdkMsg.DATA_EXCEPTION : msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (unionCallBack != null) {
                            unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                        }
                    }
                } else {
                    if (unionCallBack != null) {
                        unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                if (unionCallBack != null) {
                    unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, ChannelConstants.SdkMsg.NET_WORK_EXCEPTION);
                }
            }
        });
    }

    @Override
    public void setLogoutCallBack(UnionCallBack unionCallBack) {
        // A null callback throws at once; a non-null one replaces any earlier logout callback.
        if (unionCallBack == null) {
            throw new RuntimeException("UnionSDK logout fail,UnionCallBack can not be null");
        } else {
            mLogoutCallback = unionCallBack;
        }
    }

    @Override
    public void showChannelRealNameUI() {
        if (isFirstCheckHardCoreRealname) {
            isFirstCheckHardCoreRealname = false;
            return;
        }
        // Needs the Activity stored by init; the dialog result is reported back only through this
        // listener.
        MiCommplatform.getInstance().realNameVerify(mActivity,
                new OnRealNameVerifyProcessListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(mActivity, "实名认证成功", Toast.LENGTH_SHORT).show();
                        // A successful verification reports age 1 but leaves this.age unchanged.
                        HardCoreAddictionManager.getInstance().reportUserAge(mActivity, mUnionUserInfo, 1, UnionXiaoMiSdk.this);
                    }

                    @Override
                    public void closeProgress() {
                        //关闭弹窗菊花
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(mActivity, "实名认证失败", Toast.LENGTH_SHORT).show();
                        // A failed verification falls back to the local anti-addiction check for
                        // the current union user.
                        AddictionManager.getInstance().checkIndulge(mActivity, mUnionUserInfo, UnionXiaoMiSdk.this);
                    }
                });
    }

}
