/*
 * Decodes a motion and environment sensor reply into temperature, humidity, light level and a
 * presence flag. Each reading is an unsigned big-endian 16-bit pair, so bytes 0x01 and 0x2C give
 * 300.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

import java.util.Locale;

public class PIREnvironmentStatus extends Status {

	private static final long serialVersionUID = -5137960892034484253L;
	private int temperature;
	private int humidity;
	private int illumination;
	private boolean detected;

	public PIREnvironmentStatus(Packet pkt) {
		super(pkt);
			seq = pkt.getSeq();
			func = pkt.getFunc();
			signal = pkt.getSignal();
			mac = ConvertUtils.boxAddrByteArrayToString(pkt.getSrcMac()).toUpperCase(Locale.CHINA);

			// Code 0 leaves every reading at 0 and detected false; otherwise the payload needs at
			// least 10 bytes, with no catch around the reads.
			if (func != 0) {
				byte[] data = pkt.getData();
				// Byte 9 is signed, so only 0x01 to 0x7F count as detected.
				detected = (data[9] > 0);
				humidity = (data[4] & 0xff) * 256 + (data[5] & 0xff);
				temperature = (data[2] & 0xff) * 256 + (data[3] & 0xff);
				illumination = (data[6] & 0xff) * 256 + (data[7] & 0xff);
			}

	}

	/**
	 * 摄氏度
	 */
	public int getTemperature() {
		return temperature;
	}

	/**
	 * 湿度
	 */
	public int getHumidity() {
		return humidity;
	}

	/**
	 * 光强
	 */
	public int getIllumination() {
		return illumination;
	}

	/**
	 * 是否有人经过
	 */
	public boolean isDetected() {
		return detected;
	}
}
