/*
 * On each broadcast it logs, calls NetworkServiceConnector.getInstance(), and starts ShackService
 * and SenceAutoExcuteByLocationService; startService on a service that is already running delivers
 * another start request rather than creating a second instance.
 */
package com.evsabex.ismartandroid2.controlService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.service.ShackService;

public class KeepAliveReceiver extends BroadcastReceiver {
	private final String TAG = "KeepAliveReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {

		GLog.v(TAG,"KeepHartAliveReceiver");
		NetworkServiceConnector.getInstance();
		Intent shackservice =new Intent(context, ShackService.class);
		context.startService(shackservice);
		Intent  Intentservice =new Intent(context,SenceAutoExcuteByLocationService.class);
		Intentservice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(Intentservice);
	}
}
