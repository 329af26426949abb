/*
 * Draws a cached bitmap at its natural size and moves it in response to progress values, either by
 * sliding the whole view sideways or by turning the bitmap about a vertical axis in 3D.
 * setProgress feeds startAnimation, which either repositions the view at once or fills the shared
 * matrix that onDraw applies in rotation style.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.evsabex.ismartandroid2.R;

public class TranslationView extends View {

    private int viewWidth = 0;
    private int viewHight = 0;
    private int tranlationWidth = 0;
    private Matrix matrix;
    private Camera camera;

    private boolean direction = true;// true 从左(上)往右(下)，false从右（下）往左（上）
    private Bitmap bitmap;
    private int srcResource = R.drawable.zq_window_sliding_curain;
    private boolean isOwnAnimation = true;
    private AnimationStytle animationStytle = AnimationStytle.tranlation;

    public TranslationView(Context context) {
        super(context);
    }

    public TranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Only index 0 of the LoadingView styleable is read, falling back to the sliding
            // curtain drawable; the bitmap is then fetched from the cache, keyed by the resource
            // id as a string.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
            srcResource = typedArray.getResourceId(0, R.drawable.zq_window_sliding_curain);
            typedArray.recycle();
        }
        bitmap = LruCacheManager.getInstance(context).get(String.valueOf(srcResource));
        viewWidth = bitmap.getWidth();
        viewHight = bitmap.getHeight();
        matrix = new Matrix();
        camera = new Camera();

    }

    /**
     * 设置是否自带动画
     *
     * @param isOwnAnimation
     */
    public void setOwnAnimation(boolean isOwnAnimation) {
        this.isOwnAnimation = isOwnAnimation;
    }

    /**
     * 设置动画的样式
     *
     * @param AnimationStytile
     */
    public void setAnimationStytle(AnimationStytle AnimationStytile) {
        this.animationStytle = AnimationStytile;
    }

    /**
     * 设置动画的方向
     */
    public void setDirection(boolean isLeft) {
        this.direction = isLeft;


    }

    /**
     * 设置动画的进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // Until a width is known, a call only stores the laid-out width and moves nothing; the
        // next call animates.
        if (viewWidth <= 0) {
            viewWidth = getWidth();

        } else {
            startAnimation(animationStytle, progress);
        }

    }

    /**
     * 开始动画
     *
     * @param animation
     * @param progress
     */
    private void startAnimation(AnimationStytle animation, int progress) {
        if (isOwnAnimation) {
            switch (animation) {
                case rotation:

                    // Integer maths maps progress 0..100 to 0..60 degrees; for example, progress
                    // 50 gives 30, or -30 in the reverse direction.
                    int dgree = 60 * progress / 100;
                    if (direction == false) {
                        dgree = -dgree;
                    }
                    camera.save();
                    camera.rotateY(dgree);
                    camera.getMatrix(matrix);
                    camera.restore();
                    // Shifting by -viewWidth before the rotation and back after it makes the turn
                    // pivot on the right edge instead of the left one.
                    if (direction == false) {
                        matrix.preTranslate(-viewWidth, 0);
                        matrix.postTranslate(viewWidth, 0);
                    }
                    invalidate();
                    break;
                case tranlation:
                default:
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(0);

                    // The offset is measured from the layout position, so calls set an absolute
                    // place rather than add up. For example, width 200 and progress 30 give x =
                    // left + 60, or left - 60 reversed; zero duration makes the view jump there.
                    tranlationWidth = viewWidth * progress / 100;
                    if (direction == false) {
                        tranlationWidth = -tranlationWidth;
                    }
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "x", getLeft(), getLeft() + tranlationWidth);
                    animatorSet.playTogether(objectAnimator);
                    animatorSet.start();
                    break;

            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Requested specs are ignored; the view takes the size held in viewWidth and viewHight,
        // which the constructor reads from the bitmap.
        setMeasuredDimension(viewWidth, viewHight);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animationStytle == AnimationStytle.rotation) {
            canvas.drawBitmap(bitmap, matrix, null);

        } else {
            // Source and destination are the same rectangle, so the bitmap is drawn unscaled at
            // the origin.
            Rect dst = new Rect(0, 0, viewWidth, viewHight);
            canvas.drawBitmap(bitmap, dst, dst, null);
        }

    }

    public enum AnimationStytle {
        tranlation,
        rotation;
    }

}
