/*
 * Multi-lamp variant that sends the same 8-byte frame shape as the single ceiling lamp, but with
 * 'P' as the second byte and command bytes 37 and 41. It also sends with fun -64 and a seq from
 * seqH to the gateway returned by getTargetMac. Callbacks go through the superclass and then to
 * the listener, if one is set.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

public class CellingLampMulti extends SmartDevice<Status> {

	public CellingLampMulti(String mac, String gw) {
		super(0, 1, mac, gw);
	}

	/**
	 * Returns 0 without sending when data is null or empty; otherwise returns the seq used.
	 */
	public int sendData(byte[] data) {
		int seq = 0;
		if (data == null || data.length == 0)
			return seq;
		seq = netService.getSeq(seqH);
		sendCMD(false, (byte) -64, seq, data, null);
		return seq;
	}

	@Override
	public int turnOn(int index) {
		
		byte[] turnOnByteArr = new byte[8];
        turnOnByteArr[0] = 'S';
        turnOnByteArr[1] = 'P';
        turnOnByteArr[2] = 37;
        turnOnByteArr[3] = 0;
        turnOnByteArr[4] = 0;
        // The decoded MAC must give at least two bytes; bytes 5 and 6 hold them.
        byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(deviceMac);
        turnOnByteArr[5] = addTemp[0];
        turnOnByteArr[6] = addTemp[1];
        // The checksum is the low 8 bits of the sum of bytes 0 to 6.
        turnOnByteArr[7] = (byte) (turnOnByteArr[0]+turnOnByteArr[1]+turnOnByteArr[2]+turnOnByteArr[3]+turnOnByteArr[4]+turnOnByteArr[5]+turnOnByteArr[6]);
		
		return sendData(turnOnByteArr);
	}

	@Override
	public int turnOff(int index) {
		byte[] turnOnByteArr = new byte[8];
        turnOnByteArr[0] = 'S';
        turnOnByteArr[1] = 'P';
        turnOnByteArr[2] = 41;
        turnOnByteArr[3] = 0;
        turnOnByteArr[4] = 0;
        byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(deviceMac);
        turnOnByteArr[5] = addTemp[0];
        turnOnByteArr[6] = addTemp[1];
        turnOnByteArr[7] = (byte) (turnOnByteArr[0]+turnOnByteArr[1]+turnOnByteArr[2]+turnOnByteArr[3]+turnOnByteArr[4]+turnOnByteArr[5]+turnOnByteArr[6]);
        return sendData(turnOnByteArr);
	}

	@Override
	public void callbackSuccess(Status obj) {
		super.callbackSuccess(obj);
		if (callbackInterface != null)
			callbackInterface.onSuccess(obj);
	}

	@Override
	public void callbackFail(Status obj) {
		super.callbackFail(obj);
		if (callbackInterface != null)
			callbackInterface.onFail(obj);
	}
	
	@Override
	public String getTargetMac() {
		return this.gw;
	}

}
