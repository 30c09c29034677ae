package com.telmezo.ltoffice.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telmezo.ltoffice.R;

/** The one progress dialog the ltoffice screens show while they wait. */
public class DialogHelper {
    private static ProgressDialog progressDialog;

    public static void showDefaulteMessageProgressDialog(Context context) {
        showMessageProgressDialog(context, context.getString(R.string.please_wait));
    }

    public static void showMessageProgressDialog(Context context, String message) {
        close();
        progressDialog = ProgressDialog.show(context, null, message);
    }

    /** Closes the dialog if one is open; may be called from any thread. */
    public static void dismissProgressDialog() {
        if (Looper.myLooper() == Looper.getMainLooper()) close();
        else new Handler(Looper.getMainLooper()).post(DialogHelper::close);
    }

    private static void close() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
    }
}
