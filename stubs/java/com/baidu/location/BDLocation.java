// Stand-in for the Baidu location SDK (an outside location service, not rebuilt): one location result.
package com.baidu.location;

/**
 * A location result. {@link #getLocType()} tells success ({@link #TypeGpsLocation},
 * {@link #TypeNetWorkLocation}) from failure ({@link #TypeCriteriaException},
 * {@link #TypeNetWorkException}).
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeNetWorkLocation = 161;

	private int locType = TypeCriteriaException;
	private double latitude;
	private double longitude;
	private double altitude;
	private float radius;
	private String addrStr;

	public BDLocation() {
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}
}
