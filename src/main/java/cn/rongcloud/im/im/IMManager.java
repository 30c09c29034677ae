package cn.rongcloud.im.im;

import android.content.Context;

import cn.rongcloud.im.net.HttpClientManager;

/** The IM side of the app: who is signed in. */
public class IMManager {
    private static final IMManager instance = new IMManager();
    private Context context;

    public static IMManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The signed-in user's id, as a login leaves it in the "settings" preferences. */
    public String getCurrentId() {
        return HttpClientManager.getPrefs(context).getString(HttpClientManager.KEY_USER_ID, "");
    }
}
