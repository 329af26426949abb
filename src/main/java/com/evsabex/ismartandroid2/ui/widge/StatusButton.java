/*
 * Draws a custom tile button by hand in onDraw: a background rectangle, a centered image with a
 * caption below it, and optional corner badges. Visual state lives in one status byte whose bits
 * the setters flip and the drawing code reads. Measuring depends on the normal image and the
 * caption height. Drawing uses the frame from onMeasure and an image rectangle fixed on the first
 * draw. Touches set a target for a press effect that drawMainImg animates by invalidating until it
 * arrives, and while the loading bit is set onDraw redraws on every frame.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

public class StatusButton extends View {
    /**
     * Last measured size in pixels, -1 until the first onMeasure; measureHeight and every draw
     * step position content from these values.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    private int mNormalImg;
    private int mOnImg;

    private int mLoadingImg;
    private int mLeftImg;
    private int mRightImg;
    private int mPressedImg;
    private String mName = "";
    /**
     * Spinner rotation in degrees, advanced by 5 on each loading frame and reset to 0 when loading
     * stops.
     */
    private float mAngle = 0;
    private boolean isScale = true;
    Matrix mMatrix = new Matrix();
    private Paint mPaint;
    private float mTxtSize = 12;
    private RectF frame = new RectF();
    /**
     * Both colors hold resource ids, not color values, and are resolved on each draw.
     */
    private int txtColor = R.color.text_color;
    private int bgColor = R.color.background_color;
    /**
     * Right-corner badge value: 0 draws the right image, a positive value draws a red numbered
     * circle, and a negative value draws nothing.
     */
    private int remindVaule = -1;

    private Context mContext;
    /**
     * Spacing unit in pixels: 10dp by default, or the dp value from attribute index 6. It is the
     * margin around the image and the space between image and caption.
     */
    private int gap;

    /**
     * Press effect strength. The touch handler sets the target (10 on down, 0 on up or cancel),
     * and drawMainImg moves the current value toward it.
     */
    private int mTargetFilter;
    private int mCurrentFilter;

    /**
     * Image rectangle computed on the first draw and reused after that, so later changes to size
     * or image do not move it.
     */
    private Rect imgFrame;

    // high bit to low bit define: pressed state, hight light, right icon, left
    // icon, is loading,
    private static final String TAG = "StatusButton";
    private byte status;

    /**
     * Reads no attributes, so gap stays 0 and the text size stays 12 with no density scaling.
     */
    public StatusButton(Context context) {
        super(context);
        this.mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public StatusButton(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        float density = this.getContext().getResources().getDisplayMetrics().density;
        // Turns the 12 dp default into pixels with a half-pixel offset; at density 2 this gives
        // 24.5.
        mTxtSize = (mTxtSize * density + 0.5f);
        readAttrs(ctx, attrs);
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        this.mContext = context;
        // The default is set before the attributes are read, so an explicit index-6 value
        // overrides it.
        gap = SystemUtil.dip2px(mContext, 10);
        TypedArray types = context.obtainStyledAttributes(attrs,
                R.styleable.CustomButton);
        int n = types.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = types.getIndex(i);
            // The cases are indices into the CustomButton styleable array as returned by getIndex,
            // so they follow the order of that styleable's attributes.
            switch (attr) {
                case 0:
                    mNormalImg = types.getResourceId(attr, 0);
                    break;
                case 1:
                    mPressedImg = types.getResourceId(attr, 0);
                    break;
                case 2:
                    int  name= types.getResourceId(attr, 0);
                    mName = context.getResources().getString(name);
                    break;
                case 3:
                    isScale = types.getBoolean(attr, true);
                    break;
                case 4:
                    txtColor = types.getResourceId(attr, R.color.text_color);
                    break;
                case 5:
                    bgColor = types.getResourceId(attr, R.color.background_color);
                    break;
                case 6:
                    int t = types.getInt(attr, 0);
                    gap = SystemUtil.dip2px(mContext, t);
                    break;
                default:
                    break;
            }
        }
        types.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is measured first because measureHeight derives the image width from mWidth.
        mWidth = measureWidth(widthMeasureSpec);
        mHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);

        int paddingleft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // frame is the area inside the padding that onDraw fills with the background color.
        frame.set(paddingleft, paddingTop, mWidth - paddingRight, mHeight
                - paddingBottom);

    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // Height stacks the scaled image, the caption height and three gaps. For example,
                // mWidth 200 and gap 20 give a 160 slot; a 120x90 bitmap is narrower, so it keeps
                // 120 and h is 90; a 14 px caption then gives 90 + 14 + 60 = 164, which is capped
                // by the spec size only in AT_MOST. With no normal image the height stays 0.
                if (mNormalImg != 0) {
                    int bWith = mWidth - gap * 2;
                    Bitmap bitmap = LruCacheManager.getInstance(mContext).get(mNormalImg + "," + bWith);
                    if (bitmap.getWidth() < bWith) {
                        bWith = bitmap.getWidth();
                    }
                    int h = (int) (((float) bitmap.getHeight() / bitmap.getWidth()) * bWith);

                    RectF rect = new RectF();
                    if (null != mName && !"".equals(mName)) {
                        mPaint.setTextSize(mTxtSize);
                        Path mPath = new Path();
                        // Caption height comes from a fixed two-character sample, not from mName,
                        // so every caption gives the same height; with no caption the rect stays
                        // empty and adds 0.
                        mPaint.getTextPath("\u667a\u8da3", 0, 2, 0, 0, mPath);
                        mPath.computeBounds(rect, true);
                    }

                    result = (int) (h + rect.height() + gap * 3);
                    if (specMode == MeasureSpec.AT_MOST && result > specSize) {
                        result = specSize;
                    }
                }
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 500;
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // Decodes only the image bounds, not the pixels. Width is the image width plus a
                // gap on each side, capped at the spec size; with no image the spec size is used.
                if (mNormalImg != 0) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(mContext.getResources(),
                            mNormalImg, opts);
                    result = opts.outWidth + gap * 2;
                    if (result > specSize) {
                        result = specSize;
                    }
                } else {
                    result = specSize;
                }
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        // The background is painted first so everything else draws over it. drawName reads
        // imgFrame, which drawMainImg sets, so this order must hold.
        mPaint.setColor(this.getContext().getResources().getColor(bgColor));
        canvas.drawRect(frame, mPaint);
        drawMainImg(canvas);
        drawName(canvas);
        drawStatusIcon(canvas);
        // While loading, each draw schedules the next one, so the spinner keeps turning until
        // setIsLoading(false) clears the bit.
        if (this.isLoading()) {
            invalidate();
        }
    }

    /**
     * Requests a new measure and layout pass; imgFrame is not cleared, so the image rectangle
     * keeps its first-draw size.
     */
    public void redraw() {
        requestLayout();
    }

    public void setPresseState(boolean isPressed) {
        if (isPressed) {
            // Sets the top bit and narrows the int result back to byte; 0x7f below clears only
            // that bit. getPressed still works when the byte is negative, because masking with
            // 0x80 keeps just that bit.
            this.status = (byte) (0x80 | status);
        } else {
            status = (byte) (status & 0x7f);
        }
    }

    public boolean getPressed() {
        return ((status & 0x80) > 0);
    }

    public void setHighLight(boolean light) {
        if (light) {
            status |= 0x40;
        } else {
            status &= ~0x40;
        }
        // Only this setter redraws by itself; after the other flag setters the caller must
        // invalidate.
        this.postInvalidate();
    }

    public boolean isHightLight() {
        return ((status & 0x40) > 0);
    }

    public void setRightIconShow(boolean isShow) {
        if (isShow) {
            status |= 0x20;
        } else {
            status &= ~0x20;
        }
    }

    public boolean isRightIconShow() {
        return (status & 0x20) > 0;
    }
    
    public void setRightIconVaule(int vaule){
        remindVaule = vaule;
    }

    public void setLeftIconShow(boolean isShow) {
        if (isShow) {
            status |= 0x10;
        } else {
            status &= ~0x10;
        }
    }

    public boolean isLeftIconShow() {
        return (status & 0x10) > 0;
    }

    public void setIsLoading(boolean isLoading) {
        if (isLoading) {
            status |= 0x8;
        } else {
            status &= ~0x8;
            // The next spin starts from the upright position.
            mAngle = 0;
        }
    }

    public boolean isLoading() {
        return (status & 0x8) > 0;
    }

    public int getPressedImg() {
        return mPressedImg;
    }

    public void setPressedImg(int rid) {
        mPressedImg = rid;
    }

    public int getNormalImg() {
        return mNormalImg;
    }

    public void setNormalImg(int rid) {
        mNormalImg = rid;
    }

    public int getOnImg() {
        return mOnImg;
    }

    public void setOnImg(int rid) {
        mOnImg = rid;
    }

    public int getRightImg() {
        return mRightImg;
    }

    public void setRightImg(int rid) {
        mRightImg = rid;
    }

    public int getLoadingImg() {
        return mLoadingImg;
    }

    public void setLoadingImg(int rid) {
        mLoadingImg = rid;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setLeftImg(int rid) {
        mLeftImg = rid;
    }

    private void drawMainImg(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        Bitmap bitmap = null;

        // Target image width is the view width minus a gap on each side; it joins the resource id
        // in the cache key, so each width gets its own cache entry.
        int bWith = mWidth - gap * 2;

        mPaint.reset();
        mPaint.setAntiAlias(true);
        // The pressed image wins over the highlight image, which wins over the normal image; a
        // state whose image id is 0 falls back to the next one.
        if (this.getPressed() && mPressedImg != 0) {
            bitmap = LruCacheManager.getInstance(mContext).get(mPressedImg + "," + bWith);
        } else if (this.isHightLight() && mOnImg != 0) {
            if (mOnImg != 0) {
                bitmap = LruCacheManager.getInstance(mContext).get(mOnImg + "," + bWith);
            }
        } else {
            bitmap = LruCacheManager.getInstance(mContext).get(mNormalImg + "," + bWith);
        }

        // Example: mWidth 200, gap 20 and a 120x90 bitmap give bWith 120, height 90 and left (200
        // - 120) / 2 = 40, so the rect is (40, 20, 160, 110).
        if (imgFrame == null) {
            int w = bitmap.getWidth();
            if (w < bWith) {
                bWith = w;
            }
            int bHeight = (int) (((float) bitmap.getHeight() / w) * bWith);

            int paddingleft = (mWidth - bWith) / 2;

            imgFrame = new Rect(paddingleft, gap, paddingleft + bWith, gap
                    + bHeight);
        }

        Rect tmp = new Rect(imgFrame);

        // With no pressed image, a press is shown by scaling the red channel by mCurrentFilter and
        // shrinking the rect by that many pixels on each side. On press the value jumps to 10;
        // after release it drops by 1 per frame, so the effect fades over 10 frames.
        if (mPressedImg == 0) {
            if (this.getPressed()) {
                mCurrentFilter = mTargetFilter;
            } else {
                if (mCurrentFilter > mTargetFilter)
                    mCurrentFilter--;
            }
            float[] filterArray = new float[]{
                    mCurrentFilter, 0, 0, 0, 0,
                    0, 1, 0, 0, 0,
                    0, 0, 1, 0, 0,
                    0, 0, 0, 1, 0,
            };
            ColorMatrixColorFilter selectColorFilter = new ColorMatrixColorFilter(
                    filterArray);
            mPaint.setColorFilter(selectColorFilter);

            tmp.left += mCurrentFilter;
            tmp.top += mCurrentFilter;
            tmp.right -= mCurrentFilter;
            tmp.bottom -= mCurrentFilter;
        }

        // A factor of 0 would zero the red channel, so the filter is removed and the bitmap draws
        // unchanged.
        if(mCurrentFilter == 0)
            mPaint.setColorFilter(null);
        canvas.drawBitmap(bitmap, null, tmp, mPaint);
        mPaint.setColorFilter(null);

        if (mCurrentFilter != mTargetFilter)
            invalidate();
    }

    private void drawName(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(this.getContext().getResources().getColor(txtColor));
        mPaint.setTextSize(mTxtSize);
        // breakText counts the characters that fit in the width minus one gap. When the caption is
        // too long, it keeps one fewer character than fits and adds an ellipsis: if 7 of 10 fit,
        // the first 6 plus "..." are drawn.
        int sub = mPaint.breakText(mName, true, mWidth - gap, null);

        String txt = mName;
        if (sub < mName.length()) {
            txt = mName.substring(0, sub - 1) + "...";
        }

        Rect rect = new Rect();
        mPaint.getTextBounds(txt, 0, txt.length(), rect);
        int x = (mWidth - rect.width()) / 2;
        // The baseline sits one and a half gaps below the image.
        int y = imgFrame.bottom + gap + gap / 2;
        canvas.drawText(txt, x, y, mPaint);
    }

    private void drawStatusIcon(Canvas canvas) {
        // Corner icons use a local 5dp margin, separate from the gap field.
        int gap = SystemUtil.dip2px(mContext, 5);
        // The loading spinner takes the left corner in place of the left icon.
        if (this.isLoading()) {
            drawLoadingIcon(canvas);
        } else if (isLeftIconShow()) {
            Bitmap bitmap = LruCacheManager.getInstance(mContext).get(mLeftImg+"");
            canvas.drawBitmap(bitmap, gap, gap, null);
        }

        if (isRightIconShow()) {
            if (remindVaule == 0) {
                Bitmap bitmap = LruCacheManager.getInstance(mContext).get(mRightImg+"");
                int w = bitmap.getWidth();
                canvas.drawBitmap(bitmap, mWidth - w - gap, gap, null);
            } else if (remindVaule > 0) {
                Paint p = new Paint();
                String value = "" + remindVaule;
                Rect rect = new Rect();
                p.setTextSize(mTxtSize);
                p.getTextBounds(value, 0, value.length(), rect);
                // Badge radius is the larger of half the text width and the text height. Text
                // 20x12 gives max(10, 12) = 12, and the circle is placed one margin in from the
                // top-right corner.
                int i = (rect.width() / 2 > rect.height()) ? rect.width() / 2 : rect
                        .height();
                int radiusX = mWidth - gap - i;
                int radiusY = gap + i;
                p.setColor(this.getContext().getResources()
                        .getColor(R.color.red));
                canvas.drawCircle(radiusX, radiusY, i, p);

                p.setTextAlign(Paint.Align.CENTER);
                p.setStyle(Paint.Style.FILL);
                p.setColor(this
                        .getContext()
                        .getResources()
                        .getColor(R.color.white_opaque));
                float x = radiusX;
                // Lowering the baseline by half the text height centers the digits vertically in
                // the circle.
                float y = radiusY + rect.height() / 2;
                canvas.drawText(value, x, y, p);
            }
        }
    }

    private void drawLoadingIcon(Canvas canvas) {
        int gap = SystemUtil.dip2px(mContext, 5);
        // The cache key here is the bare resource id, unlike the width-qualified keys of the main
        // image.
        Bitmap bm = LruCacheManager.getInstance(mContext).get(mLoadingImg+"");

        mMatrix.reset();

        // Translate first, then rotate about the bitmap's center at its moved position, so it
        // spins in place; at 5 degrees per frame a full turn takes 72 frames.
        mMatrix.postTranslate(gap, gap);
        mMatrix.postRotate(mAngle, (bm.getWidth() / 2 + gap),
                (bm.getHeight() / 2 + gap));
        mAngle += 5;

        canvas.drawBitmap(bm, mMatrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still runs, so click and long-click handling works; returning true keeps the view
        // receiving the rest of the gesture.
        super.onTouchEvent(event);
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:{
                setPresseState(true);
                mTargetFilter = 10;
                break;
            }
            // UP falls through into CANCEL, so both release paths set the target to 0 and start
            // the fade-out.
            case MotionEvent.ACTION_UP:
                setPresseState(false);
            case MotionEvent.ACTION_CANCEL:{
                setPresseState(false);
                mTargetFilter = 0;

                break;
            }
            // Outside clears only the pressed bit and leaves the target as it is.
            case MotionEvent.ACTION_OUTSIDE:{
                setPresseState(false);
            }
        }

        // Every touch event redraws, so the press effect follows the new state.
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
        return super.performLongClick();
    }
}
