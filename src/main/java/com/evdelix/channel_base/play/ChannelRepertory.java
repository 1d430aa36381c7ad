/*
 * Static helpers that post parameter maps through BHttpUtil to fixed remote endpoints and turn
 * JSON replies carrying ret, msg and content into UnionCallBack results. Each one treats ret equal
 * to SdkCode.CODE_OK as the only success value. Empty bodies, parse errors and network errors map
 * onto a fixed code and message from ChannelConstants. On network failure, activate,
 * junhaiVipPayRecord, requestPaySign and requestUCPaySign resend the same request one second later
 * through the shared Handler. The first two also resend after a parse error, repeating until a
 * parseable reply arrives.
 */
package com.evdelix.channel_base.play;

import android.os.Handler;
import android.text.TextUtils;

import com.evdelix.channel_base.bean.UnionLoginInfo;
import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.http.BCallback;
import com.evdelix.channel_base.http.BHttpUtil;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.utils.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelRepertory {

    /**
     * Created on the thread that loads this class; the no-argument Handler constructor needs a
     * Looper there, and every retry runnable runs on that thread.
     */
    private static Handler mHandler = new Handler();

    /**
     * Success requires ret == CODE_OK and a "content" object holding a "url" string. An empty url is
     * reported as onSuccess(null). A missing content or url throws and ends as a data error.
     */
    public static void checkPayment(Map<String, Object> map, final UnionCallBack<String> callBack) {

        BHttpUtil.getInstance().post("https://payments.union-sdk.example/v1/PayNew/strategyOfApplication", map, true, new BCallback() {
            @Override
            public void onResponse(String result) {
                LogUtil.d("checkPayment response = " + result);
                try {
                    JSONObject response = new JSONObject(result);
                    String msg = response.optString("msg");
                    // getInt throws when ret is missing or not a number, sending that case to the
                    // data-error branch; the other helpers use optInt, which yields 0 instead.
                    if (response.getInt("ret") == ChannelConstants.SdkCode.CODE_OK) {
                        JSONObject contentJson = response.getJSONObject("content");
                        String url = contentJson.getString("url");
                        if (url.isEmpty()) {
                            callBack.onSuccess(null);
                        } else {
                            callBack.onSuccess(url);
                        }
                    } else {
                        LogUtil.d("content>>>" + response.optString("content"));
                        // Any non-OK ret is reported as CODE_FALI_PAY, and an empty msg falls back
                        // to DATA_EXCEPTION.
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_PAY, TextUtils.isEmpty(msg) ? ChannelConstants.SdkMsg.DATA_EXCEPTION : msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_PAY, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                }
            }

            @Override
            public void onFailure(IOException e) {
                // A network failure is reported once with no retry, unlike the reporting helpers
                // further down.
                callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_PAY, ChannelConstants.SdkMsg.NET_WORK_EXCEPTION);
            }
        });
    }


    public static void requestOrder(Map<String, Object> map, final UnionCallBack callBack) {
        // On success callBack receives the content JSONObject itself, which ChannelPayManager.pay
        // passes on unchanged.
        BHttpUtil.getInstance().post("https://payments.union-sdk.example/v1/PayNew/order", map, true, new BCallback() {
                    @Override
                    public void onResponse(String result) {
                        LogUtil.d("request_order:" + result);
                        // TextUtils.isEmpty covers both null and empty bodies, which become a data
                        // error without parsing.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // optInt gives 0 for a missing ret; since 0 is not CODE_OK, the
                                // failure code is the server's ret, or 0. For example, ret 5 with
                                // msg "" reaches onFailure(5, DATA_EXCEPTION).
                                int retCode = json.optInt("ret");
                                String msg = json.optString("msg");
                                if (retCode == ChannelConstants.SdkCode.CODE_OK) {
                                    // getJSONObject throws if content is missing or not an object,
                                    // turning an OK reply without content into a data error.
                                    JSONObject contentJson = json.getJSONObject("content");
                                    callBack.onSuccess(contentJson);
                                } else {
                                    callBack.onFailure(retCode, TextUtils.isEmpty(msg) ? ChannelConstants.SdkMsg.DATA_EXCEPTION : msg);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse errors, empty bodies and network errors all use
                                // CODE_FALI_LOGIN as the code.
                                callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                            }
                        } else {
                            callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        LogUtil.d("request_order:onFailure");
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, ChannelConstants.SdkMsg.NET_WORK_EXCEPTION);
                    }
                }
        );

    }

    /**
     * Sends the uid and token with PLATFORM_CHANNEL as flag. callBack may be null: every branch
     * checks it, so each outcome is then dropped silently.
     */
    public static void authLogin(String uid, String token, final UnionCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("open_id", uid);
        params.put("open_key", token);
        params.put("flag", ChannelConstants.ChannelDefine.PLATFORM_CHANNEL);
        BHttpUtil.getInstance().post("https://authorize.union-sdk.example/v1/OauthNew/otherOpenAuthorize", params, new BCallback() {
            @Override
            public void onResponse(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        LogUtil.d("authLogin result:" + result);
                        JSONObject json = new JSONObject(result);
                        int retCode = json.optInt("ret");
                        String msg = json.optString("msg");
                        if (retCode == ChannelConstants.SdkCode.CODE_OK) {
                            // optJSONObject returns null instead of throwing, so a missing content
                            // is reported as a login failure with the server's msg or
                            // DATA_EXCEPTION.
                            JSONObject contentJson = json.optJSONObject("content");
                            if (contentJson != null) {
                                UnionLoginInfo loginInfo = new UnionLoginInfo();
                                // optString turns missing fields into empty strings, so a success
                                // can carry an empty authorize_code.
                                loginInfo.setAuthorize_code(contentJson.optString("authorize_code"));
                                loginInfo.setUnion_user_account(contentJson.optString("union_user_account"));
                                if (callBack != null) {
                                    callBack.onSuccess(loginInfo);
                                }
                            } else {
                                if (callBack != null) {
                                    LogUtil.d("login验签失败1：");
                                    callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, TextUtils.isEmpty(msg) ? ChannelConstants.SdkMsg.DATA_EXCEPTION : msg);
                                }
                            }
                        } else {
                            if (callBack != null) {
                                // Both login failure branches report CODE_FALI_LOGIN and log which
                                // check failed: 1 for missing content, 2 with the ret value.
                                LogUtil.d("login验签失败2：ret = " + retCode);
                                callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, TextUtils.isEmpty(msg) ? ChannelConstants.SdkMsg.DATA_EXCEPTION : msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callBack != null) {
                            callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                if (callBack != null) {
                    callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, ChannelConstants.SdkMsg.NET_WORK_EXCEPTION);
                }
            }
        });
    }


    /**
     * On success passes content's channel field, or an empty string if that field is absent.
     * Unlike authLogin, callBack must not be null.
     */
    public static void exchangeAdId(String adId, final UnionCallBack<String> callBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_id", adId);
        BHttpUtil.getInstance().post("https://authorize.union-sdk.example/v1/OauthNew/getAdvertChannel", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.d("exchangeAdId:" + result);
                    try {
                        JSONObject json = new JSONObject(result);
                        int retCode = json.optInt("ret");
                        String msg = json.optString("msg");

                        if (retCode == ChannelConstants.SdkCode.CODE_OK) {
                            JSONObject contentJson = json.optJSONObject("content");
                            if (contentJson != null) {
                                String channel = contentJson.optString("channel");
                                callBack.onSuccess(channel);
                            } else {
                                callBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                            }
                        } else {
                            // msg goes through as is, even when empty, unlike the order and login
                            // helpers that fall back to DATA_EXCEPTION.
                            callBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                    }
                } else {
                    // Empty body, missing content and parse errors share CODE_FAIL_NORMAL with
                    // DATA_EXCEPTION; only a network error uses NET_WORK_EXCEPTION.
                    callBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                }
            }

            @Override
            public void onFailure(IOException e) {
                callBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, ChannelConstants.SdkMsg.NET_WORK_EXCEPTION);
            }
        });
    }


    /**
     * map and unionCallBack are final so the retry runnables can resend the very same objects; the
     * map is never rebuilt, so each retry carries the original time value built in
     * ActivateRequestHelper.
     */
    public static void activate(final Map<String, Object> map, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://authorize.union-sdk.example/v1/activeAccept", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                LogUtil.d("激活上报返回 " + result);
                try {
                    // An empty body makes the JSONObject constructor throw, so it takes the
                    // parse-error path and is retried.
                    JSONObject jsonObject = new JSONObject(result);

                    // optInt and optString default to 0 and an empty string, so a reply lacking
                    // ret counts as a server failure with an empty message and is not retried.
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");

                    if (ret == ChannelConstants.SdkCode.CODE_OK) {
                        // ret equal to CODE_OK is not enough: msg must be exactly "success",
                        // otherwise it is a data error and no retry follows.
                        if (msg.equals("success")) {
                            unionCallBack.onSuccess(msg);
                        } else {
                            unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                        }
                    } else {
                        // A failure reported by the server is passed on with its msg.
                        unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The callback hears of the failure before the retry is queued, so one call
                    // can produce onFailure now and onSuccess after a later attempt.
                    unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                    // The delay is a fixed 1000 ms with no attempt limit, so a server that keeps
                    // returning unparseable bodies is asked again once a second.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activate(map, unionCallBack);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                LogUtil.d("activate 网络错误～");
                // Network failure reschedules without calling unionCallBack, so the caller hears
                // nothing until some attempt gets a response.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activate(map, unionCallBack);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Same response rules and retry behaviour as activate, for a different endpoint; the map is
     * resent unchanged on each retry.
     */
    public static void junhaiVipPayRecord(final Map<String, Object> map, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://authorize.union-sdk.example/v1/VipPay/recordJunhaiParams", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                LogUtil.d("大额支付上报返回 " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");

                    if (ret == ChannelConstants.SdkCode.CODE_OK) {
                        // As in activate, msg must be exactly "success"; a parse error reports
                        // failure and then retries, so the callback may see both outcomes.
                        if (msg.equals("success")) {
                            unionCallBack.onSuccess(msg);
                        } else {
                            unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                        }
                    } else {
                        unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            junhaiVipPayRecord(map, unionCallBack);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                LogUtil.d("vipPayRecord 网络错误～");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        junhaiVipPayRecord(map, unionCallBack);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Only network failures retry here; a parse error is reported once as a data error. The url
     * comes from the caller, as in ChannelPayManager.getPaySign.
     */
    public static void requestPaySign(final String url, final Map<String, Object> map, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post(url, map, false, new BCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");

                    if (ret == ChannelConstants.SdkCode.CODE_OK) {
                        if (msg.equals("success")) {
                            // optString returns content as text, so an object content arrives as
                            // its JSON string and a missing one as an empty string.
                            String content = jsonObject.optString("content");
                            unionCallBack.onSuccess(content);
                        } else {
                            unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                        }
                    } else {
                        unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                LogUtil.d("requestPaySign 网络错误～");
                // The retry resends to the same caller-supplied url and map; nothing reaches
                // unionCallBack for a network failure.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestPaySign(url, map, unionCallBack);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Identical to requestPaySign except for the five-argument BHttpUtil.post with two false
     * flags; its network log line also reads requestPaySign.
     */
    public static void requestUCPaySign(final String url, final Map<String, Object> map, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post(url, map, false, false, new BCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");

                    if (ret == ChannelConstants.SdkCode.CODE_OK) {
                        if (msg.equals("success")) {
                            String content = jsonObject.optString("content");
                            unionCallBack.onSuccess(content);
                        } else {
                            unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                        }
                    } else {
                        unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, ChannelConstants.SdkMsg.DATA_EXCEPTION);
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                LogUtil.d("requestPaySign 网络错误～");
                // Each retry calls requestUCPaySign again, keeping the two false flags on every
                // attempt.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestUCPaySign(url, map, unionCallBack);
                    }
                }, 1000);
            }
        });
    }
}
