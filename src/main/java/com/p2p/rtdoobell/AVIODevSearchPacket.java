package com.p2p.rtdoobell;

/**
 * A door bell's answer to the LAN search broadcast (UDP port 5001), parsed by
 * AnalysisDevSearchPacket. Layout, numbers little-endian: sign 0x55AA55AA (4), info length (2),
 * equipment type (2), then {@code info length} bytes of device info, which start with the device
 * UID as NUL-padded ASCII (up to 32 bytes). The search request has the same 8-byte head with info
 * length 0 and nothing after it.
 */
public class AVIODevSearchPacket {
	public static final int SIGN = 0x55AA55AA;
	public static final int HEADER_SIZE = 8;
	public static final int UUID_SIZE = 32;

	public int sign;
	public short infoLength;
	public byte[] equipType;
	public DevInfo devInfo;

	public static class DevInfo {
		/** The door bell's UID (its P2P DID). */
		public String uuid;
	}
}
