/*
 * Spinning progress indicator. It sizes itself to a cached bitmap named by its first styled
 * attribute and, while visible, redraws that bitmap a few degrees further round on each frame.
 */
package com.evsabex.ismartandroid2.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.evsabex.ismartandroid2.R;

/**
 * 此类是为了自定义进度加载动画，即将一个旋转的bitmap放在这个控件中就可以了
 * <p>
 * 图片资源从 LoadingView 样式属性的第一个属性读取
 */

public class LoadingView extends View {
    private int mLoadingImg;
    private int mHeight;
    private int mWidth;
    private float mAngle = 0;
    Matrix mMatrix = new Matrix();
    private Context mContext;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        readAttrs(context, attrs);
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
        int n = types.getIndexCount();
        // Only attribute index 0 is handled; without it mLoadingImg stays 0, and the view measures
        // 0 by 0 and draws nothing.
        for (int i = 0; i < n; i++) {
            int attr = types.getIndex(i);
            switch (attr) {
                case 0:
                    mLoadingImg = types.getResourceId(attr, 0);
                    break;
            }
        }
        types.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mHeight check means the bitmap size is read from the cache only on the first
        // measure.
        if (mLoadingImg != 0 && mHeight == 0) {
            Bitmap bimap = LruCacheManager.getInstance(mContext).get(mLoadingImg + "");
            mHeight = bimap.getHeight();
            mWidth = bimap.getWidth();
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if (mLoadingImg != 0) {
            Bitmap bimap = LruCacheManager.getInstance(mContext).get(mLoadingImg + "");

            mMatrix.reset();
            // Turns about the bitmap centre and advances 5 degrees per frame, so one full turn
            // takes 72 frames.
            mMatrix.postRotate(mAngle, bimap.getWidth() / 2, bimap.getHeight() / 2);
            mAngle = mAngle + 5;
            canvas.drawBitmap(bimap, mMatrix, null);
            // Requesting another draw only while shown keeps the loop running, and stops it once
            // the view is hidden.
            if (isShown()) {
                invalidate();
            }

        }

    }
}
