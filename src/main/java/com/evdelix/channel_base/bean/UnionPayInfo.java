/*
 * Plain holder of one payment's fields, filled in by the game and read by the channel pay code;
 * XiaoMiPayManager passes totleChange straight on as the Xiaomi amount. Nothing here checks the
 * values: the int fields default to 0 and the text fields to null until they are set.
 */
package com.evdelix.channel_base.bean;

/**
 * One payment, as the game gives it; totleChange is in fen.
 */
public class UnionPayInfo {

    private String accessToken;

    /**
     * Kept exactly as given; the example makes it distinct for each run from the current time.
     */
    private String outTradeNo;

    private String callBackUrl;

    private int productAccount;

    private String productDesc;

    private String productId;

    private String productName;

    private int rate;

    private String roleId;

    private String roleName;

    /**
     * The example's 600 is 6 yuan.
     */
    private int totleChange;

    private String serverId;

    private int platform_id;

    private String currencyCode;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public int getProductAccount() {
        return productAccount;
    }

    public void setProductAccount(int productAccount) {
        this.productAccount = productAccount;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getTotleChange() {
        return totleChange;
    }

    public void setTotleChange(int totleChange) {
        this.totleChange = totleChange;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getPlatform_id() {
        return platform_id;
    }

    public void setPlatform_id(int platform_id) {
        this.platform_id = platform_id;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
