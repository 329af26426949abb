// Stand-in rules of the gateway (GW-UDP) for the switch panels behind it: the touch switch's key download (pairing) and the smart wall switch's key configuration.
package com.evsabex.stub;

import java.util.Arrays;

/**
 * Smart wall switch (types 24-31, version 16, SmartWallSwitch/SmartWallSwitchStatus). It keeps the
 * mode table the app sets with 0x31 (69 bytes: 4 reserved, the mode of each key (0 none, 1 own
 * output, 2 another device, 3 a scene), gateway type, version, 0xFC, gateway MAC, user name at 19,
 * room name at 44, sum) and the key table set with 0x34 (102 bytes: 4 reserved, the modes packed
 * two bits each, 24 bytes per key: device type, version, func, MAC or the scene name, sum). 0x33
 * is answered with func 0x32 and the mode table, 0x36 with func 0x35 and the key table, 0xFF with
 * 0xFE, the keys' on bytes and modes; both tables carry the keys' on bytes in front and a fresh sum.
 * A new switch drives its own outputs (mode 1) and has no user.
 * <p>
 * Touch switch (type 0x62, TouchSwitch/TouchSwitchStatus). The app repeats func 0x01 with the
 * 260-byte key table (account name at 0, six 13-byte device records from 26: type, version, func,
 * 8-byte MAC; six 26-byte scene names from 104) until the switch answers; the switch keeps the
 * table (setting 0x01) and answers func 0x01 with the number of keys it bound.
 */
public class SwitchBehaviour implements GatewayStandIn.Behaviour {

    @Override
    public byte[] answer(GatewayStandIn.DeviceState d, GatewayStandIn.Frame f) {
        if (d.type >= 24 && d.type <= 31 && d.version == 16)
            return wallSwitch(d, f);
        if (d.type != 0x62 || (f.func & 0xFF) != 0x01 || f.data.length < 260)
            return null;
        d.settings.put(0x01, f.data.clone());
        int bound = 0;
        for (int key = 0; key < 6; key++)
            if (f.data[26 + 13 * key] != 0 || f.data[104 + 26 * key] != 0)
                bound++;
        d.state[0] = (byte) bound;
        return new byte[] { (byte) bound };
    }

    private static byte[] wallSwitch(GatewayStandIn.DeviceState d, GatewayStandIn.Frame f) {
        int func = f.func & 0xFF;
        byte[] modes = d.settings.get(0x31);
        if (modes == null) {
            modes = new byte[69];
            Arrays.fill(modes, 4, 8, (byte) 1);
            d.settings.put(0x31, modes);
        }
        switch (func) {
        case 0x31:
        case 0x34:
            if (f.data.length != (func == 0x31 ? 69 : 102))
                return null;
            d.settings.put(func, f.data.clone());
            return f.data.clone();
        case 0xFF: {
            d.replyFunc = 0xFE;
            byte[] out = Arrays.copyOf(d.state, 8);
            System.arraycopy(modes, 4, out, 4, 4);
            return out;
        }
        case 0x33:
            d.replyFunc = 0x32;
            return withOnBytes(d, modes);
        case 0x36: {
            byte[] keys = d.settings.get(0x34);
            if (keys == null) {
                keys = new byte[102];
                keys[4] = (byte) ((modes[4] << 6) | (modes[5] << 4) | (modes[6] << 2) | modes[7]);
            }
            d.replyFunc = 0x35;
            return withOnBytes(d, keys);
        }
        default:
            return null;
        }
    }

    /** The table with the keys' on bytes (1 on, else off) in front and its sum recomputed. */
    private static byte[] withOnBytes(GatewayStandIn.DeviceState d, byte[] table) {
        byte[] out = table.clone();
        for (int i = 0; i < 4; i++)
            out[i] = (byte) (d.state[i] == 1 ? 1 : 0);
        out[out.length - 1] = 0;
        for (int i = 0; i < out.length - 1; i++)
            out[out.length - 1] += out[i];
        return out;
    }
}
