/*
 * An ImageView that paints one of two bitmaps from LruCacheManager, keyed by the drawable resource
 * id as a string: the normal one at rest and the pressed one while a touch is down. onMeasure
 * sizes the view from the normal bitmap and computes rect, and onDraw scales the chosen bitmap
 * into that rect. onTouchEvent flips isPressed and invalidates. onDraw does not call super, so the
 * ImageView's own drawable is never painted, and the bitmaps must already be in the cache before
 * measuring and drawing.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.evsabex.ismartandroid2.R;

public class CommonImageView extends ImageView {

    private int normalResource;
    private int pressResource;
    private boolean isPressed = false;
    private int width;
    private int height;
    private boolean isFirst = true;

    private int paintWidth;
    private int paintHeight;

    private String imgPath = "";
    /**
     * Created while width and height are still 0, so it is empty until the first onMeasure sets
     * it.
     */
    private Rect rect = new Rect(0, 0, width, height);
    private Context context;

    public CommonImageView(Context context) {
        super(context);
        this.context = context;
        normalResource = R.drawable.zq_public_switch_btn_c;
        pressResource = R.drawable.zq_public_switch_btn_d;
    }

    public CommonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
        // Index 0 of CustomButton gives the normal drawable and index 1 the pressed one; the
        // switch button drawables are used when an index is unset.
        normalResource = t.getResourceId(0, R.drawable.zq_public_switch_btn_c);
        pressResource = t.getResourceId(1, R.drawable.zq_public_switch_btn_d);
        // Seeds the paint size from the pressed bitmap if it is cached; onMeasure overwrites both
        // values with the normal bitmap's size.
        Bitmap bitmap = LruCacheManager.getInstance(context).get("" + pressResource);
        if (bitmap != null) {
            paintWidth = bitmap.getWidth();
            paintHeight = bitmap.getHeight();
        }
        t.recycle();
    }

    public CommonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
        normalResource = t.getResourceId(0, R.drawable.zq_public_switch_btn_c);
        pressResource = t.getResourceId(1, R.drawable.zq_public_switch_btn_d);
        Bitmap bitmap = LruCacheManager.getInstance(context).get("" + pressResource);
        if (bitmap != null) {
            paintWidth = bitmap.getWidth();
            paintHeight = bitmap.getHeight();
        }
        t.recycle();
    }

    /**
     * Only invalidates without requesting layout, so rect keeps the size measured for the old
     * bitmap until the next measure pass.
     */
    public void setImageResource(int normalResid, int pressResid) {
        normalResource = normalResid;
        pressResource = pressResid;
        invalidate();
    }


    protected void onDraw(Canvas canvas) {
        // FILTER_BITMAP_FLAG smooths scaling; a null source rect scales the whole bitmap into
        // rect.
        Paint mPaint = new Paint();
        mPaint.setFlags(Paint.FILTER_BITMAP_FLAG);

        if (isPressed) {
            canvas.drawBitmap(LruCacheManager.getInstance(context).get("" + pressResource), null, rect, mPaint);
        } else {
            canvas.drawBitmap(LruCacheManager.getInstance(context).get("" + normalResource), null, rect, mPaint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getBitmap must return a cached bitmap here, and the layout params must be
        // MarginLayoutParams because of the cast.
        Bitmap mBitmap = getBitmap();
        paintWidth = mBitmap.getWidth();
        paintHeight = mBitmap.getHeight();
        ScaleType st = getScaleType();
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        final int lpw = lp.width;
        final int lph = lp.height;

        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY takes the spec size. AT_MOST takes the bitmap width only when the layout asks
        // for wrap_content and the bitmap fits, otherwise the limit. UNSPECIFIED takes the bitmap
        // width.
        switch (mode) {
            case MeasureSpec.EXACTLY:
                width = w;
                break;
            case MeasureSpec.AT_MOST:
                if (lpw == ViewGroup.LayoutParams.WRAP_CONTENT && paintWidth < w) {
                    width = paintWidth;
                } else {
                    width = w;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                width = paintWidth;
                break;
        }

        mode = MeasureSpec.getMode(heightMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                height = h;
                break;
            case MeasureSpec.AT_MOST:
                if (lph == ViewGroup.LayoutParams.WRAP_CONTENT && paintHeight < h) {
                    height = paintHeight;
                } else {
                    height = h;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                // Keeps the aspect ratio when the width came out narrower than the bitmap.
                // Example: a 200x100 bitmap at width 150 gives height 75.
                if (width < paintWidth) {
                    height = (int) ((float) paintHeight / paintWidth * width);
                } else {
                    height = paintHeight;
                }
                break;
        }

        // Only upscales, when the view is wider than the bitmap. Example: a 100x50 bitmap at width
        // 200 gives sx 2, so the paint size becomes 200x100.
        if (st == ScaleType.CENTER_CROP) {
            float sx = (float) width / paintWidth;
            float sy = (float) height / paintHeight;
            if (sx > 1) {
                paintHeight *= sx;
                paintWidth = width;
            }
        }

        // Center the bitmap; if it is wider than the view, fit it to the width
        int left = (width - paintWidth) / 2, top = (height - paintHeight) / 2;
        // Example: a 100x50 bitmap in a 200x200 view gives rect (50, 75, 150, 125).
        int right = left + paintWidth, bottom = top + paintHeight;
        // Example: a 300x150 bitmap at width 200 gives rect (0, 0, 200, 100), pinned to the
        // top-left.
        if (paintWidth > width) {
            left = 0;
            top = 0;
            right = width;
            bottom = (int) ((float) paintHeight / paintWidth * width);
        }
        rect.set(left, top, right, bottom);

        setMeasuredDimension(width, height);
    }

    /**
     * Returning true claims the whole gesture. DOWN, UP, CANCEL and OUTSIDE update the pressed
     * state and still reach super so click handling runs; MOVE and other actions skip super.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        GLog.v("CommonImageView", "onTouchEvent:" + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if(!isPressed){
                    GLog.v("CommonImageView", "isPressed:" + true);
                    isPressed = true;
                    invalidate();
                }
                super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(isPressed){
                    GLog.v("CommonImageView", "isPressed:" + false);
                    isPressed = false;
                    invalidate();
                }
                super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                if (isPressed) {
                    GLog.v("CommonImageView", "点击区域无效");
                    isPressed = false;
                    invalidate();
                }
                super.onTouchEvent(event);
                break;
        }
        return true;
    }

    /**
     * Uses the normal resource id as the key, or imgPath when that id is 0; the cache can return
     * null.
     */
    private Bitmap getBitmap() {
        String filePath = "";
        if (normalResource != 0) {
            filePath = "" + normalResource;
        } else {
            filePath = imgPath;
        }
        return LruCacheManager.getInstance(context).get(filePath);
    }

    public interface CustomerOnClickListener {
        void onClick(View v);
    }
}
