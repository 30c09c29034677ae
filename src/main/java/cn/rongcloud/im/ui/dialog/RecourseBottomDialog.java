/*
 * A bottom sheet dialog fragment with three actions. The caller sets one click listener per row
 * and then calls show; onCreateDialog inflates the layout and wires each row to its listener.
 */
package cn.rongcloud.im.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import cn.rongcloud.im.R;

/** A bottom sheet for an ad's advertiser: the details (confirm), a call (middle) and cancel. */
public class RecourseBottomDialog extends DialogFragment {
    /**
     * Read only in onCreateDialog, so each setter must be called before the sheet is created. A
     * later call does not reach rows already shown.
     */
    private View.OnClickListener confirmListener;
    private View.OnClickListener middleListener;
    private View.OnClickListener cancelListener;

    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setMiddleListener(View.OnClickListener listener) {
        middleListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    /**
     * Shows the sheet under a fixed tag.
     */
    public void show(FragmentManager manager) {
        show(manager, "recourse_bottom_dialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_recourse_bottom, null);
        // A null listener leaves that row without a click handler. None of the rows dismisses the
        // sheet by itself.
        view.findViewById(R.id.tv_confirm).setOnClickListener(confirmListener);
        view.findViewById(R.id.tv_middle).setOnClickListener(middleListener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(cancelListener);
        dialog.setContentView(view);
        return dialog;
    }
}
