/*
 * uploadImFile POSTs the raw file to the configured API's api/file/upload, with the file name and
 * token as query parameters, and shows the shared progress dialog while a new OkHttpClient sends
 * it. Failure and response both end in done, which closes the dialog and, on the UI thread, hands
 * the URL to the listener or toasts the upload-failed text.
 */
package com.telmezo.ltoffice.helper;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telmezo.ltoffice.ui.base.CoreManager;
import com.telmezo.ltoffice.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Uploads a file to the backend's file store with the user's access token. */
public class UploadEngine {
    public interface ImUploadFileListener {
        /** Called on the main thread with the URL the file is served at. */
        void success(String url);
    }

    public static void uploadImFile(Activity activity, String accessToken, java.io.File file, ImUploadFileListener listener) {
        // The path is appended straight to apiUrl, so apiUrl needs its trailing slash; HttpUrl.get
        // throws IllegalArgumentException if the result is not an http or https URL.
        HttpUrl url = HttpUrl.get(new CoreManager(activity).getConfig().apiUrl + "api/file/upload").newBuilder()
                .addQueryParameter("name", file.getName()).addQueryParameter("access_token", accessToken).build();
        Request request = new Request.Builder().url(url).post(RequestBody.create(MediaType.get("application/octet-stream"), file)).build();
        // Shown on the caller's thread before the call is queued, so uploadImFile must be called
        // from the main thread.
        DialogHelper.showDefaulteMessageProgressDialog(activity);
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String url = null;
                try {
                    JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    // Only a primitive data counts, whatever the HTTP status; a missing, null,
                    // object or array data leaves url null and ends in the failure toast.
                    if (json.has("data") && json.get("data").isJsonPrimitive()) url = json.get("data").getAsString();
                } catch (RuntimeException ignored) {
                    // not the store's answer: the upload failed
                }
                done(url);
            }

            private void done(String url) {
                // Runs on OkHttp's thread; dismissProgressDialog posts the close to the main
                // looper.
                DialogHelper.dismissProgressDialog();
                activity.runOnUiThread(() -> {
                    if (url != null) listener.success(url);
                    else ToastUtil.showToast(activity, activity.getString(com.telmezo.ltoffice.R.string.upload_failed));
                });
            }
        });
    }
}
