// Stand-in for an RT door bell (a P2P video door bell, not rebuilt) on the PPCS network stand-in: answers the app's commands and keeps its settings.
package com.evsabex.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One RT door bell with a DID, reached through {@link PPCSStandIn}. Messages are command packets:
 * head 0xA55A, command code and data length (little-endian), then a JSON text. The connect
 * command (12) makes the handle it came on the session; every later command is answered on the
 * session with a packet of the same code, {"result":"ok",...} or {"result":"fail"}. The bell keeps
 * its settings: SD card (status 0 none, 1 ready, 2 bad, 3 unformatted; free and total MB), clock
 * offset and time zone, language (0 English, 1 Chinese), microphone and speaker on/off. A factory
 * reset brings back the defaults. The SD card holds recordings by date (dirname "yyyyMMdd", file
 * "HHmmss.mp4", type 0 full-time or 1 alarm, length in seconds); a played one gets a token and
 * plays, pauses or stops as the phone says (the answers to playback commands carry the token).
 */
public class RTDoorBellStandIn implements PPCSStandIn.Peer {
    public final String did;
    public volatile int sdStatus, freeMB, totalMB, language, mic, speaker, timezone, formats, resets, updates;
    /** What the phone has open: video, the bell's audio, its own talk (audio to the bell). */
    public volatile boolean video, audio, talk;
    /** Bytes of talk audio the phone sent while talk was open. */
    public volatile int talkBytes;
    /** The last time the phone set, in seconds since 1970, or 0. */
    public volatile long syncedTime;
    /** Codes of the commands received, in order. */
    public final List<Integer> received = new CopyOnWriteArrayList<>();
    private volatile int session = -1;
    /** Date -> recordings of that day: {file, type, seconds}. */
    private final Map<String, List<Object[]>> records = new TreeMap<>();
    /** The recording being played ("date/file"), its token and state (0 playing, 1 paused, 2 stopped). */
    public volatile String playing;
    public volatile int playToken, playState = 2;

    public RTDoorBellStandIn(String did) {
        this.did = did;
        defaults();
        PPCSStandIn.register(did, this);
    }

    private void defaults() {
        sdStatus = 1;
        freeMB = 3900;
        totalMB = 7680;
        language = 0;
        mic = 1;
        speaker = 1;
        timezone = 0;
        syncedTime = 0;
    }

    /** A recording on the bell's card. */
    public synchronized void addRecording(String date, String file, int type, int seconds) {
        records.computeIfAbsent(date, k -> new ArrayList<>()).add(new Object[]{file, type, seconds});
    }

    /** The bell sends an unrequested message (e.g. a ring) to the connected phone. */
    public boolean push(int code, String json) {
        return session >= 0 && PPCSStandIn.deliver(session, packet(code, json));
    }

    @Override
    public void received(int handle, byte[] data) {
        if (data.length < 8 || (data[0] & 0xFF) != 0x5A || (data[1] & 0xFF) != 0xA5) {
            if (talk) {
                talkBytes += data.length; // talk audio: played, not answered
            }
            return;
        }
        int code = (short) ((data[2] & 0xFF) | (data[3] & 0xFF) << 8);
        int len = (data[4] & 0xFF) | (data[5] & 0xFF) << 8 | (data[6] & 0xFF) << 16 | (data[7] & 0xFF) << 24;
        String body = new String(data, 8, Math.max(0, Math.min(len, data.length - 8)), StandardCharsets.UTF_8);
        received.add(code);
        if (code == 12) {
            session = handle;
            return;
        }
        if (code == 13) {
            video = audio = talk = false;
            int s = session;
            session = -1;
            PPCSStandIn.hangUp(s);
            return;
        }
        String answer = answer(code, body);
        if (answer != null && session >= 0) {
            PPCSStandIn.deliver(session, packet(code, answer));
        }
    }

    @Override
    public void closed(int handle) {
        if (handle == session) {
            session = -1;
        }
    }

