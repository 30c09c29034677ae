/*
 * init stores the application context once; showToast then needs no context, shows short toasts
 * and skips null or empty text.
 */
package cn.rongcloud.im.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Context context;

    /**
     * Must run before any showToast, which passes this field to Toast.makeText.
     */
    public static void init(Context context) {
        ToastUtils.context = context.getApplicationContext();
    }

    public static void showToast(String text) {
        if (text != null && !text.isEmpty()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
