package com.telmezo.ltoffice.helper;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cn.rongcloud.im.net.HttpClientManager;

/** Shows a user's avatar, as the backend serves it. */
public class AvatarHelper {
    private static final AvatarHelper INSTANCE = new AvatarHelper();

    public static AvatarHelper getInstance() {
        return INSTANCE;
    }

    /** isThumb: show the avatar as a small round thumbnail. */
    public void displayAvatar(String userId, ImageView view, boolean isThumb) {
        String url = HttpClientManager.getApiUrl(view.getContext()) + "avatar/" + userId;
        if (isThumb) Glide.with(view).load(url).circleCrop().into(view);
        else Glide.with(view).load(url).into(view);
    }
}
