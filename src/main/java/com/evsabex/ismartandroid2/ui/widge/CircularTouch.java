/*
 * Maps temperatures to angles on a ring and back. angleOf turns 16..30 into 135..405 degrees,
 * Android's arc angles measured clockwise from three o'clock, and temperatureAt inverts that with
 * atan2 and rounding. onDraw, getLocation and onTouchEvent all build on these two. onSizeChanged
 * must run before drawing or hit testing because it sets the centre, radius and ring bounds. The
 * touch handler tells drag, tap and long press apart using touchSlop and the posted longPress
 * runnable. During a drag it only repaints; the tag and the listener are updated on release.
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
import android.view.ViewConfiguration;

/**
 * Round temperature dial of the air conditioner remote. A 270 degree ring runs clockwise from the
 * lower left (MIN_TEMPERATURE) to the lower right (MAX_TEMPERATURE), with a knob at the current
 * temperature and the temperature written in the middle. Dragging the knob, or tapping the ring,
 * picks a temperature; on release the view's tag is that temperature (a decimal number) and
 * OnListener.OnClickListener gets the view, as a remote key would. A long press without moving
 * reaches OnLongClickListener.
 */
public class CircularTouch extends View {

    /**
     * OnClickListener fires on each release that is not a handled long press;
     * OnLongClickListener's return value decides whether that release is swallowed.
     */
    public interface OnListener {
        void OnClickListener(View view);

        boolean OnLongClickListener(View view);
    }

    public static final int MIN_TEMPERATURE = 16;
    public static final int MAX_TEMPERATURE = 30;
    /**
     * 135 degrees is the lower left, and 135 + 270 = 405, the same as 45, is the lower right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private OnListener onListener;
    /**
     * Always within MIN..MAX, because both setTemperature and temperatureAt produce values in that
     * range.
     */
    private int temperature = MIN_TEMPERATURE;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float centerX;
    private float centerY;
    private float radius;
    private final float knobRadius;
    private final int touchSlop;

    /**
     * True once a touch has moved past touchSlop; from then on the touch is a drag.
     */
    private boolean tracking = false;
    /**
     * Holds the long-press listener's return value; true makes the release skip both the click and
     * the temperature change.
     */
    private boolean longPressed = false;
    private float downX;
    private float downY;

    /**
     * Posted on ACTION_DOWN after the long-press timeout, and removed on a move past the slop, on
     * release or on cancel.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (onListener != null) {
                longPressed = onListener.OnLongClickListener(CircularTouch.this);
            }
        }
    };

    public CircularTouch(Context context) {
        this(context, null);
    }

    public CircularTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        knobRadius = 14 * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(10 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(10 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0x2e, 0x9b, 0xe6));
        knobPaint.setColor(Color.WHITE);
        knobPaint.setShadowLayer(3 * density, 0, density, Color.argb(0x66, 0, 0, 0));
        textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The tag starts as "16", so a click before any change sends the minimum.
        setTag(String.valueOf(temperature));
    }

    public void setOnListener(OnListener listener) {
        onListener = listener;
    }

    /** Clamped to MIN_TEMPERATURE..MAX_TEMPERATURE. */
    public void setTemperature(int temperature) {
        // For example 35 becomes 30 and 10 becomes 16.
        this.temperature = Math.max(MIN_TEMPERATURE, Math.min(MAX_TEMPERATURE, temperature));
        setTag(String.valueOf(this.temperature));
        invalidate();
    }

    public int getTemperature() {
        return temperature;
    }

    /** Centre of the knob in view pixels, {x, y}. */
    public int[] getLocation() {
        // For 23 the angle is 135 + 270 * 7 / 14 = 270, straight up, so the knob sits at (centerX,
        // centerY - radius).
        double rad = Math.toRadians(angleOf(temperature));
        return new int[]{(int) (centerX + radius * Math.cos(rad)), (int) (centerY + radius * Math.sin(rad))};
    }

    private float angleOf(int temp) {
        // Each one-degree temperature step covers 270 / 14, about 19.3 degrees of arc.
        return START_ANGLE + SWEEP_ANGLE * (temp - MIN_TEMPERATURE) / (float) (MAX_TEMPERATURE - MIN_TEMPERATURE);
    }

    private int temperatureAt(float x, float y) {
        // Screen y grows downward, so atan2 gives clockwise angles matching drawArc; negative
        // results are shifted into 0..360.
        double angle = Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        if (angle < 0) {
            angle += 360;
        }
        // Degrees past the start, clockwise; the 90 degree gap at the bottom goes to the nearer end.
        double along = angle - START_ANGLE;
        if (along < 0) {
            along += 360;
        }
        if (along > SWEEP_ANGLE) {
            // The gap is along 270..360. A point less than 45 degrees past the end snaps to MAX,
            // the rest to MIN. A touch straight below the centre gives angle 90 and along 315,
            // exactly 45 past the end, so it maps to 16.
            along = along - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        // For example along 135 gives 135 / 270 * 14 = 7, so 23.
        return MIN_TEMPERATURE + (int) Math.round(along / SWEEP_ANGLE * (MAX_TEMPERATURE - MIN_TEMPERATURE));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit the view asks for 14 knob radii, which is 196 dp.
            width = (int) (knobRadius * 14);
        }
        // Square: as high as it is wide unless the parent says otherwise.
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int innerW = w - getPaddingLeft() - getPaddingRight();
        int innerH = h - getPaddingTop() - getPaddingBottom();
        centerX = getPaddingLeft() + innerW / 2f;
        centerY = getPaddingTop() + innerH / 2f;
        // Leaves room for the knob and half the stroke so neither is clipped; never below 1.
        radius = Math.max(1, Math.min(innerW, innerH) / 2f - knobRadius - trackPaint.getStrokeWidth() / 2);
        ring.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        textPaint.setTextSize(radius * 0.6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(ring, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        float angle = angleOf(temperature);
        // The sweep is the current angle minus the start, so it is zero at MIN_TEMPERATURE.
        canvas.drawArc(ring, START_ANGLE, angle - START_ANGLE, false, progressPaint);
        int[] knob = getLocation();
        canvas.drawCircle(knob[0], knob[1], knobRadius, knobPaint);
        // Ascent is negative, so subtracting half of descent + ascent moves the baseline down far
        // enough to centre the glyphs on centerY.
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(temperature + "\u00b0", centerX, textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tracking = false;
                longPressed = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag can start only while the long press has not fired; starting one cancels
                // the pending long press.
                if (!tracking && !longPressed && (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop)) {
                    tracking = true;
                    removeCallbacks(longPress);
                }
                if (tracking) {
                    temperature = temperatureAt(event.getX(), event.getY());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                // A long press the listener handled ends here, without a click or a temperature
                // change.
                if (longPressed) {
                    return true;
                }
                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;
                // A tap in the middle sends the current temperature unchanged.
                if (tracking || dx * dx + dy * dy > radius * radius / 4) {
                    // Taps outside half the radius jump to the touched angle. For a drag, the
                    // release point decides the final value, and setTemperature also updates the
                    // tag.
                    setTemperature(temperatureAt(event.getX(), event.getY()));
                }
                if (onListener != null) {
                    onListener.OnClickListener(this);
                }
                return true;
            // Sends no click and does not update the tag.
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                tracking = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
