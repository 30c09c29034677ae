/*
 * A SeekBar that listens to itself and reports only when a touch ends, so positions passed during
 * a drag are never sent. The public constructor fixes the range at 0 to 4, starting at 2.
 * Subclasses pass their own max and start, as Xvolumebar does.
 */
package com.telmezo.ltoffice.ui.xrce;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The speed bar: five steps, 0 to 4; the listener hears the step where the finger lets go. */
public class Xspeedbar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    public interface OnChangeListener {
        void onChange(int value);
    }

    private OnChangeListener listener;

    public Xspeedbar(Context context, AttributeSet attrs) {
        this(context, attrs, 4, 2);
    }

    protected Xspeedbar(Context context, AttributeSet attrs, int max, int start) {
        super(context, attrs);
        setMax(max);
        setProgress(start);
        setOnSeekBarChangeListener(this);
    }

    /**
     * Holds a single listener; a second call replaces the first.
     */
    public void addOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onChange(getProgress());
    }
}
