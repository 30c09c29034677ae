package cn.rongcloud.im.file;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.io.InputStream;

import cn.rongcloud.im.model.Resource;
import cn.rongcloud.im.net.HttpClientManager;
import cn.rongcloud.im.net.Result;
import cn.rongcloud.im.net.service.UserService;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Uploads files to the backend. */
public class FileManager {
    private final Context context;

    public FileManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** LOADING, then SUCCESS with the URL the backend serves the picture at, or ERROR. */
    public LiveData<Resource<String>> uploadImage(Uri uri) {
        MutableLiveData<Resource<String>> result = new MutableLiveData<>(Resource.loading(null));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), Okio.buffer(Okio.source(in)).readByteArray());
            HttpClientManager.getInstance(context).getClient().createService(UserService.class)
                    .uploadFile(uri.getLastPathSegment(), body).enqueue(new Callback<Result<String>>() {
                        @Override
                        public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                            Result<String> answer = response.body();
                            result.setValue(answer != null && answer.code == 200 ? Resource.success(answer.data)
                                    : Resource.error(answer != null ? answer.message : "HTTP " + response.code(), null));
                        }

                        @Override
                        public void onFailure(Call<Result<String>> call, Throwable t) {
                            result.setValue(Resource.error(t.getMessage(), null));
                        }
                    });
        } catch (IOException | RuntimeException e) {
            result.setValue(Resource.error(e.getMessage(), null));
        }
        return result;
    }
}
