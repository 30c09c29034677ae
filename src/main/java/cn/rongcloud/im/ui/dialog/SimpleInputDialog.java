/*
 * An input dialog fragment. The hint and the listener are set on the instance before it is shown,
 * onCreateDialog applies them to an inflated layout inside an AlertDialog, and confirm hands the
 * EditText to the listener.
 */
package cn.rongcloud.im.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cn.rongcloud.im.R;

/** A field with a hint, confirm and cancel. The listener's answer to confirm says whether to close. */
public class SimpleInputDialog extends DialogFragment {
    private String hint;
    private InputDialogListener listener;

    public void setInputHint(String hint) {
        this.hint = hint;
    }

    public void setInputDialogListener(InputDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.dialog_simple_input, null);
        EditText input = view.findViewById(R.id.et_input);
        input.setHint(hint);
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // Returning false keeps the dialog open, which lets the listener reject the input.
            // With no listener, confirm just closes the dialog.
            if (listener == null || listener.onConfirmClicked(input)) dismiss();
        });
        // Cancel closes without consulting the listener.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return new AlertDialog.Builder(requireContext()).setView(view).create();
    }

    public interface InputDialogListener {
        boolean onConfirmClicked(EditText editText);
    }
}
