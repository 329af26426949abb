package com.ixdelor.pushclient;

/**
 * Push server host names. TCPManager connects to one of them on port 7777: SERVER_URL in a
 * release setup, SERVER_URL_TEST while push Log is in debug mode (the default).
 * Both come from System properties so a run can point them at a local server:
 * "ismart.push.host" sets both, "ismart.push.host.test" overrides the test host only.
 */
public class GlobalVar {

	public static final String SERVER_URL = System.getProperty("ismart.push.host", "push.ixdelor.com");

	public static final String SERVER_URL_TEST = System.getProperty("ismart.push.host.test",
			System.getProperty("ismart.push.host", "pushtest.ixdelor.com"));
}
