/*
 * Each time the dialog is shown, it fetches the music list with the access token and adds one
 * plain text row per track. Tapping a row downloads that track into the RecorderUtils folder. Only
 * once the file is written does the dialog close and hand the track, with path set, to the
 * listener on the main thread. Network failures show a toast and leave the dialog open.
 */
package com.telmezo.ltoffice.ui.xrce;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmezo.ltoffice.R;
import com.telmezo.ltoffice.util.RecorderUtils;
import com.telmezo.ltoffice.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Lists the backend's music; the chosen track is downloaded and handed back with its local path. */
public class SelectMusicDialog extends Dialog {
    /**
     * Filled by Gson from the list's data array; file is the name under downloadUrl, and path
     * stays null until the download finishes.
     */
    public static class Music {
        public String id;
        public String file;
        /** The downloaded track. */
        public String path;
        private String name;

        public String getName() {
            return name;
        }
    }

    public interface OnSelectMusicListener {
        void onSelect(Music info);
    }

    private final Activity activity;
    private final OnSelectMusicListener listener;
    private final String token;
    private final String listUrl;
    private final String downloadUrl;
    private final LinearLayout list;

    /**
     * The download address is downloadUrl followed directly by music.file, matching AppConfig's
     * downloadUrl, which ends in files/.
     */
    public SelectMusicDialog(Activity activity, OnSelectMusicListener listener, String token, String listUrl, String downloadUrl) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.token = token;
        this.listUrl = listUrl;
        this.downloadUrl = downloadUrl;
        setContentView(R.layout.dialog_select_music);
        list = findViewById(R.id.ll_music_list);
    }

    @Override
    public void show() {
        super.show();
        // The request goes out after super.show(), so the dialog is already visible while the list
        // loads. BaseCallback delivers both outcomes on the main thread, which is why the rows can
        // be changed inside it.
        HttpUtils.get().url(listUrl).params("access_token", token).build().execute(new BaseCallback<Music[]>(Music[].class) {
            @Override
            public void onResponse(ObjectResult<Music[]> result) {
                list.removeAllViews();
                // A response without data leaves the list empty instead of failing.
                for (Music music : result.data == null ? new Music[0] : result.data) {
                    TextView row = new TextView(activity);
                    row.setText(music.getName());
                    row.setPadding(24, 24, 24, 24);
                    row.setOnClickListener(v -> download(music));
                    list.addView(row);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showErrorNet(activity);
            }
        });
    }

    private void download(Music music) {
        Request request = new Request.Builder().url(downloadUrl + music.file + "?access_token=" + token).build();
        // OkHttp calls back on a background thread, so the toast and the listener call below are
        // moved to the main thread.
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> ToastUtil.showErrorNet(activity));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx answer takes the same path as a network failure: a toast, and no
                    // file is written.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The local name is the server's file name with a music_ prefix, so downloading
                // the same track again overwrites the earlier copy.
                File file = new File(RecorderUtils.DIR, "music_" + music.file);
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                music.path = file.getAbsolutePath();
                new Handler(Looper.getMainLooper()).post(() -> {
                    dismiss();
                    listener.onSelect(music);
                });
            }
        });
    }
}
