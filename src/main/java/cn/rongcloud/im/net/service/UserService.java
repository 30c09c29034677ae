package cn.rongcloud.im.net.service;

import cn.rongcloud.im.model.AuthContentBean;
import cn.rongcloud.im.model.MomentResultBean;
import cn.rongcloud.im.model.MyUserInfoBean;
import cn.rongcloud.im.net.Result;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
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

    @GET("api/moments/mine")
    Call<Result<MomentResultBean>> queryWechatMoments(@Query("page") String page, @Query("size") String size);

    @GET("api/moments/user")
    Call<Result<MomentResultBean>> queryOtherWechatMoments(@Query("page") String page, @Query("size") String size, @Query("userId") String userId);

    @FormUrlEncoded
    @POST("api/moments/remove")
    Call<Result<String>> removeMyWechatMoments(@Field("id") String id);

    @FormUrlEncoded
    @POST("api/moments/background")
    Call<Result<String>> setBackground(@Field("url") String url);

    @FormUrlEncoded
    @POST("api/moments/submit")
    Call<Result<String>> submitMoments(@Field("content") String content, @Field("imgs") String imgs, @Field("title") String title);

    @GET("api/user/info_new")
    Call<Result<MyUserInfoBean>> userInfoNew(@Query("userId") String userId);
}
