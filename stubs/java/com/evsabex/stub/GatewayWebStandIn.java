// Stand-in for the intel-box gateway's own web API (http://<gateway LAN IP>:81/, not rebuilt): admin log-in, Wi-Fi, network, date/time, system and OTA calls on loopback.
package com.evsabex.stub;

import com.espressif.iot.esptouch.EsptouchTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The gateway's web API on 127.0.0.1. Passwords arrive DES/CBC encrypted with the key shared with
 * the app, Base64 text; the admin password, Wi-Fi state, the IP settings of each interface, date,
 * time zone and firmware state are kept. Every call but user/login needs the session cookie a
 * log-in set. EspTouch provisioning (smart-config mode, see {@link #provision}) sets the Wi-Fi the
 * gateway joins. Answers are {"result":true,"value":..} or {"result":false,"err":".."}.
 */
public class GatewayWebStandIn implements HttpHandler, EsptouchTask.Device {
    public static final String DEFAULT_PASSWORD = "admin";
    public static final String ERR_PASSWORD = "password error";
    public static final String ERR_NOT_LOGIN = "not logged in";
    public static final String ERR_INVALID = "invalid address";
    private static final String KEY = "iSm@rt2!";

    /** The IP settings of one interface (type 0 = wired, 1 = a Wi-Fi network). */
    public static class Net {
        public volatile boolean dhcp = true;
        public volatile String ip = "192.168.1.100", netmask = "255.255.255.0", gateway = "192.168.1.1",
                dns1 = "192.168.1.1", dns2 = "NULL";
    }

    private final int port;
    private HttpServer server;
    private final Random random = new Random();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public volatile String password = DEFAULT_PASSWORD;
    public volatile boolean wifiEnabled = true;
    public volatile String wifiSsid = "", wifiSsidValue = "", wifiPassword = "";
    /** Networks the gateway sees after a scan: ssidValue to ssid. */
    public final Map<String, String> nearby = new LinkedHashMap<>();
    public final Map<String, Net> nets = new ConcurrentHashMap<>();
    public volatile boolean cablePlugged = true;
    public volatile int timeAuto = 1;
    public volatile String timeZone = "GMT+08:00";
    public volatile String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    public volatile String firmware = "1.0.0";
    public volatile int build = 1;
    public volatile boolean autoUpgrade = false;
    /** The image URL of the last ota/update. */
    public volatile String upgradeUrl = null;
    public volatile int reboots = 0, factoryResets = 0;

    public GatewayWebStandIn(int port) throws IOException {
        this.port = port;
        nearby.put("686f6d65", "home");
        nearby.put("6f6666696365", "office");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.createContext("/", this);
        server.start();
    }

    /** The paths requested so far, in order. */
    public List<String> getRequests() {
        return requests;
    }

    public Net net(String ssidValue) {
        Net n = nets.get(ssidValue);
        if (n == null) {
            n = new Net();
            nets.put(ssidValue, n);
        }
        return n;
    }

    /** EspTouch: the gateway joins the phone's network with the typed password. */
    @Override
    public synchronized boolean provision(String apSsid, String apPassword) {
        if (apSsid == null || apSsid.isEmpty()) {
            return false;
        }
        wifiEnabled = true;
        wifiSsid = apSsid;
        wifiSsidValue = hexOf(apSsid);
        wifiPassword = apPassword;
        return true;
    }

    private static String hexOf(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Back to the factory state, as globe/sys/restoreToFactory does. */
    public synchronized void reset() {
        password = DEFAULT_PASSWORD;
        wifiEnabled = true;
        wifiSsid = wifiSsidValue = wifiPassword = "";
        nets.clear();
        timeAuto = 1;
        autoUpgrade = false;
        sessions.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        requests.add(path);
        Map<String, String> p = CloudStandIn.parse(ex.getRequestURI().getRawQuery());
        p.putAll(CloudStandIn.parse(CloudStandIn.readBody(ex.getRequestBody())));
        String sid = cookie(ex);
        String body;
        synchronized (this) {
            if ("user/login".equals(path)) {
                if (!password.equals(decrypt(get(p, "password")))) {
                    body = fail(ERR_PASSWORD);
                } else {
                    sid = Long.toHexString(random.nextLong());
                    sessions.add(sid);
                    ex.getResponseHeaders().add("Set-Cookie", "GWSID=" + sid + "; Path=/");
                    body = ok("null");
                }
            } else if (sid == null || !sessions.contains(sid)) {
                body = fail(ERR_NOT_LOGIN);
            } else {
                body = answer(path, p, sid);
            }
        }
        CloudStandIn.reply(ex, body);
    }

    private String answer(String path, Map<String, String> p, String sid) {
        switch (path) {
            case "user/logout":
                sessions.remove(sid);
                return ok("null");
            case "user/passwd":
                if (!password.equals(decrypt(get(p, "oldPwd")))) {
                    return fail(ERR_PASSWORD);
                }
                String newPwd = decrypt(get(p, "newPwd"));
                if (newPwd == null || newPwd.isEmpty()) {
                    return fail(ERR_PASSWORD);
                }
                password = newPwd;
                return ok("null");
            case "wifi/status":
                return ok("{\"enable\":" + wifiEnabled + ",\"ssid\":" + q(wifiSsid) + ",\"ssidValue\":" + q(wifiSsidValue) + "}");
            case "wifi/enable":
            case "wifi/disable":
                wifiEnabled = path.endsWith("enable") && !path.endsWith("disable");
                return ok("null");
            case "wifi/scan":
                return wifiEnabled ? ok("null") : fail("wifi disabled");
            case "wifi/wifilist": {
                if (!wifiEnabled) {
                    return fail("wifi disabled");
                }
                StringBuilder sb = new StringBuilder("[");
                for (Map.Entry<String, String> e : nearby.entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append("{\"ssid\":").append(q(e.getValue()))
                            .append(",\"ssidValue\":").append(q(e.getKey())).append("}");
                }
                return ok(sb.append("]").toString());
            }
            case "wifi/connect":
                if (!wifiEnabled || !nearby.containsKey(get(p, "ssidValue"))) {
                    return fail("no such network");
                }
                wifiSsid = get(p, "ssid");
                wifiSsidValue = get(p, "ssidValue");
                wifiPassword = get(p, "pwd");
                return ok("null");
            case "network/checkCablePluggedIn":
                return ok("{\"ret\":" + (cablePlugged ? 0 : 1) + "}");
            case "network/status": {
                Net n = net(get(p, "ssidValue"));
                return ok("{\"useDHCP\":" + n.dhcp + ",\"staticIP\":" + q(n.ip) + ",\"netmask\":" + q(n.netmask)
                        + ",\"gateway\":" + q(n.gateway) + ",\"primaryDNS\":" + q(n.dns1) + ",\"secondaryDNS\":" + q(n.dns2) + "}");
            }
            case "network/ipset": {
                boolean dhcp = "1".equals(get(p, "useDHCP"));
                if (!dhcp && !(ipv4(get(p, "staticIP")) && mask(get(p, "netmask")) && ipv4(get(p, "gateway"))
                        && ipv4(get(p, "primaryDNS")) && (get(p, "secondaryDNS").isEmpty() || ipv4(get(p, "secondaryDNS"))))) {
                    return fail(ERR_INVALID);
                }
                Net n = net(get(p, "ssidValue"));
                n.dhcp = dhcp;
                if (!dhcp) {
                    n.ip = get(p, "staticIP");
                    n.netmask = get(p, "netmask");
                    n.gateway = get(p, "gateway");
                    n.dns1 = get(p, "primaryDNS");
                    n.dns2 = get(p, "secondaryDNS").isEmpty() ? "NULL" : get(p, "secondaryDNS");
                }
                sessions.clear(); // the network restarts: the app logs in again
                return ok("null");
            }
            case "globe/settings/getDateTime":
                return ok("{\"dateTime\":" + q(dateTime) + ",\"auto\":" + timeAuto + ",\"timeZone\":" + q(timeZone) + "}");
            case "globe/settings/setDateTime":
                timeAuto = "1".equals(get(p, "auto")) ? 1 : 0;
                if (!get(p, "timeZone").isEmpty()) {
                    timeZone = get(p, "timeZone");
                }
                if (!get(p, "time").isEmpty()) {
                    dateTime = get(p, "time");
                }
                return ok("null");
            case "globe/sys/reboot":
                reboots++;
                sessions.clear();
                return ok("null");
            case "globe/sys/restoreToFactory":
                factoryResets++;
                reset();
                return ok("null");
            case "ota/status":
                return ok("{\"status\":0,\"curVersion\":" + q(firmware)
                        + ",\"autoUpgrade\":" + autoUpgrade + ",\"build\":" + build + "}");
            case "ota/update":
                if (get(p, "upgradeURL").isEmpty()) {
                    return fail("no upgrade url");
                }
                // the gateway fetches the image itself; here the new version is in place at once
                upgradeUrl = get(p, "upgradeURL");
                firmware = get(p, "newVersion");
                build = Integer.parseInt(get(p, "build"));
                return ok("null");
            case "ota/autoUpdate":
                autoUpgrade = "1".equals(get(p, "isAuto"));
                return ok("null");
            default:
                return "";
        }
    }

    static boolean ipv4(String s) {
        String[] parts = s.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    static boolean mask(String s) {
        if (!ipv4(s)) {
            return false;
        }
        long bits = 0;
        for (String part : s.split("\\.")) {
            bits = (bits << 8) | Integer.parseInt(part);
        }
        long inverted = ~bits & 0xFFFFFFFFL;
        return bits != 0 && (inverted & (inverted + 1)) == 0;
    }

    /** The clear text of a password the app sent (DES/CBC, key and IV the shared 8 bytes, Base64), or null. */
    static String decrypt(String text) {
        try {
            byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                    new IvParameterSpec(key));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String ok(String value) {
        return "{\"result\":true,\"value\":" + value + "}";
    }

    static String fail(String err) {
        return "{\"result\":false,\"err\":" + q(err) + "}";
    }

    static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static String q(String s) {
        return CloudStandIn.q(s == null ? "" : s);
    }

    private static String cookie(HttpExchange ex) {
        List<String> all = ex.getRequestHeaders().get("Cookie");
        if (all != null) {
            for (String header : all) {
                for (String part : header.split(";")) {
                    if (part.trim().startsWith("GWSID=")) {
                        return part.trim().substring(6);
                    }
                }
            }
        }
        return null;
    }
}
