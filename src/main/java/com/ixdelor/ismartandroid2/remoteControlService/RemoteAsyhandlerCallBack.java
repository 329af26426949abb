/*
 * Receives a sequence number, success flag and pass-through enable flag per response.
 */
package com.ixdelor.ismartandroid2.remoteControlService;

public interface RemoteAsyhandlerCallBack {
	public void onCallBack(int seq, boolean result, boolean enable);
}
