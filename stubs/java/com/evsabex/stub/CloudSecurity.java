// Stand-in for the vendor cloud's security calls (api/security/...): arming per gateway, the sensors' gateways and the alarm history.
package com.evsabex.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <ul>
 * <li>api/security/switchSecurityStatus (gwMac, enable 1/0, seq): arms or disarms the gateway's
 * security, answering the seq back;</li>
 * <li>api/security/getSecurityStatus (gwMac): [{gatewayMac, enable}];</li>
 * <li>api/security/getDeviceGatewayRL (mac): [{deviceMac, gatewayMac}] for the sensors the gateway
 * stand-in has paired ({@link SecurityBehaviour});</li>
 * <li>api/security/getAlarmHistory: the alarms raised by {@link #sensorTriggered} while the
 * sensor's gateway was armed, newest first: [{devMac, devName, devType, room, alarmType, userName,
 * time "yyyy-MM-dd HH:mm:ss z" in GMT}].</li>
 * </ul>
 */
public class CloudSecurity implements CloudStandIn.Area {

    private final SecurityBehaviour sensors;
    private final Map<String, Boolean> armed = new ConcurrentHashMap<>();
    private final List<String> alarms = new ArrayList<>();

    public CloudSecurity(SecurityBehaviour sensors) {
        this.sensors = sensors;
    }

    @Override
    public synchronized String answer(String path, Map<String, String> p, CloudStandIn.Account me) {
        switch (path) {
        case "api/security/switchSecurityStatus": {
            String gw = CloudStandIn.get(p, "gwMac").toUpperCase();
            if (gw.isEmpty())
                return CloudStandIn.fail(CloudStandIn.ERR_NO_DATA);
            armed.put(gw, "1".equals(CloudStandIn.get(p, "enable")));
            String seq = CloudStandIn.get(p, "seq");
            return "{\"result\":true,\"seq\":" + (seq.matches("\\d+") ? seq : "0") + ",\"value\":true}";
        }
        case "api/security/getSecurityStatus": {
            StringBuilder sb = new StringBuilder("[");
            for (String gw : CloudStandIn.get(p, "gwMac").split(",")) {
                if (gw.isEmpty())
                    continue;
                if (sb.length() > 1)
                    sb.append(',');
                sb.append("{\"gatewayMac\":").append(CloudStandIn.q(gw)).append(",\"enable\":")
                        .append(Boolean.TRUE.equals(armed.get(gw.toUpperCase())) ? 1 : 0).append('}');
            }
            return CloudStandIn.ok(sb.append(']').toString());
        }
        case "api/security/getDeviceGatewayRL": {
            StringBuilder sb = new StringBuilder("[");
            for (String mac : CloudStandIn.get(p, "mac").split(",")) {
                String gw = mac.isEmpty() ? null : sensors.gatewayOf(mac);
                if (gw == null)
                    continue;
                if (sb.length() > 1)
                    sb.append(',');
                sb.append("{\"deviceMac\":").append(CloudStandIn.q(mac)).append(",\"gatewayMac\":")
                        .append(CloudStandIn.q(gw)).append('}');
            }
            return CloudStandIn.ok(sb.append(']').toString());
        }
        case "api/security/getAlarmHistory":
            return CloudStandIn.ok("[" + String.join(",", alarms) + "]");
        default:
            return null;
        }
    }

    /**
     * A paired sensor saw something (alarmType as the sensor reports it). The alarm is kept when
     * the sensor's gateway is armed.
     *
     * @return whether an alarm was raised
     */
    public synchronized boolean sensorTriggered(String mac, int devType, int alarmType, String devName, String room) {
        String gw = sensors.gatewayOf(mac);
        if (gw == null || !Boolean.TRUE.equals(armed.get(gw)))
            return false;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        alarms.add(0, "{\"devMac\":" + CloudStandIn.q(mac) + ",\"devName\":" + CloudStandIn.q(devName)
                + ",\"devType\":" + devType + ",\"room\":" + CloudStandIn.q(room) + ",\"alarmType\":" + alarmType
                + ",\"userName\":\"\",\"time\":" + CloudStandIn.q(f.format(new Date())) + "}");
        return true;
    }
}
