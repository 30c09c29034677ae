/* Stand-in for the IM SDK (io.rong, not served): the client, whose
 * current user is the signed-in user the app keeps in its "settings" preferences. */
package io.rong.imlib;

import android.content.Context;

import cn.rongcloud.im.net.HttpClientManager;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private Context context;

    /** Called once by the application. */
    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public String getCurrentUserId() {
        return HttpClientManager.getPrefs(context).getString(HttpClientManager.KEY_USER_ID, "");
    }
}
