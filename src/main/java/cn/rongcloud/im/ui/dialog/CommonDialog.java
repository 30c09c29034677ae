/*
 * A confirmation dialog fragment assembled by its Builder. The message and the button string
 * resource ids travel in the arguments Bundle, while the click listener is handed over as a plain
 * field. onCreateDialog builds an AlertDialog and, once it is shown, replaces both button
 * handlers. Each click then reports to the listener with that same arguments Bundle and dismisses
 * the dialog.
 */
package cn.rongcloud.im.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cn.rongcloud.im.R;

/** A message with a positive and a negative button. */
public class CommonDialog extends DialogFragment {
    /**
     * Argument keys shared by Builder, which writes them, and onCreateDialog, which reads them.
     */
    private static final String CONTENT = "content";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";
    private OnDialogButtonClickListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setMessage(args.getString(CONTENT))
                .setPositiveButton(args.getInt(POSITIVE, R.string.common_confirm), null)
                .setNegativeButton(args.getInt(NEGATIVE, R.string.common_cancel), null)
                .create();
        // The button views exist only after the dialog is shown, so handlers are attached in the
        // show listener. Replacing the button's click listener also bypasses AlertDialog's own
        // auto-dismiss, leaving dismissal to the explicit calls below.
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                // A null listener is allowed; the dialog still closes.
                if (listener != null) listener.onPositiveClick(v, args);
                dismiss();
            });
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                if (listener != null) listener.onNegativeClick(v, args);
                dismiss();
            });
        });
        return dialog;
    }

    public interface OnDialogButtonClickListener {
        void onPositiveClick(View v, Bundle bundle);

        void onNegativeClick(View v, Bundle bundle);
    }

    public static class Builder {
        private final Bundle args = new Bundle();
        private OnDialogButtonClickListener listener;

        public Builder setContentMessage(String content) {
            args.putString(CONTENT, content);
            return this;
        }

        public Builder setButtonText(int positiveText, int negativeText) {
            args.putInt(POSITIVE, positiveText);
            args.putInt(NEGATIVE, negativeText);
            return this;
        }

        public Builder setDialogButtonClickListener(OnDialogButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public CommonDialog build() {
            CommonDialog dialog = new CommonDialog();
            dialog.setArguments(args);
            dialog.listener = listener;
            return dialog;
        }
    }
}
