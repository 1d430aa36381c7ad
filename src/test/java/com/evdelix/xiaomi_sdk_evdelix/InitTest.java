/*
 * Checks that init asks for READ_PHONE_STATE through Android's permission screen and holds back
 * the "activeAccept" start report until that request is answered. Even a denial releases the
 * report, and exactly one is sent. The report's app_data carries the app id, channel, action
 * "start" and the time in seconds; extra_data carries the device model, brand and OS release.
 */
package com.evdelix.xiaomi_sdk_evdelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evdelix.UnionTestBase;
import com.evdelix.channel_base.common.UnionSdkInfo;
import com.evdelix.channel_base.http.ActivateRequestHelper;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class InitTest extends UnionTestBase {

    @Test
    public void initSendsOneStartReportOnceThePermissionRequestIsAnswered() throws Exception {
        // A new helper, as at the game's start: another test may have activated already.
        Field instance = ActivateRequestHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Passing null as the target sets the static field itself.
        instance.set(null, null);
        UnionSdkInfo.getInstance().setAppId("app-1");
        UnionSdkInfo.getInstance().setUnionChannel("xiaomi");

        UnionXiaoMiSdk.getInstance().init(activity);

        // Robolectric records the permission request as an activity started for a result, so the
        // requested names can be read from its intent.
        Intent permissionRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // The sleep plus a main-looper idle give an early report a chance to arrive; none may.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(request("activeAccept"));

        Intent denied = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        // Handing back a denial as the activity result answers the request, and that alone lets
        // the report go out.
        shadowOf(activity).receiveResult(permissionRequest, Activity.RESULT_OK, denied);

        JSONObject body = json(awaitRequest("activeAccept"));
        JSONObject appData = body.getJSONObject("app_data");
        assertEquals("app-1", appData.getString("union_app_id"));
        assertEquals("xiaomi", appData.getString("union_channel"));
        assertEquals("start", appData.getString("action_type"));
        // time is the epoch in seconds, sent as a string; it must be within 60 s of now.
        assertTrue(Math.abs(Long.parseLong(appData.getString("time")) - System.currentTimeMillis() / 1000) < 60);
        JSONObject extraData = body.getJSONObject("extra_data");
        assertEquals(Build.MODEL, extraData.getString("model"));
        assertEquals(Build.BRAND, extraData.getString("brand"));
        assertEquals(Build.VERSION.RELEASE, extraData.getString("os_version"));
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // A count of 1 across all paths means no second activeAccept and no other request was
        // sent.
        assertEquals(1, requests.size());
    }
}
