package cn.rongcloud.im;

import android.app.Application;

import cn.rongcloud.im.utils.ToastUtils;
import io.rong.imlib.RongIMClient;

/** The application: gives the static helpers their context. */
public class SealApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
        RongIMClient.init(this);
    }
}
