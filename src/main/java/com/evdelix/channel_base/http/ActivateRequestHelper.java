/*
 * Starts an activation report at most once per helper instance, and only after three readiness
 * flags have each moved past the request stage. The sys* setters store a flag and, for any value
 * above CODE_REQUEST, call activate, which goes on only when all three flags are above
 * CODE_REQUEST. requestPermissonAndActivate drives the phone-state flag: it holds the flag at
 * CODE_REQUEST while a permission prompt is open and raises it to CODE_GET when the permission
 * callback fires. activateActual builds the app and device payloads and posts them through
 * ChannelRepertory.activate.
 */
package com.evdelix.channel_base.http;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.evdelix.channel_base.common.DeviceInfo;
import com.evdelix.channel_base.common.UnionSdkInfo;
import com.evdelix.channel_base.interfaces.OnPermissionCallback;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.ChannelRepertory;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.utils.PermissionUtils;
import com.evdelix.channel_base.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理激活逻辑
 */

public class ActivateRequestHelper {

    private static ActivateRequestHelper instance = null;

    /**
     * extraStatus starts at CODE_GET, so only the OAID and phone-state flags hold activation back
     * unless sysExtras lowers it.
     */
    private int extraStatus = CODE_GET;
    private int getImeiStatus = CODE_DEFAULT;
    private int getOaidStatus = CODE_DEFAULT;

    /**
     * Stages in ascending order; activate counts any value above CODE_REQUEST as finished,
     * CODE_ERROR included, so a failed lookup still lets the report go out.
     */
    public final static int CODE_DEFAULT = 0;
    public final static int CODE_REQUEST = 1;
    public final static int CODE_GET = 2;
    public final static int CODE_ERROR = 3;

    private boolean isActivated = false;

    public static ActivateRequestHelper getInstance() {
        if (instance == null) {
            instance = new ActivateRequestHelper();
        }
        return instance;
    }


    private void activateActual() {
        // The flag is set before the request is sent, so repeat triggers send nothing even if this
        // report fails; resending is left to ChannelRepertory.activate.
        if (!isActivated) {
            isActivated = true;
            final Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("union_app_id", UnionSdkInfo.getInstance().getAppId());
            dataMap.put("union_channel", UnionSdkInfo.getInstance().getUnionChannel());
            dataMap.put("action_type", "start");
            dataMap.put("time", TimeUtil.unixTimeString());

            Map<String, Object> params = new HashMap<>();
            params.put("extra_data", DeviceInfo.getInstance().getExtraData());
            params.put("app_data", dataMap);
            LogUtil.d("jihuo ");
            ChannelRepertory.activate(params, new UnionCallBack() {
                @Override
                public void onSuccess(Object success) {
                    LogUtil.d("激活上报成功");
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogUtil.d("激活上报失败 code =" + code + " msg = " + msg);
                }
            });
        }

    }


    public void requestPermissonAndActivate(final Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            sysGetImeiStatus(CODE_REQUEST);
            // When the permission is missing, context must be an Activity because it is cast here
            // for the permission request.
            PermissionUtils.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, new OnPermissionCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    LogUtil.d("检查权限onRequestPermissionsResult");
                    // Marked done whatever grantResults hold, so a denial does not block
                    // activation.
                    sysGetImeiStatus(CODE_GET);
                }
            });
        } else {
            sysGetImeiStatus(CODE_GET);
        }
    }

    public void activate() {
        LogUtil.d("activate extraStatus:" + extraStatus + " getOaidStatus:" + getOaidStatus + " getImeiStatus:" + getImeiStatus);
        // Example: extra 2, OAID 3 and phone state 1 fail the check; once the phone state becomes
        // 2, all three exceed 1 and the report is sent.
        if (extraStatus > CODE_REQUEST && getOaidStatus > CODE_REQUEST && getImeiStatus > CODE_REQUEST) {
            activateActual();
        }
    }

    /**
     * Storing CODE_DEFAULT or CODE_REQUEST only records the stage; a higher value also re-checks
     * activation. The other two setters behave the same way.
     */
    public void sysGetOaidStatus(int status) {
        this.getOaidStatus = status;
        if (status > CODE_REQUEST) {
            activate();
        }
    }

    public void sysGetImeiStatus(int status) {
        this.getImeiStatus = status;
        if (status > CODE_REQUEST) {
            activate();
        }
    }

    public void sysExtras(int status) {
        this.extraStatus = status;
        if (status > CODE_REQUEST) {
            activate();
        }
    }
}
