/*
 * Hands the URL to Glide bound to the image view, which loads it into that view.
 */
package cn.rongcloud.im.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoaderUtils {
    public static void displayUserPortraitImage(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
