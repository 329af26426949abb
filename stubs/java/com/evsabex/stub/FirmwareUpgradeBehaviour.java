// Stand-in rules for the firmware upgrade packets (func 0xF9, answered with 0xF8) of a gateway or a device behind it, as DeviceUpdateControl sends them.
package com.evsabex.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each upgrade packet is 267 bytes: code, status, boot address (2), page, byte offset (2), data
 * length (2), 256 data bytes, CRC (2). The reply echoes the first 9 bytes with status 0x0F (done)
 * or 0x0E (refused) and puts its payload from byte 9: 0x07 query "hardware--software"; 0x06 the
 * ready flag of 60 pages (0 = written and checked) then their CRC-16 pairs; 0x03 check the page's
 * CRC-16 (MODBUS, the cloud stand-in's). 0x09 locks the device for the upgrade (needed by every
 * page command), 0x01 erases a page, 0x02 writes bytes into it at the offset (a gap reads as zeros), 0x04 marks it ready, 0x08 boots
 * the flashed image (every written page must be ready; the software version becomes the image's
 * leading text up to its first NUL), 0x0A unlocks.
 */
public class FirmwareUpgradeBehaviour implements GatewayStandIn.Behaviour {
    public static final int FUNC = 0xF9, REPLY = 0xF8;

    /** One device's firmware as the stand-in keeps it. */
    public static class Firmware {
        public volatile String hardware, software;
        volatile boolean locked;
        final Map<Integer, ByteArrayOutputStream> pages = new TreeMap<>();
        final Map<Integer, Boolean> ready = new TreeMap<>();
        /** The commands received, as "code:page", in order. */
        public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

        Firmware(String hardware, String software) {
            this.hardware = hardware;
            this.software = software;
        }
    }

    private final Map<String, Firmware> firmware = new ConcurrentHashMap<>();

    /** Sets a device's hardware and software versions (by MAC). */
    public Firmware firmware(String mac, String hardware, String software) {
        Firmware f = new Firmware(hardware, software);
        firmware.put(GatewayStandIn.hex(GatewayStandIn.parseMac(mac)), f);
        return f;
    }

    public Firmware firmware(String mac) {
        return firmware.get(GatewayStandIn.hex(GatewayStandIn.parseMac(mac)));
    }

    @Override
    public byte[] answer(GatewayStandIn.DeviceState d, GatewayStandIn.Frame f) {
        if ((f.func & 0xFF) != FUNC || f.data.length < 9) {
            return null;
        }
        d.replyFunc = REPLY;
        Firmware fw = firmware.get(GatewayStandIn.hex(d.mac));
        if (fw == null) {
            fw = new Firmware("T" + d.type + "V" + d.version, "1.0");
            firmware.put(GatewayStandIn.hex(d.mac), fw);
        }
        byte[] p = f.data;
        int code = p[0] & 0xFF, page = p[4] & 0xFF;
        int offset = ((p[5] & 0xFF) << 8) | (p[6] & 0xFF), len = ((p[7] & 0xFF) << 8) | (p[8] & 0xFF);
        fw.log.add(code + ":" + page);
        byte[] payload = new byte[0];
        boolean ok = true;
        synchronized (fw) {
            if (code != 0x07 && code != 0x09 && code != 0x0A && !fw.locked) {
                ok = false;
            } else {
                switch (code) {
                    case 0x07:
                        payload = (fw.hardware + "--" + fw.software).getBytes(StandardCharsets.UTF_8);
                        break;
                    case 0x09:
                        fw.locked = true;
                        break;
                    case 0x0A:
                        fw.locked = false;
                        break;
                    case 0x06: {
                        payload = new byte[60 + 240];
                        Arrays.fill(payload, 0, 60, (byte) 1);
                        for (Map.Entry<Integer, Boolean> e : fw.ready.entrySet()) {
                            if (e.getValue() && e.getKey() < 60) {
                                payload[e.getKey()] = 0;
                                int crc = crc(fw.pages.get(e.getKey()).toByteArray());
                                payload[60 + 2 * e.getKey()] = (byte) (crc >> 8);
                                payload[61 + 2 * e.getKey()] = (byte) crc;
                            }
                        }
                        break;
                    }
                    case 0x01:
                        fw.pages.put(page, new ByteArrayOutputStream());
                        fw.ready.put(page, false);
                        break;
                    case 0x02: {
                        ByteArrayOutputStream buf = fw.pages.get(page);
                        if (buf == null || offset < buf.size() || len > 256) {
                            ok = false; // not erased, or rewriting bytes already written
                        } else {
                            buf.write(new byte[offset - buf.size()], 0, offset - buf.size());
                            buf.write(p, 9, len);
                        }
                        break;
                    }
                    case 0x03: {
                        ByteArrayOutputStream buf = fw.pages.get(page);
                        int crc = buf == null ? 0 : crc(buf.toByteArray());
                        payload = new byte[] {(byte) (crc >> 8), (byte) crc};
                        break;
                    }
                    case 0x04:
                        ok = fw.pages.containsKey(page);
                        if (ok) {
                            fw.ready.put(page, true);
                        }
                        break;
                    case 0x08:
                        ok = !fw.pages.isEmpty() && !fw.ready.containsValue(false);
                        if (ok) {
                            byte[] image = fw.pages.values().iterator().next().toByteArray();
                            int end = 0;
                            while (end < image.length && image[end] != 0) {
                                end++;
                            }
                            fw.software = new String(image, 0, end, StandardCharsets.UTF_8);
                            fw.pages.clear();
                            fw.ready.clear();
                        }
                        break;
                    default:
                        ok = false;
                        break;
                }
            }
        }
        byte[] reply = new byte[9 + payload.length];
        System.arraycopy(p, 0, reply, 0, 9);
        reply[1] = (byte) (ok ? 0x0F : 0x0E);
        System.arraycopy(payload, 0, reply, 9, payload.length);
        return reply;
    }

    static int crc(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
