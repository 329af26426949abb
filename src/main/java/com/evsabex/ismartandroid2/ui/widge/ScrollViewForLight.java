package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView around the colour wheel of the light screens. While the user drags a colour on the
 * wheel the screen calls setIsTouch(false), and the scroll view then neither scrolls nor takes the
 * gesture from the wheel; setIsTouch(true) gives scrolling back.
 */
public class ScrollViewForLight extends ScrollView {

    private boolean isTouch = true;

    public ScrollViewForLight(Context context) {
        super(context);
    }

    public ScrollViewForLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewForLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsTouch(boolean isTouch) {
        this.isTouch = isTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isTouch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isTouch && super.onTouchEvent(ev);
    }
}
