package com.ixdelor.ismartandroid2.aidl;

import com.ixdelor.ismartandroid2.response.GatewayResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the app knows about one gateway: its online status (-1 unknown, 0 offline, 1 reachable on
 * the LAN, 2 reachable only through the control server), its LAN address, its control-server
 * address, and the per-device index status from its last device-list reply. Two entries are equal
 * when their MACs match ignoring case, so a gateway is listed once.
 */
public class GatewayStatus {

	private String mac;
	private int onlineStatus;
	private String localIP;
	private int localPort;
	private String controlSrvIpaddr;
	private int controlSrvPort;
	private Map<String, GatewayResponse.DeviceIndexStatus> deviceList = new ConcurrentHashMap<String, GatewayResponse.DeviceIndexStatus>();

	public GatewayStatus(String mac, int onlineStatus) {
		this.mac = mac;
		this.onlineStatus = onlineStatus;
	}

	public String getMac() {
		return mac;
	}

	public int getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public String getLocalIP() {
		return localIP;
	}

	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	public String getControlSrvIpaddr() {
		return controlSrvIpaddr;
	}

	public void setControlSrvIpaddr(String controlSrvIpaddr) {
		this.controlSrvIpaddr = controlSrvIpaddr;
	}

	public int getControlSrvPort() {
		return controlSrvPort;
	}

	public void setControlSrvPort(int controlSrvPort) {
		this.controlSrvPort = controlSrvPort;
	}

	/**
	 * The live map, keyed by lower-case short MAC; SmartDevice updates it in place.
	 */
	public Map<String, GatewayResponse.DeviceIndexStatus> getDeviceList() {
		return deviceList;
	}

	/**
	 * Keeps a map of its own: the entries are copied, so a later reply cannot change this one.
	 * A null map clears the list.
	 */
	public void setDeviceList(Map<String, GatewayResponse.DeviceIndexStatus> deviceList) {
		Map<String, GatewayResponse.DeviceIndexStatus> copy = new ConcurrentHashMap<String, GatewayResponse.DeviceIndexStatus>();
		if (deviceList != null)
			copy.putAll(deviceList);
		this.deviceList = copy;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof GatewayStatus))
			return false;
		String other = ((GatewayStatus) o).mac;
		return mac == null ? other == null : mac.equalsIgnoreCase(other);
	}

	@Override
	public int hashCode() {
		return mac == null ? 0 : mac.toLowerCase().hashCode();
	}
}
