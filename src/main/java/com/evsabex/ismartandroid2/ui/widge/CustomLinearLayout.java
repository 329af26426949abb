package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A settings row that is clicked as a whole: it keeps every touch from its children, so a tap on
 * any text or icon in it reaches the row's click listener, and it is shaded while pressed.
 */
public class CustomLinearLayout extends LinearLayout {

    private static final int PRESSED_SHADE = Color.argb(0x22, 0, 0, 0);

    public CustomLinearLayout(Context context) {
        super(context);
        setClickable(true);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Children do not show their own pressed state; the whole row is shaded instead.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isPressed()) {
            canvas.drawColor(PRESSED_SHADE);
        }
    }
}
