/*
 * On each start command the service takes a partial wake lock, checks the stored login, then
 * asynchronously loads the first location scene, its gateway's coordinates and that scene's enter
 * and leave configs. If any config is enabled, it requests one location fix. The distance from
 * that fix to the gateway is compared with the previous distance stored under "preExeDistance" to
 * decide whether the leave or the enter scene runs. The next check interval goes to the
 * application timer through sendUpdateTime. A chosen scene runs through SceneRunner, with this
 * service as both adapter and listener, and once all its actions have reported, mHandler posts a
 * notification and releases the lock.
 */
package com.evsabex.ismartandroid2.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.GatewayAttribute;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.model.LocationSceneConfig;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.android.network.NetworkManager;
import com.ixdelor.sdk.scene.ActionData;
import com.ixdelor.sdk.scene.ActionListener;
import com.ixdelor.sdk.scene.SceneAdapter;
import com.ixdelor.sdk.scene.SceneRunner;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.SceneActionManager;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地理位置场景执行服务
 * 
 */
public class SenceAutoExcuteByLocationService extends Service implements
		ActionListener, SceneAdapter {

	protected static final String TAG = "SenceAutoExcuteByLocationService";

	/**
	 * Threshold in meters, the unit Location.distanceBetween returns. It is static, starts at 100
	 * and is overwritten with the loaded scene's distance; transitions also need a 10 m margin
	 * past it.
	 */
	private static int DISTANCE = 100;
	/**
	 * Longest interval handed to setTimer, in minutes according to the log text, and the fallback
	 * whenever there is nothing to check.
	 */
	private static final int MAX_FREQUENCY = 30;
	private static final float MIN_FREQUENCY = 1.0f;
	private LocationSceneConfig mEnterConfig;
	private LocationSceneConfig mLeaveConfig;

	private LocationClient mLocationClient = null;

	/**
	 * Loaded from preferences at the start of chooseExcuteSence; only the stored copy is updated
	 * afterwards, so mHandler still sees the distance from before this fix.
	 */
	private float preExeDistance = 0;

	private SharedPreferences spf;

	private String longitude;
	private String latitude;
	private String altitude;
	private String nameCN;
	private String nameEN;
	private LocationManager mLocationManager;
	private MagicManager mMagicManger;

	/**
	 * Reset in executeSence and advanced by onActionStateChange as the runner reports each action.
	 */
	private int successCount = 0;
	private int failedCount = 0;
	private int totalCount = 0;
	private boolean isSendNotification = false;
	private List<PerformSceneActivity.ActionView> mActionData;
	private SceneRunner mSceneRunner; // 场景执行任务
	private Scene mScene; // 场景类

	private PowerManager.WakeLock wakeLock;
	private PowerManager pm;

	/**
	 * Set in onStartCommand; when true, the next interval is forced to MAX_FREQUENCY instead of
	 * being derived from distance.
	 */
	private boolean isConnectedWifi = false;

	/**
	 * Action id to its last send state, handed to PerformSceneActivity as "devicesData".
	 */
	private Map<Integer, Integer> map;

	private final static int CALLBACK_MSG_CONTROL_SUCCESS = 1;

	/**
	 * First async step: only the first scene in the list is used. An empty list, an unknown
	 * gateway or a gateway without extra info ends the run with the maximum interval.
	 */
	private DataModifyHandler<List<LocationScene>> LocationSceneHandler = new DataModifyHandler<List<LocationScene>>() {
		@Override
		public void onResult(List<LocationScene> obj, Exception e) {
			if (e != null) {
				throw new RuntimeException(e);
			}

			if (obj.size() == 0) {
				sendUpdateTime(MAX_FREQUENCY);
				releaseLock();
			} else {
				mLocationScene = obj.get(0);

				mGatewayInfo = RoomManager.getInstance(
						SenceAutoExcuteByLocationService.this).getGateway(
						mLocationScene.getGatewayId());

				if (mGatewayInfo != null) {
					DISTANCE = mLocationScene.getDistance();
					GatewayAttribute ga = mGatewayInfo.getGatewayOtherInfo();
					if (ga != null) {
						longitude = ga.getLongitude();
						latitude = ga.getLatitude();
						altitude = ga.getAltitude();

						// 获取进入离开详细信息
						mMagicManger.getLocationcSceneConfigList(
								mLocationScene, configHandler);
					} else {
						sendUpdateTime(MAX_FREQUENCY);
						releaseLock();
					}
				} else {
					sendUpdateTime(MAX_FREQUENCY);
					releaseLock();
				}
			}
		}

	};

	/**
	 * Second async step: schemaType 1 becomes the enter config and any other type the leave
	 * config, so the last config of each kind wins. The fix is requested only if some config has
	 * status 1.
	 */
	private DataModifyHandler<List<LocationSceneConfig>> configHandler = new DataModifyHandler<List<LocationSceneConfig>>() {

		@Override
		public void onResult(List<LocationSceneConfig> obj, Exception e) {
			if (e != null) {
				throw new RuntimeException(e);
			}

			if (obj.size() == 0) {
				sendUpdateTime(MAX_FREQUENCY);
				releaseLock();
			} else {
				boolean isOpen = false;
				// Cleared so configs from an earlier run cannot leak into this one.
				mEnterConfig = null;
				mLeaveConfig = null;
				// 获取离开和进入场景
				for (LocationSceneConfig locationSceneConfig : obj) {

					if (locationSceneConfig.getSchemaType() == 1) {
						mEnterConfig = locationSceneConfig;
					} else {
						mLeaveConfig = locationSceneConfig;
					}
					if (locationSceneConfig.getStatus() == 1) {
						isOpen = true;
					}
				}
				if (isOpen) {
					// Starts the location client through mHandler, on the looper of the thread
					// that created the service, rather than on the callback's thread.
					mHandler.post(new Runnable() {
						public void run() {
							getLocation();
						}
					});

				} else {
					sendUpdateTime(MAX_FREQUENCY);
					releaseLock();
				}
			}
		}
	};

	private LocationScene mLocationScene;
	private GatewayInfo mGatewayInfo;

	/**
	 * Stops the client first, so each start yields a single fix. On the listed error codes or an
	 * unusable radius, the lock is released without a new interval being set.
	 */
	private BDLocationListener mbdLocationListener = new BDLocationListener() {
		public void onReceiveLocation(BDLocation bdLocation) {
			mLocationClient.stop();
			int type = bdLocation.getLocType();
			// 服务端错误、网络异常、定位条件不足
			if (type == 167
					|| type == 63
					|| type == 62) {
				GLog.i(TAG, "定位失败");
				releaseLock();
			} else {
				float radius = bdLocation.getRadius();
				GLog.v(TAG, "精度:" + radius);
				// A radius of 0 or above 20000 m is rejected as too imprecise to compare against
				// DISTANCE.
				if (radius == 0 || radius > 20000) {
					releaseLock();
				} else {
					chooseExcuteSence(bdLocation);
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		mMagicManger = MagicManager.getInstance(this);
		mSceneRunner = new SceneRunner();
		mSceneRunner.setListener(this);
		mSceneRunner.setAdapter(this);

		// The same "CONFIG" preferences hold the login, "preExeDistance" and the "level" flag
		// written on Wi-Fi.
		spf = getSharedPreferences("CONFIG", MODE_PRIVATE);

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// 百度定位
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(mbdLocationListener);

		initLocation();
	}

	/**
	 * 初始化参数配置
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// Scan span 0 requests a single fix rather than periodic updates; GPS, address and POI
		// lookups are all off.
		option.setScanSpan(0);
		option.setIsNeedAddress(false);
		option.setOpenGps(false);
		option.setLocationNotify(false);
		option.setIsNeedLocationDescribe(false);
		option.setIsNeedLocationPoiList(false);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocationClient.stop();
		releaseLock();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 获取唤醒锁
		releaseLock();
		wakeLock = pm
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						SenceAutoExcuteByLocationService.class.getName());
		wakeLock.acquire();
		GLog.v(TAG, "Requrire wake lock");

		// 用户未登录
		if (!isUserLogin(intent)) {
			GLog.v(TAG, "用户未登录");
			sendUpdateTime(MAX_FREQUENCY);
			releaseLock();
			// Not sticky while logged out, sticky once the async chain has started.
			return START_NOT_STICKY;
		} else {
			// 判断连上wifi
			if (!isConnectedWIFI()) {
				isConnectedWifi = false;
			} else {
				isConnectedWifi = true;
			}

			// The result arrives at LocationSceneHandler.
			mMagicManger.getLocationSceneList(LocationSceneHandler);// 异步
			return START_STICKY;
		}
	}

	/**
	 * 用户是否登录
	 */
	private boolean isUserLogin(Intent intent) {
		// The intent is ignored; the user counts as logged in only when both the stored name and
		// the stored password are non-empty.
		boolean flag = true;
		String userName = spf.getString("login_name", "");
		String userPwd = spf.getString("login_password", "");
		if ("".equals(userName) || "".equals(userPwd)) {
			flag = false;
			GLog.v(TAG, "没登录");
		} else {
			GLog.v(TAG, "登录");
		}
		return flag;
	}

	/**
	 * 用户是否设置了离开模式
	 */
	private boolean isUserOpen() {
		// Rechecks what the handlers gathered: true only with a gateway, non-empty coordinates and
		// at least one config with status 1.
		boolean flag = false;
		if (mGatewayInfo == null) {
			flag = false;
		} else if (mEnterConfig == null && mLeaveConfig == null) {
			flag = false;
		} else if (longitude == null || "".equals(longitude) || latitude == null
				|| "".equals(latitude)) {
			flag = false;
		} else {
			if (mEnterConfig != null && mEnterConfig.getStatus() == 1) {
				flag = true;
			} else if (mLeaveConfig != null && mLeaveConfig.getStatus() == 1) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 定位的权限(GPS、基站、WIFI)是否开启
	 */
	private boolean isLocationProviderAvliable() {
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| mLocationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return true;
		}
		return false;
	}

	/**
	 * 手机是否连接wifi
	 */
	private boolean isConnectedWIFI() {
		// Besides returning the state, writes "level" = 1 to preferences when Wi-Fi is connected.
		boolean flag = false;
		GConstant.NetworkType type = NetworkManager.getInstance(
				SenceAutoExcuteByLocationService.this).getNetworkType();
		if (type.equals(GConstant.NetworkType.WifiConnected)) {
			GLog.v(TAG, "连接上WIFI");
			flag = true;
			SharedPreferences.Editor edit = spf.edit();
			edit.putInt("level", 1);
			edit.commit();
		}
		return flag;
	}

	/**
	 * 释放wakelock
	 * */
	private void releaseLock() {
		if (wakeLock != null) {
			GLog.v(TAG, "Release wake lock");
			// Nulling the field makes repeated calls no-ops.
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * 获取地理位置信息
	 */
	private void getLocation() {
		mLocationClient.start();
	}

	/**
	 * 判断是否执行相应的场景
	 * 
	 * @param bdLocation
	 */
	private void chooseExcuteSence(BDLocation bdLocation) {
		GLog.v(TAG, "chooseExcuteSence");
		boolean releaseWeakLock = true;

		float[] distance = new float[1];
		preExeDistance = spf.getFloat("preExeDistance", 0);

		// Guards the parse below, which needs non-empty coordinate strings.
		if (!isUserOpen()) {
			sendUpdateTime(MAX_FREQUENCY);
			releaseLock();
			return;
		}

		Double Longitude = Double.valueOf(longitude);
		Double Latitude = Double.valueOf(latitude);

		GLog.v(TAG, "gw Longitude:" + Longitude + " Latitude:" + Latitude
				+ " current Longitude:" + bdLocation.getLongitude()
				+ " latitude:" + bdLocation.getLatitude());
		Location.distanceBetween(Latitude, Longitude,
				bdLocation.getLatitude(), bdLocation.getLongitude(),
				distance);// 计算两点直接的距离

		// For example, a 400 m accuracy radius pulls the distance in by 10 m.
		distance[0] = distance[0] - (bdLocation.getRadius() / 40);// 减去精度半径的1/40

		GLog.v(TAG, "currentDis:" + distance[0] + " preExeDistance:"
				+ preExeDistance);

		// First fix: only records the distance, with 0 stored as 1 so the next run does not take
		// it for "no previous value" again; no scene runs.
		if (preExeDistance == 0) {
			SharedPreferences.Editor edit = spf.edit();
			edit.putFloat("preExeDistance", distance[0] == 0 ? 1 : distance[0]);
			GLog.v(TAG, "第一次定位");
			edit.commit();
		} else if (preExeDistance < DISTANCE && distance[0] > DISTANCE + 10) {

			if (mLeaveConfig != null) {
				SharedPreferences.Editor edit = spf.edit();
				edit.putFloat("preExeDistance", distance[0]);
				edit.commit();

				if (mLeaveConfig.getStatus() == 1) {
					GLog.v(TAG, "leave sence excute");
					executeSence(mLeaveConfig.getSceneId());
					// The lock stays held for the scene; mHandler or executeSence releases it.
					releaseWeakLock=false;
				}
			}
		} else if (preExeDistance > DISTANCE && distance[0] < DISTANCE - 10) {
			if (mEnterConfig != null) {
				SharedPreferences.Editor edit = spf.edit();
				edit.putFloat("preExeDistance", distance[0]);
				edit.commit();

				if (mEnterConfig.getStatus() == 1) {
					GLog.v(TAG, "back sence excute");
					executeSence(mEnterConfig.getSceneId());
					releaseWeakLock=false;
				}
			}
		}

		if (isConnectedWifi) {
			isConnectedWifi = false;
			GLog.i(TAG, "连上wifi，设置为最大间隔" + MAX_FREQUENCY);
			sendUpdateTime(MAX_FREQUENCY);
			releaseLock();
		} else {
			// The closer to the boundary, the shorter the wait. For example, 5100 m with DISTANCE
			// 100 gives 10; 25 m away gives 0.05, which sendUpdateTime raises to 0.1.
			float timeInterval = Math.abs(distance[0] - DISTANCE) / 500;
			GLog.v(TAG, "频率:" + timeInterval + "分钟");
			if (timeInterval > MAX_FREQUENCY) {
				timeInterval = MAX_FREQUENCY;
			}
			 
			sendUpdateTime(timeInterval);
			
			if(releaseWeakLock){
				releaseLock();
			}
		}
	}

	private void sendUpdateTime(float timeInterval) {
		// Floors the interval at 0.1; the negated comparison also maps NaN to 0.1.
		if (!(timeInterval > 0.1f)) {
			timeInterval = 0.1f;
		}
		iSmartApplication.getApp().setTimer(timeInterval);
	}

	private void executeSence(final int senceId) {

		// Scene and action loading run on a new thread. The runner then reads the actions back
		// through getActionCount and getActionData.
		new Thread() {
			@Override
			public void run() {
				mScene = SceneManager.getInstance(SenceAutoExcuteByLocationService.this).getSceneById(
						senceId);

				if (mScene != null) {
					GLog.v(TAG, "exctureSence sceneName:" + mScene.getName());
					mActionData = SceneActionManager.getInstance(SenceAutoExcuteByLocationService.this).loadActions(mScene);
					totalCount = mActionData.size();

					// No actions means no runner callbacks and so no notification, so the lock is
					// released here.
					if (totalCount == 0) {
						releaseLock();
					} else {
						successCount = 0;
						failedCount = 0;
						isSendNotification = false;
						map = new HashMap<Integer, Integer>();
						mSceneRunner.execute(true);
					}
				} else {
					GLog.v(TAG, "scene " + senceId + "not exist");
					releaseLock();
				}
			}
		}.start();
	}

	@Override
	public void onActionStateChange(ActionData action) {
		int status = action.getSendState();
		// State 2 counts as a success and 3 as a failure; other states only update the map.
		if (status == 2) {
			successCount++;
		} else if (status == 3) {
			failedCount++;
		}

		// isSendNotification makes the notification fire once, even if further callbacks arrive.
		if (successCount + failedCount >= totalCount && !isSendNotification) {
			mHandler.sendEmptyMessage(CALLBACK_MSG_CONTROL_SUCCESS);
			isSendNotification = true;
		}

		map.put(action.getActionId(), action.getSendState());
	}

	/**
	 * 发送通知
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message crmessage) {
			super.handleMessage(crmessage);
			GLog.v(TAG, "Send Notification");
			String textTitle = "";
			String ticker = getResources().getString(
					R.string.app_name)
					+ getResources().getString(R.string.zq_notice);
			Intent intent = new Intent(SenceAutoExcuteByLocationService.this,
					PerformSceneActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putSerializable("devicesData", (Serializable) map);
			bundle.putSerializable("scene", mScene);
			intent.putExtras(bundle);

			if (preExeDistance < DISTANCE) {
				if (failedCount == 0) {
					textTitle = getResources().getString(
							R.string.leave_home_tip);
				} else {
					textTitle = getResources().getString(
							R.string.leave_home_failed_tip);
				}

			} else {
				if (failedCount == 0) {
					textTitle = getResources().getString(
							R.string.back_home_tip);
				} else {
					textTitle = getResources().getString(
							R.string.back_home_failed_tip);
				}
			}

			PendingIntent pIntent = PendingIntent.getActivity(
					SenceAutoExcuteByLocationService.this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			SystemUtil.sendNotification(
					SenceAutoExcuteByLocationService.this, pIntent, ticker,
					textTitle);

			GLog.i(TAG, textTitle);
			
			// Ends the run: the Wi-Fi interval is reapplied if still pending, then the scene's
			// lock is released.
			if (isConnectedWifi) {
				isConnectedWifi = false;
				sendUpdateTime(MAX_FREQUENCY);
			}
			releaseLock();
		}
	};

	@Override
	public int getActionCount() {
		return mActionData != null ? mActionData.size() : 0;
	}

	@Override
	public ActionData getActionData(int i) {
		// Returns the status of the action view at i; a null list or an index past the end gives
		// null.
		return mActionData != null && i < mActionData.size() ? mActionData
				.get(i).status : null;
	}
}
