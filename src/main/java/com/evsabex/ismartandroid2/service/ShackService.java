/*
 * While the service is alive, shakes are counted only when the screen is on and the keyguard is
 * showing, in a "times" counter persisted in "CONFIG" preferences. Once the counter is above 2,
 * the next such shake plays the notification sound, opens VoiceActivity with its scene button
 * shown, and resets the counter. Starting from 0, that makes the fourth qualifying shake launch
 * it. The listener is paused while a shake is handled, resumed afterwards and stopped in
 * onDestroy.
 */
package com.evsabex.ismartandroid2.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.VoiceActivity;
import com.evsabex.ismartandroid2.ui.widge.ShakeListener;

import java.io.IOException;

/**
 * 摇一摇服务：锁屏亮屏状态下多次摇动后打开语音界面
 */
public class ShackService extends Service {

	private SharedPreferences spf;
	private ShakeListener mShakeListener;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		iSmartApplication isapp = (iSmartApplication) getApplication();
		spf = getSharedPreferences("CONFIG", MODE_PRIVATE);

		mShakeListener = new ShakeListener(this, isapp);
		mShakeListener
				.setOnShakeListener(new ShakeListener.OnShakeListener() {
					@Override
					public void onShake() {
						// Paused so shakes during this handling are not delivered until start()
						// below.
						mShakeListener.stop();
						GLog.v("ShackService", "Doing something");
						PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
						boolean screenOn = pm.isScreenOn();
						KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
						boolean lockedOn = mKeyguardManager
								.inKeyguardRestrictedInputMode();
						if (screenOn && lockedOn) {
							GLog.v("ShackService", "锁屏，亮屏状态");
							// Values 0 to 2 only increment, so launching needs the counter at 3 or
							// more.
							if (spf.getInt("times", 0) > 2) {
								startAlarm();
								Intent launch = new Intent(ShackService.this,
										VoiceActivity.class);
								launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								launch.putExtra("showSceneButton", true);
								startActivity(launch);
								spf.edit().putInt("times", 0)
										.commit();
								GLog.v("ShackService", "次数，时间置零");
							} else {
								int times = spf.getInt(
										"times", 0);
								spf.edit()
										.putInt("times",
												times + 1).commit();
								GLog.v("ShackService", "次数，时间自增");
							}

						}
						mShakeListener.start();
					}
				});
	}

	/**
	 * Plays the default notification sound only when the notification volume is non-zero. The
	 * player is released on completion, on zero volume or when an error is caught.
	 */
	private void startAlarm() {
		Uri uri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(this, uri);
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} else {
				mMediaPlayer.release();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mMediaPlayer.release();
		} catch (IOException e) {
			e.printStackTrace();
			mMediaPlayer.release();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mShakeListener.stop();
	}
}
