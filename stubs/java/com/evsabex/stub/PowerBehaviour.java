// Stand-in rules of the gateway for the power-metering outlet (type 64) and the gateway's own outlet (type 0, GATEWAY_PLUG): switches, timer tables, protection thresholds.
package com.evsabex.stub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, per device, a 44-byte timer table (4 header bytes, then five 8-byte slots: number,
 * action, repeat flag, weekdays, 4-byte time) with the slots numbered 1 to 5, and for the metering
 * outlet the 29-byte protection thresholds (five 5-byte blocks from byte 4: flag, 4-byte value in
 * thousandths; a flag with both low bits set is enabled), the layouts PowerControlCaculatorGroupStatus
 * and GatewayResponse parse.
 * <ul>
 * <li>metering outlet: 0x04 answers the table; 0x03 stores the numbered slot the packet fills and
 * answers the table; 0x06 answers the thresholds; 0x05 stores each block whose flag is set and
 * answers the thresholds; 0x07 clears the energy counter (status bytes 21-24) and 0xFB sets the
 * clock-sync bit (0x02 of byte 1), both answering the 29-byte status;</li>
 * <li>gateway outlet: 0x21/0x22 main switch on/off (high nibble of status byte 0), 0x23/0x24
 * secondary switch (low nibble), answered as a status (func 0xFE); 0x42 answers the table with
 * func 0x54; 0x43 stores the numbered slot, counts the switched-on slots into status byte 1 and
 * answers the table with func 0x54; 0xFB sets the clock-valid byte 3.</li>
 * </ul>
 */
public class PowerBehaviour implements GatewayStandIn.Behaviour {

	/** Factory thresholds: over 250 V, under 190 V, overload 2500 W, underload 10 W, load loss 2 W, all off. */
	private static final long[] FACTORY = { 250000, 190000, 2500000, 10000, 2000 };

	private final Map<String, byte[]> timers = new HashMap<String, byte[]>();
	private final Map<String, byte[]> thresholds = new HashMap<String, byte[]>();

	/** Replaces a device's timer table (44 bytes), e.g. one the device reports with an unnumbered slot. */
	public synchronized void setTimers(String mac, byte[] table) {
		timers.put(GatewayStandIn.hex(GatewayStandIn.parseMac(mac)), Arrays.copyOf(table, 44));
	}

	/** The device's timer table as it keeps it. */
	public synchronized byte[] getTimers(String mac) {
		byte[] t = timers.get(GatewayStandIn.hex(GatewayStandIn.parseMac(mac)));
		return t == null ? null : t.clone();
	}

	/** The metering outlet's thresholds as it keeps them. */
	public synchronized byte[] getThresholds(String mac) {
		byte[] t = thresholds.get(GatewayStandIn.hex(GatewayStandIn.parseMac(mac)));
		return t == null ? null : t.clone();
	}

	@Override
	public synchronized byte[] answer(GatewayStandIn.DeviceState d, GatewayStandIn.Frame f) {
		int func = f.func & 0xFF;
		if (d.type == 64)
			return meter(d, f, func);
		if (d.type == 0 && f.deviceVersion == 16) // OutletGateway's packets (type 0, version 16)
			return gatewayOutlet(d, f, func);
		return null;
	}

	private byte[] meter(GatewayStandIn.DeviceState d, GatewayStandIn.Frame f, int func) {
		switch (func) {
		case 0x03:
			storeSlot(table(d), f.data);
			return table(d).clone();
		case 0x04:
			return table(d).clone();
		case 0x05: {
			byte[] t = thresholds(d);
			for (int off = 4; off + 5 <= Math.min(29, f.data.length); off += 5)
				if (f.data[off] != 0)
					System.arraycopy(f.data, off, t, off, 5);
			return t.clone();
		}
		case 0x06:
			return thresholds(d).clone();
		case 0x07:
			d.state = Arrays.copyOf(d.state, Math.max(29, d.state.length));
			Arrays.fill(d.state, 21, 25, (byte) 0);
			return d.state;
		case 0xFB:
			d.state = Arrays.copyOf(d.state, Math.max(29, d.state.length));
			d.state[1] |= 0x02;
			return d.state;
		default:
			return null;
		}
	}

	private byte[] gatewayOutlet(GatewayStandIn.DeviceState d, GatewayStandIn.Frame f, int func) {
		byte[] s = d.state;
		switch (func) {
		case 0x21:
		case 0x22:
			s[0] = (byte) ((func == 0x21 ? 0x10 : 0) | (s[0] & 0x0F));
			d.replyFunc = 0xFE;
			return s;
		case 0x23:
		case 0x24:
			s[0] = (byte) ((s[0] & 0xF0) | (func == 0x23 ? 1 : 0));
			d.replyFunc = 0xFE;
			return s;
		case 0x43: {
			byte[] t = table(d);
			storeSlot(t, f.data);
			int on = 0;
			for (int i = 0; i < 5; i++)
				if (t[4 + 8 * i + 2] != 0)
					on++;
			s[1] = (byte) on;
		}
			// fall through: answered with the table
		case 0x42:
			d.replyFunc = 0x54;
			return table(d).clone();
		case 0xFB:
			s[3] = 1;
			return f.data.clone();
		default:
			return null;
		}
	}

	/** Copies the slot the packet fills (by its number, 1 to 5) into the table; an unnumbered packet changes nothing. */
	private static void storeSlot(byte[] table, byte[] data) {
		for (int i = 0; i < 5 && 4 + 8 * i + 8 <= data.length; i++) {
			int number = data[4 + 8 * i];
			if (number == i + 1)
				System.arraycopy(data, 4 + 8 * i, table, 4 + 8 * i, 8);
		}
	}

	private byte[] table(GatewayStandIn.DeviceState d) {
		String key = GatewayStandIn.hex(d.mac);
		byte[] t = timers.get(key);
		if (t == null) {
			t = new byte[44];
			for (int i = 0; i < 5; i++)
				t[4 + 8 * i] = (byte) (i + 1);
			timers.put(key, t);
		}
		return t;
	}

	private byte[] thresholds(GatewayStandIn.DeviceState d) {
		String key = GatewayStandIn.hex(d.mac);
		byte[] t = thresholds.get(key);
		if (t == null) {
			t = new byte[29];
			for (int i = 0; i < 5; i++) {
				t[4 + 5 * i] = 0x02;
				for (int b = 0; b < 4; b++)
					t[5 + 5 * i + b] = (byte) (FACTORY[i] >>> (24 - 8 * b));
			}
			thresholds.put(key, t);
		}
		return t;
	}
}
