/*
 * Draws a half-circle slider and turns touches into one of LEVEL_COUNT levels. onSizeChanged
 * computes the centre and radius that both onDraw (level to angle to point) and levelAt (touch
 * point to angle to level) use, so the drawn point and the touch mapping always agree. The
 * lowerArc flag is fixed at construction and picks both the arc and the progress colour. A touch
 * either becomes a drag once it passes the touch slop, or stays still long enough to trigger the
 * delayed long-press callback. On release the level is taken from the finger, written to the tag
 * and reported to the listener.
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
 * Half-circle slider with a point on it, for the levels of a ceiling lamp. The arc runs over the
 * top half of the view from the left end (level 0) to the right end (level LEVEL_COUNT - 1). The
 * user drags the point along the arc; on release the view's tag is the level (a decimal number)
 * and OnListener.OnClickListener gets the view. A long press without moving reaches
 * OnLongClickListener.
 */
public class RadianSelfPointView extends View {

    public interface OnListener {
        void OnClickListener(View view);

        boolean OnLongClickListener(View view);
    }

    /** Levels 0..30. */
    public static final int LEVEL_COUNT = 31;

    private OnListener onListener;
    /**
     * Current level, 0..LEVEL_COUNT - 1; the tag mirrors it only after a release or setLocation,
     * not while dragging.
     */
    private int level = 0;
    /** True for the lower half-circle (RadianSelfPointDownView). */
    private final boolean lowerArc;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Geometry filled in by onSizeChanged; before the first layout these are zero.
     */
    private float centerX;
    private float centerY;
    private float radius;
    private float pointRadius;

    /**
     * Touch state: tracking is set once the finger passes the slop; longPressed holds the
     * listener's answer to the long press.
     */
    private boolean tracking = false;
    private boolean longPressed = false;
    private float downX;
    private float downY;
    private final int touchSlop;

