/*
 * Shows an on/off image toggle: the checked flag picks one of two drawables, and each finished tap
 * flips it and notifies an optional listener with the new state. Setting the state from code swaps
 * the image without calling the listener.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evsabex.ismartandroid2.R;

public class Switch extends ImageView {
    private static final String TAG = "Switch";

    private static final int TEXT_SIZE = 12;

    private boolean mChecked;

    private String mCheckedString;

    private String mUnCheckedString;

    private Paint mPaint;

    private OnCheckedChangeListener mOnCheckedChangeListener;


    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Starts unchecked, so the off image replaces any source set in the layout.
        setChecked(false);

        configPaint();
    }

    private void configPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(TEXT_SIZE);
        mPaint.setColor(Color.WHITE);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        if (mChecked) {
            setImageResource(R.drawable.on_btn);
        } else {
            setImageResource(R.drawable.off_btn);
        }
        // postInvalidate schedules the redraw and may be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mChecked) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the view gets the UP of a gesture it received DOWN for. Only
        // UP toggles, and there is no check of where the finger was released.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP: {
                setChecked(!mChecked);
                if (this.mOnCheckedChangeListener != null) {
                    // The listener receives the state after the flip, the same value isChecked
                    // returns.
                    mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
                }
                break;
            }
        }
        return true;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(Switch buttonView, boolean isChecked);
    }
}
