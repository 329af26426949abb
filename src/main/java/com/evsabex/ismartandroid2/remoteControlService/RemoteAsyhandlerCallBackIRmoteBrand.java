package com.evsabex.ismartandroid2.remoteControlService;

/**
 * The answer to an IR library request for one brand; the brand name is passed back with it.
 */
public interface RemoteAsyhandlerCallBackIRmoteBrand {
	void onSuccess(String brandName, int statusCode, String content);

	void onFailure(String brandName, Throwable error, String content);
}
