/*
 * joinToGroup sends the join request through UserInfoViewModel.request, which later posts SUCCESS
 * or ERROR into joinGroupInfo; screens observe that LiveData through getJoinGroupInfo.
 */
package cn.rongcloud.im.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.rongcloud.im.model.Resource;
import cn.rongcloud.im.net.HttpClientManager;
import cn.rongcloud.im.net.service.UserService;

/** Requests to join a group for the signed-in user. */
public class JoinGroupViewModel extends AndroidViewModel {
    private final UserService userService;
    private final MutableLiveData<Resource<Void>> joinGroupInfo = new MutableLiveData<>();

    public JoinGroupViewModel(@NonNull Application application) {
        super(application);
        // The service is built the same way as in UserInfoViewModel, from the HttpClientManager
        // instance.
        userService = HttpClientManager.getInstance(application).getClient().createService(UserService.class);
    }

    public LiveData<Resource<Void>> getJoinGroupInfo() {
        return joinGroupInfo;
    }

    public void joinToGroup(String groupId) {
        // The result type is Void, so a SUCCESS carries no useful data, only its status.
        UserInfoViewModel.request(userService.joinGroup(groupId), joinGroupInfo);
    }
}