    private synchronized String answer(int code, String body) {
        switch (code) {
            case 2: case 3:
                video = code == 2;
                return ok("");
            case 8: case 9:
                audio = code == 8;
                return ok("");
            case 10: case 11:
                talk = code == 10;
                return ok("");
            case 4: case 5:
                mic = code == 4 ? 1 : 0;
                return ok("");
            case 6: case 7:
                speaker = code == 6 ? 1 : 0;
                return ok("");
            case 100:
                return ok(",\"hardver\":\"RT-H1.0\",\"softver\":\"RT-S2.3\",\"sn\":\"" + did + "\",\"cameranum\":\"1\",\"language\":" + language);
            case 102:
                return ok(",\"sdstatus\":" + sdStatus + ",\"freesize\":\"" + freeMB + "\",\"totolsize\":\"" + totalMB + "\"");
            case 103:
                return ok(",\"type\":0,\"battery\":41,\"signal\":80,\"videowidth\":1280,\"videoheight\":720,\"micstatus\":" + mic
                        + ",\"speakerstatus\":" + speaker + ",\"hardver\":\"CAM-H1\",\"masterver\":\"M1.2\",\"dspver\":\"D3.4\",\"id\":\"" + did + "\"");
            case 300: {
                Long v = number(body, "language");
                if (v == null || (v != 0 && v != 1)) {
                    return fail();
                }
                language = v.intValue();
                return ok("");
            }
            case 302:
                if (sdStatus != 1 && sdStatus != 3) {
                    return fail();
                }
                sdStatus = 1;
                freeMB = totalMB;
                records.clear();
                formats++;
                return ok("");
            case 313: {
                Long t = number(body, "time"), tz = number(body, "timezone");
                if (t == null) {
                    return fail();
                }
                syncedTime = t;
                timezone = tz == null ? 0 : tz.intValue();
                return ok("");
            }
            case 1000:
                defaults();
                resets++;
                return ok("");
            case 1001:
                updates++;
                return ok("");
            case 116: {
                StringBuilder sb = new StringBuilder();
                for (String date : records.keySet()) {
                    sb.append(sb.length() == 0 ? "" : ",").append("{\"date\":\"").append(date).append("\"}");
                }
                return ok(",\"datenum\":" + records.size() + ",\"datelist\":[" + sb + "]");
            }
            case 117: {
                String date = text(body, "date");
                Long type = number(body, "type");
                List<Object[]> day = records.get(date);
                if (day == null) {
                    return fail();
                }
                StringBuilder sb = new StringBuilder();
                int n = 0;
                for (Object[] r : day) {
                    int t = (Integer) r[1];
                    if (type == null || type == 0 || (type == 1 && t == 0) || (type == 2 && t != 0)) {
                        sb.append(n++ == 0 ? "" : ",").append("{\"file\":\"").append(r[0]).append("\",\"channel\":0,\"type\":")
                                .append(t).append(",\"time\":").append(r[2]).append('}');
                    }
                }
                return ok(",\"recordfilenum\":" + n + ",\"recordfilelist\":[" + sb + "]");
            }
            case 118: {
                String date = text(body, "dirname"), file = text(body, "filename");
                List<Object[]> day = records.get(date);
                if (day == null || day.stream().noneMatch(r -> r[0].equals(file))) {
                    return fail();
                }
                playing = date + "/" + file;
                playToken++;
                playState = 0;
                return ok(",\"token\":" + playToken);
            }
            case 119: {
                Long token = number(body, "token"), ctrl = number(body, "ctrl");
                if (token == null || token != playToken || ctrl == null || ctrl < 0 || ctrl > 2) {
                    return fail();
                }
                playState = ctrl.intValue();
                return ok(",\"token\":" + playToken);
            }
            default:
                return fail();
        }
    }

    /** The string after "key": in a flat JSON text, or "". */
    private static String text(String json, String key) {
        int i = json.indexOf("\"" + key + "\"");
        if (i < 0) {
            return "";
        }
        int j = json.indexOf('"', json.indexOf(':', i) + 1);
        int k = json.indexOf('"', j + 1);
        return j < 0 || k < 0 ? "" : json.substring(j + 1, k);
    }

    private static String ok(String more) {
        return "{\"result\":\"ok\"" + more + "}";
    }

    private static String fail() {
        return "{\"result\":\"fail\"}";
    }

    /** The number after "key": in a flat JSON text, or null. */
    private static Long number(String json, String key) {
        int i = json.indexOf("\"" + key + "\"");
        if (i < 0) {
            return null;
        }
        int j = json.indexOf(':', i) + 1, k = j;
        while (k < json.length() && (Character.isDigit(json.charAt(k)) || json.charAt(k) == '-' || json.charAt(k) == ' ')) {
            k++;
        }
        try {
            return Long.parseLong(json.substring(j, k).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static byte[] packet(int code, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[8 + body.length];
        out[0] = 0x5A;
        out[1] = (byte) 0xA5;
        out[2] = (byte) code;
        out[3] = (byte) (code >> 8);
        for (int i = 0; i < 4; i++) {
            out[4 + i] = (byte) (body.length >> (8 * i));
        }
        System.arraycopy(body, 0, out, 8, body.length);
        return out;
    }
}
