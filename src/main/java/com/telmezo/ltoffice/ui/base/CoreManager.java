package com.telmezo.ltoffice.ui.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telmezo.ltoffice.bean.User;

import cn.rongcloud.im.net.HttpClientManager;

/**
 * The signed-in user and the app's settings as the ltoffice screens see them, kept where a login
 * leaves them: the "settings" preferences of HttpClientManager (api_url, user_id, token).
 */
public class CoreManager {
    private static final String KEY_SELF = "self";
    private final SharedPreferences prefs;
    private final AppConfig config;

    public CoreManager(Context context) {
        prefs = HttpClientManager.getPrefs(context);
        config = new AppConfig(HttpClientManager.getApiUrl(context));
    }

    public AppConfig getConfig() {
        return config;
    }

    /** The signed-in user, as last stored, or a new one with the signed-in id. */
    public User getSelf() {
        String userId = prefs.getString(HttpClientManager.KEY_USER_ID, "");
        User self = new Gson().fromJson(prefs.getString(KEY_SELF, "null"), User.class);
        if (self == null || !userId.equals(self.getUserId())) {
            self = new User();
            self.setUserId(userId);
        }
        return self;
    }

    /** Stores the signed-in user's changes. */
    public void setSelf(User self) {
        prefs.edit().putString(KEY_SELF, new Gson().toJson(self)).apply();
    }

    public SelfStatus getSelfStatus() {
        return new SelfStatus(prefs.getString(HttpClientManager.KEY_TOKEN, ""));
    }

    public static class SelfStatus {
        public final String accessToken;

        SelfStatus(String accessToken) {
            this.accessToken = accessToken;
        }
    }

    /** The backend's addresses: apiUrl ends with "/"; the music list and downloads are served under it. */
    public static class AppConfig {
        public final String apiUrl;
        public final String GET_MUSIC_LIST;
        public final String downloadUrl;

        AppConfig(String apiUrl) {
            this.apiUrl = apiUrl;
            GET_MUSIC_LIST = apiUrl + "music/list";
            downloadUrl = apiUrl + "files/";
        }
    }
}
