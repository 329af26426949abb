/*
 * Drives a door opener, type 0x46 by default, with four packet functions. turnOn sends 0x01,
 * turnOff 0x02, turnOnAutoClose 0x03 and stop 0x04, and each returns the sequence it used.
 * Auto-close and stop draw sequences from their own heads, which are allocated on first use.
 * setCMD uses the stop head to relabel replies to stop requests as function 0x04.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.OpenDoorMachineStatus;
import com.ixdelor.ismartandroid2.response.Status;

public class OpenDoorMachine extends SmartDevice<OpenDoorMachineStatus> {

	public OpenDoorMachine(String mac,String gw) {
		super(0x46, 0, mac,gw);
	}

	public OpenDoorMachine(int type, int ver, String mac,String gw) {
		super(type, ver, mac,gw);
	}
	/**
	 * Zero means not yet allocated; turnOnAutoClose and stop fetch a head from netService on their
	 * first call and reuse it afterwards.
	 */
	private int openAutoCloseSeqH;
	private int stopSeqH;

	public int turnOn(int delay) {
		int seq = netService.getSeq(seqH);
		sendCMD(false, (byte) 0x01, seq, null, null);
		return seq;
	}

	public int turnOff(int delay) {
		int seq = netService.getSeq(offSeqH);
		sendCMD(false, (byte) 0x02, seq, null, null);
		return seq;
	}

	public int turnOnAutoClose() {
		if (openAutoCloseSeqH == 0) {
			openAutoCloseSeqH = netService.getSeqH();
		}
		int seq = netService.getSeq(openAutoCloseSeqH);
		sendCMD(false, (byte) 0x03, seq, null, null);
		return seq;
	}
	public int stop() {
		if (stopSeqH == 0) {
			stopSeqH = netService.getSeqH();
		}
		int seq = netService.getSeq(stopSeqH);
		sendCMD(false, (byte) 0x04, seq, null, null);
		return seq;
	}
	
	
	/**
	 * Command 3 maps to stop (function 0x04), not to turnOnAutoClose; every other command goes to
	 * the superclass.
	 */
	public int executeCMD(int cmd, String value) {
		if (cmd == 0x03) {
			return stop();
		} else {
			return super.executeCMD(cmd, value);
		}
	}

	public void callbackSuccess(OpenDoorMachineStatus obj) {
		setCMD(obj);
		if (callbackInterface != null) {
			callbackInterface.onSuccess(obj);
		}
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
		}
	}

	public void callbackFail(OpenDoorMachineStatus obj) {
		setCMD(obj);
		if (callbackInterface != null) {
			callbackInterface.onFail(obj);
		}
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
		}
	}

	@Override
	protected void setCMD(Status status) {
		super.setCMD(status);
		// The sequence shifted right by 8 is compared with stopSeqH, so seq 0x0512 gives tag 0x05.
		// A match relabels the reply as function 0x04. status must be non-null here.
		int tag = status.getSeq() >> 8;
		if (tag == stopSeqH) {
			status.setFunc(0x04);
		}
		
	}
}
