/*
 * Builds payment parameters from a UnionPayInfo kept as shared state and passes them to
 * ChannelRepertory for three flows: a strategy check that either opens a web page or reports
 * success with null, a signing request to a fixed endpoint, and order creation. pay and
 * switchPayment store the pay info in mPayInfo before getPayParams reads it, so getPayParams needs
 * one of them to have run first. One instance is created lazily under a class lock.
 */
package com.evdelix.channel_base.play;

import android.app.Activity;
import android.content.Context;

import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.channel.IChannelApi;
import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.web.WebActivity;
import com.evdelix.channel_base.utils.GsonCreator;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.utils.UiUtil;

import java.util.Map;
import java.util.TreeMap;

public class ChannelPayManager {

    /**
     * Overwritten by each pay or switchPayment call, so getPayInfo returns the most recent order's
     * info.
     */
    private UnionPayInfo mPayInfo;

    private IChannelApi mChannelApi;

    private UnionUserInfo mUserInfo;

    public UnionCallBack<String> payCallback;

    private static ChannelPayManager mInstance;

    private ChannelPayManager() {
    }

    public static ChannelPayManager getInstance() {
        if (mInstance == null) {
            synchronized (ChannelPayManager.class) {
                if (mInstance == null) {
                    mInstance = new ChannelPayManager();
                }
            }
        }
        return mInstance;
    }

    public void init(IChannelApi api) {
        this.mChannelApi = api;
    }

    public void switchPayment(final Activity activity, UnionUserInfo userInfo, UnionPayInfo payInfo, final UnionCallBack<String> callBack) {
        this.mPayInfo = payInfo;
        this.mUserInfo = userInfo;
        // This writes CNY onto the caller's own UnionPayInfo object, since mPayInfo holds the same
        // reference.
        mPayInfo.setCurrencyCode("CNY");
        Map<String, Object> map = getSwitchParams();
        ChannelRepertory.checkPayment(map, new UnionCallBack<String>() {

            @Override
            public void onSuccess(String url) {
                UiUtil.hideProgressDialog();
                // checkPayment reports null when the server sends an empty url; the caller then
                // gets success with null and no page opens. With a url, WebActivity.enter opens it
                // and callBack is not called here.
                if (url == null) {
                    callBack.onSuccess(null);
                } else {
                    WebActivity.enter(activity, url);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                UiUtil.hideProgressDialog();
                callBack.onFailure(code, msg);
            }
        });

    }

    /**
     * Reads info and orderId rather than mPayInfo, so it does not depend on an earlier pay call;
     * both outcomes hide the progress dialog before reaching callBack.
     */
    public void getPaySign(UnionPayInfo info, String orderId, final UnionCallBack<String> callBack) {
        Map<String, Object> map = getPaySignParams(orderId, info);
        ChannelRepertory.requestPaySign("https://authorize.union-sdk.example/v1/PayNew/meizuOrder", map, new UnionCallBack<String>() {
            @Override
            public void onSuccess(String content) {
                UiUtil.hideProgressDialog();
                callBack.onSuccess(content);
            }

            @Override
            public void onFailure(int code, String msg) {
                UiUtil.hideProgressDialog();
                callBack.onFailure(code, msg);
            }
        });
    }

    /**
     * On success callBack receives the content JSONObject from requestOrder; failures pass its
     * code and message through unchanged.
     */
    public void pay(Context context, UnionPayInfo payInfo, final UnionCallBack callBack) {
        this.mPayInfo = payInfo;
        Map<String, Object> params = getPayParams();
        ChannelRepertory.requestOrder(params, new UnionCallBack() {
            @Override
            public void onSuccess(Object content) {
                callBack.onSuccess(content);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }

    private Map<String, Object> getSwitchParams() {
        Map<String, Object> map = getPayParams();
        // The strategy check sends the full order parameters plus this method field.
        map.put("method", "xiaomi");
        return map;
    }


    public Map<String, Object> getPayParams() {
        // A TreeMap keeps keys sorted, so the map iterates and logs in alphabetical key order.
        Map<String, Object> orderParams = new TreeMap<>();
        orderParams.put("access_token", mPayInfo.getAccessToken());
        orderParams.put("out_trade_no", mPayInfo.getOutTradeNo());
        orderParams.put("async_callback_url", mPayInfo.getCallBackUrl());
        // Amounts and rate go in as strings, while pay_type below goes in as an Integer.
        orderParams.put("product_amount", String.valueOf(mPayInfo.getProductAccount()));
        orderParams.put("product_desc", mPayInfo.getProductDesc());
        orderParams.put("product_id", mPayInfo.getProductId());
        orderParams.put("product_name", mPayInfo.getProductName());
        orderParams.put("rate", String.valueOf(mPayInfo.getRate()));
        orderParams.put("role_id", mPayInfo.getRoleId());
        orderParams.put("role_name", mPayInfo.getRoleName());
        orderParams.put("total_charge", String.valueOf(mPayInfo.getTotleChange()));
        // Fixed to CNY here, whatever currency code mPayInfo holds.
        orderParams.put("currency_code", "CNY");
        orderParams.put("server_id", mPayInfo.getServerId());
        orderParams.put("pay_type", ChannelConstants.ChannelDefine.PAY_TYPE);
        orderParams.put("agent_type", ChannelConstants.ChannelDefine.AGENT_TYPE);
        orderParams.put("platform_id", mPayInfo.getPlatform_id());
        // access_token is kept out of the log
        Map<String, Object> loggedParams = new TreeMap<>(orderParams);
        loggedParams.remove("access_token");
        LogUtil.d("orderParams = " + GsonCreator.createGson().toJson(loggedParams));
        return orderParams;
    }

    public Map<String, Object> getPaySignParams(String orderId, UnionPayInfo info) {
        Map<String, Object> orderParams = new TreeMap<>();
        orderParams.put("cp_order_id", orderId);
        orderParams.put("product_id", info.getProductId());
        orderParams.put("product_subject", info.getProductName());
        orderParams.put("product_body", info.getProductDesc());
        orderParams.put("product_unit", "");
        // buy_amount is an Integer, while both prices are strings.
        orderParams.put("buy_amount", 1);
        // Unit and total price are equal because buy_amount is fixed at 1. Both are the amount
        // in yuan, so 650 fen becomes "6.5".
        orderParams.put("product_per_price", "" + info.getTotleChange() / 100.0);
        // A whole amount keeps a trailing .0, so 600 becomes "6.0" in both price fields.
        orderParams.put("total_price", "" + info.getTotleChange() / 100.0);
        orderParams.put("pay_type", "0");
        orderParams.put("user_info", "");
        // The whole map is logged here, since unlike getPayParams it carries no access token.
        LogUtil.d("orderParams = " + GsonCreator.createGson().toJson(orderParams));
        return orderParams;
    }

    public UnionPayInfo getPayInfo() {
        return mPayInfo;
    }

    /**
     * Set only by switchPayment; pay leaves it unchanged.
     */
    public UnionUserInfo getUserInfo() {
        return mUserInfo;
    }
}
