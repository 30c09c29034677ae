/*
 * Both methods hand the source to Glide tied to the given context's lifecycle and load it straight
 * into the view, with no placeholder or transform.
 */
package com.telmezo.ltoffice.helper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/** Shows pictures in image views. */
public class ImageLoadHelper {
    public static void showFile(Context context, File file, ImageView view) {
        Glide.with(context).load(file).into(view);
    }

    public static void showImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }
}