    /**
     * Posted on ACTION_DOWN and removed on a drag start, ACTION_UP or ACTION_CANCEL, so it only
     * runs if the finger stays down and still for the long-press timeout.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (onListener != null) {
                // A true result makes the following ACTION_UP do nothing and stops any later drag;
                // false lets both happen as usual.
                longPressed = onListener.OnLongClickListener(RadianSelfPointView.this);
            }
        }
    };

    public RadianSelfPointView(Context context) {
        this(context, null);
    }

    public RadianSelfPointView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    /**
     * Package-private so that only subclasses such as RadianSelfPointDownView can choose the lower
     * arc.
     */
    RadianSelfPointView(Context context, AttributeSet attrs, boolean lowerArc) {
        super(context, attrs);
        this.lowerArc = lowerArc;
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(6 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(lowerArc ? Color.rgb(0x9e, 0xc8, 0xf0) : Color.rgb(0xf5, 0xa6, 0x23));
        pointPaint.setColor(Color.WHITE);
        pointRimPaint.setStyle(Paint.Style.STROKE);
        pointRimPaint.setStrokeWidth(2 * density);
        // The rim matches the progress colour, so it follows lowerArc too.
        pointRimPaint.setColor(progressPaint.getColor());
        pointRadius = 12 * density;
        // The tag starts as "0", matching level, so readers see a value before any touch.
        setTag(String.valueOf(level));
    }

    public void setOnListener(OnListener listener) {
        onListener = listener;
    }

    /** true moves the point to the highest level, false to level 0. */
    public void setLocation(boolean toEnd) {
        level = toEnd ? LEVEL_COUNT - 1 : 0;
        setTag(String.valueOf(level));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit the view asks for 16 point radii, e.g. density 2 gives
            // pointRadius 24 and a width of 384, so wanted is 192 + 48 = 240 plus padding.
            width = (int) (pointRadius * 16);
        }
        // A half circle is half as high as it is wide, plus room for the point.
        int wanted = (int) (width / 2 + pointRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Usable space leaves one point radius on each side so the point is never clipped at the
        // arc ends or the apex.
        float usableW = w - getPaddingLeft() - getPaddingRight() - pointRadius * 2;
        float usableH = h - getPaddingTop() - getPaddingBottom() - pointRadius * 2;
        // A half circle needs its radius in height and twice it in width: e.g. w 400, h 240, no
        // padding, pointRadius 24 gives min(176, 192) = 176; the floor of 1 keeps tiny views
        // drawable.
        radius = Math.max(1, Math.min(usableW / 2, usableH));
        centerX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        // The upper arc has its centre near the bottom edge and rises from there; the lower arc
        // has its centre near the top edge and hangs down.
        centerY = lowerArc ? getPaddingTop() + pointRadius : h - getPaddingBottom() - pointRadius;
        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    /** Angle in degrees (canvas convention, clockwise from 3 o'clock) of a level. */
    private float angleOf(int lvl) {
        // Example: level 15 gives fraction 0.5, so 270 on the upper arc (top) or 90 on the lower
        // arc (bottom).
        float fraction = lvl / (float) (LEVEL_COUNT - 1);
        // Upper arc: 180 (left) through 270 (top) to 360 (right).
        // Lower arc: 180 (left) through 90 (bottom) to 0 (right).
        return lowerArc ? 180f - 180f * fraction : 180f + 180f * fraction;
    }

    private int levelAt(float x, float y) {
        // Screen y grows downward, so atan2 gives the same clockwise-from-3-o'clock degrees as the
        // canvas, in -180..180.
        double angle = Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        float fraction;
        if (lowerArc) {
            // atan2 gives 0..180 below the centre.
            if (angle < 0) {
                // A touch on the other side of the centre line is snapped to the nearer end by its
                // x position.
                angle = x < centerX ? 180 : 0;
            }
            // Example: a touch at 45 degrees (lower right) gives 0.75, and Math.round(22.5) makes
            // level 23.
            fraction = (float) ((180 - angle) / 180);
        } else {
            // atan2 gives -180..0 above the centre.
            if (angle > 0) {
                angle = x < centerX ? -180 : 0;
            }
            // Example: straight above the centre is -90, giving 0.5 and level 15.
            fraction = (float) ((angle + 180) / 180);
        }
        fraction = Math.max(0f, Math.min(1f, fraction));
        return Math.round(fraction * (LEVEL_COUNT - 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(arcRect, lowerArc ? 0 : 180, 180, false, trackPaint);
        float angle = angleOf(level);
        if (lowerArc) {
            // The lower fill runs clockwise from the level's angle back to the left end at 180,
            // e.g. level 30 sweeps the whole 180 and level 0 sweeps nothing.
            canvas.drawArc(arcRect, angle, 180 - angle, false, progressPaint);
        } else {
            // The upper fill starts at the left end (180) and sweeps clockwise up to the level's
            // angle.
            canvas.drawArc(arcRect, 180, angle - 180, false, progressPaint);
        }
        double rad = Math.toRadians(angle);
        float px = (float) (centerX + radius * Math.cos(rad));
        float py = (float) (centerY + radius * Math.sin(rad));
        // Fill first, then the rim, so the rim stays visible over the white disc.
        canvas.drawCircle(px, py, pointRadius, pointPaint);
        canvas.drawCircle(px, py, pointRadius, pointRimPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled view consumes nothing, so touches go to the views behind it.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tracking = false;
                longPressed = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                // Stops a scrolling parent from taking the drag; returning true keeps the rest of
                // the gesture coming here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only if the long press has not already been taken, and only after
                // moving past the slop on either axis.
                if (!tracking && !longPressed && (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop)) {
                    tracking = true;
                    removeCallbacks(longPress);
                }
                if (tracking) {
                    level = levelAt(event.getX(), event.getY());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                // The long press was handled, so the release neither moves the point nor reports a
                // click.
                if (longPressed) {
                    return true;
                }
                // A tap puts the point where the finger was.
                level = levelAt(event.getX(), event.getY());
                // The tag is a decimal string of the level and is the value listeners read from
                // the view.
                setTag(String.valueOf(level));
                invalidate();
                if (onListener != null) {
                    onListener.OnClickListener(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel neither reports a click nor updates the tag, so the tag keeps the last
                // released level even if a drag has moved the drawn point.
                removeCallbacks(longPress);
                tracking = false;
                return true;
        }
        // Other actions, such as extra pointers, get the default View handling.
        return super.onTouchEvent(event);
    }
}
