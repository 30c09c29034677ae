/*
 * A plain dialog with two buttons whose clicks go to a listener set after construction. Neither
 * button closes the dialog, so dismissal is left to the listener.
 */
package cn.rongcloud.im.ui.widget;

import android.app.Dialog;
import android.content.Context;

import cn.rongcloud.im.R;

/** Shown when face detection times out: collect again, or return. */
public class TimeoutDialog extends Dialog {
    public interface OnTimeoutDialogClickListener {
        void onRecollect();

        void onReturn();
    }

    private OnTimeoutDialogClickListener listener;

    public TimeoutDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_timeout);
        // The listener is read at click time, so setDialogListener works before or after show;
        // with no listener, clicks do nothing.
        findViewById(R.id.btn_dialog_recollect).setOnClickListener(v -> {
            if (listener != null) listener.onRecollect();
        });
        findViewById(R.id.btn_dialog_return).setOnClickListener(v -> {
            if (listener != null) listener.onReturn();
        });
    }

    public void setDialogListener(OnTimeoutDialogClickListener listener) {
        this.listener = listener;
    }
}
