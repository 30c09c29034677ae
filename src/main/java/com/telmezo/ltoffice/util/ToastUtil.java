/*
 * Shows short toasts; null or empty text shows nothing, and the resource overload goes through the
 * same check. showErrorNet shows the net_exception string.
 */
package com.telmezo.ltoffice.util;

import android.content.Context;
import android.widget.Toast;

import com.telmezo.ltoffice.R;

public class ToastUtil {
    public static void showToast(Context context, String text) {
        if (text != null && !text.isEmpty()) Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showErrorNet(Context context) {
        showToast(context, R.string.net_exception);
    }
}
