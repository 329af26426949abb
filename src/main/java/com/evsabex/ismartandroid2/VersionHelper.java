package com.evsabex.ismartandroid2;

import android.content.Context;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

/**
 * Applies the build flavour at start-up: the push client runs in debug mode (test push server,
 * verbose push log) only in a Test build; the release build uses the release push server.
 */
public class VersionHelper {

	private static final String TAG = "VersionHelper";

	public static void setUp(Context context) {
		boolean test = PublishHelper.getBuildType() == PublishHelper.BuildType.Test;
		com.ixdelor.pushclient.Log.setDebug(test);

		int code = SystemUtil.getAppVersionCode(context);
		String name = SystemUtil.getAppVersionName(context);
		GLog.i(TAG, "build " + PublishHelper.getBuildType() + " version " + name + " (" + code + ")");
	}
}
