/*
 * Parses a 24-byte video frame header into an AVIOVideoPacket. It returns null unless the buffer
 * is exactly 24 bytes long and begins with the expected 4-byte sign.
 */
package com.p2p.rtdoobell;

import com.p2p.util.DoorBellUtil;

public class AnalysistVideoStreamPacket {
	private static final String TAG = AnalysistVideoStreamPacket.class.getSimpleName();

	public static AVIOVideoPacket unpackPacket(byte[] buff ){
		
		if( buff == null || buff.length != 24){
			return null ;
		}
		AVIOVideoPacket avioVideoPacket = new AVIOVideoPacket();
		byte[] byte_4 = new byte[4];
		byte[] byte_2 = new byte[2];
		System.arraycopy(buff, 0, byte_4, 0, 4);
		avioVideoPacket.setSign(DoorBellUtil.byte2int(byte_4));
		// Any other leading value rejects the whole header.
		if( avioVideoPacket.getSign() != 1437226410 ){
			return null ;
		}

		// Bytes 4 to 7 are single-byte fields. Width, height, package count and current package
		// are 2 bytes each at 8 to 15, then a 4-byte timestamp at 16, data size at 20 and a
		// reserved value at 22.
		avioVideoPacket.setSType(buff[4]);
		avioVideoPacket.setEType(buff[5]);
		avioVideoPacket.setFType(buff[6]);
		avioVideoPacket.setFRate(buff[7]);
		System.arraycopy(buff, 8, byte_2, 0, 2);
		avioVideoPacket.setWidth(DoorBellUtil.byte2Short(byte_2));


		System.arraycopy(buff, 10, byte_2, 0, 2);
		avioVideoPacket.setHeight(DoorBellUtil.byte2Short(byte_2));


		System.arraycopy(buff, 12, byte_2, 0, 2);
		avioVideoPacket.setPackageCnt(DoorBellUtil.byte2Short(byte_2));


		System.arraycopy(buff, 14, byte_2, 0, 2);
		avioVideoPacket.setCurPackage(DoorBellUtil.byte2Short(byte_2));


		System.arraycopy(buff, 16, byte_4, 0, 4);
		avioVideoPacket.setTsnap(DoorBellUtil.byte2int(byte_4));


		System.arraycopy(buff, 20, byte_2, 0, 2);
		avioVideoPacket.setDataSize(DoorBellUtil.byte2Short(byte_2));

		System.arraycopy(buff, 22, byte_2, 0, 2);
		avioVideoPacket.setReserve(DoorBellUtil.byte2Short(byte_2));

		return avioVideoPacket;
	}

}
