/*
 * Sends the age from the channel's real-name check, together with the union user's id and token,
 * to the union server through AddictionManager.post. The reply goes to
 * AddictionManager.showRefusal, so a refusal ends in the same Toast as the local check. Only a
 * transport failure falls back to AddictionManager.checkIndulge, which also stores the user for
 * exit.
 */
package com.evdelix.channel_base.addiction.http;

import android.content.Context;

import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.http.BCallback;
import com.evdelix.channel_base.interfaces.BaseUnionSdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports the age that the channel's real-name check gave; the union server decides on play.
 */
public class HardCoreAddictionManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static HardCoreAddictionManager mInstance;

    private HardCoreAddictionManager() {
    }

    public static HardCoreAddictionManager getInstance() {
        if (mInstance == null) {
            synchronized (HardCoreAddictionManager.class) {
                if (mInstance == null) {
                    mInstance = new HardCoreAddictionManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * When the server can't be reached, the local check of AddictionManager takes over.
     */
    public void reportUserAge(final Context context, final UnionUserInfo userInfo, int age, final BaseUnionSdk sdk) {
        Map<String, Object> params = new HashMap<>();
        params.put("age", age);
        AddictionManager.post("https://authorize.union-sdk.example/v1/Addiction/reportAge", userInfo, params, new BCallback() {
            @Override
            public void onResponse(String result) {
                // Any reply, a refusal included, is final here: it never starts the local check.
                AddictionManager.showRefusal(context, "reportAge", result);
            }

            @Override
            public void onFailure(IOException e) {
                AddictionManager.getInstance().checkIndulge(context, userInfo, sdk);
            }
        });
    }
}
