/*
 * Lazily created singleton that filters a music command locally and, when it is recognised,
 * forwards the cleaned text with the stored user name to the remote control service.
 */
package com.ixdelor.ismartandroid2.music;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;

public class MusicSelector {
	private static final String TAG = "MusicSelector";
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile MusicSelector instance;
	private String userName;

	private MusicSelector() {

	}

	public static MusicSelector getInstance() {
		if (instance == null) {
			synchronized (MusicSelector.class) {
				if (instance == null) {
					instance = new MusicSelector();
				}
			}
		}
		return instance;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLan(int lan) {
		MusicFilterSetting.LAN = lan;
	}

	public boolean mactchMusic(String temp) {
		// Removes every character outside ASCII letters, digits, underscore and the CJK ideograph
		// range, spaces and punctuation included, so '下一首！' becomes '下一首'.
		temp = temp.replaceAll("[^a-zA-Z0-9_\u4e00-\u9fa5]", "");
		GLog.i(TAG, " --temp:" + temp);
		boolean b;
		MusicFilterSetting.ControlKeyword controlKeyword = MusicFilterSetting.filterKeyword(temp);
		if (controlKeyword != null && controlKeyword.action != null && !controlKeyword.action.isEmpty()) {
			GLog.i(TAG, " --keyword:" + temp);
			// The cleaned text is sent rather than the extracted keyword, and the server response
			// is ignored; the return value reflects only the local match.
			RemoteDeviceControlService.getinstance().musicTextControl(userName, temp, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {

				}

				@Override
				public void onFailure(Throwable error, String content) {

				}
			});
			b = true;
		} else {
			b = false;
		}
		return b;
	}
}
