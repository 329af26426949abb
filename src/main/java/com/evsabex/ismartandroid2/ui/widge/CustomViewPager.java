package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * ViewPager of the room pages. A room page holds its own scrolling and pull-to-refresh list, and
 * multi-touch gestures on it can reach ViewPager with a pointer it no longer tracks, which makes
 * ViewPager throw IllegalArgumentException ("pointerIndex out of range"). This pager drops such a
 * gesture instead of crashing.
 */
public class CustomViewPager extends ViewPager {

    private static final String TAG = "CustomViewPager";

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            GLog.d(TAG, "onInterceptTouchEvent: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            GLog.d(TAG, "onTouchEvent: " + e.getMessage());
            return false;
        }
    }
}
