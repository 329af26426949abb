package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixdelor.ismartandroid2.utils.LruCacheManager;

/**
 * ImageView that draws its images from LruCacheManager. An image is named by a cache key: a
 * drawable resource id written as a decimal string, or an image file path. It can hold a normal
 * and a pressed image, and a live bitmap (a camera frame) that is drawn instead of both while set.
 * A drawable set with setImageDrawable/setImageBitmap is drawn the ImageView way until another
 * image is named.
 */
public class CustomeImageView extends ImageView {

    private String normalKey;
    private String pressKey;
    private Bitmap liveBitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Rect dst = new Rect();

    public CustomeImageView(Context context) {
        super(context);
    }

    public CustomeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Same image for the normal and the pressed state. */
    @Override
    public void setImageResource(int resId) {
        setImageResource(resId, resId);
    }

    public void setImageResource(int normalResId, int pressResId) {
        setKeys(normalResId == 0 ? null : String.valueOf(normalResId),
                pressResId == 0 ? null : String.valueOf(pressResId));
    }

    /** An image file path, or a resource id as a decimal string. */
    public void setImagePath(String path) {
        setKeys(path, path);
    }

    /** A live frame drawn over the named images; null goes back to them. */
    public void setBitmap(Bitmap bitmap) {
        liveBitmap = bitmap;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        normalKey = null;
        pressKey = null;
        super.setImageDrawable(drawable);
    }

    private void setKeys(String normal, String press) {
        boolean sizeMayChange = normal == null ? normalKey != null : !normal.equals(normalKey);
        // Drop a drawable set earlier so ImageView does not draw it under the cached image.
        if (getDrawable() != null) {
            super.setImageDrawable(null);
        }
        normalKey = normal;
        pressKey = press;
        if (sizeMayChange) {
            requestLayout();
        }
        invalidate();
    }

    private Bitmap currentBitmap() {
        if (liveBitmap != null && !liveBitmap.isRecycled()) {
            return liveBitmap;
        }
        String key = isPressed() && pressKey != null ? pressKey : normalKey;
        if (key == null || key.length() == 0) {
            return null;
        }
        Bitmap bitmap = LruCacheManager.getInstance(getContext()).get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return bitmap;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (pressKey != null && !pressKey.equals(normalKey)) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Bitmap bitmap = (normalKey == null) ? null : currentBitmap();
        if (bitmap == null || getDrawable() != null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int w = bitmap.getWidth() + getPaddingLeft() + getPaddingRight();
        int h = bitmap.getHeight() + getPaddingTop() + getPaddingBottom();
        int width = resolveSize(w, widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && width < w && bitmap.getWidth() > 0) {
            // Narrower than the image: keep its aspect ratio.
            int inner = width - getPaddingLeft() - getPaddingRight();
            height = resolveSize(inner * bitmap.getHeight() / bitmap.getWidth() + getPaddingTop()
                    + getPaddingBottom(), heightMeasureSpec);
        } else {
            height = resolveSize(h, heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = currentBitmap();
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        ScaleType scaleType = getScaleType();
        int saveCount = canvas.save();
        canvas.clipRect(left, top, left + width, top + height);
        if (scaleType == ScaleType.CENTER_CROP) {
            float scale = Math.max((float) width / bw, (float) height / bh);
            drawScaled(canvas, bitmap, left, top, width, height, scale);
        } else if (scaleType == ScaleType.FIT_XY) {
            dst.set(left, top, left + width, top + height);
            canvas.drawBitmap(bitmap, null, dst, paint);
        } else if (scaleType == ScaleType.CENTER) {
            drawScaled(canvas, bitmap, left, top, width, height, 1f);
        } else {
            // FIT_CENTER and the others: the whole image, centred.
            float scale = Math.min((float) width / bw, (float) height / bh);
            drawScaled(canvas, bitmap, left, top, width, height, scale);
        }
        canvas.restoreToCount(saveCount);
    }

    private void drawScaled(Canvas canvas, Bitmap bitmap, int left, int top, int width, int height, float scale) {
        float dw = bitmap.getWidth() * scale;
        float dh = bitmap.getHeight() * scale;
        float x = left + (width - dw) / 2f;
        float y = top + (height - dh) / 2f;
        canvas.drawBitmap(bitmap, null, new RectF(x, y, x + dw, y + dh), paint);
    }
}
