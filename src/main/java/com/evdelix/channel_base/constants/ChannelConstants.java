/*
 * Holds the fixed values the channel layer shares: the SDK version, an authorization endpoint, the
 * channel identity sent with requests, user-facing error messages, and the result codes that
 * ChannelRepertory compares and reports.
 */
package com.evdelix.channel_base.constants;

public class ChannelConstants {

    public static final String VERSION = "1.1.1";

    public static final String XIAOMI_ADULT = "https://authorize.union-sdk.example/v1/OauthNew/xiaomiAdult";

    public static class ChannelDefine {
        /**
         * 渠道名
         */
        public static final String CHANNEL_NAME = "xiaomi";
        /**
         * 聚合平台对应的渠道ID
         */
        public static final int PLATFORM_CHANNEL = 6;
        /**
         * 聚合支付type
         */
        public static int PAY_TYPE = 38;
        /**
         * 代理类型
         */
        public static final String AGENT_TYPE = "2";
    }

    public static class SdkMsg {
        public static final String NET_WORK_EXCEPTION = "网络异常";
        public static final String DATA_EXCEPTION = "数据异常";
    }

    /**
     * CODE_OK is matched against the server's ret field; the other codes are the failure codes
     * handed to callbacks.
     */
    public static class SdkCode {
        public static final int CODE_FAIL_NORMAL = -1;
        public static final int CODE_OK = 1;
        public static final int CODE_FALI_LOGIN = 10;
        public static final int CODE_FALI_PAY = 20;
    }
}
