/*
 * Wraps an Xcoverbar in a dialog that back presses and outside taps cannot close, so it ends only
 * through its two buttons. Confirm hands the bar's current frame path to the listener, and cancel
 * just tells the listener.
 */
package com.telmezo.ltoffice.ui.xrce;

import android.app.Activity;
import android.app.Dialog;

import com.telmezo.ltoffice.R;

import java.io.File;

/** Picks the cover among the video's extracted frames. */
public class SelectCoverDialog extends Dialog {
    private final Xcoverbar.OnChangeListener listener;
    private final Xcoverbar bar;

    public SelectCoverDialog(Activity activity, Xcoverbar.OnChangeListener listener) {
        super(activity);
        this.listener = listener;
        setContentView(R.layout.dialog_select_cover);
        setCancelable(false);
        bar = findViewById(R.id.bar_cover);
        findViewById(R.id.tv_cover_confirm).setOnClickListener(v -> {
            dismiss();
            listener.confirm(bar.getCurrent());
        });
        findViewById(R.id.tv_cover_cancel).setOnClickListener(v -> {
            dismiss();
            listener.cancel();
        });
    }

    /** Opens on the frames of the %d path pattern, numbered from 1. */
    public void show(String pattern) {
        // Frame 1 is taken as present, and counting stops at the first missing number: with 1.jpg
        // to 3.jpg on disk the count is 3.
        int count = 1;
        while (new File(String.format(pattern, count + 1)).exists()) count++;
        bar.setFrames(pattern, count, listener);
        show();
    }
}
