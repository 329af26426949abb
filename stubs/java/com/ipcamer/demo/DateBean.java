// Stand-in for the IP-camera demo SDK (a camera SDK, not rebuilt): the camera clock settings bean (now = camera time in seconds, tz = time-zone offset, NTP on/off and server).
package com.ipcamer.demo;

public class DateBean {
	private int now;
	private int tz;
	private int ntp_enable;
	private String ntp_ser;

	public DateBean() {
	}

	public int getNow() {
		return now;
	}

	public void setNow(int now) {
		this.now = now;
	}

	public int getTz() {
		return tz;
	}

	public void setTz(int tz) {
		this.tz = tz;
	}

	public int getNtp_enable() {
		return ntp_enable;
	}

	public void setNtp_enable(int ntp_enable) {
		this.ntp_enable = ntp_enable;
	}

	public String getNtp_ser() {
		return ntp_ser;
	}

	public void setNtp_ser(String ntp_ser) {
		this.ntp_ser = ntp_ser;
	}
}
