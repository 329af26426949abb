// Stand-in rules of the gateway (GW-UDP) for the locks and doors behind it: the smart lock, the gateway's own lock and the door machine.
package com.evsabex.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>Smart lock (type 0x70, SmartLock/SmartLockResponse). Every frame is 0x3A, command, state,
 * user id (2), length, payload, checksum (the inverted byte sum); the reply repeats the command
 * with a state byte. The lock keeps its admin password ({@link #FACTORY_PASSWORD}),
 * the temporary passwords granted through it, its clock, whether it is armed, its bolt and a list
 * of openings:
 * <ul>
 * <li>0xFF / command 8, status: the number of openings (bytes 6-7) and the bolt (byte 9: 1 open, 2
 * closed);</li>
 * <li>0x01 / command 3 open, 2 close, with the password at bytes 10-21: state 1 if it is the admin
 * password or a valid temporary one (a one-time password is used up, a timed one runs out), else
 * state 2 (wrong password). An opening is recorded (opened from the app, way 2 password, the
 * frame's user id, no second user, the lock's time);</li>
 * <li>4 once, 5 permanent, 6 timed (seconds at bytes 6-9): admin password at 10-21 and the new
 * password at 22-33; state 1 granted, 4 wrong admin password;</li>
 * <li>0x0C arm, 0xFB (command 0x0B) set the clock (seconds at bytes 6-9): state 1;</li>
 * <li>0x09 openings from the index at bytes 6-7, as many as bytes 8-9 say (OpenRecordActivity's
 * paging; newest first): 20-byte blocks with way, way, user, user, year (2), month, day, hour,
 * minute, second at offset 6 of each block.</li>
 * </ul></li>
 * <li>The gateway's lock (type 0, version 32): 0x48 opens, 0x49 closes; the answer carries the bolt
 * (1 open, 2 closed), kept as the gateway's setting 0x48.</li>
 * <li>Door machine (type 70, OpenDoorMachineStatus): state byte 0 is the door's opening angle. 0x01
 * opens it to 90 degrees, 0x02 closes it, 0x03 opens it and lets it close by itself after
 * {@link #AUTO_CLOSE_MS}, 0x04 stops it where it stands; every answer and the status (0xFE) carry
 * the angle.</li>
 * </ul>
 */
public class LockBehaviour implements GatewayStandIn.Behaviour {

    public static final String FACTORY_PASSWORD = "123456";
    public static final long AUTO_CLOSE_MS = 1000;

    private static class Grant {
        int kind;
        long until;
    }

    private static class Lock {
        String password = FACTORY_PASSWORD;
        final Map<String, Grant> grants = new HashMap<String, Grant>();
        final List<byte[]> openings = new ArrayList<byte[]>(); // way, user, epoch seconds
        long clockOffset;
        boolean armed;
        int bolt = 2;
    }

    private final Map<String, Lock> locks = new HashMap<String, Lock>();
    private final Map<String, Long> autoClose = new HashMap<String, Long>();

    @Override
    public byte[] answer(GatewayStandIn.DeviceState d, GatewayStandIn.Frame f) {
        int func = f.func & 0xFF;
        if (d.type == 0x70)
            return smartLock(d, f, func);
        if (f.deviceType == 0 && f.deviceVersion == 32 && (func == 0x48 || func == 0x49)) {
            byte[] bolt = { (byte) (func == 0x48 ? 1 : 2) };
            d.settings.put(0x48, bolt);
            return bolt.clone();
        }
        if (d.type == 70)
            return doorMachine(d, func);
        return null;
    }

    private byte[] doorMachine(GatewayStandIn.DeviceState d, int func) {
        String key = GatewayStandIn.hex(d.mac);
        Long closeAt = autoClose.get(key);
        if (closeAt != null && System.currentTimeMillis() >= closeAt) {
            d.state[0] = 0;
            autoClose.remove(key);
        }
        switch (func) {
        case 0xFF:
            d.replyFunc = 0xFE;
            break;
        case 0x01:
        case 0x03:
            d.state[0] = 90;
            if (func == 0x03)
                autoClose.put(key, System.currentTimeMillis() + AUTO_CLOSE_MS);
            else
                autoClose.remove(key);
            break;
        case 0x02:
            d.state[0] = 0;
            autoClose.remove(key);
            break;
        case 0x04:
            autoClose.remove(key);
            break;
        default:
            return null;
        }
        return new byte[] { d.state[0] };
    }

    private byte[] smartLock(GatewayStandIn.DeviceState d, GatewayStandIn.Frame f, int func) {
        byte[] in = f.data;
        if (in.length < 6 || in[0] != 0x3A)
            return null;
        Lock lock = locks.get(GatewayStandIn.hex(d.mac));
        if (lock == null) {
            lock = new Lock();
            locks.put(GatewayStandIn.hex(d.mac), lock);
        }
        int cmd = in[1] & 0xFF;
        int user = ((in[3] & 0xFF) << 8) | (in[4] & 0xFF);
        long now = System.currentTimeMillis() / 1000 + lock.clockOffset;
        byte[] payload = new byte[0];
        int state = 1;
        switch (cmd) {
        case 0x08: // status
            d.replyFunc = 0xFE;
            payload = new byte[] { (byte) (lock.openings.size() >> 8), (byte) lock.openings.size(), 0,
                    (byte) lock.bolt };
            break;
        case 0x02:
        case 0x03: { // close / open with a password
            String pwd = text(in, 10, 12);
            int way = 0;
            if (pwd.equals(lock.password)) {
                way = 2;
            } else {
                Grant g = lock.grants.get(pwd);
                if (g != null && (g.kind != 6 || now <= g.until)) {
                    way = 2;
                    if (g.kind == 4)
                        lock.grants.remove(pwd);
                } else if (g != null) {
                    lock.grants.remove(pwd); // ran out
                }
            }
            if (way == 0) {
                state = 2;
            } else {
                lock.bolt = cmd == 0x03 ? 1 : 2;
                if (cmd == 0x03)
                    lock.openings.add(0, new byte[] { (byte) way, (byte) (user >> 8), (byte) user,
                            (byte) (now >> 24), (byte) (now >> 16), (byte) (now >> 8), (byte) now });
            }
            break;
        }
        case 0x04:
        case 0x05:
        case 0x06: { // grant a temporary password
            if (!text(in, 10, 12).equals(lock.password)) {
                state = 4;
                break;
            }
            Grant g = new Grant();
            g.kind = cmd;
            if (cmd == 6)
                g.until = now + (((in[6] & 0xFFL) << 24) | ((in[7] & 0xFF) << 16) | ((in[8] & 0xFF) << 8) | (in[9] & 0xFF));
            lock.grants.put(text(in, 22, 12), g);
            break;
        }
        case 0x0C: // arm
            lock.armed = true;
            break;
        case 0x0B: { // set the clock
            long t = ((in[6] & 0xFFL) << 24) | ((in[7] & 0xFF) << 16) | ((in[8] & 0xFF) << 8) | (in[9] & 0xFF);
            lock.clockOffset = t - System.currentTimeMillis() / 1000;
            break;
        }
        case 0x09: // openings from index to index
            return records(lock, in.length > 9 ? ((in[6] & 0xFF) << 8) | (in[7] & 0xFF) : 0,
                    in.length > 9 ? ((in[8] & 0xFF) << 8) | (in[9] & 0xFF) : 0, user);
        default:
            return null;
        }
        return frame(cmd, state, user, payload);
    }

    private static byte[] records(Lock lock, int from, int count, int user) {
        int n = Math.max(0, Math.min(count, lock.openings.size() - from));
        byte[] out = new byte[Math.max(20 * n, 7)];
        out[0] = 0x3A;
        out[1] = 0x09;
        out[2] = 1;
        out[3] = (byte) (user >> 8);
        out[4] = (byte) user;
        for (int i = 0; i < n; i++) {
            byte[] r = lock.openings.get(from + i);
            int pos = 20 * i + 6;
            long t = ((r[3] & 0xFFL) << 24) | ((r[4] & 0xFF) << 16) | ((r[5] & 0xFF) << 8) | (r[6] & 0xFF);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(t * 1000);
            out[pos] = 6; // from the app
            out[pos + 1] = r[0];
            out[pos + 2] = r[1];
            out[pos + 3] = r[2];
            out[pos + 4] = (byte) 0xFF; // no second user
            out[pos + 5] = (byte) 0xFF;
            out[pos + 6] = (byte) (c.get(Calendar.YEAR) >> 8);
            out[pos + 7] = (byte) c.get(Calendar.YEAR);
            out[pos + 8] = (byte) (c.get(Calendar.MONTH) + 1);
            out[pos + 9] = (byte) c.get(Calendar.DAY_OF_MONTH);
            out[pos + 10] = (byte) c.get(Calendar.HOUR_OF_DAY);
            out[pos + 11] = (byte) c.get(Calendar.MINUTE);
            out[pos + 12] = (byte) c.get(Calendar.SECOND);
        }
        return out;
    }

    private static byte[] frame(int cmd, int state, int user, byte[] payload) {
        byte[] out = new byte[7 + payload.length];
        out[0] = 0x3A;
        out[1] = (byte) cmd;
        out[2] = (byte) state;
        out[3] = (byte) (user >> 8);
        out[4] = (byte) user;
        out[5] = (byte) (payload.length + 1);
        System.arraycopy(payload, 0, out, 6, payload.length);
        byte sum = 0;
        for (int i = 0; i < out.length - 1; i++)
            sum += out[i];
        out[out.length - 1] = (byte) ~sum;
        return out;
    }

    /** The text of a zero-padded field. */
    private static String text(byte[] b, int from, int max) {
        if (from >= b.length)
            return "";
        byte[] field = Arrays.copyOfRange(b, from, Math.min(b.length, from + max));
        int n = 0;
        while (n < field.length && field[n] != 0)
            n++;
        return new String(field, 0, n, StandardCharsets.UTF_8);
    }
}
