/*
 * An image view that, while drawing, darkens everything except a centred crop window. onClip
 * captures the view's drawing into a bitmap the size of that window. onClip raises isToCutImage so
 * the overlay is skipped while the drawing cache is built, then lowers it again.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evsabex.ismartandroid2.R;

public class ImageCut extends MyImageView {
	private Paint paint_rect = new Paint(); // 画笔
	private int picHeight;
	private int picWidth;
	private Rect r;
	private RectF rf;
	private Rect viewRect;
	private boolean isToCutImage = false;
	private Xfermode cur_xfermode;

	public ImageCut(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化画笔，主要设置它的颜色
		paint_rect.setColor(getResources().getColor(R.color.transparent_black));
		paint_rect.setAntiAlias(true);
		cur_xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isToCutImage) {
			// The geometry is computed once. For example, a 600x800 view gives picWidth 500 and
			// picHeight 410, and a window from (50,195) to (550,605).
			if (rf == null || rf.isEmpty()) {
				// 设置宽高
				int width = getWidth();
				int height = getHeight();
				picWidth = width - 100;
				picHeight = (int) (picWidth * 0.82);
				r = new Rect(0, 0, getWidth(), height);
				rf = new RectF(r);
				
				viewRect = new Rect(50, (height - picHeight) / 2,
						picWidth + 50, (height - picHeight) / 2 + picHeight );
			}
			// 画布画上中间的剪裁区域  		
			
			
			int sc = canvas.saveLayer(rf, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG  
			        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG  
			        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG  
			        | Canvas.CLIP_TO_LAYER_SAVE_FLAG | Canvas.ALL_SAVE_FLAG );   		
			//画背景
			paint_rect.setColor(getResources().getColor(R.color.transparent_black));
			canvas.drawRect(r, paint_rect);
			//挖空
			paint_rect.setXfermode(cur_xfermode);
			//画剪裁区域
			paint_rect.setColor(Color.WHITE);
			canvas.drawRect(viewRect, paint_rect);			
			
			canvas.restoreToCount(sc);
			
			// Reset so that the next frame's background is drawn normally rather than erased.
			paint_rect.setXfermode(null);
		}
	}

	public Bitmap onClip() {
		Paint paint = new Paint();
		isToCutImage = true;
		invalidate();
		setDrawingCacheEnabled(true);
		Bitmap bitmap = getDrawingCache().copy(getDrawingCache().getConfig(), false);
		setDrawingCacheEnabled(false);

		Bitmap bit2 = Bitmap.createBitmap(this.picWidth, this.picHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas1 = new Canvas(bit2);
		// Places the full view bitmap so the crop window lands at the origin. For the 600x800
		// example, the bitmap is drawn at (-50,-195) to (550,605), at its own size.
		RectF rf = new RectF(-bitmap.getWidth() / 2 + picWidth / 2,//此处要减去坐标偏移量，避免剪切的图片不对
				-getHeight() / 2 + picHeight / 2,
				bitmap.getWidth() - bitmap.getWidth() / 2 + picWidth / 2,
				getHeight() - getHeight() / 2 + picHeight / 2);
		canvas1.drawBitmap(bitmap, null, rf, paint);
		isToCutImage = false;
		return bit2;
	}
}
