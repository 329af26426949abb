// Stand-in rules of the gateway's IR boxes (IR remote transmitters, device type 0x20): learning mode, learned codes and IR sends, for GatewayStandIn.
package com.evsabex.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An IR box behind the gateway. Packets to it (type 0x20, any IR device kind: the app sends with
 * the low byte of the remote's type and the box's address):
 * <ul>
 * <li>0x01 / 0x11 (enter learning): the box listens. If a key of a real remote is held at it
 * ({@link #hold}), the code is learned and sent back at once with func 0x02 / 0x12 and the code
 * bytes as data (what IRemoteResponse and getLearnIRData read); otherwise the command is
 * acknowledged with its own func and the app keeps asking (every 5 s while it learns);</li>
 * <li>0x03 / 0x13 (exit learning): the box stops listening; acknowledged;</li>
 * <li>0x04 / 0x14 / 0x44 (send IR data): the data is what the transmitter sends; kept in order
 * ({@link #sent}) and acknowledged.</li>
 * </ul>
 * Status queries are left to the gateway's own rules.
 */
public class IRBehaviour implements GatewayStandIn.Behaviour {

	private final Map<String, byte[]> held = new HashMap<String, byte[]>();
	private final Map<String, Boolean> learning = new HashMap<String, Boolean>();
	private final Map<String, List<String>> learned = new HashMap<String, List<String>>();
	private final Map<String, List<String>> sent = new HashMap<String, List<String>>();

	@Override
	public synchronized byte[] answer(GatewayStandIn.DeviceState d, GatewayStandIn.Frame f) {
		if (f.deviceType != 0x20)
			return null;
		String box = GatewayStandIn.hex(f.dstMac);
		int func = f.func & 0xFF;
		switch (func) {
		case 0x01:
		case 0x11: {
			learning.put(box, true);
			byte[] code = held.remove(box);
			if (code == null)
				return new byte[0];
			learning.put(box, false);
			list(learned, box).add(GatewayStandIn.hex(code));
			d.replyFunc = func + 1; // 0x02 / 0x12: the learned code
			return code;
		}
		case 0x03:
		case 0x13:
			learning.put(box, false);
			return new byte[0];
		case 0x04:
		case 0x14:
		case 0x44:
			list(sent, box).add(GatewayStandIn.hex(f.data));
			return new byte[0];
		default:
			return null;
		}
	}

	/** A key of a real remote pressed at the box: learned by the box's next learning command. */
	public synchronized void hold(String boxMac, byte[] code) {
		held.put(GatewayStandIn.hex(GatewayStandIn.parseMac(boxMac)), Arrays.copyOf(code, code.length));
	}

	/** Whether the box is listening for a key (entered learning, not left it, nothing learned yet). */
	public synchronized boolean isLearning(String boxMac) {
		return Boolean.TRUE.equals(learning.get(GatewayStandIn.hex(GatewayStandIn.parseMac(boxMac))));
	}

	/** The codes the box learned, in order, as lowercase hex. */
	public synchronized List<String> learned(String boxMac) {
		return new ArrayList<String>(list(learned, GatewayStandIn.hex(GatewayStandIn.parseMac(boxMac))));
	}

	/** The IR data the box transmitted, in order, as lowercase hex. */
	public synchronized List<String> sent(String boxMac) {
		return new ArrayList<String>(list(sent, GatewayStandIn.hex(GatewayStandIn.parseMac(boxMac))));
	}

	private static List<String> list(Map<String, List<String>> map, String box) {
		List<String> l = map.get(box);
		if (l == null)
			map.put(box, l = new ArrayList<String>());
		return l;
	}
}
