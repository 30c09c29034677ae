package cn.rongcloud.im.im;

import io.rong.imlib.RongIMClient;

/** The IM side of the app: who is signed in. */
public class IMManager {
    private static final IMManager instance = new IMManager();

    public static IMManager getInstance() {
        return instance;
    }

    /** The signed-in user's id, as the IM client knows it. */
    public String getCurrentId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }
}
