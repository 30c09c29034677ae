package com.telmezo.ltoffice.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.telmezo.ltoffice.R;

/** A bottom dialog offering the camera (0) or the album (1). */
public class SelectPictureBottomDialog extends DialogFragment {
    public interface OnSelectPictureListener {
        void onSelectPicture(int type);
    }

    private OnSelectPictureListener listener;

    public SelectPictureBottomDialog setSelectPictureBottomDialog(OnSelectPictureListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_select_picture);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.findViewById(R.id.tv_photograph).setOnClickListener(v -> select(0));
        dialog.findViewById(R.id.tv_album).setOnClickListener(v -> select(1));
        return dialog;
    }

    private void select(int type) {
        dismiss();
        if (listener != null) listener.onSelectPicture(type);
    }
}
