/*
 * Draws the curtain bitmap stretched to a width that follows percent, which setLocation animates
 * from its current value to the target over 300 ms. onMeasure and onDraw look up the bitmap in
 * LruCacheManager under the resource id as a string. Until that cache holds it, nothing is drawn
 * and the view wants a size of 0. onSizeChanged builds the repeating fold shader that onDraw lays
 * over the drawn rectangle.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.evsabex.ismartandroid2.R;

/**
 * Display-only folding curtain: the curtain bitmap is squeezed from the left edge to a width of
 * the given percent of the view (never below the minimum location) and shaded into folds. It uses
 * the same attributes as CurtainTouchView (CurtainPullView: drawable, minimum location in dp).
 */
public class CurtainFlodingView extends View {

    /** One fold per this many pixels of curtain. */
    private static final int FOLD_WIDTH_DP = 24;
    private static final long ANIMATION_MS = 300;

    /**
     * Looked up in LruCacheManager as its decimal string.
     */
    private int resourceId = R.drawable.sha;
    /**
     * In pixels; the covered width never drops below this, even at 0 percent.
     */
    private int minLocation = 0;
    /**
     * Current position, possibly mid-animation, in 0..100; read by onDraw.
     */
    private float percent = 0f;
    private ValueAnimator animator;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint foldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect dst = new Rect();
    private int foldWidth;

    public CurtainFlodingView(Context context) {
        this(context, null);
    }

    public CurtainFlodingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CurtainPullView);
            resourceId = a.getResourceId(0, R.drawable.sha);
            // The attribute at index 1 is in dp and rounded to the nearest pixel; for example 20
            // dp at density 1.5 gives 30 px.
            minLocation = (int) (a.getInteger(1, 0) * density + 0.5f);
            a.recycle();
        }
        // At least 1 px so the gradient never has zero width; 24 dp at density 2 gives 48 px per
        // fold.
        foldWidth = Math.max(1, (int) (FOLD_WIDTH_DP * density + 0.5f));
    }

    /** Position in percent, 0 to 100; the curtain slides there. */
    public void setLocation(int location) {
        // For example 150 becomes 100 and -10 becomes 0.
        float target = Math.max(0, Math.min(100, location));
        if (animator != null) {
            // Cancelling leaves percent at its mid-animation value, so the new animation starts
            // from where the curtain is shown, not from the old target.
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
        // Wraps the bitmap's own size, or 0 when it is not cached.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dark in the middle of each fold, light at its edges.
        foldPaint.setShader(new LinearGradient(0, 0, foldWidth, 0,
                new int[]{Color.argb(0, 0, 0, 0), Color.argb(90, 0, 0, 0), Color.argb(0, 0, 0, 0)},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.REPEAT));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the update listener from invalidating a view that is no longer attached.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = LruCacheManager.getInstance(getContext()).get("" + resourceId);
        if (bitmap == null) {
            return;
        }
        // For example a width of 400 at 50 percent gives 200 px; with minLocation 30 and 0 percent
        // it gives 30 px.
        int cover = Math.max(minLocation, (int) (getWidth() * percent / 100f));
        // Nothing is drawn when both the percent width and minLocation give 0.
        if (cover <= 0) {
            return;
        }
        dst.set(0, 0, cover, getHeight());
        // A null source rectangle scales the whole bitmap into dst, so a narrower cover compresses
        // the image rather than cropping it.
        canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
        // The REPEAT shader starts at x = 0, so the folds line up with the left edge and one
        // foldWidth band repeats across the cover.
        canvas.drawRect(dst, foldPaint);
    }
}
