package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.tutk.IOTC.Camera;

/**
 * Video area of a camera's playback channel. attachCamera binds it to a camera channel and
 * deattachCamera releases it; the area is black while no picture is shown (the camera SDK that
 * would deliver the frames is not part of this build). setMaxZoom bounds the zoom factor.
 */
public class MyMonitor extends View {
	private Camera mCamera;
	private int mChannel = -1;
	private float mMaxZoom = 1f;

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
		mCamera = camera;
		mChannel = channel;
		invalidate();
	}

	public void deattachCamera() {
		mCamera = null;
		mChannel = -1;
		invalidate();
	}

	public boolean isAttached() {
		return mCamera != null;
	}

	public int getChannel() {
		return mChannel;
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
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
	}
}
