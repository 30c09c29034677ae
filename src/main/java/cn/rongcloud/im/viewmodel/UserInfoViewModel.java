/*
 * Each backend request here is a pair: a setter-style trigger that builds a UserService call and
 * hands it with its MutableLiveData to request, and a getter that exposes that LiveData read-only.
 * request enqueues the call; Retrofit delivers the callback on the main thread, where the LiveData
 * gets SUCCESS with the body's data when the body's code is 200 and ERROR otherwise. A few
 * triggers check a file first and post the error themselves. Each LiveData holds only the latest
 * outcome, so when a trigger runs twice the later answer to arrive wins.
 */
package cn.rongcloud.im.viewmodel;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.rongcloud.im.model.AdBean;
import cn.rongcloud.im.model.AdItemBean;
import cn.rongcloud.im.model.AdUserBean;
import cn.rongcloud.im.model.AgreementBean;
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
import cn.rongcloud.im.model.Resource;
import cn.rongcloud.im.model.WxPayBean;
import cn.rongcloud.im.net.HttpClientManager;
import cn.rongcloud.im.net.Result;
import cn.rongcloud.im.net.service.UserService;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** The user's requests to the backend: each trigger feeds its LiveData with SUCCESS or ERROR. */
public class UserInfoViewModel extends AndroidViewModel {
    /**
     * Created once in the constructor and shared by every trigger.
     */
    private final UserService userService;
    private final MutableLiveData<Resource<AuthContentBean>> queryAuthContent = new MutableLiveData<>();
    private final MutableLiveData<Resource<IdCardInfoBean>> idCardRecognize = new MutableLiveData<>();
    /**
     * On success holds the uploaded file's URL; uploadFile also posts its local read errors here.
     */
    private final MutableLiveData<Resource<String>> uploadFileResult = new MutableLiveData<>();

    public UserInfoViewModel(@NonNull Application application) {
        super(application);
        userService = HttpClientManager.getInstance(application).getClient().createService(UserService.class);
    }

