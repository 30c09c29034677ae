/*
 * Adapts OkHttp's background callback to two main-thread methods. Any HTTP answer is read as a
 * JSON object whose resultCode, resultMsg and data fill an ObjectResult. A read or parse error
 * goes to onError, the same as a network failure, and the response is closed in every case.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Parses the answer's data as the given class and hands the result to the main thread. */
public abstract class BaseCallback<T> implements Callback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Class<? extends T> clazz;

    public BaseCallback(Class<? extends T> clazz) {
        this.clazz = clazz;
    }

    public abstract void onResponse(ObjectResult<T> result);

    public abstract void onError(Call call, Exception e);

    @Override
    public void onFailure(Call call, IOException e) {
        MAIN.post(() -> onError(call, e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
            ObjectResult<T> result = new ObjectResult<>();
            // Missing fields fall back to resultCode 0 and a null resultMsg. A missing data field
            // gives null, since Gson returns null for a null tree.
            result.resultCode = json.has("resultCode") ? json.get("resultCode").getAsInt() : 0;
            result.resultMsg = json.has("resultMsg") ? json.get("resultMsg").getAsString() : null;
            result.data = new Gson().fromJson(json.get("data"), clazz);
            MAIN.post(() -> onResponse(result));
        } catch (Exception e) {
            MAIN.post(() -> onError(call, e));
        } finally {
            response.close();
        }
    }
}
