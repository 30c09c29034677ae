package com.telmezo.ltoffice.ui.xrce;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** Pages through the video's frames; each step hands the frame's path to the listener. */
public class Xcoverbar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    public interface OnChangeListener {
        void change(String curr);

        void confirm(String curr);

        void cancel();
    }

    private OnChangeListener listener;
    private String pattern;

    public Xcoverbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    /** Shows frames 1..count of the %d path pattern, from the first. */
    void setFrames(String pattern, int count, OnChangeListener listener) {
        this.pattern = pattern;
        this.listener = listener;
        setMax(count - 1);
        setProgress(0);
        listener.change(getCurrent());
    }

    String getCurrent() {
        return String.format(pattern, getProgress() + 1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) listener.change(getCurrent());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
