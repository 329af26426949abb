/*
 * Sets up the app process at startup and then serves as a shared store for the current user,
 * camera, device keys, security items and current room. onCreate runs its setup in a fixed order,
 * ends by scheduling a repeating keep-alive broadcast and registering push forwarding, and stores
 * the instance for getApp. The current room is cached in memory and persisted in the CONFIG
 * preferences, so it survives restarts.
 */
package com.evsabex.ismartandroid2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageLoaderUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.pushclient.GPushManager;
import com.ixdelor.sdk.ISmartManager;
import com.evsabex.ismartandroid2.adapter.SecurityLightItem;
import com.evsabex.ismartandroid2.broadcastreceiver.MediaButtonBroadcastReceiver;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.controlService.KeepAliveReceiver;
import com.evsabex.ismartandroid2.service.PushHandlerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class iSmartApplication extends Application {
	
	private static final String TAG = "iSmartApplication";
	
	public Map<String , SecurityLightItem> securityMap = new HashMap<String , SecurityLightItem>();
	
	private AbstractCamera camera;
	private Activity addboxobj;
    /**
     * Set in onCreate; it stays null in a process that returns early there, and setTimer relies on
     * it.
     */
    private static iSmartApplication app;

    public static String AppVersion ="EN";
    public static int enviromentStandard = 0;

	public boolean enableVibrator = true;
	public boolean enableShake = true;
	public boolean newVersion = false;
	public boolean isJustOpen = true;
	private boolean roomFragmentsModify = true;

    public AbstractCamera getCamera(){
        return camera;
    }

    public void setCamera(AbstractCamera camera){
        this.camera = camera;
    }

	public void setRoomFragmentsModify(boolean status) {
		roomFragmentsModify = status;
	}

	public boolean getRoomFragmentsModify() {
		return roomFragmentsModify;
	}

    public static iSmartApplication getApp(){
        return app;
    }

	@Override
	public void onCreate() {
		GLog.i(TAG, "onCreate");
		String processName = SystemUtil.getProcessName(this, android.os.Process.myPid());
		GLog.i(TAG, "processName:"+processName);
		// A process whose name contains :remote skips all setup, including super.onCreate, so none
		// of the steps below run there.
		if (processName.contains(":remote"))
		{
			return;
		}
		super.onCreate();
		VersionHelper.setUp(this);
		ISmartManager.loadGateway(this);
		// Must be set before setTimer, which builds its PendingIntent from getApp().
		this.app = this;
		ISmartManager.init(this);
		
		if (Build.VERSION.SDK_INT >= 14) {
			ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonBroadcastReceiver.class.getName());
			AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
		}

		MediaButtonBroadcastReceiver mReceiver = new MediaButtonBroadcastReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(mReceiver,iFilter);

		SharedPreferences spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		// Defaults to 0 when the preference was never written.
		enviromentStandard = spf.getInt("EnviromentDataStandard", 0);

		// Minutes between keep-alive broadcasts; see setTimer.
		int time = 3;
		setTimer(time);
		
	    CrashHandler crashHandler = CrashHandler.getInstance();  
        crashHandler.init(this,this);  

		initPush();
		
		String cacheDir = getCacheDir().getAbsolutePath() + "/CacheImage";
		ImageLoaderUtil.initImageLoader(this, cacheDir);
	}
	

	
	private void initPush() {
		GPushManager gPushManager = GPushManager.getInstance(this);
		// GPushManager broadcasts each push's payload; PushHandlerService reads it as "data"
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing command extra reads as -1, so such broadcasts are ignored.
				if (intent.getIntExtra(GPushManager.BROADCAST_CMD, -1) == GPushManager.CMD_PUSH_TO_CLIENT) {
					context.startService(new Intent(context, PushHandlerService.class)
							.putExtra("data", intent.getStringExtra(GPushManager.BROADCAST_PLAYLOAD)));
				}
			}
		}, new IntentFilter(GPushManager.ACTION_IXDELOR_PUSH));
    }

	/**
	 * time is in minutes and is converted to milliseconds; for example, 3 gives 180000, so the
	 * first broadcast comes 3 minutes from now and then repeats every 3 minutes, waking the
	 * device. The fixed request code with FLAG_UPDATE_CURRENT means a later call reuses the same
	 * PendingIntent, and the alarm manager replaces the previous alarm instead of adding another.
	 */
	public void setTimer(float time) {
		Intent it = new Intent(this, KeepAliveReceiver.class);
		it.setAction("com.ixdelor.keepalive");

		PendingIntent pi = PendingIntent.getBroadcast(getApp(), 78787878, it, PendingIntent.FLAG_UPDATE_CURRENT);
		int j = (int) (60 * 1000 * time);
		long firstime = System.currentTimeMillis();
		firstime += j;
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstime, j, pi);
	}
	
	private iSmartUser ismartuser;

	public iSmartUser getIsmartuser() {
		return ismartuser;
	}

	public void setIsmartuser(iSmartUser ismartuser) {
		this.ismartuser = ismartuser;
	}

	private List<Map<String, String>> deviceKeys;

	public List<Map<String, String>> getDeviceKeys() {
		return deviceKeys;
	}

	public void setDeviceKeys(List<Map<String, String>> deviceKeys) {
		this.deviceKeys = deviceKeys;
	}
	
	private Room currentRoom;
	/**
	 * On first use after a restart, loads the room whose id was last saved, falling back to id 0.
	 */
	public Room getCurrentRoom() {

		if(currentRoom == null)
		{
			SharedPreferences spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
			currentRoom = RoomManager.getInstance(getApplicationContext()).getRoomById(spf.getInt("currentRoom", 0));
		}
		
		return currentRoom;
	}

	public void setCurrentRoom(Room currentRoom) {

		SharedPreferences spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		// commit writes synchronously, so the saved id is on disk before the cached room changes.
		spf.edit().putInt("currentRoom", currentRoom.getId()).commit();
		
		this.currentRoom = currentRoom;
	}
	
	public void setBoxActivity(Activity obj){
		this.addboxobj = obj;
	}
	/**
	 * setBoxActivity must have been called first, since the stored activity is finished directly.
	 */
	public void finishBoxActivity(){
		this.addboxobj.finish();
	}
	
	@Override
	public void onTerminate() {
		GLog.d(TAG, "onTerminate");
		super.onTerminate();
	}
}
