/*
 * Sends on and off commands for a switch with four channels and tags each reply with the command
 * it answers. Each channel's on and its off get their own base the first time they are used, taken
 * from netService.getSeqH(). Each command's sequence comes from netService.getSeq(base). setCMD
 * shifts a reply's sequence right by eight and compares the result with those bases to set the
 * func code. All on, all off and take back use the device-wide base, allSeqH. Both callbacks pass
 * the status to the parent, then to the optional listener, then record it with addResponse.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.WallSwitchStatus;

public class WallSwitch extends SmartDevice<WallSwitchStatus>{
	/**
	 * Each channel field stays 0 until the first turnOn or turnOff for that channel, then keeps
	 * the same base for later sends and for matching replies in setCMD.
	 */
	private int oneOn;
	private int oneOff;
	private int twoOn;
	private int twoOff;
	private int threeOn;
	private int threeOff;
	private int fourOn;
	private int fourOff;
	/**
	 * The device's own base, for all on, all off and take back: turnOn(x) moves seqH to a
	 * channel's base.
	 */
	private final int allSeqH = seqH;
	
	public WallSwitch(int deviceType,int deviceVersion,String addS ,String addG) {
		super(deviceType,deviceVersion,addS, addG);
	}
	public void turnOn() {
		byte commandByte = 9;
		int seqH = netService.getSeq(allSeqH);
		sendCMD(false,commandByte, seqH, null, null);
	}
	public void turnOff() {
		byte commandByte = 10;
		int seqH = netService.getSeq(allSeqH);
		sendCMD(false,commandByte, seqH, null, null);
	}
	public void takeBackSwitch(int switchtypeIndex){
		byte commadByte = 17;
		// Indexes 1 to 4 map to codes 17 to 20; any other index keeps the default 17, the same as
		// index 1.
		switch(switchtypeIndex){
			case 1:
				commadByte = 17;
				break;
			case 2:
				commadByte = 18;
				break;
			case 3:
				commadByte = 19;
				break;
			case 4:
				commadByte = 20;
				break;
		}
		int seqH = netService.getSeq(allSeqH);
		sendCMD(false,commadByte, seqH, null, null);
	}
	@Override
	public int turnOn(int x) {
		int seqH = 0;
		byte commandByte;
		// Channel x (0 to 3) sends command byte 2x+1; for example x=2 uses the threeOn base and
		// byte 5. Any other x is treated as channel one.
		switch(x){
			case 0://1路
				if(oneOn == 0){
					oneOn = netService.getSeqH();	
				}
				seqH = netService.getSeq(oneOn);
				commandByte = 1;
				break;
			case 1://2路
				if(twoOn == 0){
					twoOn = netService.getSeqH();	
				}
				seqH = netService.getSeq(twoOn);
				commandByte = 3;
				break;
			case 2://3路
				if(threeOn == 0){
					threeOn = netService.getSeqH();	
				}
				seqH = netService.getSeq(threeOn);
				commandByte = 5;
				break;
			case 3://4路
				if(fourOn == 0){
					fourOn = netService.getSeqH();	
				}
				seqH = netService.getSeq(fourOn);
				commandByte = 7;
				break;
			default://1路
				if(oneOn == 0){
					oneOn = netService.getSeqH();	
				}
				seqH = netService.getSeq(oneOn);
				commandByte = 1;
				break;
		}
		// The inherited seqH gets the sequence shifted right by eight. allSeqH was fixed at
		// construction, so all on, all off and take back still use the device's own base.
		this.seqH = seqH >> 8;
		sendCMD(false,commandByte, seqH, null, null);
		// The full sequence is returned so the caller can match it against the reply.
		return seqH;
	}
	@Override
	public int turnOff(int x) {
		int seqH = 0;
		byte commandByte;
		switch(x){
			case 0://1路
				if(oneOff == 0){
					oneOff = netService.getSeqH();	
				}
				seqH = netService.getSeq(oneOff);
				commandByte = 2;
				break;
			case 1://2路
				if(twoOff == 0){
					twoOff = netService.getSeqH();	
				}
				seqH = netService.getSeq(twoOff);
				commandByte = 4;
				break;
			case 2://3路
				if(threeOff == 0){
					threeOff = netService.getSeqH();	
				}
				seqH = netService.getSeq(threeOff);
				commandByte = 6;
				break;
			case 3://4路
				if(fourOff == 0){
					fourOff = netService.getSeqH();	
				}
				seqH = netService.getSeq(fourOff);
				commandByte = 8;
				break;
			default:
				if(oneOff == 0){
					oneOff = netService.getSeqH();	
				}
				seqH = netService.getSeq(oneOff);
				commandByte = 2;
				break;
		}
		// The off path writes offSeqH rather than seqH; the off codes are the on codes plus one
		// (2, 4, 6, 8).
		this.offSeqH = seqH >> 8;
		sendCMD(false,commandByte, seqH, null, null);
		return seqH;
	}
	@Override
	protected void setCMD(Status status) {
		// func is read before super.setCMD runs, so the else branch can restore it if the parent
		// changed it.
		int func = status.getFunc();
		super.setCMD(status);
		int seqH = status.getSeq() >> 8;
		// Off is tested before on for each channel. A reply matching no channel's base (all on,
		// all off, take back) keeps the func it came with.
		if (seqH == oneOff) {
			status.setFunc(2);
		} else if (seqH == oneOn) {
			status.setFunc(1);
		} else if (seqH == twoOff) {
			status.setFunc(4);
		} else if (seqH == twoOn) {
			status.setFunc(3);
		} else if (seqH == threeOff) {
			status.setFunc(6);
		} else if (seqH == threeOn) {
			status.setFunc(5);
		} else if (seqH == fourOff) {
			status.setFunc(8);
		} else if (seqH == fourOn) {
			status.setFunc(7);
		} else {
			status.setFunc(func);
		}
	}
	
	@Override
	public void callbackSuccess(WallSwitchStatus obj) {
		super.callbackSuccess(obj);
		if (callbackInterface != null) {
			callbackInterface.onSuccess(obj);
		}
		// The parent and the listener get obj even when it is null; only the addResponse record is
		// skipped.
		if (obj != null) {
			addResponse(obj.getSeq(),obj.getModelJSONObj(), true);
		}
	}

	@Override
	public void callbackFail(WallSwitchStatus obj) {
		super.callbackFail(obj);
		if (callbackInterface != null) {
			callbackInterface.onFail(obj);
		}
		if (obj != null) {
			addResponse(obj.getSeq(),obj.getModelJSONObj(), false);
		}
	}
	@Override
	public int executeCMD(int CMD, String cmds) {
		return super.executeCMD(CMD, cmds);
	}
}
