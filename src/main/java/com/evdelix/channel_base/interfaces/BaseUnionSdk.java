/*
 * Base of the channel adapters. The game calls init once, then login and onLoginRsp, then pay,
 * uploadUserData and exit, and each adapter supplies the channel's own steps through the abstract
 * methods. init ties ChannelPayManager to this adapter before the activation request starts.
 * onLoginRsp keeps the union user in protected fields, where subclasses can read it.
 */
package com.evdelix.channel_base.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.channel.IChannelApi;
import com.evdelix.channel_base.http.ActivateRequestHelper;
import com.evdelix.channel_base.play.ChannelPayManager;

import org.json.JSONObject;

/**
 * What every channel adapter offers the game.
 */
public abstract class BaseUnionSdk implements IChannelApi {

    /**
     * Null until onLoginRsp runs.
     */
    protected UnionUserInfo mUnionUserInfo;

    /**
     * Only onLoginRsp sets it in this class, and nothing here sets it back to false.
     */
    protected boolean isSecondLoginSuccess;

    /**
     * Joins the pay manager to this channel and starts the activation report, which waits for the
     * READ_PHONE_STATE answer. This build holds no OAID provider, so that step ends at once.
     */
    public void init(Activity activity) {
        // Runs first, so ChannelPayManager already holds this adapter when the later steps start.
        ChannelPayManager.getInstance().init(this);
        ActivateRequestHelper.getInstance().requestPermissonAndActivate(activity);
        ActivateRequestHelper.getInstance().sysGetOaidStatus(ActivateRequestHelper.CODE_ERROR);
    }

    /**
     * The game hands in the user of its second login, against the union server.
     */
    public void onLoginRsp(Context context, UnionUserInfo unionUserInfo) {
        this.mUnionUserInfo = unionUserInfo;
        this.isSecondLoginSuccess = true;
    }

    /**
     * The channel has no exit screen: the game may exit at once.
     */
    public void exit(Activity activity, UnionCallBack callBack) {
        callBack.onSuccess(null);
    }

    public abstract void onCreate(Activity context);

    public abstract void onResume(Activity context);

    public abstract void onStart(Activity context);

    public abstract void onPause(Activity context);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void login(Context context, UnionCallBack callBack);

    public abstract void pay(Activity context, UnionPayInfo unionPayInfo, UnionCallBack callBack);

    public abstract void uploadUserData(Activity context, JSONObject params);

    public abstract void setLogoutCallBack(UnionCallBack unionCallBack);

    public abstract void showChannelRealNameUI();
}
