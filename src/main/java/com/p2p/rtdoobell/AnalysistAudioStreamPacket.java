/*
 * Builds and reads the 12-byte audio header: magic 0x5aa5 at 0, payload length at 2, a 4-byte
 * timestamp at 4, format at 8, and reserved bytes at 9 to 11. Byte order is whatever
 * DoorBellUtil's converters use.
 */
package com.p2p.rtdoobell;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.p2p.util.DoorBellUtil;

public class AnalysistAudioStreamPacket {
	private static final String TAG = AnalysistAudioStreamPacket.class.getSimpleName();

	public static byte[] assemblePacket(byte[] g711_data ) {		

		byte[] buff = null ;
		if( g711_data != null ){
			// The length field holds only the payload size, not the 12 header bytes.
			short length = (short)g711_data.length ;
			buff = new byte[12 + length];

			short headcode = (short) 0x5aa5 ;
			System.arraycopy(DoorBellUtil.short2byte(headcode), 0, buff, 0, 2);

			System.arraycopy(DoorBellUtil.short2byte(length), 0, buff, 2, 2);
			// The timestamp and reserved bytes stay zero from array creation.
			buff[8] = 0x01 ;//format

			System.arraycopy(g711_data, 0 , buff, 12, g711_data.length );
		}

		return buff ;
	}



	public static AVIOAudioPacket unpackPacket(byte[] buff){
		// Only a bare 12-byte header is accepted, so the caller must split off the payload first;
		// any other size returns null.
		if( buff != null && buff.length == 12 ){
			AVIOAudioPacket audioPacket = new AVIOAudioPacket();
			byte[] byte_2 = new byte[2];
			System.arraycopy(buff, 0, byte_2, 0, 2);
			audioPacket.setHead(DoorBellUtil.byte2Short(byte_2));
			if( audioPacket.getHead() != (short)0x5aa5 ){
				GLog.i(TAG, "error data");
				return null ;
			}

			System.arraycopy(buff, 2, byte_2, 0, 2);
			audioPacket.setLength(DoorBellUtil.byte2Short(byte_2));

			byte[] byte_4 = new byte[4];
			System.arraycopy(buff, 4, byte_4, 0, 4);
			audioPacket.setTsnap(DoorBellUtil.byte2int(byte_4));

			audioPacket.setFormat(buff[8]);
			audioPacket.setReservel1(buff[9]);

			System.arraycopy(buff, 10, byte_2, 0, 2);
			audioPacket.setReservel2(DoorBellUtil.byte2Short(byte_2));

			return audioPacket;

		}
		return null ;
	}

}
