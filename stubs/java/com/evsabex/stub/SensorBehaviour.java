// Stand-in rules of the gateway (GW-UDP) for the environment sensors behind it: the environment sensor, the motion-and-environment sensor and the smart room sensor (voice panel).
package com.evsabex.stub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The sensors' status replies (func 0xFE to the app's 0xFF query), laid out as the response
 * classes parse them:
 * <ul>
 * <li>environment sensor (type 48, version 0, EnvironmentStatus): 21 bytes, smoke byte, seven
 * big-endian 16-bit readings (temperature and humidity in tenths, PM1.0, PM2.5, AQI, illumination,
 * lumen), then the sensor's clock (year - 2000, month, day, hour, minute, second);</li>
 * <li>motion-and-environment sensor (type 48, version 16, PIREnvironmentStatus): 10 bytes,
 * temperature, humidity (hundredths) and illumination as 16-bit values at 2, 4 and 6, byte 9 set
 * while somebody is seen;</li>
 * <li>smart room sensor (type 100, SmartRoomSenorResponse): status 12 bytes (number of scene keys,
 * number of voice orders, configured flag, 0, then temperature and humidity in hundredths,
 * light, PM2.5 as 16-bit values); it keeps the user set with 0x22 (61 bytes: gateway type,
 * version, 0xFC, gateway MAC, user at 11, room at 36, sum), answered to 0x21 and 0x22 with func
 * 0x23, the scene of each key set with 0x25 (comma-separated names, sum; " " for none) answered to
 * 0x24 and 0x25 with func 0x26, its key names (0x31, answered with 0x32) and voice orders (0x51,
 * answered with 0x52), both from the factory ({@link #ROOM_SENSOR_KEYS}, {@link #ROOM_SENSOR_ORDERS}).</li>
 * </ul>
 * The readings are the device's state bytes ({@link GatewayStandIn#addDevice}); a sensor whose state
 * is too short reads zero everywhere.
 */
public class SensorBehaviour implements GatewayStandIn.Behaviour {

    public static final String ROOM_SENSOR_KEYS = "Home,Away,Sleep,Wake";
    public static final String ROOM_SENSOR_ORDERS = "Lights on,Lights off,Curtains open,Curtains close";

    @Override
    public byte[] answer(GatewayStandIn.DeviceState d, GatewayStandIn.Frame f) {
        if (d.type == 100)
            return roomSensor(d, f);
        if (d.type != 48 || (f.func & 0xFF) != 0xFF)
            return null;
        d.replyFunc = 0xFE;
        if (d.version == 16)
            return Arrays.copyOf(d.state, 10);
        byte[] out = Arrays.copyOf(d.state, 21);
        Calendar now = Calendar.getInstance();
        out[15] = (byte) (now.get(Calendar.YEAR) - 2000);
        out[16] = (byte) (now.get(Calendar.MONTH) + 1);
        out[17] = (byte) now.get(Calendar.DAY_OF_MONTH);
        out[18] = (byte) now.get(Calendar.HOUR_OF_DAY);
        out[19] = (byte) now.get(Calendar.MINUTE);
        out[20] = (byte) now.get(Calendar.SECOND);
        return out;
    }

    private static byte[] roomSensor(GatewayStandIn.DeviceState d, GatewayStandIn.Frame f) {
        int keys = ROOM_SENSOR_KEYS.split(",").length;
        byte[] user = d.settings.get(0x22);
        byte[] scenes = d.settings.get(0x25);
        if (scenes == null) {
            StringBuilder none = new StringBuilder();
            for (int i = 0; i < keys; i++)
                none.append(" ,");
            scenes = GatewayStandIn.withSum(none.toString().getBytes(StandardCharsets.UTF_8));
        }
        switch (f.func & 0xFF) {
        case 0xFF: {
            d.replyFunc = 0xFE;
            byte[] out = Arrays.copyOf(d.state, 12);
            out[0] = (byte) keys;
            out[1] = (byte) ROOM_SENSOR_ORDERS.split(",").length;
            out[2] = (byte) (user != null ? 1 : 0);
            out[3] = 0;
            return out;
        }
        case 0x22:
            if (f.data.length != 61)
                return null;
            d.settings.put(0x22, f.data.clone());
            user = f.data;
            // fall through: answered with the user now kept
        case 0x21:
            d.replyFunc = 0x23;
            return user != null ? user.clone() : GatewayStandIn.withSum(new byte[60]);
        case 0x25:
            d.settings.put(0x25, f.data.clone());
            scenes = f.data;
            // fall through
        case 0x24:
            d.replyFunc = 0x26;
            return scenes.clone();
        case 0x31:
            d.replyFunc = 0x32;
            return GatewayStandIn.withSum(ROOM_SENSOR_KEYS.getBytes(StandardCharsets.UTF_8));
        case 0x51:
            d.replyFunc = 0x52;
            return GatewayStandIn.withSum(ROOM_SENSOR_ORDERS.getBytes(StandardCharsets.UTF_8));
        default:
            return null;
        }
    }
}
