// Stand-in for the PPCS/NDT P2P SDK (a door-bell device SDK, not rebuilt): the network-detect result NDT_PPCS_NetworkDetect fills.
package com.jaldario.ppcs_api;

/**
 * Result of {@link NDT_API#NDT_PPCS_NetworkDetect}: whether the server answered and this phone's
 * LAN/WAN address as the server saw it. The native side writes the public fields.
 */
public class st_NDT_NetInfo {
	/** 1 when the P2P server answered the hello, 0 when not. */
	public byte bServerHelloAck;
	public String LanIP = "";
	public int LanPort;
	public String WanIP = "";
	public int WanPort;

	public String getLanIP() {
		return LanIP;
	}

	public int getLanPort() {
		return LanPort;
	}

	public String getWanIP() {
		return WanIP;
	}

	public int getWanPort() {
		return WanPort;
	}
}
