/*
 * Controls music playback through RemoteDeviceControlService with asynchronous response handlers
 * instead of device packets. executeCMD routes command 1 to play and command 2 to pause. Each
 * request outcome becomes a MusicResponse carrying the device MAC, with status 0x03 on success or
 * 0x00 on failure, handed to the listener. Input that fails the checks goes straight to the
 * listener as a failure without any request. The callback methods forward responses received
 * elsewhere and store their JSON by sequence.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.MusicResponse;
import com.ixdelor.ismartandroid2.utils.GLog;

public class Music extends SmartDevice<MusicResponse> {

	public Music(int type, int ver, String mac, String gw) {
		super(type, ver, mac, gw);
	}
	/**
	 * Returns 0 for every command, so no sequence number is available and results arrive only
	 * through the listener; codes other than 1 and 2 do nothing.
	 */
	@Override
	public int executeCMD(int cmd, String value) {
		if (cmd == 0x01) {
			pushMusic(value);
		}
		if (cmd == 0x02) {
			pushPause(value);
		}
		return 0;
	}
	/**
	 * The value must be non-null and hold three parts separated by a full-width comma "，", and the
	 * middle part must parse as an integer. For example, "a，3，b" calls musicSpecPlay("b", "a", 3).
	 * Any other part count, or an empty third part, fails at once with status 0x00.
	 */
	private void pushMusic(String value) {
		String[] datas = value.split("，");
	
		if (datas != null && datas.length == 3) {
			if (!datas[2].isEmpty()) {
				RemoteDeviceControlService.getinstance().musicSpecPlay(
						datas[2],datas[0], Integer.valueOf(datas[1]),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, String content) {
								if (callbackInterface != null) {
									MusicResponse mResponse = new MusicResponse(
											null);
									mResponse.setMac(deviceMac);
									mResponse.setStatus(0x03);
									callbackInterface.onSuccess(mResponse);
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								if (callbackInterface != null) {
									MusicResponse mResponse = new MusicResponse(
											null);
									mResponse.setMac(deviceMac);
									mResponse.setStatus(0x00);
									callbackInterface.onFail(mResponse);
								}
							}
						});
			} else {
				if (callbackInterface != null) {
					MusicResponse mResponse = new MusicResponse(null);
					mResponse.setMac(deviceMac);
					mResponse.setStatus(0x00);
					callbackInterface.onFail(mResponse);
				}
			}
		} else {
			if (callbackInterface != null) {
				MusicResponse mResponse = new MusicResponse(null);
				mResponse.setMac(deviceMac);
				mResponse.setStatus(0x00);
				callbackInterface.onFail(mResponse);
			}
		}
	}
	
	/**
	 * A null or empty value fails at once with status 0x00 instead of calling musicPause.
	 */
	private void pushPause(String value) {
		if (value != null && !value.isEmpty()) {
			RemoteDeviceControlService.getinstance().musicPause(value,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, String content) {
							if (callbackInterface != null) {
								MusicResponse mResponse = new MusicResponse(
										null);
								mResponse.setMac(deviceMac);
								mResponse.setStatus(0x03);

								callbackInterface.onSuccess(mResponse);
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {
							if (callbackInterface != null) {
								MusicResponse mResponse = new MusicResponse(
										null);
								mResponse.setMac(deviceMac);
								mResponse.setStatus(0x00);
								callbackInterface.onFail(mResponse);
							}

						}
					});
		} else {
			if (callbackInterface != null) {
				MusicResponse mResponse = new MusicResponse(null);
				mResponse.setMac(deviceMac);
				mResponse.setStatus(0x00);
				callbackInterface.onFail(mResponse);
			}
		}
	}

	/**
	 * obj must be non-null, because its sequence and JSON are read after the listener call.
	 */
	@Override
	public void callbackSuccess(MusicResponse obj) {
		GLog.i("callbackSuccess");
		if (callbackInterface != null) {
			callbackInterface.onSuccess(obj);
		}
		addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
	}

	@Override
	public void callbackFail(MusicResponse obj) {
		GLog.i("callbackFail");
		if (callbackInterface != null) {
			callbackInterface.onFail(obj);
		}
		addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
	}

}
