// Stand-in for the RT door bells' WiPN push servers (query and subscribe servers, not rebuilt) on the PPCS network stand-in: keeps which phone token subscribed to which bell.
package com.evsabex.stub;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The WiPN push servers, each a peer of {@link PPCSStandIn} under its DID. Requests and answers
 * are "K=V&" texts in the WiPN string code (a 16-byte key; two letters per byte, 'A'+high nibble
 * and 'a'+low nibble, each byte XORed with the previous one and a key byte). A query server
 * answers "DID=..&" with the subscribe servers ("Subs=n,DID1,..,UTCT=0x..&"); a subscribe server
 * keeps, per push token (INFO), the bell DID and event channel subscribed and answers
 * ACT=ChkSubscribe with "List=DID:CH,..&UTCT=0x..&" and ACT=Subscribe / UnSubscribe with
 * "RET=OK&UTCT=0x..&" (or RET=Failed when the request is incomplete).
 */
public class WiPNStandIn {
    private final byte[] key;
    private final String[] subscribeDIDs;
    /** Push token -> "DID:CH" entries. */
    private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();

    public WiPNStandIn(String key, String[] queryDIDs, String[] subscribeDIDs) {
        this.key = key.getBytes(StandardCharsets.US_ASCII);
        this.subscribeDIDs = subscribeDIDs.clone();
        for (String did : queryDIDs) {
            PPCSStandIn.register(did, new Server(true));
        }
        for (String did : subscribeDIDs) {
            PPCSStandIn.register(did, new Server(false));
        }
    }

    /** Whether some phone is subscribed to the bell's events. */
    public boolean subscribed(String did) {
        for (Set<String> s : subscriptions.values()) {
            for (String e : s) {
                if (e.startsWith(did + ":")) {
                    return true;
                }
            }
        }
        return false;
    }

    private class Server implements PPCSStandIn.Peer {
        final boolean query;

        Server(boolean query) {
            this.query = query;
        }

        @Override
        public void received(int handle, byte[] data) {
            String request = decode(data);
            if (request == null) {
                return;
            }
            Map<String, String> p = fields(request);
            String utct = "UTCT=0x" + Long.toHexString(System.currentTimeMillis() / 1000) + "&";
            String answer;
            if (query) {
                answer = "Subs=" + subscribeDIDs.length + "," + String.join(",", subscribeDIDs) + "," + utct;
            } else {
                String did = p.get("DID"), ch = p.get("CH"), token = p.get("INFO");
                if (did == null || ch == null || token == null || token.isEmpty()) {
                    answer = "RET=Failed&" + utct;
                } else if ("ChkSubscribe".equals(p.get("ACT"))) {
                    Set<String> s = subscriptions.get(token);
                    answer = "List=" + (s == null ? "" : String.join(",", s)) + "&" + utct;
                } else if ("Subscribe".equals(p.get("ACT"))) {
                    subscriptions.computeIfAbsent(token, k -> ConcurrentHashMap.newKeySet()).add(did + ":" + ch);
                    answer = "RET=OK&" + utct;
                } else if ("UnSubscribe".equals(p.get("ACT"))) {
                    Set<String> s = subscriptions.get(token);
                    answer = s != null && s.remove(did + ":" + ch) ? "RET=OK&" + utct : "RET=NotSubscribed&" + utct;
                } else {
                    answer = "RET=Failed&" + utct;
                }
            }
            PPCSStandIn.deliver(handle, encode(answer));
        }

        @Override
        public void closed(int handle) {
        }
    }

    private static Map<String, String> fields(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String part : text.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) {
                out.put(part.substring(0, i), part.substring(i + 1));
            }
        }
        return out;
    }

    private int keyAt(int i, int prev) {
        return key[(i + (prev % 23) * prev) % 16];
    }

    byte[] encode(String text) {
        byte[] src = text.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[src.length * 2 + 3];
        int prev = new Random().nextInt(256);
        out[0] = (byte) ('A' + (prev >> 4));
        out[1] = (byte) ('a' + (prev & 0xF));
        for (int i = 0; i < src.length; i++) {
            int v = (keyAt(i, prev) ^ prev ^ src[i]) & 0xFF;
            out[2 * i + 2] = (byte) ('A' + (v >> 4));
            out[2 * i + 3] = (byte) ('a' + (v & 0xF));
            prev = v;
        }
        return out;
    }

    /** The text, or null when it is not in the code. */
    String decode(byte[] data) {
        int n = 0;
        while (n < data.length && data[n] != 0) {
            n++;
        }
        if (n < 2 || n % 2 == 1) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int prev = ((data[0] - 'A') << 4) + (data[1] - 'a');
        for (int i = 0; i < n / 2 - 1; i++) {
            int v = ((data[2 * i + 2] - 'A') << 4) + (data[2 * i + 3] - 'a');
            int c = (keyAt(i, prev) ^ v ^ prev) & 0xFF;
            if (c < 32 || c > 126) {
                return null;
            }
            sb.append((char) c);
            prev = v;
        }
        return sb.toString();
    }
}
