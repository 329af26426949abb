package com.p2p.rtdoobell;

/**
 * The 24-byte header in front of each video package from the door bell (see
 * AnalysistVideoStreamPacket): sign 0x55AA55AA (4), stream type (1), encode type (1), frame type
 * (1, 1 = key frame), frame rate (1), width (2), height (2), package count (2), current package
 * (2, 0-based), time stamp (4), data size (2), reserved (2). {@code dataSize} bytes of H.264 data
 * follow; a frame larger than one package is split over {@code packageCnt} packages.
 */
public class AVIOVideoPacket {
	public static final int HEADER_SIZE = 24;
	public static final int SIGN = 0x55AA55AA;

	private int sign;
	private byte sType;
	private byte eType;
	private byte fType;
	private byte fRate;
	private short width;
	private short height;
	private short packageCnt;
	private short curPackage;
	private int tsnap;
	private short dataSize;
	private short reserve;

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public void setSType(byte sType) {
		this.sType = sType;
	}

	public void setEType(byte eType) {
		this.eType = eType;
	}

	/** Frame type; 1 marks a key frame. */
	public byte getFType() {
		return fType;
	}

	public void setFType(byte fType) {
		this.fType = fType;
	}

	public void setFRate(byte fRate) {
		this.fRate = fRate;
	}

	public void setWidth(short width) {
		this.width = width;
	}

	public void setHeight(short height) {
		this.height = height;
	}

	public short getPackageCnt() {
		return packageCnt;
	}

	public void setPackageCnt(short packageCnt) {
		this.packageCnt = packageCnt;
	}

	public short getCurPackage() {
		return curPackage;
	}

	public void setCurPackage(short curPackage) {
		this.curPackage = curPackage;
	}

	public void setTsnap(int tsnap) {
		this.tsnap = tsnap;
	}

	/** Number of H.264 bytes after this header (unsigned 16-bit on the wire). */
	public int getDataSize() {
		return dataSize & 0xFFFF;
	}

	public void setDataSize(short dataSize) {
		this.dataSize = dataSize;
	}

	public void setReserve(short reserve) {
		this.reserve = reserve;
	}
}
