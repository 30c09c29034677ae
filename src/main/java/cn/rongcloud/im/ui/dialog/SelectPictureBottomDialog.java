/*
 * A bottom sheet that launches the camera or the gallery picker from the fragment, so the result
 * returns to this fragment's onActivityResult. There the result becomes a Uri, either the picker's
 * own or a cached JPEG of the camera bitmap, and goes to the listener given through the Builder.
 * The sheet closes afterwards whether or not anything was chosen.
 */
package cn.rongcloud.im.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.rongcloud.im.R;

/**
 * A bottom sheet that takes a photo with the camera or picks a picture, and hands its Uri to the
 * listener. The type is the request code the camera or the picker is started with.
 */
public class SelectPictureBottomDialog extends DialogFragment {
    private OnSelectPictureListener listener;
    /**
     * Used as the request code for both launches; it stays 0 unless setType is called.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_select_picture, null);
        // No EXTRA_OUTPUT is given, so the camera returns at most a small bitmap in the result
        // extras.
        view.findViewById(R.id.tv_take_photo).setOnClickListener(v ->
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), type));
        view.findViewById(R.id.tv_pick_picture).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), type));
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        dialog.setContentView(view);
        return dialog;
    }

    /** A picked picture comes as the result's Uri; a photo without one as its "data" bitmap, kept in a file. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        // A cancelled result or one without data leaves uri null, so the listener is not called.
        if (resultCode == Activity.RESULT_OK && data != null) {
            uri = data.getData();
            Bitmap photo = data.getParcelableExtra("data");
            // A picker result carries a Uri and takes priority; only a camera result without one
            // falls back to the bitmap.
            if (uri == null && photo != null) {
                // The timestamp keeps successive photos from overwriting each other in the cache
                // directory.
                File file = new File(requireContext().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    // Set only if writing finishes without an IOException; an exception leaves uri
                    // null and skips the listener.
                    uri = Uri.fromFile(file);
                } catch (IOException ignored) {
                }
            }
        }
        if (uri != null && listener != null) {
            listener.onSelectPicture(uri);
        }
        // Allows state loss because the result can arrive after the host's state has been saved.
        dismissAllowingStateLoss();
    }

    public interface OnSelectPictureListener {
        void onSelectPicture(Uri uri);
    }

    public static class Builder {
        private OnSelectPictureListener listener;

        public Builder setOnSelectPictureListener(OnSelectPictureListener listener) {
            this.listener = listener;
            return this;
        }

        public SelectPictureBottomDialog build() {
            SelectPictureBottomDialog dialog = new SelectPictureBottomDialog();
            dialog.listener = listener;
            return dialog;
        }
    }
}
