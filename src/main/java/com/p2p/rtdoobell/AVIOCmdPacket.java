package com.p2p.rtdoobell;

import com.p2p.util.DoorBellUtil;

/**
 * A command, reply or push message exchanged with the RT door bell. Wire layout (numbers
 * little-endian, see DoorBellUtil): head 0xA55A (2), command code (2), data length (4), then the
 * data, a JSON text such as {"result":"ok",...}. The head tells command packets apart from video
 * (sign 0x55AA55AA) and audio (head 0x5AA5) packets.
 */
public class AVIOCmdPacket {
	public static final short HEAD = (short) 0xA55A;
	public static final int HEADER_SIZE = 8;

	private short cmdCode;
	private int cmdLength;
	private byte[] cmdData;

	public AVIOCmdPacket(short cmdCode, byte[] cmdData) {
		this.cmdCode = cmdCode;
		this.cmdData = cmdData == null ? new byte[0] : cmdData;
		this.cmdLength = this.cmdData.length;
	}

	public short getCmdCode() {
		return cmdCode;
	}

	/** Number of data bytes; 0 when the packet carries no data. */
	public int getCmdLength() {
		return cmdLength;
	}

	/** The data bytes; never null. */
	public byte[] getCmdData() {
		return cmdData;
	}

	/** The packet in its wire form. */
	public byte[] toBytes() {
		byte[] buf = new byte[HEADER_SIZE + cmdLength];
		System.arraycopy(DoorBellUtil.short2byte(HEAD), 0, buf, 0, 2);
		System.arraycopy(DoorBellUtil.short2byte(cmdCode), 0, buf, 2, 2);
		System.arraycopy(DoorBellUtil.int2byte(cmdLength), 0, buf, 4, 4);
		System.arraycopy(cmdData, 0, buf, HEADER_SIZE, cmdLength);
		return buf;
	}

	/** True when the first {@code len} bytes start with the command head. */
	public static boolean isCmdPacket(byte[] buf, int len) {
		if (buf == null || len < HEADER_SIZE) {
			return false;
		}
		return DoorBellUtil.byte2Short(new byte[] { buf[0], buf[1] }) == HEAD;
	}

	/**
	 * Parses the first {@code len} bytes of {@code buf}; null when the head is wrong or the data
	 * length runs past {@code len}.
	 */
	public static AVIOCmdPacket parse(byte[] buf, int len) {
		if (!isCmdPacket(buf, len)) {
			return null;
		}
		short code = DoorBellUtil.byte2Short(new byte[] { buf[2], buf[3] });
		int length = DoorBellUtil.byte2int(new byte[] { buf[4], buf[5], buf[6], buf[7] });
		if (length < 0 || length > len - HEADER_SIZE) {
			return null;
		}
		byte[] data = new byte[length];
		System.arraycopy(buf, HEADER_SIZE, data, 0, length);
		return new AVIOCmdPacket(code, data);
	}
}
