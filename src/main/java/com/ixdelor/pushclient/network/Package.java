package com.ixdelor.pushclient.network;

/**
 * One push protocol frame as TCPManager reads and writes it:
 * length(4, big-endian, whole frame) + ver(1) + cmd(1) + rid(4) + data (UTF-8 JSON text).
 * ip is the address of the peer the frame belongs to, kept for logging.
 */
public class Package {

	private int ver;
	private int cmd;
	private int rid;
	private String data = "";
	private String ip;

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public String toString() {
		return "Package{ver=" + ver + ", cmd=" + cmd + ", rid=" + rid + ", data=" + data + "}";
	}
}