    /**
     * Package-private so other view models, such as JoinGroupViewModel, reuse the same success and
     * error rule.
     */
    static <T> void request(Call<Result<T>> call, MutableLiveData<Resource<T>> liveData) {
        call.enqueue(new Callback<Result<T>>() {
            @Override
            public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
                // Retrofit leaves the body null when the HTTP status is not 2xx.
                Result<T> result = response.body();
                // Success is judged by the code inside the body, not the HTTP status: an HTTP 200
                // whose body has code 500 still ends as ERROR with the body's message.
                if (result != null && result.code == 200) {
                    liveData.setValue(Resource.success(result.data));
                } else {
                    // With a null body the message is built from the status, so a 404 becomes
                    // "HTTP 404"; both error cases carry null data.
                    liveData.setValue(Resource.error(result != null ? result.message : "HTTP " + response.code(), null));
                }
            }

            @Override
            public void onFailure(Call<Result<T>> call, Throwable t) {
                // Network and conversion failures land here; the message may be null when the
                // throwable has none.
                liveData.setValue(Resource.error(t.getMessage(), null));
            }
        });
    }

    /** A file sent as the request's body. */
    private static RequestBody fileBody(File file) {
        // OkHttp reads the file only when the body is written, so a missing or unreadable file
        // ends in onFailure rather than at this call.
        return RequestBody.create(MediaType.parse("application/octet-stream"), file);
    }

    public LiveData<Resource<AuthContentBean>> getQueryAuthContent() {
        return queryAuthContent;
    }

    /**
     * userId picks whose auth content is read; no local check is made.
     */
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
        // try-with-resources closes the stream when the block ends; an unknown Uri throws
        // FileNotFoundException, which the catch turns into an ERROR.
        try (InputStream in = getApplication().getContentResolver().openInputStream(uri)) {
            // The whole content is read into memory here because the stream closes before the
            // enqueued call sends the body.
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), Okio.buffer(Okio.source(in)).readByteArray());
            // The upload name is the Uri's last path segment, e.g. "42" for a media Uri ending in
            // /media/42.
            request(userService.uploadFile(uri.getLastPathSegment(), body), uploadFileResult);
        } catch (IOException | RuntimeException e) {
            // Posted synchronously with setValue, so uploadFile must be called on the main thread.
            uploadFileResult.setValue(Resource.error(e.getMessage(), null));
        }
    }

    private final MutableLiveData<Resource<MomentResultBean>> queryWechatMomentsArrayResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<MomentResultBean>> queryOtherWechatMomentsResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> removeMyWechatMomentsResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> background = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> submitMomentsResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<MyUserInfoBean>> userInfoNew = new MutableLiveData<>();

    /** The signed-in user's moments. */
    public LiveData<Resource<MomentResultBean>> getQueryWechatMomentsArrayResult() {
        return queryWechatMomentsArrayResult;
    }

    /**
     * page and size go to the service as the caller's strings, with no parsing or bounds check.
     */
    public void setQueryWechatMomentsArrayResult(String page, String size) {
        request(userService.queryWechatMoments(page, size), queryWechatMomentsArrayResult);
    }

    /** Another user's moments. */
    public LiveData<Resource<MomentResultBean>> getQueryOtherWechatMomentsResult() {
        return queryOtherWechatMomentsResult;
    }

    public void setQueryOtherWechatMomentsResult(String page, String size, String userId) {
        // Same paging as the signed-in user's moments, narrowed to userId; the answer uses a
        // separate LiveData so the two lists do not overwrite each other.
        request(userService.queryOtherWechatMoments(page, size, userId), queryOtherWechatMomentsResult);
    }

    public LiveData<Resource<String>> getRemoveMyWechatMomentsResult() {
        return removeMyWechatMomentsResult;
    }

    public void setRemoveMyWechatMomentsResult(String id) {
        // The removal result goes to its own LiveData; queryWechatMomentsArrayResult is not
        // refreshed here, so callers must request the list again.
        request(userService.removeMyWechatMoments(id), removeMyWechatMomentsResult);
    }

    /** The signed-in user's moments background. */
    public LiveData<Resource<String>> getBackground() {
        return background;
    }

    public void setBackground(String url) {
        request(userService.setBackground(url), background);
    }

    public LiveData<Resource<String>> getSubmitMomentsResult() {
        return submitMomentsResult;
    }

    /** Posts a moment: its text and the comma-joined URLs of its pictures. */
    public void setSubmitMomentsResult(String content, String imgs, String title) {
        request(userService.submitMoments(content, imgs, title), submitMomentsResult);
    }

    public LiveData<Resource<MyUserInfoBean>> getUserInfoNew() {
        return userInfoNew;
    }

    public void setUserInfoNew(String userId) {
        // userId picks the profile; the answer arrives as a MyUserInfoBean.
        request(userService.userInfoNew(userId), userInfoNew);
    }

    private final MutableLiveData<Resource<String>> submitReportResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<List<ComplainHistoryBean>>> queryReportRecordResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<ExpressInfoBean>> queryExpress = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> queryQrCodeReg = new MutableLiveData<>();
    private final MutableLiveData<Resource<List<DiscoveryBean>>> recommendGroups = new MutableLiveData<>();

    public LiveData<Resource<String>> getSubmitReportResult() {
        return submitReportResult;
    }

    /** Reports a user: the text, the user reported and the comma-joined URLs of the evidence. */
    public void setSubmitReportResult(String content, String reportUserId, String imgs) {
        request(userService.submitReport(content, reportUserId, imgs), submitReportResult);
    }

    public LiveData<Resource<List<ComplainHistoryBean>>> getQueryReportRecordResult() {
        return queryReportRecordResult;
    }

    public void setQueryReportRecordResult(String phone) {
        // Records are looked up by phone number, not by user id.
        request(userService.queryReportRecord(phone), queryReportRecordResult);
    }

    public LiveData<Resource<ExpressInfoBean>> getQueryExpress() {
        return queryExpress;
    }

    public void setQueryExpress(String number) {
        request(userService.queryExpress(number), queryExpress);
    }

    /** The express number read from a photo of the parcel label. */
    public LiveData<Resource<String>> getQueryQrCodeReg() {
        return queryQrCodeReg;
    }

    public void setQueryQrCodeReg(File file) {
        // A null file is answered locally with a "no picture" ERROR through setValue, so no
        // request is made and the call must be on the main thread.
        if (file == null) queryQrCodeReg.setValue(Resource.error("no picture", null));
        else request(userService.queryQrCodeReg(fileBody(file)), queryQrCodeReg);
    }

    public LiveData<Resource<List<DiscoveryBean>>> getRecommendGroups() {
        return recommendGroups;
    }

    public void setRecommendGroups() {
        // Takes no arguments; the server chooses the groups.
        request(userService.recommendGroups(), recommendGroups);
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
        // The ids are sent as one comma-joined string, e.g. ["3", "7"] becomes "3,7"; a null list
        // throws NullPointerException before any request.
        request(userService.collectDelete(String.join(",", ids)), collectDelete);
    }

    public LiveData<Resource<String>> getCollectAdd() {
        return collectAdd;
    }

    public void setCollectAdd(String content, String title, String userId, String type) {
        // Argument order differs from setCollectEdit: content comes before title here, and each is
        // passed straight through.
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
        // flag goes first, then the ids comma-joined as in setCollectDelete.
        request(userService.setCollectCommonWords(flag, String.join(",", ids)), setCollectCommonWordsResult);
    }

    public LiveData<Resource<List<PhraseBean>>> getQueryCommonWordsList() {
        return queryCommonWordsList;
    }

    public void setQueryCommonWordsList() {
        // Reads the saved common phrases; no paging arguments are sent.
        request(userService.queryCommonWordsList(), queryCommonWordsList);
    }

    private final MutableLiveData<Resource<String>> authSubmitFile = new MutableLiveData<>();
    private final MutableLiveData<Resource<Object>> authSubmitStep = new MutableLiveData<>();
    private final MutableLiveData<Resource<AuthStatusBean>> queryAuthStatus = new MutableLiveData<>();
    private final MutableLiveData<Resource<AgreementBean>> agreementExplain = new MutableLiveData<>();
    private final MutableLiveData<Resource<ConfigValueBean>> configValue = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> insertPayOrder = new MutableLiveData<>();
    private final MutableLiveData<Resource<WxPayBean>> payWxpay = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> payAlipay = new MutableLiveData<>();

    public void setIdCardRecognize(String code, File file) {
        // Same null check as setQueryQrCodeReg; code is sent alongside the file body unchanged.
        if (file == null) idCardRecognize.setValue(Resource.error("no picture", null));
        else request(userService.idCardRecognize(code, fileBody(file)), idCardRecognize);
    }

    public LiveData<Resource<String>> getAuthSubmitFile() {
        return authSubmitFile;
    }

    public void setAuthSubmitFile(String code, File file) {
        // A null file gets the same local "no picture" ERROR; otherwise the file goes as a raw
        // octet-stream body from fileBody.
        if (file == null) authSubmitFile.setValue(Resource.error("no picture", null));
        else request(userService.authSubmitFile(code, fileBody(file)), authSubmitFile);
    }

    public LiveData<Resource<Object>> getAuthSubmitStep() {
        return authSubmitStep;
    }

    public void setAuthSubmitStep(String idCard, String name, String validDate) {
        // The three identity fields are sent as strings; the answer is typed Object, so observers
        // get data with no fixed shape.
        request(userService.authSubmitStep(idCard, name, validDate), authSubmitStep);
    }

    public LiveData<Resource<AuthStatusBean>> getQueryAuthStatus() {
        return queryAuthStatus;
    }

    public void setQueryAuthStatus() {
        request(userService.queryAuthStatus(), queryAuthStatus);
    }

    public LiveData<Resource<AgreementBean>> getAgreementExplain() {
        return agreementExplain;
    }

    public LiveData<Resource<ConfigValueBean>> getConfigValue() {
        return configValue;
    }

    public void setConfigValueResult(String key) {
        // key selects the config entry; every key's answer overwrites the single configValue
        // LiveData, so observers of two keys see only the latest.
        request(userService.configValue(key), configValue);
    }

    public LiveData<Resource<String>> getInsertPayOrder() {
        return insertPayOrder;
    }

    public void setInsertPayOrder(String type, String amount) {
        // amount is passed as a string, so its formatting is left to the caller and the server.
        request(userService.insertPayOrder(type, amount), insertPayOrder);
    }

    public LiveData<Resource<WxPayBean>> getPayWxpay() {
        return payWxpay;
    }

    public void setPayWxpay(String type, String orderNum, String payType) {
        // The WxPayBean answer carries the fields PaymentUtil.payWxPayment copies into WeChat's
        // PayReq.
        request(userService.payWxpay(type, orderNum, payType), payWxpay);
    }

    public LiveData<Resource<String>> getPayAlipay() {
        return payAlipay;
    }

    public void setPayAlipay(String type, String orderNum, String payType) {
        // The String answer is the shape PaymentUtil.payAlipay takes as its order string.
        request(userService.payAlipay(type, orderNum, payType), payAlipay);
    }

    private final MutableLiveData<Resource<AdBean>> queryAdvertisementsResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<AdBean>> queryTopAdvertisementsResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> refreshMyAdvertisement = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> removeMyAdvertisement = new MutableLiveData<>();
    private final MutableLiveData<Resource<List<BannerBean>>> bannerResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> submitAdvertisementResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<AdItemBean>> queryAdvertisementDetailInfo = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> updateAdvertisementResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<AdUserBean>> queryMobileInfoResult = new MutableLiveData<>();

    /** The signed-in user's ads, and a search's results. */
    public LiveData<Resource<AdBean>> getQueryAdvertisementsResult() {
        return queryAdvertisementsResult;
    }

    public void setQueryAdvertisementsResult(String page, String size) {
        // Fills the same LiveData as setSearchAdvertisementsResult, so an observer sees whichever
        // of the two answered last.
        request(userService.queryAdvertisements(page, size), queryAdvertisementsResult);
    }

    public void setSearchAdvertisementsResult(String keyword, String page, String size, String orderBy, String sort) {
        // orderBy and sort are passed through; setQueryTopAdvertisementsResult fixes them to "1"
        // and "desc".
        request(userService.searchAdvertisements(keyword, page, size, orderBy, sort), queryAdvertisementsResult);
    }

    public LiveData<Resource<AdBean>> getQueryTopAdvertisementsResult() {
        return queryTopAdvertisementsResult;
    }

    /** The top ads (most recently refreshed first) that hold the keyword. */
    public void setQueryTopAdvertisementsResult(String keyword, String page, String size) {
        // Writes to its own LiveData, so a top-ads query never overwrites the search results in
        // queryAdvertisementsResult.
        request(userService.searchAdvertisements(keyword, page, size, "1", "desc"), queryTopAdvertisementsResult);
    }

    public LiveData<Resource<String>> getRefreshMyAdvertisement() {
        return refreshMyAdvertisement;
    }

    public void setRefreshMyAdvertisement(String id) {
        // Refresh and removal take the ad's id and report only a String result; neither reloads
        // the ad lists.
        request(userService.refreshMyAdvertisement(id), refreshMyAdvertisement);
    }

    public LiveData<Resource<String>> getRemoveMyAdvertisement() {
        return removeMyAdvertisement;
    }

    public void setRemoveMyAdvertisement(String id) {
        request(userService.removeMyAdvertisement(id), removeMyAdvertisement);
    }

    public LiveData<Resource<List<BannerBean>>> getBannerResult() {
        return bannerResult;
    }

    public void setBannerResult(String type) {
        // type picks which banner set the server returns as a list.
        request(userService.banner(type), bannerResult);
    }

    public LiveData<Resource<String>> getSubmitAdvertisementResult() {
        return submitAdvertisementResult;
    }

    public void setSubmitAdvertisementResult(String description, String urls, String title) {
        // urls is passed as one string, as imgs is in setSubmitMomentsResult.
        request(userService.submitAdvertisement(description, urls, title), submitAdvertisementResult);
    }

    public LiveData<Resource<AdItemBean>> getQueryAdvertisementDetailInfo() {
        return queryAdvertisementDetailInfo;
    }

    public void setQueryAdvertisementDetailInfo(String id) {
        request(userService.advertisementDetail(id), queryAdvertisementDetailInfo);
    }

    public LiveData<Resource<String>> getUpdateAdvertisementResult() {
        return updateAdvertisementResult;
    }

    public void setUpdateAdvertisementResult(String id, String content, String images, String title) {
        // Updating sends every field again: id, content, images and title, each passed unchanged.
        request(userService.updateAdvertisement(id, content, images, title), updateAdvertisementResult);
    }

    /** The advertiser of the ad: id and phone. */
    public LiveData<Resource<AdUserBean>> getQueryMobileInfoResult() {
        return queryMobileInfoResult;
    }

    public void setQueryMobileInfoResult(String adId) {
        request(userService.mobileInfo(adId), queryMobileInfoResult);
    }
}
