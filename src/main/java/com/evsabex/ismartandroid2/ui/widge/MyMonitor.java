package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * Video area of a camera's playback channel. attachCamera binds it to a camera channel and shows
 * that channel's frames, scaled to fit; deattachCamera releases it. The area is black while no
 * frame has come. setMaxZoom bounds the zoom factor.
 */
public class MyMonitor extends View implements IRegisterIOTCListener {
	private Camera mCamera;
	private int mChannel = -1;
	private float mMaxZoom = 1f;
	private volatile Bitmap mFrame;
	private final Rect mDst = new Rect();

	public MyMonitor(Context context) {
		super(context);
	}

	public MyMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMonitor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void attachCamera(Camera camera, int channel) {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		mCamera = camera;
		mChannel = channel;
		if (camera != null) {
			camera.registerIOTCListener(this);
		}
		invalidate();
	}

	public void deattachCamera() {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		mCamera = null;
		mChannel = -1;
		mFrame = null;
		invalidate();
	}

	public boolean isAttached() {
		return mCamera != null;
	}

	public int getChannel() {
		return mChannel;
	}

	/** The last frame shown, null while none has come since attaching. */
	public Bitmap getFrame() {
		return mFrame;
	}

	/**
	 * Largest zoom factor (at least 1).
	 */
	public void setMaxZoom(float maxZoom) {
		mMaxZoom = Math.max(1f, maxZoom);
	}

	public float getMaxZoom() {
		return mMaxZoom;
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == mCamera && avChannel == mChannel && bmp != null) {
			mFrame = bmp;
			postInvalidate();
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int state) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
		Bitmap frame = mFrame;
		if (frame != null && !frame.isRecycled()) {
			int viewW = getWidth();
			int viewH = getHeight();
			float scale = Math.min((float) viewW / frame.getWidth(), (float) viewH / frame.getHeight());
			int w = Math.round(frame.getWidth() * scale);
			int h = Math.round(frame.getHeight() * scale);
			int left = (viewW - w) / 2;
			int top = (viewH - h) / 2;
			mDst.set(left, top, left + w, top + h);
			canvas.drawBitmap(frame, null, mDst, null);
		}
	}
}
