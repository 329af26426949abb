package com.ixdelor.ismartandroid2.utils;

/**
 * Build flavour and server addresses. The running build is the release build; the System property
 * "ismart.build.type" ("Test" or "Release") selects the other one. Every server address is read
 * from a System property on each call, with the published address as default, so a run can point
 * them at a local stand-in:
 * <ul>
 * <li>ismart.cloud.url - data (cloud) server base URL, ending in '/'</li>
 * <li>ismart.control.ip - control (relay) server address</li>
 * <li>ismart.control.port - control server UDP port</li>
 * </ul>
 */
public class PublishHelper {

	public enum BuildType {
		Test, Release
	}

	public static final String DEFAULT_DATA_SERVER_URL = "http://cloud.ixdelor.com/";
	public static final String DEFAULT_CONTROL_SERVER_IP = "203.0.113.232";
	public static final int DEFAULT_CONTROL_SERVER_PORT = 4002;

	public static BuildType getBuildType() {
		String type = System.getProperty("ismart.build.type", BuildType.Release.name());
		return BuildType.Test.name().equalsIgnoreCase(type) ? BuildType.Test : BuildType.Release;
	}

	public static boolean isRelease() {
		return getBuildType() == BuildType.Release;
	}

	/** Shown after the version name on the about screen: empty for release, "Test" otherwise. */
	public static String getVersionSuffix() {
		return isRelease() ? "" : getBuildType().name();
	}

	/** Base URL the cloud API paths ("api/user/CheckLogin", ...) are appended to. */
	public static String getDataServerUrl() {
		String url = System.getProperty("ismart.cloud.url", DEFAULT_DATA_SERVER_URL);
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		return url;
	}

	public static String getControlServerIP() {
		return System.getProperty("ismart.control.ip", DEFAULT_CONTROL_SERVER_IP);
	}

	public static int getControlServerPort() {
		return Integer.getInteger("ismart.control.port", DEFAULT_CONTROL_SERVER_PORT);
	}
}
