/*
 * Draws a pull-down curtain as a bitmap bent over a 5 by 50 mesh whose bottom edge follows a
 * vertical drag, and reports how far open it ends up through CurtainViewInterface. Drags come
 * either from onTouchEvent or relayed through setLocation(int, MotionEvent). Both move
 * currentLocation and touchY between MIN_LOCATION and the measured height, then snap on a fast
 * fling or report a percentage on release. setLocation(int) instead animates toward a percentage
 * on a Timer thread. onDraw reads the volatile touchX and touchY, which other threads write, plus
 * delayOffsetY, which a 20 ms handler loop eases so the edge away from the finger lags and bends.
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

public class CurtainRoolTouchView extends View {

	/**
	 * height holds 1.5 times the measured height (see onMeasure), so every use of the curtain's
	 * full travel divides it back by 1.5.
	 */
	private int width, height;
	private int centerX, centerY;
	/**
	 * Written by the timer task and fling threads and read by onDraw on the UI thread, hence
	 * volatile; touchY is the edge under the finger and touchX is the column the bend centres on.
	 */
	private volatile int touchY, touchX;
	/**
	 * Lagging copy of touchY; the gap touchY - delayOffsetY is how far the side of the curtain
	 * away from touchX trails behind.
	 */
	private int delayOffsetY;
	private int maxAlpha = 255;
	private Paint paint;
	private Bitmap shadowMask;
	private Canvas maskCanvas;
	private Shader maskShader;
	private AccelerateInterpolator interpolator;

	private int bitmapWidth = 5;
	private int bitmapHeight = 50;// 网格密度

	/**
	 * Two floats (x, y) per mesh vertex, row by row: (5+1) by (50+1) gives 306 vertices and 612
	 * floats, and colors holds one entry per vertex.
	 */
	private float[] verts;

	private boolean newApiFlag;
	private int[] colors;
	private Context context;

	private int resourceId;
	private boolean isSetAlpha = false;

	/**
	 * Smallest curtain bottom in pixels; drags, flings and setLocation(int) never place the edge
	 * above it.
	 */
	private int MIN_LOCATION;
	/**
	 * Resting bottom of the curtain in pixels; drag deltas are added to it and the timer task
	 * steps it toward a target.
	 */
	private volatile int currentLocation;
	private CurtainViewInterface curtainViewInterface;
	/**
	 * True while a gesture that began on the curtain body is driving it; when false, touches are
	 * forwarded to returnLocation instead.
	 */
	private boolean isPressUseLess = false;
	/**
	 * Used twice: computeCurrentVelocity(1000) yields pixels per second, and a release faster than
	 * 1000 px/s either way counts as a fling.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int insDistance = 30;
	/**
	 * Y of the previous event in the current drag, so each move adds only the change since then.
	 */
	private int perTouchLocation = 0;

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so delayRunnable
	 * runs there.
	 */
	private Handler handler = new Handler();
	// 抽屉状态
	private boolean viewIsMoving = false;
	private VelocityTracker mVelocityTracker;

	/**
	 * Created lazily in setLocation(int) and cancelled on detach.
	 */
	private Timer timer;

	private MyTimerTask timerTask;

	public CurtainViewInterface getCurtainViewInterface() {
		return curtainViewInterface;
	}

	public void setCurtainViewInterface(
			CurtainViewInterface curtainViewInterface) {
		this.curtainViewInterface = curtainViewInterface;
	}

	@SuppressLint("NewApi")
	public CurtainRoolTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CurtainPullView);
		// Attribute index 1 is the minimum position in dp; it is converted to pixels with
		// rounding, e.g. 20 dp at density 1.5 gives (int) 30.5 = 30 px.
		MIN_LOCATION = a.getInteger(1, 0);
		isSetAlpha = a.getBoolean(2, false);
		float rate = context.getResources().getDisplayMetrics().density;
		MIN_LOCATION = (int) (MIN_LOCATION * rate + 0.5f);
		currentLocation = MIN_LOCATION;
		// Index 0 is the curtain drawable; the bitmap itself is fetched from LruCacheManager with
		// the id as a string key, here and again on every onDraw.
		resourceId = a.getResourceId(0, R.drawable.sha);
		a.recycle();
		Bitmap bitmap = LruCacheManager.getInstance(context).get("" + resourceId);
		touchY = MIN_LOCATION;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Starts the easing loop before attachment; onAttachedToWindow removes and reposts it so
		// only one chain runs.
		handler.post(delayRunnable);

		// From HONEYCOMB on, shading comes from per-vertex colors in drawBitmapMesh; earlier
		// versions paint a striped gradient into an offscreen copy instead.
		newApiFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

		interpolator = new AccelerateInterpolator();

		verts = new float[2 * (bitmapWidth + 1) * (bitmapHeight + 1)];
		colors = new int[(bitmapWidth + 1) * (bitmapHeight + 1)];

		if (!newApiFlag) {
			shadowMask = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			maskCanvas = new Canvas(shadowMask);

			// waveLength is the pixel height of one mesh row (integer division) times 6.28, e.g. a
			// 500 px bitmap gives 10 times 6.28 = 62.8.
			float waveLength = ((bitmap.getHeight() / bitmapHeight) * 6.28f);
			// waveLength divided by the row height is 6.28 whenever the bitmap is at least 50 px
			// tall, so gradSize truncates to 6 and becomes 7, making gradHalf 3 and alphaStep 255
			// / 2 = 127.
			int gradSize = (int) (waveLength / (bitmap.getHeight() / bitmapHeight));
			if (gradSize % 2 == 0)
				gradSize++;

			// Remainder of the bitmap height modulo waveLength: 500 / 62.8 is about 7.96, so the
			// gradient starts about 0.96 times 62.8, or 60.4 px, down.
			float waveOffset = (float) ((bitmap.getHeight() / waveLength - Math
					.floor(bitmap.getHeight() / waveLength)) * waveLength);

			int[] colors = new int[gradSize];
			float[] positions = new float[gradSize];
			float posStep = 1f / (float) gradSize;
			int gradHalf = (int) Math.floor(gradSize / 2f);
			int alphaStep = maxAlpha / (gradHalf - 1);
			// Fills stops symmetrically: level is 3 at the centre and 0 at both ends, giving black
			// with alpha (int)(127 sin(level / 7 times 3.14)), about 123 in the middle and 0 at
			// the ends, at positions index / 7.
			for (int c = -gradHalf; c < gradHalf + 1; c++) {
				int level = (gradHalf - Math.abs(c));
				int index = c + gradHalf;
				colors[index] = (int) (((float) alphaStep * Math
						.sin(((float) level / (float) gradSize) * 3.14f))) << 24;
				positions[index] = index * posStep;
			}

			// REPEAT tiles this stripe down the mask every waveLength pixels.
			maskShader = new LinearGradient(0, waveOffset, 0, waveLength
					+ waveOffset, colors, positions, Shader.TileMode.REPEAT);
			paint.setShader(maskShader);
		}
	}

	public CurtainRoolTouchView(Context context) {
		this(context, null);
	}

	public CurtainRoolTouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		width = MeasureSpec.getSize(widthMeasureSpec);

		height = MeasureSpec.getSize(heightMeasureSpec);
		// Scales the measured height by 1.5, e.g. 400 becomes 600; the travel limit elsewhere,
		// (int)(height / 1.5), restores 400.
		height *= 1.5;

		centerX = width / 2;
		centerY = height / 2;
	}

	/**
	 * Moves currentLocation toward location 5 px per 20 ms step, mirroring it into touchY with
	 * touchX 0 and redrawing via postInvalidate from the timer thread. isCancle is checked every
	 * step, so a new target or a touch can halt a run already in progress, which TimerTask.cancel
	 * alone does not stop. Because the task is scheduled with a 1 ms period, run is called
	 * repeatedly, and once currentLocation equals location both loops are skipped.
	 */
	private class MyTimerTask extends TimerTask {
		public volatile boolean isCancle = false;
		private int location;

		public MyTimerTask(int location) {
			super();
			this.location = location;
		}

		@Override
		public void run() {
			while (currentLocation < location && !isCancle) {
				currentLocation = currentLocation + 5;
				// Clamps the last step onto the target, e.g. 198 plus 5 becomes 200 rather than
				// 203.
				if (currentLocation > location) {
					currentLocation = location;
				}
				touchY = currentLocation;
				touchX = 0;
				postInvalidate();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			while (currentLocation > location && !isCancle) {
				currentLocation = currentLocation - 5;
				if (currentLocation < location) {
					currentLocation = location;
				}
				touchY = currentLocation;
				touchX = 0;
				postInvalidate();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Returns true for every action so this view keeps the whole gesture, and invalidates after
	 * each event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int actionId = event.getActionMasked();
		switch (actionId) {
		case MotionEvent.ACTION_DOWN:
			if (curtainViewInterface != null) {
				curtainViewInterface.startStatus(false);
			}
			// Only a press above the current bottom edge grabs the curtain; it cancels any running
			// setLocation(int) animation and starts velocity tracking.
			if ((int) event.getY() < currentLocation && (int) event.getY() > 0) {
				viewIsMoving = true;
				perTouchLocation = (int) event.getY();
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
			} else {
				if (curtainViewInterface != null) {
					curtainViewInterface.returnLocation((int) event.getY(),
							event);
				}
				isPressUseLess = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPressUseLess) {
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(event);
				}
				// New position is currentLocation plus the change since the last move, clamped to
				// MIN_LOCATION and the measured height; e.g. currentLocation 200, perTouchLocation
				// 150 and y 170 give 220.
				if (currentLocation + ((int) event.getY() - perTouchLocation) < MIN_LOCATION) {
					currentLocation = MIN_LOCATION;
					touchY = currentLocation;
					touchX = (int) event.getX();
					perTouchLocation = currentLocation;
				} else if (currentLocation
						+ ((int) event.getY() - perTouchLocation) > (int) (height / 1.5)) {
					currentLocation = (int) (height / 1.5);
					touchY = currentLocation;
					touchX = (int) event.getX();
					perTouchLocation = (int) event.getY();
				} else {
					touchY = currentLocation
							+ ((int) event.getY() - perTouchLocation);
					touchX = (int) event.getX();
					currentLocation = touchY;
					perTouchLocation = (int) event.getY();
				}
			} else {
				if (curtainViewInterface != null) {
					curtainViewInterface.returnLocation((int) event.getY(),
							event);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			viewIsMoving = false;
			if (isPressUseLess) {
				int velocityY = 0;
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(event);
					mVelocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
					velocityY = (int) mVelocityTracker.getYVelocity();
				}
				// Below -1000 px/s (fast upward) snaps closed and reports 0, above 1000 snaps open
				// and reports 100, otherwise reports the position as a percentage, e.g. 200 of 400
				// gives 50; the second argument 0 marks this view's own touches, while
				// setLocation(int, MotionEvent) passes 1.
				if (velocityY < -SNAP_VELOCITY) {
					currentLocation = MIN_LOCATION;
					perTouchLocation = currentLocation;
					touchX = (int) event.getX();
					// currentLocation jumps to the end at once while this thread walks touchY
					// there; the bend then settles as delayOffsetY catches up.
					new Thread(touchYMinus).start();
					if (curtainViewInterface != null) {
						curtainViewInterface.returnTouchResult(0, 0);
					}
				} else if (velocityY > SNAP_VELOCITY) {
					currentLocation = (int) (height / 1.5);
					perTouchLocation = currentLocation;
					touchX = (int) event.getX();
					new Thread(touchYPlus).start();
					if (curtainViewInterface != null) {
						curtainViewInterface.returnTouchResult(100, 0);
					}
				} else {
					if (curtainViewInterface != null) {
						int viewHeight = (int) (height / 1.5);
						int rate = (int) event.getY();
						curtainViewInterface.returnTouchResult(
								currentLocation * 100 / viewHeight, 0);
					}

				}
				isPressUseLess = false;
			} else {
				if (curtainViewInterface != null) {
					curtainViewInterface.returnLocation((int) event.getY(),
							event);
				}
			}
			// Released on every ACTION_UP, drag or not; startStatus(true) pairs with
			// startStatus(false) from ACTION_DOWN.
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			if (curtainViewInterface != null) {
				curtainViewInterface.startStatus(true);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (curtainViewInterface != null) {
				// Cancel uses the int overload of returnLocation with 3 instead of the event, and
				// clears drag state without reporting a result.
				curtainViewInterface.returnLocation((int) event.getY(), 3);
			}
			viewIsMoving = false;
			isPressUseLess = false;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			if (curtainViewInterface != null) {
				curtainViewInterface.startStatus(true);
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		float distance = 0;
		float waveXRatio;
		float touchYRatio;
		int c = 0;
		int alpha = 0;
		float tempY;
		int channel;
		float percentWidth;
		float offsetX;
		float temp;
		Bitmap bitmap = LruCacheManager.getInstance(context).get("" + resourceId);
		for (int y = 0; y <= bitmapHeight; y++) {
			// distance is the farther edge from touchX, so waveXRatio lies in 0 to 1: 0 under the
			// finger and 1 at the far edge.
			if (touchX > width - touchX) {
				distance = touchX;
			} else {
				distance = width - touchX;
			}
			touchYRatio = (float) touchY / (float) height;
			for (int x = 0; x <= bitmapWidth; x++) {
				// width / bitmapWidth is integer division: width 300 puts columns at 0, 60, and so
				// on up to 300.
				percentWidth = width / bitmapWidth * x;
				waveXRatio = Math.abs(percentWidth - touchX) / distance;
				// AccelerateInterpolator squares the ratio, so columns near the finger stay near
				// touchY and the bend grows toward the far side.
				waveXRatio = interpolator.getInterpolation(waveXRatio);

				// At ratio 1 the bottom vertex sits at delayOffsetY, at ratio 0 at touchY.
				tempY = waveXRatio * (touchY - delayOffsetY);

				// offsetX = A sin(y) + A with A = 10 (1 - touchYRatio), narrowing each row by 0 to
				// 2A px, a ripple that flattens as the curtain drops; touchYRatio 0.5 gives 0 to
				// 10 px.
				offsetX = (float) Math.sin(2 * y * 0.5f)
						* (10f * (1f - touchYRatio)) + 10f * (1f - touchYRatio);

				temp = width - offsetX;
				percentWidth = (temp / ((float) bitmapWidth)) * x;
				// Spreads the columns over width - offsetX and shifts them by offsetX / 2, keeping
				// each row centred.
				verts[c * 2 + 0] = percentWidth + (width-temp)/2;

				// height times touchYRatio is touchY, so row y sits at (touchY - tempY) y / 50,
				// from 0 at row 0 to the bent edge at row 50.
				verts[c * 2 + 1] = ((float) height * touchYRatio - tempY)
						/ (float) bitmapHeight * y;

				int tx = (int) verts[c * 2 + 0];
				int ty = (int) verts[c * 2 + 1];
				if (tx < 0) {
					tx = 0;
				}
				if (ty < 0) {
					ty = 0;
				}
				if (tx > bitmap.getWidth()) {
					tx = bitmap.getWidth();
				}
				if (ty > bitmap.getHeight()) {
					ty = bitmap.getHeight();
				}
				// Twice the row's narrowing is subtracted, so narrower rows are darker: offsetX 10
				// gives 235.
				channel = 255 - (int) (width - temp) * 2;

				if (channel < 255) {
					alpha = (int) ((255 - channel) / 120.0f * maxAlpha) * 4;
				}

				// Clamped to 0 to 255 and stored as an opaque gray per vertex, which
				// drawBitmapMesh multiplies with the bitmap.
				if (newApiFlag) {
					int val = channel;

					if (val < 0) {
						val = 0;
					}
					if (val > 255) {
						val = 255;
					}
					int tmpColor = 0xff << 24 | val << 16 | val << 8 | val;
					colors[c] = tmpColor;

				}
				c++;
			}
		}

		if (!newApiFlag) {
			// Repaints the bitmap into shadowMask, lays the striped gradient over it, then meshes
			// that copy without per-vertex colors.
			maskCanvas.drawBitmap(bitmap, 0, 0, null);

			if (alpha > 255) {
				alpha = 255;
			}
			alpha = 16;
			paint.setAlpha(alpha);
			maskCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(),
					paint);
			if (isSetAlpha) {
				Paint paintTemp = new Paint(Paint.ANTI_ALIAS_FLAG);
				// Alpha 208 of 255 draws the curtain at roughly 82% opacity.
				paintTemp.setAlpha(208);
				canvas.drawBitmapMesh(shadowMask, bitmapWidth, bitmapHeight,
						verts, 0, null, 0, paintTemp);
			}//卷帘透明时
			else {
				canvas.drawBitmapMesh(shadowMask, bitmapWidth, bitmapHeight,
						verts, 0, null, 0, null);
			}

		} else {
			if (isSetAlpha) {
				Paint paintTemp = new Paint(Paint.ANTI_ALIAS_FLAG);
				paintTemp.setAlpha(208);
				canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts,
						0, colors, 0, paintTemp);
			}// 卷帘透明时
			else {
				canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts,	0, colors, 0, null);
			}

		}
	}

	/**
	 * Repeats onTouchEvent's drag logic for a gesture relayed from elsewhere, with location
	 * standing in for y while the event still supplies x and velocity. Unlike onTouchEvent it
	 * never calls startStatus or returnLocation, has no ACTION_CANCEL case, leaves viewIsMoving
	 * alone, reports with second argument 1 and redraws through postInvalidate.
	 */
	public void setLocation(int location, MotionEvent event) {
		int actionId = event.getActionMasked();
		switch (actionId) {
		case MotionEvent.ACTION_DOWN:
			if (location < currentLocation && location > 0) {
				perTouchLocation = location;
				isPressUseLess = true;
				if (timerTask != null) {
					timerTask.isCancle = true;
					timerTask.cancel();
					timerTask = null;
				}
				if(mVelocityTracker == null)
				{
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(event);
				}
			} else {
				isPressUseLess = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPressUseLess) {
				if(mVelocityTracker != null)
				{
					mVelocityTracker.addMovement(event);
				}
				if (currentLocation + (location - perTouchLocation) < MIN_LOCATION) {
					currentLocation = MIN_LOCATION;
					touchY = currentLocation;
					touchX = (int) event.getX();
					perTouchLocation = currentLocation;
				} else if (currentLocation
						+ (location - perTouchLocation) > (int) (height / 1.5)) {
					currentLocation = (int) (height / 1.5);
					touchY = currentLocation;
					touchX = (int) event.getX();
					perTouchLocation = location;
				} else {
					touchY = currentLocation + (location - perTouchLocation);
					touchX = (int) event.getX();
					currentLocation = touchY;
					perTouchLocation = location;
				}

			}
			break;
		case MotionEvent.ACTION_UP:
			if (isPressUseLess) {
				int velocityY = 0;
				if(mVelocityTracker != null)
				{
					mVelocityTracker.addMovement(event);
					mVelocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
					velocityY = (int) mVelocityTracker.getYVelocity();
				}

				if (velocityY < -SNAP_VELOCITY) {
					currentLocation = MIN_LOCATION;
					touchX = (int) event.getX();
					new Thread(touchYMinus).start();
					perTouchLocation = currentLocation;
					if (curtainViewInterface != null) {
						curtainViewInterface.returnTouchResult(0, 1);
					}
				} else if (velocityY > SNAP_VELOCITY) {
					currentLocation = (int) (height / 1.5);
					touchX = (int) event.getX();
					new Thread(touchYPlus).start();
					perTouchLocation = currentLocation;
					if (curtainViewInterface != null) {
						curtainViewInterface.returnTouchResult(100, 1);
					}
				} else {
					if (curtainViewInterface != null) {
						int viewHeight = (int) (height / 1.5);
						int rate = (int) event.getY();
						curtainViewInterface.returnTouchResult(
								currentLocation * 100 / viewHeight, 1);
					}

				}
				isPressUseLess = false;
			}
			if(mVelocityTracker != null)
			{
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}

			break;
		}
		postInvalidate();
	}

	/**
	 * Walks touchY down to MIN_LOCATION 1 px per step without sleeping, posting a redraw each
	 * step; viewIsMoving makes setLocation(int) a no-op meanwhile.
	 */
	Runnable touchYMinus = new Runnable() {

		@Override
		public void run() {
			viewIsMoving = true;
			while (touchY > MIN_LOCATION) {
				touchY = touchY -1;
				postInvalidate();
			}
			viewIsMoving = false;
		}
	};

	Runnable touchYPlus = new Runnable() {

		@Override
		public void run() {
			// Target is the full measured height, the same limit the drag clamps to.
			final int currentLocationTemp = (int) (height / 1.5);
			viewIsMoving = true;
			while (touchY < currentLocationTemp) {
				touchY = touchY + 1;
				postInvalidate();
			}
			viewIsMoving = false;
		}
	};

	// Eases delayOffsetY toward touchY every 20 ms
	private Runnable delayRunnable = new Runnable() {
		@Override
		public void run() {
			// Halves the gap each tick: delayOffsetY 0 with touchY 200 goes 100, 150, 175;
			// reposting keeps the loop alive until removeCallbacks.
			delayOffsetY = (int) (delayOffsetY + (touchY - delayOffsetY) * 0.5f);
			handler.postDelayed(this, 20);
			invalidate();
		}
	};

	private MyTimerTask createTimerTask(int locationTemp) {
		return new MyTimerTask(locationTemp);
	}

	/**
	 * Converts a percentage of the measured height to pixels, e.g. height 600 gives 400 times 50 /
	 * 100 = 200, raised to MIN_LOCATION if smaller but not capped above; nothing is scheduled
	 * while viewIsMoving.
	 */
	public void setLocation(int location) {
		int locationTemp = (int) (height / 1.5);
		locationTemp = locationTemp * location / 100;
		if (locationTemp < MIN_LOCATION) {
			locationTemp = MIN_LOCATION;
		}
		if (!viewIsMoving) {
			// Cancels any animation in flight so only one task moves currentLocation.
			if (timerTask != null) {
				timerTask.isCancle = true;
				timerTask.cancel();
				timerTask = null;
			}
			if (timer == null) {
				// Timer(true) runs on a daemon thread, reused until detach.
				timer = new Timer(true);
			}
			if (timer != null) {
				if (timerTask == null) {
					timerTask = createTimerTask(locationTemp);
					// Starts after 100 ms with a 1 ms period; the task's own 20 ms sleeps set the
					// pace.
					timer.schedule(timerTask, 100, 1);
				}
			}
		}
		GLog.v("LZP", "currentLocation:" + currentLocation + " locationTemp:"
				+ locationTemp);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps the constructor's post and this one from running as two chains.
		handler.removeCallbacks(delayRunnable);
		handler.post(delayRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		GLog.v("LZP", "onDetachedFromWindow");
		// Stops the animation and timer, so setLocation(int) creates a new Timer next time; also
		// frees shadowMask and the tracker and ends the easing loop.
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

		if(mVelocityTracker != null)
		{
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		handler.removeCallbacks(delayRunnable);
	}
}
