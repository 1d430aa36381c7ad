/*
 * Runs one Xiaomi payment as a chain of three asynchronous calls, each started from the success
 * callback of the one before: ChannelPayManager.switchPayment, then ChannelPayManager.pay to make
 * the union order, then Xiaomi's miUniPay for that order. A failure at any stage goes straight to
 * the game's callback with its code and message, and the later stages are not started. The
 * progress dialog is shown before the chain starts.
 */
package com.evdelix.xiaomi_sdk_evdelix.pay;

import android.app.Activity;

import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.ChannelPayManager;
import com.evdelix.channel_base.utils.UiUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;

/**
 * Pays through Xiaomi: the union server's strategy first, then its order, then Xiaomi's payment
 * of that order.
 */
public class XiaoMiPayManager {

    public static void miPay(final Activity activity, UnionUserInfo userInfo, final UnionPayInfo payInfo, final UnionCallBack callBack) {
        // Shown first and not cancelable, so the player can't act while the requests run.
        UiUtil.showProgressDialog(activity);
        ChannelPayManager.getInstance().switchPayment(activity, userInfo, payInfo, new UnionCallBack<String>() {
            @Override
            public void onSuccess(String url) {
                // No web payment applies: make the union order and pay it through Xiaomi.
                ChannelPayManager.getInstance().pay(activity, payInfo, new UnionCallBack() {
                    @Override
                    public void onSuccess(Object content) {
                        // The cast needs pay's success result to be a JSONObject; a missing
                        // order_id gives an empty string.
                        final String orderId = ((JSONObject) content).optString("order_id");
                        MiBuyInfo buyInfo = new MiBuyInfo();
                        buyInfo.setCpOrderId(orderId);
                        // totleChange, in fen, goes over unchanged; for example, 600 stays 600.
                        buyInfo.setAmount(payInfo.getTotleChange());
                        MiCommplatform.getInstance().miUniPay(activity, buyInfo, new OnPayProcessListener() {
                            @Override
                            public void finishPayProcess(int code) {
                                // 0 is success, which reports the union order id; -18004 gets its
                                // own failure message and every other code gets the general one,
                                // both with CODE_FALI_PAY.
                                if (code == 0) {
                                    callBack.onSuccess(orderId);
                                } else if (code == -18004) {
                                    callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_PAY, "取消支付");
                                } else {
                                    callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_PAY, "支付失败");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Order errors pass on unchanged, and miUniPay is not called.
                        callBack.onFailure(code, msg);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }
}
