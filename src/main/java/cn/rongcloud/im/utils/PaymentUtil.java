package cn.rongcloud.im.utils;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import cn.rongcloud.im.model.WxPayBean;

/** Hands a pay order to the payment SDKs. */
public class PaymentUtil {
    /** Opens Alipay with the signed order string, off the main thread as its SDK requires. */
    public static void payAlipay(Activity activity, String orderInfo) {
        new Thread(() -> new PayTask(activity).payV2(orderInfo, true)).start();
    }

    /** Sends the signed order to WeChat. */
    public static void payWxPayment(IWXAPI api, WxPayBean params) {
        PayReq req = new PayReq();
        req.appId = params.appid;
        req.partnerId = params.partnerid;
        req.prepayId = params.prepayid;
        req.packageValue = params.packageValue;
        req.nonceStr = params.noncestr;
        req.timeStamp = params.timestamp;
        req.sign = params.sign;
        api.sendReq(req);
    }
}
