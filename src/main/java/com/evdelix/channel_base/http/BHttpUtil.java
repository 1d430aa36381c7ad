/*
 * Every SDK request to the union server goes through the one full post method. It copies the
 * caller's parameters, adds the app id and channel from UnionSdkInfo, encodes the map as JSON or
 * as a form, and sends it asynchronously on the shared OkHttp client. OkHttp's worker thread reads
 * the body, and then the result or the IOException is posted to the main Looper, so callbacks may
 * touch the UI but run only once that looper runs. The two shorter overloads turn the common
 * fields and JSON on by default.
 */
package com.evdelix.channel_base.http;

import android.os.Handler;
import android.os.Looper;

import com.evdelix.channel_base.common.UnionSdkInfo;
import com.evdelix.channel_base.utils.GsonCreator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts to the union server with OkHttp. Results reach the BCallback on the main thread.
 * The system property union.sdk.server (e.g. http://127.0.0.1:8900), when set, replaces the
 * scheme, host and port of every request and keeps its path.
 */
public class BHttpUtil {

    public static final String SERVER_PROPERTY = "union.sdk.server";

    /**
     * The content type of JSON bodies; form bodies use FormBody's own type.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static BHttpUtil mInstance;

    /**
     * One client for all requests, so connections and OkHttp's thread pool are shared.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    /**
     * Bound to the main looper, so results land on the UI thread whatever thread called post.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BHttpUtil() {
    }

    public static BHttpUtil getInstance() {
        if (mInstance == null) {
            synchronized (BHttpUtil.class) {
                if (mInstance == null) {
                    mInstance = new BHttpUtil();
                }
            }
        }
        return mInstance;
    }

    public void post(String url, Map<String, Object> params, BCallback callback) {
        post(url, params, true, callback);
    }

    public void post(String url, Map<String, Object> params, boolean addCommon, BCallback callback) {
        post(url, params, addCommon, true, callback);
    }

    /**
     * addCommon adds union_app_id and union_channel to the body; json sends the map as JSON
     * (nested maps stay nested), else as a form.
     */
    public void post(String url, Map<String, Object> params, boolean addCommon, boolean json, final BCallback callback) {
        // A copy, so adding the common keys never changes the caller's map; those keys override
        // caller values of the same name.
        Map<String, Object> body = new HashMap<>(params);
        if (addCommon) {
            body.put("union_app_id", UnionSdkInfo.getInstance().getAppId());
            body.put("union_channel", UnionSdkInfo.getInstance().getUnionChannel());
        }
        RequestBody requestBody;
        if (json) {
            // Gson writes nested maps as nested objects, for example {"extra":{"model":"X"}}.
            requestBody = RequestBody.create(GsonCreator.createGson().toJson(body), JSON);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : body.entrySet()) {
                // Form fields drop null values; all other values are sent through String.valueOf,
                // so 12 becomes "12".
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            requestBody = form.build();
        }
        // serverUrl may swap the host here; a malformed url or property makes HttpUrl.get throw
        // before anything is sent.
        Request request = new Request.Builder().url(serverUrl(url)).post(requestBody).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                final String result;
                try {
                    // Read here, on OkHttp's thread, because reading may block on the network and
                    // the body can be read only once.
                    result = response.body().string();
                } catch (IOException e) {
                    // A read error is turned into the failure path, so the callback still gets
                    // exactly one answer.
                    onFailure(call, e);
                    return;
                } finally {
                    // Runs before the return in both cases, so the response is closed whether the
                    // read succeeded or not.
                    response.close();
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }
        });
    }

    private static HttpUrl serverUrl(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty(SERVER_PROPERTY);
        // When the property is unset or empty, the url is used as given.
        if (server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.get(server);
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
