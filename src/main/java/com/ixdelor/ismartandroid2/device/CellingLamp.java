/*
 * Ceiling lamp switched through the gateway. turnOn and turnOff build 8-byte frames: 'S', 'M', a
 * command byte, two zero bytes, the first two bytes of the decoded MAC, and a checksum. Frames go
 * out with fun -64 from seqH to the gateway address, since getTargetMac returns gw. Callbacks go
 * through the superclass first and then to the listener, if one is set.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

public class CellingLamp extends SmartDevice<Status> {

	public CellingLamp(String mac, String gw) {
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
        turnOnByteArr[1] = 'M';
        turnOnByteArr[2] = 38;
        turnOnByteArr[3] = 0;
        turnOnByteArr[4] = 0;
        // The decoded MAC must give at least two bytes.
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
        turnOnByteArr[1] = 'M';
        turnOnByteArr[2] = 34;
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
