package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.iSmartApplication;

/**
 * Watches the accelerometer and reports a shake (a fast enough change of acceleration) to its
 * OnShakeListener while the app's shake setting (iSmartApplication.enableShake) is on; the
 * listeners give their own feedback. Listening starts on construction; stop() and start() pause
 * and resume it. Shakes closer together than one second count once.
 */
public class ShakeListener implements SensorEventListener {
	private static final String TAG = "ShakeListener";
	/** Speed of acceleration change (units of the formula below) that counts as a shake. */
	private static final int SPEED_SHRESHOLD = 3000;
	/** Minimum time between two samples that are compared, ms. */
	private static final int UPDATE_INTERVAL_TIME = 70;
	/** Minimum time between two reported shakes, ms. */
	private static final int SHAKE_GAP_TIME = 1000;

	public interface OnShakeListener {
		void onShake();
	}

	private final Context mContext;
	private final iSmartApplication mApp;
	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private boolean listening = false;

	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;
	private long lastShakeTime;

	public ShakeListener(Context context, iSmartApplication app) {
		this.mContext = context;
		this.mApp = app;
		start();
	}

	/**
	 * Starts (or resumes) listening to the accelerometer; without one nothing is reported.
	 */
	public void start() {
		if (listening) {
			return;
		}
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		} else {
			GLog.d(TAG, "no accelerometer");
		}
		lastUpdateTime = 0;
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		listening = false;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.values == null || event.values.length < 3) {
			return;
		}
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		if (lastUpdateTime != 0 && interval < UPDATE_INTERVAL_TIME) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		boolean first = lastUpdateTime == 0;
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		lastUpdateTime = now;
		if (first || interval <= 0) {
			return;
		}
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / interval * 10000;
		if (speed >= SPEED_SHRESHOLD && now - lastShakeTime >= SHAKE_GAP_TIME) {
			lastShakeTime = now;
			onShake();
		}
	}

	private void onShake() {
		if (mApp != null && !mApp.enableShake) {
			return;
		}
		if (onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
