package cn.rongcloud.im.net.service;

import cn.rongcloud.im.model.AuthContentBean;
import cn.rongcloud.im.net.Result;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The backend's user API; the signed-in user's token goes in the "token" header. */
public interface UserService {
    @GET("api/user/auth_content")
    Call<Result<AuthContentBean>> queryAuthContent(@Query("userId") String userId);

    /** Stores the file and answers the URL it is served at. */
    @POST("api/file/upload")
    Call<Result<String>> uploadFile(@Query("name") String name, @Body RequestBody file);
}
