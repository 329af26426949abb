/*
 * Draws a fixed frame that holds no data: four grid lines, two axes and six tick marks, each
 * placed from the view's size less padding and an 8 dp margin. applyColors copies the colour and
 * tick style of the FormDataSetting into three paints, in the constructor and in setFormData. A
 * later change made to the setting object itself reaches the paints only when setFormData is
 * called again.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Chart frame of the environment history screen: a left and a bottom axis, horizontal grid lines
 * and tick marks along the bottom, drawn in the colour of its FormDataSetting (the grid paler than
 * the axes). With drawCircle set, the ticks are small circles instead of lines.
 */
public class FormView extends View {

    private static final int ROWS = 4;
    private static final int COLUMNS = 6;

    private FormDataSetting formData = new FormDataSetting();
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, used to scale stroke widths, the margin and the tick size.
     */
    private final float density;

    public FormView(Context context) {
        this(context, null);
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        axisPaint.setStrokeWidth(2 * density);
        gridPaint.setStrokeWidth(density);
        tickPaint.setStrokeWidth(2 * density);
        applyColors();
    }

    public void setFormData(FormDataSetting formData) {
        this.formData = formData == null ? new FormDataSetting() : formData;
        applyColors();
        invalidate();
    }

    private void applyColors() {
        int color = formData.getFillColor();
        axisPaint.setColor(color);
        tickPaint.setColor(color);
        tickPaint.setStyle(formData.isDrawCircle() ? Paint.Style.FILL : Paint.Style.STROKE);
        // The grid uses the fill colour at alpha 0x40, about a quarter of full opacity, which is
        // what makes it paler than the axes.
        gridPaint.setColor(Color.argb(0x40, Color.red(color), Color.green(color), Color.blue(color)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the parent sets no limit the width is 240 dp, e.g. 480 px at density 2; otherwise
        // it is the size the parent gives.
        int width = getDefaultSize((int) (240 * density), widthMeasureSpec);
        // Half as high as wide unless the parent fixes the height.
        int height = resolveSize(width / 2, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float margin = 8 * density;
        float left = getPaddingLeft() + margin;
        float top = getPaddingTop() + margin;
        float right = getWidth() - getPaddingRight() - margin;
        float bottom = getHeight() - getPaddingBottom() - margin;
        // On a small view the padding and margins can leave no room; then nothing is drawn.
        if (right <= left || bottom <= top) {
            return;
        }
        float rowHeight = (bottom - top) / ROWS;
        for (int i = 0; i < ROWS; i++) {
            float y = top + i * rowHeight;
            canvas.drawLine(left, y, right, y, gridPaint);
        }
        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        float columnWidth = (right - left) / COLUMNS;
        float tick = 3 * density;
        // Starting at 1 puts no tick on the left axis and the last tick at the right end; in line
        // mode each tick rises 6 dp above the axis.
        for (int i = 1; i <= COLUMNS; i++) {
            float x = left + i * columnWidth;
            if (formData.isDrawCircle()) {
                canvas.drawCircle(x, bottom, tick, tickPaint);
            } else {
                canvas.drawLine(x, bottom, x, bottom - 2 * tick, tickPaint);
            }
        }
    }
}
