/*
 * Draws a grey full arc and a green progress arc over it, both from the same start and in the same
 * direction. Every progress change goes through updateProgress, which clamps, skips unchanged
 * values, notifies the listener on the calling thread and schedules a redraw with postInvalidate.
 * The arc rectangle depends on both size and stroke widths, so updateRect runs from onSizeChanged
 * and from each width change. Touch input is taken only while a listener is set; progressAt turns
 * a touch angle into progress along the arc, and touches in the gap are ignored.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular progress arc. Angles are in degrees, clockwise, with 0 at the top of the circle: the
 * arc starts at startAngle (turned by arcRotation) and spans sweepAngle; the progress (0..100)
 * fills it from the start, clockwise or the other way. setProgress and updateValue may be called
 * from any thread. With an OnSeekArcChangeListener set, the user can drag the progress too, and
 * every change is reported.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    /** 0 degrees is the top of the circle; canvas angles start at 3 o'clock. */
    private static final int ANGLE_OFFSET = -90;
    private static final int MAX = 100;
    /** updateValue's scale: a reading of this much fills the arc (top of the PM2.5 index). */
    private static final double VALUE_MAX = 500.0;

    /**
     * Volatile because setProgress and updateValue may run off the UI thread while onDraw reads
     * the value.
     */
    private volatile int progress = 0;
    private int arcWidth = 4;
    private int progressWidth = 4;
    private boolean clockwise = true;
    private int arcRotation = 0;
    private int startAngle = 0;
    private int sweepAngle = 360;
    private OnSeekArcChangeListener listener;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float centerX;
    private float centerY;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
        applyWidths();
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    /** Clamped to 0..100. */
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    /** Shows a reading on the 0..VALUE_MAX scale, e.g. 250 fills half the arc. */
    public void updateValue(double value) {
        // Example: 3 becomes 0.6, which rounds to 1; 600 becomes 120 and is clamped to 100;
        // negative readings become 0.
        updateProgress((int) Math.round(value * MAX / VALUE_MAX), false);
    }

    private void updateProgress(int value, boolean fromUser) {
        int clamped = Math.max(0, Math.min(MAX, value));
        // Unchanged values return early, so the listener is not told about them; setProgress(0) on
        // a new arc reports nothing.
        if (clamped == progress) {
            return;
        }
        progress = clamped;
        if (listener != null) {
            // Runs on whatever thread called setProgress or updateValue, not necessarily the UI
            // thread.
            listener.onProgressChanged(this, clamped, fromUser);
        }
        postInvalidate();
    }

    public void setArcWidth(int width) {
        arcWidth = width;
        applyWidths();
    }

    public void setProgressWidth(int width) {
        progressWidth = width;
        applyWidths();
    }

    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
        postInvalidate();
    }

    public void setRoundedEdges(boolean rounded) {
        Paint.Cap cap = rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        arcPaint.setStrokeCap(cap);
        progressPaint.setStrokeCap(cap);
        postInvalidate();
    }

    public void setArcRotation(int rotation) {
        arcRotation = rotation;
        postInvalidate();
    }

    public void setStartAngle(int angle) {
        startAngle = angle;
        postInvalidate();
    }

    public void setSweepAngle(int angle) {
        // Clamped to 0..360, so the background arc never wraps past a full circle.
        sweepAngle = Math.max(0, Math.min(360, angle));
        postInvalidate();
    }

    private void applyWidths() {
        arcPaint.setStrokeWidth(arcWidth);
        progressPaint.setStrokeWidth(progressWidth);
        // Before layout getWidth is 0, so the rectangle stays empty and onDraw draws nothing until
        // onSizeChanged runs.
        updateRect(getWidth(), getHeight());
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // When the height is not fixed the view tries to be square: e.g. width 300 with AT_MOST
        // 200 gives 200, and UNSPECIFIED gives 300.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = Math.min(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? MeasureSpec.getSize(heightMeasureSpec) : width);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRect(w, h);
    }

    private void updateRect(int w, int h) {
        int innerW = w - getPaddingLeft() - getPaddingRight();
        int innerH = h - getPaddingTop() - getPaddingBottom();
        // The radius is pulled in by half the thicker stroke so the whole stroke stays inside the
        // padding, e.g. 200x200, widths 4 and 10 give 100 - 5 = 95.
        float radius = Math.max(0, Math.min(innerW, innerH) / 2f - Math.max(arcWidth, progressWidth) / 2f);
        centerX = getPaddingLeft() + innerW / 2f;
        centerY = getPaddingTop() + innerH / 2f;
        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    /** Canvas angle where the arc starts. */
    private float arcStart() {
        // Example: startAngle 30 with no rotation gives canvas angle -60, i.e. 30 degrees
        // clockwise from the top.
        return startAngle + arcRotation + ANGLE_OFFSET;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (arcRect.isEmpty()) {
            return;
        }
        float start = arcStart();
        // Example: sweepAngle 270 at progress 40 fills 108 degrees.
        float progressSweep = sweepAngle * progress / (float) MAX;
        if (clockwise) {
            canvas.drawArc(arcRect, start, sweepAngle, false, arcPaint);
            canvas.drawArc(arcRect, start, progressSweep, false, progressPaint);
        } else {
            // Mirrored: the arc runs anticlockwise from its start.
            canvas.drawArc(arcRect, start - sweepAngle, sweepAngle, false, arcPaint);
            // The progress ends at the start point and extends anticlockwise by its own sweep.
            canvas.drawArc(arcRect, start - progressSweep, progressSweep, false, progressPaint);
        }
    }

    /** The progress under a touch point, or -1 in the gap of the arc. */
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        // Distance from the arc start in the arc's own direction, normalised into 0..360: e.g.
        // clockwise from the top (-90) to a touch on the right (0) is 90, which is 25 on a full
        // 360 sweep.
        double along = clockwise ? angle - arcStart() : arcStart() - angle;
        along = ((along % 360) + 360) % 360;
        // Angles past the sweep fall in the gap and return -1, so the callers leave the progress
        // as it was.
        if (along > sweepAngle) {
            return -1;
        }
        // A zero sweep has no length to divide by, so it always maps to 0.
        return sweepAngle == 0 ? 0 : (int) Math.round(along / sweepAngle * MAX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the arc is display-only and touches get the default View handling.
        if (listener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        int value;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onStartTrackingTouch(this);
                // Keeps a scrolling parent from taking over while the user drags around the arc.
                getParent().requestDisallowInterceptTouchEvent(true);
                value = progressAt(event.getX(), event.getY());
                if (value >= 0) {
                    updateProgress(value, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                value = progressAt(event.getX(), event.getY());
                if (value >= 0) {
                    updateProgress(value, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Up and cancel both end tracking, so each onStartTrackingTouch is followed by one
            // onStopTrackingTouch.
            case MotionEvent.ACTION_CANCEL:
                listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
