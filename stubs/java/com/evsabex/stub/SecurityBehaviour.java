// Stand-in rules of the gateway (GW-UDP) for the security sensors behind it (door magnet, PIR): pairing a sensor with the gateway.
package com.evsabex.stub;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's pairing poll (Safety: func 0x01 to a sensor of type 0x31 or 0x33, data = type,
 * version, 0xFC, the gateway MAC) is answered with func 0x01 once the sensor has paired: the
 * sensor is then bound to that gateway. The bindings are what the gateway reports to the cloud
 * ({@link CloudSecurity} reads them through {@link #gatewayOf}).
 */
public class SecurityBehaviour implements GatewayStandIn.Behaviour {

    private final Map<String, String> bindings = new LinkedHashMap<String, String>();

    @Override
    public synchronized byte[] answer(GatewayStandIn.DeviceState d, GatewayStandIn.Frame f) {
        if ((d.type != 0x31 && d.type != 0x33) || (f.func & 0xFF) != 0x01 || f.data.length < 11
                || (f.data[2] & 0xFF) != 0xFC)
            return null;
        byte[] gw = Arrays.copyOfRange(f.data, 3, 11);
        bindings.put(GatewayStandIn.hex(d.mac), GatewayStandIn.hex(gw));
        return new byte[] { f.data[0], f.data[1], 1 };
    }

    /** The gateway (MAC in the app's 00-00-.. form) the sensor is paired with, or null. */
    public synchronized String gatewayOf(String sensorMac) {
        String gw = bindings.get(GatewayStandIn.hex(GatewayStandIn.parseMac(sensorMac)));
        if (gw == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < gw.length(); i += 2)
            sb.append(i == 0 ? "" : "-").append(gw.substring(i, i + 2).toUpperCase());
        return sb.toString();
    }
}
