package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * Root layout of the custom-key screen. Its height shrinks when the soft keyboard opens over the
 * text field and grows back when it closes; it notes which one happened from the size change.
 */
public class ResizeLayout extends LinearLayout {

    private static final String TAG = "ResizeLayout";
    private boolean keyboardShown = false;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || oldw != w) {
            return;
        }
        // A loss of more than a quarter of the height is the keyboard opening.
        if (oldh - h > oldh / 4) {
            keyboardShown = true;
        } else if (h - oldh > h / 4) {
            keyboardShown = false;
        }
        GLog.d(TAG, "size " + oldh + " -> " + h + ", keyboard shown: " + keyboardShown);
    }
}
