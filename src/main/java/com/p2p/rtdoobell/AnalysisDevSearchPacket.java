package com.p2p.rtdoobell;

import com.p2p.util.DoorBellUtil;

/**
 * Parses datagrams received on the LAN search port into AVIODevSearchPacket.
 */
public class AnalysisDevSearchPacket {

	/**
	 * Returns the parsed answer, or null for anything that is not a door bell's answer: a wrong
	 * sign, no device info (this also drops our own search broadcast, which the socket receives
	 * too), info running past the buffer, or an empty UID. The buffer may be longer than the
	 * datagram; only the bytes the info length covers are read.
	 */
	public static AVIODevSearchPacket assemblePacket(byte[] data) {
		if (data == null || data.length < AVIODevSearchPacket.HEADER_SIZE) {
			return null;
		}
		int sign = DoorBellUtil.byte2int(new byte[] { data[0], data[1], data[2], data[3] });
		if (sign != AVIODevSearchPacket.SIGN) {
			return null;
		}
		int infoLength = DoorBellUtil.byte2Short(new byte[] { data[4], data[5] }) & 0xFFFF;
		if (infoLength == 0 || AVIODevSearchPacket.HEADER_SIZE + infoLength > data.length) {
			return null;
		}
		int uidLength = Math.min(infoLength, AVIODevSearchPacket.UUID_SIZE);
		int end = 0;
		while (end < uidLength && data[AVIODevSearchPacket.HEADER_SIZE + end] != 0) {
			end++;
		}
		if (end == 0) {
			return null;
		}
		String uuid = new String(data, AVIODevSearchPacket.HEADER_SIZE, end, java.nio.charset.Charset.forName("US-ASCII")).trim();
		if (uuid.length() == 0) {
			return null;
		}
		AVIODevSearchPacket packet = new AVIODevSearchPacket();
		packet.sign = sign;
		packet.infoLength = (short) infoLength;
		packet.equipType = new byte[] { data[6], data[7] };
		packet.devInfo = new AVIODevSearchPacket.DevInfo();
		packet.devInfo.uuid = uuid;
		return packet;
	}
}
