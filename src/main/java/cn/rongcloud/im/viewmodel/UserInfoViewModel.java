package cn.rongcloud.im.viewmodel;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.rongcloud.im.model.AuthContentBean;
import cn.rongcloud.im.model.CollectBean;
import cn.rongcloud.im.model.IdCardInfoBean;
import cn.rongcloud.im.model.PhraseBean;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** The user's requests to the backend: each trigger feeds its LiveData with SUCCESS or ERROR. */
public class UserInfoViewModel extends AndroidViewModel {
    private final UserService userService;
    private final MutableLiveData<Resource<AuthContentBean>> queryAuthContent = new MutableLiveData<>();
    private final MutableLiveData<Resource<IdCardInfoBean>> idCardRecognize = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> uploadFileResult = new MutableLiveData<>();

    public UserInfoViewModel(@NonNull Application application) {
        super(application);
        userService = HttpClientManager.getInstance(application).getClient().createService(UserService.class);
    }

    private static <T> void request(Call<Result<T>> call, MutableLiveData<Resource<T>> liveData) {
        call.enqueue(new Callback<Result<T>>() {
            @Override
            public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
                Result<T> result = response.body();
                if (result != null && result.code == 200) {
                    liveData.setValue(Resource.success(result.data));
                } else {
                    liveData.setValue(Resource.error(result != null ? result.message : "HTTP " + response.code(), null));
                }
            }

            @Override
            public void onFailure(Call<Result<T>> call, Throwable t) {
                liveData.setValue(Resource.error(t.getMessage(), null));
            }
        });
    }

    public LiveData<Resource<AuthContentBean>> getQueryAuthContent() {
        return queryAuthContent;
    }

    public void setQueryAuthContentResult(String userId) {
        request(userService.queryAuthContent(userId), queryAuthContent);
    }

    public LiveData<Resource<IdCardInfoBean>> getIdCardRecognize() {
        return idCardRecognize;
    }

    public LiveData<Resource<String>> getUploadFileResult() {
        return uploadFileResult;
    }

    /** Uploads the picture behind the Uri; uploadFileResult gets its URL. */
    public void uploadFile(Uri uri) {
        try (InputStream in = getApplication().getContentResolver().openInputStream(uri)) {
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), Okio.buffer(Okio.source(in)).readByteArray());
            request(userService.uploadFile(uri.getLastPathSegment(), body), uploadFileResult);
        } catch (IOException | RuntimeException e) {
            uploadFileResult.setValue(Resource.error(e.getMessage(), null));
        }
    }

    private final MutableLiveData<Resource<List<CollectBean>>> collectList = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> collectDelete = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> collectAdd = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> collectEdit = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> setCollectCommonWordsResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<List<PhraseBean>>> queryCommonWordsList = new MutableLiveData<>();

    public LiveData<Resource<List<CollectBean>>> getCollectList() {
        return collectList;
    }

    /** type: "0" all, "1".."7" one type. */
    public void setCollectList(String type) {
        request(userService.collectList(type), collectList);
    }

    public LiveData<Resource<String>> getCollectDelete() {
        return collectDelete;
    }

    public void setCollectDelete(List<String> ids) {
        request(userService.collectDelete(String.join(",", ids)), collectDelete);
    }

    public LiveData<Resource<String>> getCollectAdd() {
        return collectAdd;
    }

    public void setCollectAdd(String content, String title, String userId, String type) {
        request(userService.collectAdd(content, title, userId, type), collectAdd);
    }

    public LiveData<Resource<String>> getCollectEdit() {
        return collectEdit;
    }

    public void setCollectEdit(String id, String title, String content, String type) {
        request(userService.collectEdit(id, title, content, type), collectEdit);
    }

    public LiveData<Resource<String>> getSetCollectCommonWordsResult() {
        return setCollectCommonWordsResult;
    }

    public void setSetCollectCommonWordsResult(String flag, List<String> ids) {
        request(userService.setCollectCommonWords(flag, String.join(",", ids)), setCollectCommonWordsResult);
    }

    public LiveData<Resource<List<PhraseBean>>> getQueryCommonWordsList() {
        return queryCommonWordsList;
    }

    public void setQueryCommonWordsList() {
        request(userService.queryCommonWordsList(), queryCommonWordsList);
    }
}
