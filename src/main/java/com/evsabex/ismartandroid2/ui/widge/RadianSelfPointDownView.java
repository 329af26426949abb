package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RadianSelfPointView on the lower half-circle: level 0 at the left end, the highest level at the
 * right end, through the bottom. Its OnListener is RadianSelfPointView.OnListener.
 */
public class RadianSelfPointDownView extends RadianSelfPointView {

    public RadianSelfPointDownView(Context context) {
        this(context, null);
    }

    public RadianSelfPointDownView(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }
}
