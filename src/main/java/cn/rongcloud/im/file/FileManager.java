package cn.rongcloud.im.file;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import cn.rongcloud.im.model.Resource;
import cn.rongcloud.im.viewmodel.UserInfoViewModel;

/** Uploads files to the backend. */
public class FileManager {
    private final Application application;

    public FileManager(Context context) {
        application = (Application) context.getApplicationContext();
    }

    /** LOADING, then SUCCESS with the URL the backend serves the picture at, or ERROR. */
    public LiveData<Resource<String>> uploadImage(Uri uri) {
        UserInfoViewModel upload = new UserInfoViewModel(application);
        MediatorLiveData<Resource<String>> result = new MediatorLiveData<>();
        result.setValue(Resource.loading(null));
        result.addSource(upload.getUploadFileResult(), result::setValue);
        upload.uploadFile(uri);
        return result;
    }
}
