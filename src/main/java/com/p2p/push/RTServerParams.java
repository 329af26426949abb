package com.p2p.push;

/**
 * Parameters of the RT door bell's P2P (PPCS/NDT) and push (DPS/WiPN) services. Each value is
 * read from a System property when the object is made, so tests can point them elsewhere (e.g. at
 * 127.0.0.1). The service's own init string, keys and server addresses are not part of the source
 * tree, so they default to empty (not configured); the native layer then rejects them.
 *
 * <ul>
 * <li>ismart.rtbell.initString - P2P init string (initString)</li>
 * <li>ismart.rtbell.aes128key - P2P AES-128 key (aes128key)</li>
 * <li>ismart.rtbell.dps.server / ismart.rtbell.dps.port / ismart.rtbell.dps.key - push server
 * (dps_server, dps_port, dps_key)</li>
 * <li>ismart.rtbell.queryDIDs - comma-separated DIDs of the WiPN query servers (QueryDID)</li>
 * <li>ismart.rtbell.encDecKey - WiPN string encryption key (gEncDecKey)</li>
 * <li>ismart.rtbell.pkName - app name sent when subscribing (pkName)</li>
 * </ul>
 */
public class RTServerParams {

	public String initString;
	public String aes128key;
	public String dps_server;
	public int dps_port;
	public String dps_key;
	/** Never empty: with no servers configured it holds one empty DID. */
	public String[] QueryDID;
	public String gEncDecKey;
	public String pkName;

	public RTServerParams() {
		initString = System.getProperty("ismart.rtbell.initString", "");
		aes128key = System.getProperty("ismart.rtbell.aes128key", "");
		dps_server = System.getProperty("ismart.rtbell.dps.server", "");
		dps_port = parseInt(System.getProperty("ismart.rtbell.dps.port", "0"));
		dps_key = System.getProperty("ismart.rtbell.dps.key", "");
		QueryDID = splitDIDs(System.getProperty("ismart.rtbell.queryDIDs", ""));
		gEncDecKey = System.getProperty("ismart.rtbell.encDecKey", "");
		pkName = System.getProperty("ismart.rtbell.pkName", "com.evsabex.ismartandroid2");
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String[] splitDIDs(String value) {
		String[] parts = value.split(",");
		java.util.List<String> dids = new java.util.ArrayList<String>();
		for (String p : parts) {
			if (p.trim().length() > 0) {
				dids.add(p.trim());
			}
		}
		if (dids.isEmpty()) {
			return new String[] { "" };
		}
		return dids.toArray(new String[dids.size()]);
	}
}
