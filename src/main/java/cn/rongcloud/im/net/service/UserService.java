package cn.rongcloud.im.net.service;

import cn.rongcloud.im.model.AuthContentBean;
import cn.rongcloud.im.model.CollectBean;
import cn.rongcloud.im.model.PhraseBean;
import cn.rongcloud.im.net.Result;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

/** The backend's user API; the signed-in user's token goes in the "token" header. */
public interface UserService {
    @GET("api/user/auth_content")
    Call<Result<AuthContentBean>> queryAuthContent(@Query("userId") String userId);

    /** Stores the file and answers the URL it is served at. */
    @POST("api/file/upload")
    Call<Result<String>> uploadFile(@Query("name") String name, @Body RequestBody file);

    /** The signed-in user's collects of one type ("1".."7"), or of all types ("0"). */
    @GET("api/collect/list")
    Call<Result<List<CollectBean>>> collectList(@Query("type") String type);

    /** ids: comma-separated. */
    @FormUrlEncoded
    @POST("api/collect/delete")
    Call<Result<String>> collectDelete(@Field("ids") String ids);

    /** Answers the new collect's id. */
    @FormUrlEncoded
    @POST("api/collect/add")
    Call<Result<String>> collectAdd(@Field("content") String content, @Field("title") String title,
                                    @Field("userId") String userId, @Field("type") String type);

    @FormUrlEncoded
    @POST("api/collect/edit")
    Call<Result<String>> collectEdit(@Field("id") String id, @Field("title") String title,
                                     @Field("content") String content, @Field("type") String type);

    /** flag "1" makes the collects common words, "0" makes them plain collects again. */
    @FormUrlEncoded
    @POST("api/collect/common_words")
    Call<Result<String>> setCollectCommonWords(@Field("flag") String flag, @Field("ids") String ids);

    @GET("api/collect/common_words_list")
    Call<Result<List<PhraseBean>>> queryCommonWordsList();
}
