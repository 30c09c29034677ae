package cn.rongcloud.im.net.service;

import cn.rongcloud.im.model.AdBean;
import cn.rongcloud.im.model.AdItemBean;
import cn.rongcloud.im.model.AdUserBean;
import cn.rongcloud.im.model.AuthContentBean;
import cn.rongcloud.im.model.AuthStatusBean;
import cn.rongcloud.im.model.BannerBean;
import cn.rongcloud.im.model.CollectBean;
import cn.rongcloud.im.model.ComplainHistoryBean;
import cn.rongcloud.im.model.ConfigValueBean;
import cn.rongcloud.im.model.DiscoveryBean;
import cn.rongcloud.im.model.ExpressInfoBean;
import cn.rongcloud.im.model.IdCardInfoBean;
import cn.rongcloud.im.model.MomentResultBean;
import cn.rongcloud.im.model.MyUserInfoBean;
import cn.rongcloud.im.model.PhraseBean;
import cn.rongcloud.im.model.WxPayBean;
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

    @FormUrlEncoded
    @POST("api/report/submit")
    Call<Result<String>> submitReport(@Field("content") String content, @Field("reportUserId") String reportUserId, @Field("imgs") String imgs);

    /** The reports about the user with this phone number. */
    @GET("api/report/records")
    Call<Result<List<ComplainHistoryBean>>> queryReportRecord(@Query("phone") String phone);

    /** An SF number goes as "number:last four digits of the sender's or receiver's phone". */
    @GET("api/express/query")
    Call<Result<ExpressInfoBean>> queryExpress(@Query("number") String number);

    /** Reads the express number from a parcel-label photo. */
    @POST("api/express/qrcode")
    Call<Result<String>> queryQrCodeReg(@Body RequestBody picture);

    @GET("api/group/recommend")
    Call<Result<List<DiscoveryBean>>> recommendGroups();

    @FormUrlEncoded
    @POST("api/group/join")
    Call<Result<Void>> joinGroup(@Field("groupId") String groupId);


    /** Reads an ID card photo: code "2" the front (name, number), "3" the back (validity date). */
    @POST("api/auth/id_card")
    Call<Result<IdCardInfoBean>> idCardRecognize(@Query("code") String code, @Body RequestBody file);

    /** Keeps an authentication picture (code: its slot) and answers its URL. */
    @POST("api/auth/file")
    Call<Result<String>> authSubmitFile(@Query("code") String code, @Body RequestBody file);

    @FormUrlEncoded
    @POST("api/auth/step")
    Call<Result<Object>> authSubmitStep(@Field("idCard") String idCard, @Field("name") String name, @Field("validDate") String validDate);

    @GET("api/auth/status")
    Call<Result<AuthStatusBean>> queryAuthStatus();

    @GET("api/config/value")
    Call<Result<ConfigValueBean>> configValue(@Query("key") String key);

    /** Creates a pay order and answers its number. */
    @FormUrlEncoded
    @POST("api/pay/order")
    Call<Result<String>> insertPayOrder(@Field("type") String type, @Field("amount") String amount);

    @FormUrlEncoded
    @POST("api/pay/wxpay")
    Call<Result<WxPayBean>> payWxpay(@Field("type") String type, @Field("orderNum") String orderNum, @Field("payType") String payType);

    /** Answers the signed order string for the Alipay SDK. */
    @FormUrlEncoded
    @POST("api/pay/alipay")
    Call<Result<String>> payAlipay(@Field("type") String type, @Field("orderNum") String orderNum, @Field("payType") String payType);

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
    /** The signed-in user's ads, most recently refreshed first. */
    @GET("api/ad/mine")
    Call<Result<AdBean>> queryAdvertisements(@Query("page") String page, @Query("size") String size);

    /** Ads whose title or text holds the keyword; orderBy "1" recent, "2" contacts, "3" views; sort "desc" or "asc". */
    @GET("api/ad/search")
    Call<Result<AdBean>> searchAdvertisements(@Query("keyword") String keyword, @Query("page") String page, @Query("size") String size,
                                              @Query("orderBy") String orderBy, @Query("sort") String sort);

    @FormUrlEncoded
    @POST("api/ad/refresh")
    Call<Result<String>> refreshMyAdvertisement(@Field("id") String id);

    @FormUrlEncoded
    @POST("api/ad/remove")
    Call<Result<String>> removeMyAdvertisement(@Field("id") String id);

    /** Type "1" the picture banners, "2" the video entry. */
    @GET("api/ad/banner")
    Call<Result<List<BannerBean>>> banner(@Query("type") String type);

    @FormUrlEncoded
    @POST("api/ad/submit")
    Call<Result<String>> submitAdvertisement(@Field("content") String content, @Field("images") String images, @Field("title") String title);

    /** Counts a view. */
    @GET("api/ad/detail")
    Call<Result<AdItemBean>> advertisementDetail(@Query("id") String id);

    @FormUrlEncoded
    @POST("api/ad/update")
    Call<Result<String>> updateAdvertisement(@Field("id") String id, @Field("content") String content, @Field("images") String images,
                                             @Field("title") String title);

    /** Counts a contact. */
    @GET("api/ad/mobile")
    Call<Result<AdUserBean>> mobileInfo(@Query("id") String id);
}
