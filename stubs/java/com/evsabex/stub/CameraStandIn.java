// Stand-in for the TUTK IOTC IP cameras (devices, not rebuilt): in-process cameras keyed by UID that the com.tutk.IOTC.Camera stand-in connects to.
package com.evsabex.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One IP camera: its view account, the settings it keeps (video quality, motion detection,
 * recording mode, flip, Wi-Fi, clock and time zone, NTP), the access points it sees, its recorded
 * events, and the IOCtrl requests it got. {@link #answer(int, byte[])} answers an IOCtrl request
 * the way the camera does (little-endian structs, reply type = request type + 1) and applies the
 * settings it carries; frames are a test pattern. Cameras are registered by UID ({@link #add})
 * and found by the Camera stand-in ({@link #find}); {@link #lan} ones answer the LAN search.
 */
public class CameraStandIn {

    /** One IOCtrl request as the camera received it. */
    public static class Request {
        public final int type;
        public final byte[] data;

        Request(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }

        public int intAt(int off) {
            return le(data, off);
        }

        public String textAt(int off, int len) {
            return text(data, off, len);
        }
    }

    /** An access point the camera sees: SSID, encryption type (TUTK AVIOTC_WIFIAPENC_*), signal. */
    public static class AccessPoint {
        public final String ssid;
        public final int encType;
        public final int signal;

        public AccessPoint(String ssid, int encType, int signal) {
            this.ssid = ssid;
            this.encType = encType;
            this.signal = signal;
        }
    }

    /** A recorded event: when (UTC millis), its type (1 motion ...) and status (0 unread, 2 no record). */
    public static class Event {
        public final long time;
        public final int type;
        public final int status;

        public Event(long time, int type, int status) {
            this.time = time;
            this.type = type;
            this.status = status;
        }
    }

    private static final Map<String, CameraStandIn> cameras = new ConcurrentHashMap<>();

    public final String uid;
    public volatile String user;
    public volatile String password;
    public volatile boolean lan = true;
    public volatile int quality = 3;
    public volatile int motion = 50;
    public volatile int recordMode = 0;
    public volatile int videoMode = 0;
    public volatile int formats = 0;
    public volatile boolean listening;
    public volatile boolean speaking;
    public volatile String wifiSsid = "";
    public volatile String wifiKey = "";
    public volatile int wifiEncType = 0;
    /** Minutes east of GMT, e.g. 480 for GMT+8. */
    public volatile int gmtDiff = 0;
    public volatile int ntpEnable = 1;
    public volatile String ntpServer = "pool.ntp.org";
    /** The camera clock minus the real time, in ms. */
    public volatile long clockOffset = 0;
    /** The playback channel the last playback start used, -1 while none plays. */
    public volatile int playbackChannel = -1;
    public final List<AccessPoint> accessPoints = new CopyOnWriteArrayList<>();
    public final List<Event> events = new CopyOnWriteArrayList<>();
    public final List<Integer> ptz = new CopyOnWriteArrayList<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();

    public CameraStandIn(String uid, String user, String password) {
        this.uid = uid;
        this.user = user;
        this.password = password;
    }

    /** Puts a camera on line under its UID (replacing one with the same UID). */
    public static CameraStandIn add(CameraStandIn camera) {
        cameras.put(camera.uid, camera);
        return camera;
    }

    public static void remove(String uid) {
        cameras.remove(uid);
    }

    /** The camera on line with this UID, or null. */
    public static CameraStandIn find(String uid) {
        return uid == null ? null : cameras.get(uid.trim());
    }

    /** UIDs of the cameras on the phone's LAN. */
    public static List<String> lanSearch() {
        List<String> out = new ArrayList<>();
        for (CameraStandIn c : cameras.values()) {
            if (c.lan) {
                out.add(c.uid);
            }
        }
        Collections.sort(out);
        return out;
    }

    /** The view account check of an AV channel start. */
    public boolean login(String account, String pwd) {
        return account != null && account.equals(user) && pwd != null && pwd.equals(password);
    }

    public List<Request> received(int type) {
        List<Request> out = new ArrayList<>();
        for (Request r : received) {
            if (r.type == type) {
                out.add(r);
            }
        }
        return out;
    }

    /** The camera's replies to one IOCtrl request: pairs of {type, payload}; empty when it sends none. */
    public synchronized List<Object[]> answer(int type, byte[] data) {
        byte[] d = data == null ? new byte[0] : data;
        received.add(new Request(type, d.clone()));
        List<Object[]> out = new ArrayList<>();
        switch (type) {
            case 784: // SETRECORD: channel, mode
                recordMode = le(d, 4);
                out.add(reply(785, result(0)));
                break;
            case 786: // GETRECORD
                out.add(reply(787, ints(0, recordMode)));
                break;
            case 792: // LISTEVENT: channel, start, end, type, status
                listEvents(d, out);
                break;
            case 794: // RECORD_PLAYCONTROL: channel, command, param, time
                out.add(reply(795, playControl(le(d, 4))));
                break;
            case 800: { // SETSTREAMCTRL: channel, quality
                quality = d[4];
                out.add(reply(801, result(0)));
                break;
            }
            case 802: { // GETSTREAMCTRL
                byte[] b = new byte[8];
                b[4] = (byte) quality;
                out.add(reply(803, b));
                break;
            }
            case 804: // SETMOTIONDETECT: channel, sensitivity
                motion = le(d, 4);
                out.add(reply(805, result(0)));
                break;
            case 806: // GETMOTIONDETECT
                out.add(reply(807, ints(0, motion)));
                break;
            case 818: { // SETPASSWORD: old (32), new (32)
                boolean ok = text(d, 0, 32).equals(password);
                if (ok) {
                    password = text(d, 32, 32);
                }
                out.add(reply(819, result(ok ? 0 : -1)));
                break;
            }
            case 832: // LISTWIFIAP
                out.add(reply(833, wifiList()));
                break;
            case 834: // SETWIFI: ssid (32), password (32), mode, enc type
                wifiSsid = text(d, 0, 32);
                wifiKey = text(d, 32, 32);
                wifiEncType = d.length > 65 ? d[65] : 0;
                out.add(reply(835, result(0)));
                break;
            case 836: // GETWIFI
                out.add(reply(837, currentWifi()));
                break;
            case 880: { // SET_VIDEOMODE: channel, mode
                videoMode = d[4];
                byte[] b = new byte[8];
                out.add(reply(881, b));
                break;
            }
            case 896: // FORMATEXTSTORAGE
                formats++;
                events.clear();
                out.add(reply(897, ints(0, 0)));
                break;
            case 928: // GET_TIMEZONE
                out.add(reply(929, clock()));
                break;
            case 944: // SET_TIMEZONE (+ clock, NTP)
                setClock(d);
                out.add(reply(945, clock()));
                break;
            case 0x1001: // PTZ: control, speed, ...
                ptz.add((int) d[0]);
                break;
            default:
                break;
        }
        return out;
    }

    /** A frame of the live view: colour bars with a moving marker. */
    public Bitmap frame(int n) {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        int[] bars = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK};
        Paint p = new Paint();
        for (int i = 0; i < bars.length; i++) {
            p.setColor(bars[i]);
            c.drawRect(i * 8, 0, i * 8 + 8, 48, p);
        }
        p.setColor(Color.GRAY);
        c.drawRect(n % 64, 40, n % 64 + 4, 48, p);
        return b;
    }

    // ------------------------------------------------------------------ replies

    private byte[] playControl(int command) {
        if (command == 16) { // start: answers the playback channel
            playbackChannel = 1;
            return ints(16, playbackChannel);
        }
        if (command == 1) {
            playbackChannel = -1;
        }
        return ints(command, 0);
    }

    /** SMsgAVIoctrlListEventResp: channel, total, index, end flag, count, reserved, then SAvEvent (12 each). */
    private void listEvents(byte[] d, List<Object[]> out) {
        long from = timeDay(d, 4);
        long to = timeDay(d, 12);
        List<Event> found = new ArrayList<>();
        for (Event e : events) {
            if (e.time >= from && e.time <= to) {
                found.add(e);
            }
        }
        int per = 3; // events per reply packet, as the camera splits long lists
        int packets = Math.max(1, (found.size() + per - 1) / per);
        for (int p = 0; p < packets; p++) {
            int n = Math.min(per, found.size() - p * per);
            byte[] b = new byte[12 + 12 * n];
            putInt(b, 0, 0);
            putInt(b, 4, found.size());
            b[8] = (byte) p;
            b[9] = (byte) (p == packets - 1 ? 1 : 0);
            b[10] = (byte) n;
            for (int i = 0; i < n; i++) {
                Event e = found.get(p * per + i);
                System.arraycopy(timeDay(e.time), 0, b, 12 + 12 * i, 8);
                b[12 + 12 * i + 8] = (byte) e.type;
                b[12 + 12 * i + 9] = (byte) e.status;
            }
            out.add(reply(793, b));
        }
    }

    /** SMsgAVIoctrlListWifiApResp: count, then SWifiAp (ssid 32, mode, enc type, signal, status). */
    private byte[] wifiList() {
        List<AccessPoint> aps = new ArrayList<>(accessPoints);
        byte[] b = new byte[4 + 36 * aps.size()];
        putInt(b, 0, aps.size());
        for (int i = 0; i < aps.size(); i++) {
            AccessPoint ap = aps.get(i);
            int off = 4 + 36 * i;
            putText(b, off, 32, ap.ssid);
            b[off + 32] = 1; // infrastructure
            b[off + 33] = (byte) ap.encType;
            b[off + 34] = (byte) ap.signal;
            b[off + 35] = (byte) (ap.ssid.equals(wifiSsid) ? 1 : 0);
        }
        return b;
    }

    /** SMsgAVIoctrlGetWifiResp: ssid (32), password (32), mode, enc type, signal, status. */
    private byte[] currentWifi() {
        byte[] b = new byte[68];
        putText(b, 0, 32, wifiSsid);
        putText(b, 32, 32, wifiKey);
        b[64] = 1;
        b[65] = (byte) wifiEncType;
        b[66] = 100;
        b[67] = (byte) (wifiSsid.isEmpty() ? 0 : 1);
        return b;
    }

    /** Time zone struct: size, supported, GMT diff (minutes), name (256); then clock (STimeDay), NTP on, NTP server (64). */
    private byte[] clock() {
        byte[] b = new byte[12 + 256 + 8 + 4 + 64];
        putInt(b, 0, b.length);
        putInt(b, 4, 1);
        putInt(b, 8, gmtDiff);
        putText(b, 12, 256, String.format(java.util.Locale.ROOT, "GMT%+03d:%02d", gmtDiff / 60, Math.abs(gmtDiff % 60)));
        System.arraycopy(timeDay(System.currentTimeMillis() + clockOffset), 0, b, 268, 8);
        putInt(b, 276, ntpEnable);
        putText(b, 280, 64, ntpServer);
        return b;
    }

    private void setClock(byte[] d) {
        if (d.length < 344) {
            return;
        }
        gmtDiff = le(d, 8);
        long t = timeDay(d, 268);
        if (t > 0) {
            clockOffset = t - System.currentTimeMillis();
        }
        ntpEnable = le(d, 276);
        String server = text(d, 280, 64);
        if (!server.isEmpty()) {
            ntpServer = server;
        }
    }

    private static Object[] reply(int type, byte[] data) {
        return new Object[]{type, data};
    }

    private static byte[] result(int r) {
        byte[] b = new byte[8];
        putInt(b, 0, r);
        return b;
    }

    private static byte[] ints(int a, int b) {
        byte[] out = new byte[8];
        putInt(out, 0, a);
        putInt(out, 4, b);
        return out;
    }

    static long timeDay(byte[] b, int off) {
        int year = (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
        if (year == 0) {
            return 0;
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, b[off + 2] - 1, b[off + 3], b[off + 5], b[off + 6], b[off + 7]);
        return c.getTimeInMillis();
    }

    static byte[] timeDay(long millis) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(millis);
        int y = c.get(Calendar.YEAR);
        return new byte[]{(byte) y, (byte) (y >> 8), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.DAY_OF_WEEK), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND)};
    }

    static int le(byte[] b, int off) {
        if (b.length < off + 4) {
            return 0;
        }
        return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
    }

    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    static String text(byte[] b, int off, int len) {
        int end = off;
        while (end < Math.min(b.length, off + len) && b[end] != 0) {
            end++;
        }
        return off >= b.length ? "" : new String(b, off, end - off, StandardCharsets.UTF_8);
    }

    static void putText(byte[] b, int off, int len, String s) {
        byte[] t = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, b, off, Math.min(len - 1, t.length));
    }
}
