/*
 * Reduces the device's network state to a small code by combining NetworkUtils' enabled check with
 * its network type.
 */
package com.evsabex.ismartandroid2.helper;

import android.content.Context;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NetworkUtils;

public class NetworkHelper {

	// 0: no network; otherwise 1 or 2 depending on the network type
	public static int checkNetWork(Context c) {
		boolean isConnectNetWork = NetworkUtils.checkNetWorkEnable(c);
		GLog.d("TAG", "isConnectNetWork=================" + isConnectNetWork);
		if (isConnectNetWork) {
			int type = NetworkUtils.checkNetType(c);
			GLog.d("TAG", "type===========" + type);
			// Type 1 stays 1, and types 2, 3 and 4 collapse to 2; for example, type 3 returns 2.
			// Any other type becomes 0, the same code as having no network.
			switch (type) {
			case 1:
				type = 1;
				break;
			case 2:
			case 3:
			case 4:
				type = 2;
				break;
			default:
				type = 0;
				break;
			}
			return type;
		} else {
			return 0;
		}
	}
}
