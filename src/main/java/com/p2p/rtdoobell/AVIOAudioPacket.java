package com.p2p.rtdoobell;

/**
 * The 12-byte header in front of each audio frame from or to the door bell (see
 * AnalysistAudioStreamPacket): head 0x5AA5 (2), data length (2), time stamp (4), format (1, 1 =
 * G.711 A-law), reserved (1), reserved (2). The frame data follows the header.
 */
public class AVIOAudioPacket {
	public static final int HEADER_SIZE = 12;

	private short head;
	private short length;
	private int tsnap;
	private byte format;
	private byte reservel1;
	private short reservel2;

	public short getHead() {
		return head;
	}

	public void setHead(short head) {
		this.head = head;
	}

	/** Number of audio data bytes after the header. */
	public short getLength() {
		return length;
	}

	public void setLength(short length) {
		this.length = length;
	}

	public void setTsnap(int tsnap) {
		this.tsnap = tsnap;
	}

	public void setFormat(byte format) {
		this.format = format;
	}

	public void setReservel1(byte reservel1) {
		this.reservel1 = reservel1;
	}

	public void setReservel2(short reservel2) {
		this.reservel2 = reservel2;
	}
}
