package com.telmezo.ltoffice.ui.xrce;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The preview's progress line: runs from the current position to the end of the video. */
public class Xpreprogressbar extends ProgressBar {
    private static final int TICK = 100;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setProgress(getProgress() + TICK);
            if (getProgress() < getMax()) postDelayed(this, TICK);
        }
    };

    public Xpreprogressbar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /** Starts the line at current ms of duration ms. */
    public void play(long current, long duration) {
        cancelProgressTimer();
        setMax((int) duration);
        setProgress((int) current);
        postDelayed(tick, TICK);
    }

    public void clear() {
        cancelProgressTimer();
        setProgress(0);
    }

    public void cancelProgressTimer() {
        removeCallbacks(tick);
    }
}
