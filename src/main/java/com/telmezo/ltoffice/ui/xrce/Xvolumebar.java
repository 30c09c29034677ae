package com.telmezo.ltoffice.ui.xrce;

import android.content.Context;
import android.util.AttributeSet;

/** The volume bar: 0 to 100, 50 leaves the volume as it is. */
public class Xvolumebar extends Xspeedbar {
    public Xvolumebar(Context context, AttributeSet attrs) {
        super(context, attrs, 100, 50);
    }
}
