/*
 * Draws a cached curtain bitmap as a 40 by 5 mesh whose right edge follows a horizontal position,
 * lets the user drag or fling that edge, and animates it to percentages set from outside. Touches,
 * or x values passed in through setLocation(int, MotionEvent), update currentLocation, touchX and
 * touchY. A 50 ms handler loop pulls delayOffsetX toward touchX and redraws, and onDraw builds the
 * mesh from those three values. Results go to CurtainViewInterface as 0 to 100 through
 * returnTouchResult, and presses outside the curtain are forwarded through returnLocation. The
 * position fields are written from the UI thread, from fling threads and from the Timer thread.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.evsabex.ismartandroid2.R;

import java.util.Timer;
import java.util.TimerTask;

public class CurtainTouchView extends View {
	/**
	 * Serves both as the velocity unit (pixels per second) and as the fling threshold, so a
	 * release faster than 1000 px/s snaps fully open or closed.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private MyTimerTask timerTask;
	private Timer timer;
	private int height;
	private int width;
	private int centerX;
	private int centerY;
	private int touchX;
	private int touchY;
	/**
	 * A lagging copy of touchX, advanced by delayRunnable; the gap touchX - delayOffsetX skews
	 * mesh rows in onDraw so the curtain trails the finger.
	 */
	private int delayOffsetX;
	private int maxAlpha = 255;
	/**
	 * Mesh cells across and down; verts and colors hold (40+1)*(5+1) vertices, the count
	 * drawBitmapMesh expects for these sizes.
	 */
	private int bitmapWidth = 40;
	private int bitmapHeight = 5;
	/**
	 * The deepest fold in pixels; onDraw scales it by (1 - progress), so folds are deepest near
	 * MIN_LOCATION.
	 */
	private static final int insDistance = 30;
	private Paint paint;
	private Context context;
	private boolean newApiFlag;
	private CurtainViewInterface curtainViewInterface;
	
	
	public CurtainViewInterface getCurtainViewInterface() {
		return curtainViewInterface;
	}
	public void setCurtainViewInterface(CurtainViewInterface curtainViewInterface) {
		this.curtainViewInterface = curtainViewInterface;
	}
	private AccelerateInterpolator interpolator;
	//set min location
	private int MIN_LOCATION ;
	/**
	 * The committed edge in pixels, kept within MIN_LOCATION..width/1.5 by the move handlers;
	 * touchX is what gets drawn and can trail it.
	 */
	private int currentLocation;
	/**
	 * True while a drag that began on the curtain is under way; it decides whether MOVE and UP
	 * move this view or go to the listener.
	 */
	private boolean isPressUseLess = false;
	private int perTouchLocation = 0;
	
	private boolean isSetAlpha = false;
	
	/**
	 * Set during drags and fling threads; while true, setLocation(int) ignores requests.
	 */
	private boolean viewIsMoving = false;

	private int resourceId ;
	public CurtainTouchView(Context context) {
		this(context,null);
	}
	public CurtainTouchView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	@SuppressLint("NewApi")
	public  CurtainTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		this.context = context;	
		// Attributes are read by index: 0 as the bitmap resource, 1 as the minimum edge in dp, 2
		// as the translucency switch.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CurtainPullView);// style 定义的属性名
		MIN_LOCATION = a.getInteger(1, 0);
		isSetAlpha = a.getBoolean(2, false);
		//根据设备分辨率修改
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding; for example, 20 dp at density 2.0 gives (int)40.5 =
		// 40.
		MIN_LOCATION = (int) (MIN_LOCATION * scale + 0.5f);
		currentLocation = MIN_LOCATION;
		resourceId = a.getResourceId(0,R.drawable.sha);
		a.recycle();
		Bitmap bitmap = LruCacheManager.getInstance(context).get(resourceId+"");
		touchX = MIN_LOCATION;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handler.post(delayRunnable);
		newApiFlag = Build.VERSION.SDK_INT >= 18;
		interpolator = new AccelerateInterpolator();
		verts = new float[(bitmapWidth + 1) * (bitmapHeight + 1) * 2];
		colors = new int[(bitmapWidth + 1) * (bitmapHeight + 1)];
		
		if (!newApiFlag) {
			// API 18未満: メッシュの頂点カラーの代わりにマスク用シェーダーで陰影を付ける
			shadowMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			maskCanvas = new Canvas(shadowMask);

			// For a 400 px bitmap: 400/40 = 10 px per column (integer division), so shaderWidth =
			// 62.8 px, one gradient period per 6.28 columns.
			float shaderWidth = bitmap.getWidth() / bitmapWidth * 6.28f;
			// Gives (int)6.28 = 6 stops, which is raised to 7 below so there is one middle stop.
			int colorNum = (int) (shaderWidth / (bitmap.getWidth() / bitmapWidth));
			if (colorNum % 2 == 0) {
				colorNum++;
			}

			// The remainder of the width over the period, about 23.2 px here; starting there makes
			// a period end exactly at the right edge.
			float shaderOffset = (float) ((bitmap.getWidth() / shaderWidth - Math.floor(bitmap.getWidth() / shaderWidth)) * shaderWidth);
			int[] maskColors = new int[colorNum];
			float[] maskColorPos = new float[colorNum];
			float maskStep = 1.0f / colorNum;
			int maskHalfNum = (int) Math.floor(colorNum / 2f);
			int maskAlphaStep = maxAlpha / (maskHalfNum - 1);
			for (int i = -maskHalfNum; i < maskHalfNum + 1; i++) {
				int maskAlpha = maskHalfNum - Math.abs(i);
				int cpos = i + maskHalfNum;
				// The stops are black with alpha only; with 7 stops the step is 255/2 = 127, and
				// alpha rises from 0 at both ends to 127*sin(3/7*3.14) ≈ 123 in the middle, giving
				// one soft stripe per period.
				maskColors[cpos] = (int)((maskAlphaStep * Math.sin(maskAlpha / (float)colorNum * 3.14f))) << 24;
				maskColorPos[cpos] = cpos * maskStep;
			}
			maskShader = new LinearGradient(shaderOffset, 0, shaderWidth + shaderOffset, 0,
					maskColors, maskColorPos, Shader.TileMode.REPEAT);
			paint.setShader(maskShader);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// width is 1.5 times the measured width, so width / 1.5 recovers the view width and serves
		// as the fully open edge; 400 px measured gives 600.
		width =(int) (MeasureSpec.getSize(widthMeasureSpec)*1.5);
		height =MeasureSpec.getSize(heightMeasureSpec);
		centerX = width / 2;
		centerY = height / 2;
	}
	private VelocityTracker mVelocityTracker;

	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings({ "deprecation", "removal" })
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (curtainViewInterface != null) {
				curtainViewInterface.startStatus(false);
			}
			// Only a press strictly between 0 and the current edge grabs the curtain, and it stops
			// any setLocation animation so two writers don't move currentLocation.
			if ((int)event.getX() < currentLocation&&(int)event.getX() > 0) {
				viewIsMoving = true;
				perTouchLocation =(int) event.getX();
				isPressUseLess = true;
				if (timerTask != null) {
					timerTask.isCancle = true;
					timerTask.cancel();
					timerTask = null;
				}
				if (mVelocityTracker == null) {  
		            mVelocityTracker = VelocityTracker.obtain();  
		            mVelocityTracker.addMovement(event);  
		        } 
			}else {
				if (curtainViewInterface!=null) 
					curtainViewInterface.returnLocation((int)event.getX(), event);
				isPressUseLess = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPressUseLess) {
				if (mVelocityTracker != null) {  
					mVelocityTracker.addMovement(event);  
		        }
				// New edge = currentLocation plus the finger's movement since the last event; for
				// example, 150 + (130 - 100) = 180, then clamped.
				if ((currentLocation +(int)event.getX()-perTouchLocation) <MIN_LOCATION) {
					
					currentLocation =MIN_LOCATION;
					touchX = currentLocation;
					touchY = (int)event.getY();
					perTouchLocation = currentLocation;
				}else if ((currentLocation +(int)event.getX()-perTouchLocation) >(int)(width / 1.5) ) {
					currentLocation =(int)(width / 1.5);
					touchX = currentLocation;
					touchY = (int)event.getY();
					perTouchLocation = (int)event.getX();
				}else {
					touchX = currentLocation +(int)event.getX()-perTouchLocation ;
					currentLocation = touchX;
					touchY = (int)event.getY();
					perTouchLocation = (int)event.getX();
				}
				
			}else if (curtainViewInterface!=null) 
				curtainViewInterface.returnLocation((int)event.getX(), event);
			break;
		case MotionEvent.ACTION_UP:
			viewIsMoving = false;
			if (isPressUseLess) {
				int velocityX = 0;
				if (mVelocityTracker != null) {   
					mVelocityTracker.addMovement(event);  
					mVelocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
					// 获取X方向的速度  
					velocityX = (int) mVelocityTracker.getXVelocity(); 
				}
				// A fast leftward release sets currentLocation at once and reports 0, while
				// touchXMinus walks the drawn edge there on its own thread.
				if (velocityX < -SNAP_VELOCITY) {
					currentLocation = MIN_LOCATION;
					touchY = (int)event.getY();
					new Thread(touchXMinus).start();
					perTouchLocation = currentLocation;
					if (curtainViewInterface!=null) {
						curtainViewInterface.returnTouchResult(0, 0);
					}
				} else if (velocityX > SNAP_VELOCITY) {
					currentLocation = (int) (width / 1.5);
					touchY = (int)event.getY();
					new Thread( touchXPlus).start();
					perTouchLocation = currentLocation;
					if (curtainViewInterface!=null) {
						curtainViewInterface.returnTouchResult(100, 0);
					}
				} else {
					if (curtainViewInterface!=null) {
						int upX = (int)event.getX();
						// Reports a percentage of the fully open edge; currentLocation 100 with
						// width 600 gives 100*100/400 = 25. The second argument is 0 here and 1 in
						// setLocation(int, MotionEvent).
						curtainViewInterface.returnTouchResult(currentLocation*100/(int)(width/1.5 ), 0);
					}
				}
				isPressUseLess = false;
			} else {
				if (curtainViewInterface!=null) 
					curtainViewInterface.returnLocation((int)event.getX(), event);
			}	
			// Recycled on every UP; the next grabbing DOWN obtains a fresh tracker.
			if (mVelocityTracker != null) {  
                mVelocityTracker.recycle();  
                mVelocityTracker = null;  
            }
			if (curtainViewInterface!=null) {
				curtainViewInterface.startStatus(true);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			viewIsMoving = false;
			if (curtainViewInterface!=null) 
				curtainViewInterface.returnLocation((int)event.getX(), event.ACTION_CANCEL);
			isPressUseLess = false;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			if (curtainViewInterface!=null) {
				curtainViewInterface.startStatus(true);
			}
			break;
		}
		invalidate();
		return true;
	}

	//每50ms让delayOffsetX向touchX靠近一半,形成拖动时的滞后效果
	private Handler handler = new Handler();

	private Runnable delayRunnable = new Runnable() {
		@Override
		public void run() {
			// Moves half the remaining gap per tick: 0 toward 200 gives 100, 150, 175. The int
			// cast can leave it one pixel short when approaching from below.
			delayOffsetX += (touchX - delayOffsetX) * 0.5f;
			handler.postDelayed(this, 50);
			invalidate();
		}
	};
	/**
	 * Steps touchX by one pixel per iteration with no pause, so it arrives almost at once; the
	 * visible glide comes from delayOffsetX trailing behind.
	 */
	Runnable touchXMinus = new Runnable() {
		
		@Override
		public void run() {
			viewIsMoving = true;
			while (touchX > MIN_LOCATION) {
				touchX = touchX -1;
				postInvalidate();
			}
			viewIsMoving = false;
			
		}
	};
	
	Runnable touchXPlus = new Runnable() {
		
		@Override
		public void run() {
			final int location = (int) (width / 1.5);
			viewIsMoving = true;
			while (touchX < location) {
				touchX = touchX +1;
				postInvalidate();
			}
			viewIsMoving = false;
		}
	};
	
	private int[] colors;
	private float[] verts;
	private Bitmap shadowMask;
	private Canvas maskCanvas;
	private Shader maskShader;
	@Override
	public void onDraw(Canvas canvas) {
		int vertCount = 0;
		int alpha = 0;

		// touchX is measured against the widened width, so a fully open edge gives progress 2/3.
		float progress = (float)touchX / (float)width;
		Bitmap bitmap = LruCacheManager.getInstance(context).get(resourceId+"");
		for (int y = 0; y <= bitmapHeight; y++) {
			float fy = height / bitmapHeight * y;
			float offsetY = 0;
			// Uses the distance to the farther edge so ydt stays in 0..1: the touched row gets no
			// skew and the farthest row the full lag.
			float oy = touchY > height - touchY ? touchY : height - touchY;
			float ydt = Math.abs(fy-touchY) / oy;
			// With the default factor this squares ydt, which keeps rows near the finger almost
			// aligned.
			ydt = interpolator.getInterpolation(ydt);
			float dx = ydt * (touchX - delayOffsetX );
			for (int x = 0; x <= bitmapWidth; x++) {
				// １枚の傾き具合
				verts[vertCount*2+0] = (width*progress - dx) / (float)bitmapWidth * x;
				// １枚のカーテンのたわみ具合
				float gap = insDistance * (1.0f-progress);
				float realHeight = height - ((float)Math.sin(x*2*0.5f) * gap + gap);
				offsetY = realHeight / (float)bitmapHeight * y;
				verts[vertCount*2+1] = (height-realHeight)/2+offsetY;

				int tx = (int)verts[vertCount*2+0];
				int ty = (int)verts[vertCount*2+1];
				tx = tx < 0 ? 0 : tx;
				tx = tx > bitmap.getWidth() ?bitmap.getWidth():tx;
				ty = ty < 0 ? 0 : ty;
				ty = ty > bitmap.getHeight() ? bitmap.getHeight():ty;
				// 透明度计算
				int alphaTmp = 255-(int)(height - realHeight)*2;
				if (alphaTmp < 255) {
					alpha = (int)((255-alphaTmp)/(float)120*maxAlpha)*4;
				}
				
				if (newApiFlag) {
					alphaTmp = (alphaTmp < 0) ? 0 : alphaTmp;
					alphaTmp = (alphaTmp > 255) ? 255 : alphaTmp;
					// An opaque grey that drawBitmapMesh multiplies into the bitmap, so 135 dims
					// that vertex to about half brightness.
					int color = (255 << 24) | (alphaTmp << 16) | (alphaTmp << 8) | alphaTmp;
					colors[vertCount] = color;
				}
				vertCount++;
			}
		}
		if (!newApiFlag) {
			// The bitmap is copied into the mask each frame, then the repeating stripe gradient is
			// laid over it at the computed alpha.
			maskCanvas.drawBitmap(bitmap, 0, 0, null);
			
			alpha = (alpha > 255) ? 255 : alpha;
			alpha = (alpha < 0) ? 0 : alpha;
			
			paint.setAlpha(alpha);
			maskCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
			if (isSetAlpha) {
				// Draws the whole mesh at alpha 207.
				Paint paintTemp =new Paint(Paint.ANTI_ALIAS_FLAG);
				paintTemp.setAlpha(255-48);
			
				canvas.drawBitmapMesh(shadowMask, bitmapWidth, bitmapHeight, verts, 0, null, 0, paintTemp);

			}else {
				canvas.drawBitmapMesh(shadowMask, bitmapWidth, bitmapHeight, verts, 0, null, 0, null);

			}
		}else {
			if (isSetAlpha) {
				Paint paintTemp =new Paint(Paint.ANTI_ALIAS_FLAG);
				paintTemp.setAlpha(255-48);
				canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts, 0, colors, 0, paintTemp);
			}else {
				canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts, 0, colors, 0, null);
			}
			
		}
	}
	
	/**
	 * Mirrors onTouchEvent for a caller-supplied x, without forwarding or startStatus, and redraws
	 * through postInvalidate.
	 */
	public void setLocation(int location,MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			
			if (location < currentLocation&&location > 0) {
				perTouchLocation = location;
				isPressUseLess = true;
				viewIsMoving = true;
				if (timerTask != null) {
					timerTask.isCancle = true;
					timerTask.cancel();
					timerTask = null;
				}
				if (mVelocityTracker == null) {  
		            mVelocityTracker = VelocityTracker.obtain();  
		            mVelocityTracker.addMovement(event);  
		        } 
			}else {
				isPressUseLess = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			viewIsMoving = false;
			if (isPressUseLess) {
				int velocityX = 0;
				if (mVelocityTracker != null) {  
		            mVelocityTracker.addMovement(event);  
		            mVelocityTracker.computeCurrentVelocity(SNAP_VELOCITY);  
		            //获取X方向的速度  
		            velocityX = (int) mVelocityTracker.getXVelocity();    
		        } 
				if (velocityX < -SNAP_VELOCITY) {
					currentLocation = MIN_LOCATION;
					touchY = (int)event.getY();
					new Thread( touchXMinus).start();
					perTouchLocation = currentLocation;
					if (curtainViewInterface!=null) {
						curtainViewInterface.returnTouchResult(0, 1);
					}
				} else if (velocityX > SNAP_VELOCITY) {
					currentLocation = (int) (width / 1.5);
					touchY = (int)event.getY();
					new Thread( touchXPlus).start();
					perTouchLocation = currentLocation;
					if (curtainViewInterface!=null) {
						curtainViewInterface.returnTouchResult(100, 1);
					}
				} else {
					if (curtainViewInterface!=null) {
						curtainViewInterface.returnTouchResult(currentLocation*100/(int)(width/1.5 ), 1);
					}
				}
				isPressUseLess = false;
			}
			if (mVelocityTracker != null) {  
				mVelocityTracker.recycle();  
	            mVelocityTracker = null;  
	        } 
			
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPressUseLess) {
				if (mVelocityTracker != null) {  
					mVelocityTracker.addMovement(event);  
		        }
			if ((currentLocation +(location-perTouchLocation)) <MIN_LOCATION) {
				
				currentLocation =MIN_LOCATION;
				touchX = currentLocation;
				touchY = (int)event.getY();
				perTouchLocation = currentLocation;
			}else if ((currentLocation +(location-perTouchLocation)) >(int)(width / 1.5) ) {
				currentLocation =(int)(width / 1.5);
				touchX = currentLocation;
				touchY = (int)event.getY();
				perTouchLocation = location;
			}else {
				touchX = currentLocation +(location-perTouchLocation) ;
				touchY = (int)event.getY();
				currentLocation = touchX;
				perTouchLocation = location;
			}
			}
			break;
		}
		postInvalidate();
	}
	/**
	 * @param locationTemp
	 *            目标位置(像素)
	 */
	private MyTimerTask createTimerTask(int locationTemp) {
		return new MyTimerTask(locationTemp);
	}
	
	/**
	 * Moves currentLocation and touchX one pixel every 20 ms, so 100 px takes about 2 s; touchY =
	 * 0 measures skew from the top row.
	 */
	private class MyTimerTask extends TimerTask {
		private int location;
		/**
		 * TimerTask.cancel does not stop a run already executing, so the loops also poll this
		 * flag.
		 */
		public boolean isCancle = false;
		public MyTimerTask(int location) {
			this.location = location;
		}
		@Override
		public void run() {
			while ( currentLocation < location&&!isCancle) {
				currentLocation++;
				touchX = currentLocation;
				touchY = 0;
				postInvalidate();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			while ( currentLocation > location&&!isCancle) {
				currentLocation--;
				touchX = currentLocation;
				touchY = 0;
				postInvalidate();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void setLocation(int location) {
		// Converts a percentage to pixels: with width 600, 50 gives 400*50/100 = 200, raised to
		// MIN_LOCATION if below it.
		int locationTemp = (int)(width / 1.5) * location/100;
		
		if (locationTemp < MIN_LOCATION) {
			locationTemp = MIN_LOCATION;
		}

		if (!viewIsMoving) {
			if (timerTask != null) {
				timerTask.isCancle = true;
				timerTask.cancel();
				timerTask = null;
			}
			if (timer == null) {
				timer = new Timer(true);
			}
			if (timer != null && timerTask == null) {
				timerTask = createTimerTask(locationTemp);
				// Starts after 100 ms with a 1 ms period; after the target is reached, later runs
				// return at once until cancelled.
				timer.schedule(timerTask, 100, 1);
			}
			
			
		}
		GLog.v("Dev", "currentLocation:"+currentLocation+" locationTemp:"+locationTemp);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing before posting keeps a single chain, since the constructor already posted one.
		handler.removeCallbacks(delayRunnable);
		handler.post(delayRunnable);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		GLog.v("Dev", "onDetachedFromWindow");
		if (timerTask != null) {
			timerTask.isCancle = true;
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		if (shadowMask != null) {
			shadowMask.recycle();
			shadowMask = null;
		}
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		handler.removeCallbacks(delayRunnable);
	}
	
}
