/*
 * Draws the blind from the top down to a height that follows percent, which setLocation animates
 * from its current value to the target over 300 ms. The bitmap is looked up in LruCacheManager
 * under the resource id as a string. Nothing is drawn, and the view wants a size of 0, while the
 * bitmap is not cached. Unlike the folding view it crops: onDraw takes the bottom slice of the
 * bitmap matching the covered fraction, stretches it to full width, then paints the bar.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.evsabex.ismartandroid2.R;

/**
 * Display-only roller blind: the curtain bitmap comes down from the top edge to the given percent
 * of the view height (never above the minimum location) with the roller bar at its lower edge. It
 * uses the same attributes as CurtainRoolTouchView (CurtainPullView: drawable, minimum location
 * in dp).
 */
public class CurtainRoolView extends View {

    private static final int BAR_HEIGHT_DP = 4;
    private static final long ANIMATION_MS = 300;

    private int resourceId = R.drawable.sha;
    /**
     * In pixels; the covered height never drops below this, even at 0 percent.
     */
    private int minLocation = 0;
    /**
     * Current, possibly mid-animation, position in 0..100; read by onDraw.
     */
    private float percent = 0f;
    private ValueAnimator animator;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    private final int barHeight;

    public CurtainRoolView(Context context) {
        this(context, null);
    }

    public CurtainRoolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CurtainPullView);
            resourceId = a.getResourceId(0, R.drawable.sha);
            // The attribute at index 1 is in dp and rounded to the nearest pixel.
            minLocation = (int) (a.getInteger(1, 0) * density + 0.5f);
            a.recycle();
        }
        // 4 dp, and at least 1 px.
        barHeight = Math.max(1, (int) (BAR_HEIGHT_DP * density + 0.5f));
        barPaint.setColor(Color.argb(160, 0, 0, 0));
    }

    /** Position in percent, 0 to 100; the blind rolls there. */
    public void setLocation(int location) {
        // For example 150 becomes 100 and -10 becomes 0.
        float target = Math.max(0, Math.min(100, location));
        if (animator != null) {
            // Cancelling leaves percent mid-way, so the new roll starts from the height currently
            // shown.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(percent, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                percent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Bitmap bitmap = LruCacheManager.getInstance(getContext()).get("" + resourceId);
        int w = bitmap == null ? 0 : bitmap.getWidth();
        int h = bitmap == null ? 0 : bitmap.getHeight();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = LruCacheManager.getInstance(getContext()).get("" + resourceId);
        // Zero height is excluded because the source slice below divides by getHeight().
        if (bitmap == null || getHeight() == 0) {
            return;
        }
        // For example a height of 600 at 25 percent gives 150 px.
        int cover = Math.max(minLocation, (int) (getHeight() * percent / 100f));
        if (cover <= 0) {
            return;
        }
        // The visible part is the bottom of the blind, as if the rest were rolled up.
        int srcTop = bitmap.getHeight() - bitmap.getHeight() * cover / getHeight();
        // With a 300 px bitmap, cover 150 and height 600: srcTop = 300 - 300 * 150 / 600 = 225, so
        // rows 225..300 fill 0..150. The max stops a minLocation taller than the view from making
        // srcTop negative.
        src.set(0, Math.max(0, srcTop), bitmap.getWidth(), bitmap.getHeight());
        dst.set(0, 0, getWidth(), cover);
        canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
        // The bar sits just above the lower edge of the cover, starting at 0 when the cover is
        // shorter than the bar.
        canvas.drawRect(0, Math.max(0, cover - barHeight), getWidth(), cover, barPaint);
    }
}
