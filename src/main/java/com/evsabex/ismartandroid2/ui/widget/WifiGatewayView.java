/*
 * Draws a cached gateway bitmap at its own size and overlays two indicator lights that blink
 * between amber and grey about once a second.
 */
package com.evsabex.ismartandroid2.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelor.ismartandroid2.utils.LruCacheManager;

public class WifiGatewayView extends View {
    Context mContext;
    Paint p = new Paint();
    int color1 = 0xFFF6B537;
    int color2 = 0xFFCBCBCB;
    int count = 1;

    public WifiGatewayView(Context context) {
        super(context);
        init(null, 0);
    }

    public WifiGatewayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public WifiGatewayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Bitmap bitmap = LruCacheManager.getInstance(mContext).get("2130837927");
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = LruCacheManager.getInstance(mContext).get("2130837927");

        canvas.drawBitmap(bitmap, 0, 0, null);
        // Light centres scale with the view size; for example, at 347 by 175 they sit at (64, 120)
        // and (112, 120), with radius 12.
        float top = getHeight() * 120f / 175;
        float left = getWidth() * 64f / 347;

        // Alternate the light colour on each tick
        if (count % 2 == 0) {
            // count starts at 1, so the first frame is grey and the first tick turns the lights
            // amber.
            p.setColor(color1);
        } else {
            p.setColor(color2);
        }
        canvas.drawCircle(left, top, 12, p);
        canvas.drawCircle(left + 48, top, 12, p);

        // The flag allows only one delayed tick to be pending, however often onDraw runs; the tick
        // sets the flag again and redraws, which schedules the next tick.
        if (isUpdate) {
            isUpdate = false;
            postDelayed(drawLight, 1000);
        }

    }

    Runnable drawLight = new Runnable() {
        @Override
        public void run() {
            count++;
            isUpdate = true;
            invalidate();
        }
    };
    /**
     * Starts true so that the first draw begins the blink cycle.
     */
    private boolean isUpdate = true;
}
