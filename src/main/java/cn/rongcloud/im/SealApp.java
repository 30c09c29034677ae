package cn.rongcloud.im;

import android.app.Application;

import cn.rongcloud.im.im.IMManager;
import cn.rongcloud.im.utils.ToastUtils;

/** The application: gives the static helpers their context. */
public class SealApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
        IMManager.getInstance().init(this);
    }
}
