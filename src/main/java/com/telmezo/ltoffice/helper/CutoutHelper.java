package com.telmezo.ltoffice.helper;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Lets a full-screen window reach into a display cutout, keeping a holder view as tall as the status bar. */
public class CutoutHelper {
    public static void setWindowOut(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    public static void initCutoutHolderTop(Window window, View holder) {
        int id = window.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        holder.getLayoutParams().height = id > 0 ? window.getContext().getResources().getDimensionPixelSize(id) : 0;
        holder.requestLayout();
    }
}
