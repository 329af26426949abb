// Stand-in for the vendor cloud (a sign-in and configuration service, not rebuilt): api/user/... and api/box/... on loopback.
package com.evsabex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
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
 * A plain HTTP cloud on 127.0.0.1. It keeps in memory the accounts, the verification codes it sent,
 * the signed-in account of each session cookie, each account's uploaded configuration, the shares
 * and device packages, and answers the JSON the app's callers parse ({"result":..,"value":..,"errno":..}).
 */
public class CloudStandIn implements HttpHandler {
    public static final int ERR_NO_ACCOUNT = -5;
    public static final int ERR_EXISTS = -3;
    public static final int ERR_WRONG_CODE = -7;
    public static final int ERR_NO_DATA = -8;
    public static final int ERR_NOT_LOGIN = 100004;
    public static final int ERR_NO_PACKAGE = 100001;
    public static final int ERR_PACKAGE_PWD = 100002;

    /** The calls of one more area of the cloud, kept in its own file and added with {@link #add}. */
    public interface Area {
        /**
         * @param me the signed-in account of the request's session, or null
         * @return the JSON answer, or null if the path is not this area's
         */
        String answer(String path, Map<String, String> p, Account me);
    }

    /** One account as the cloud keeps it. */
    public static class Account {
        public final String id, name, email, mobile;
        public volatile String password;
        public volatile String configuration;
        public volatile String clientVersion;
        public final Set<String> sharedTo = new LinkedHashSet<>();

        Account(String id, String name, String email, String mobile, String password) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.mobile = mobile;
            this.password = password;
        }
    }

    private final int port;
    private HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final Map<String, String> sessionCodes = new ConcurrentHashMap<>();
    private final Map<String, String[]> packages = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private final List<Area> areas = new CopyOnWriteArrayList<>();
    private volatile GatewayStandIn controlServer;

    public CloudStandIn(int port) throws IOException {
        this.port = port;
        start();
    }

    /** Starts listening (again); the stored data stays. */
    public synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
            server.createContext("/", this);
            server.start();
        }
    }

    /** Stops listening, so the cloud is unreachable; the stored data stays. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The gateways reachable through the control server at the setting ismart.control.ip: those
     * the running gateway stand-in serves (api/box/GetBoxOnlineStatus).
     */
    public void controlServer(GatewayStandIn gateways) {
        controlServer = gateways;
    }

    /** Adds the calls of another area (see {@link Area}). */
    public void add(Area area) {
        areas.add(area);
    }

    public Account account(String nameOrEmail) {
        for (Account a : accounts.values()) {
            if (a.name.equalsIgnoreCase(nameOrEmail) || a.email.equalsIgnoreCase(nameOrEmail)
                    || (!a.mobile.isEmpty() && a.mobile.equals(nameOrEmail))) {
                return a;
            }
        }
        return null;
    }

    /** Registers an account as AddUser does. */
    public Account addAccount(String name, String email, String password) {
        Account a = new Account(String.valueOf(1000 + accounts.size()), name, email, "", password);
        accounts.put(a.id, a);
        return a;
    }

    /** Whether some session is signed in to the account. */
    public boolean signedIn(String name) {
        Account a = account(name);
        return a != null && sessions.containsValue(a.id);
    }

    /** The last verification code sent to the address (mail or phone), or null. */
    public String codeSentTo(String address) {
        return sentCodes.get(address.toLowerCase());
    }

    /** Offers a device package (its JSON device list) under an id and password. */
    public void addPackage(String id, String password, String devicesJson) {
        packages.put(id, new String[] {password, devicesJson});
    }

    /** The paths (without the leading slash) of the requests received, in order. */
    public List<String> requests() {
        return requests;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        requests.add(path);
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            p.putAll(parse(readBody(ex.getRequestBody())));
        }
        String sid = cookie(ex);
        if (sid == null) {
            sid = Long.toHexString(random.nextLong());
            ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        }
        String body;
        synchronized (this) {
            body = answer(path, p, sid);
        }
        reply(ex, body);
    }

    /** Sends a JSON answer; null or empty is a 404. */
    static void reply(HttpExchange ex, String body) throws IOException {
        boolean none = body == null || body.isEmpty();
        byte[] out = none ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(none ? 404 : 200, none ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private String answer(String path, Map<String, String> p, String sid) {
        Account me = sessions.containsKey(sid) ? accounts.get(sessions.get(sid)) : null;
        switch (path) {
            case "api/user/CheckLogin": {
                Account a = account(get(p, "UserName"));
                if (a == null || !a.password.equals(get(p, "UserPwd"))) {
                    return fail(ERR_NO_ACCOUNT);
                }
                sessions.put(sid, a.id);
                return ok(user(a));
            }
            case "api/user/AddUser": {
                String name = get(p, "UserName"), email = get(p, "Email"), pwd = get(p, "UserPwd");
                if (name.isEmpty() || pwd.isEmpty() || (email.isEmpty() && get(p, "MobileNo").isEmpty())) {
                    return fail(-1);
                }
                if (account(name) != null || (!email.isEmpty() && account(email) != null)) {
                    return fail(ERR_EXISTS);
                }
                Account a = new Account(String.valueOf(1000 + accounts.size()), name, email, get(p, "MobileNo"), pwd);
                accounts.put(a.id, a);
                sessions.put(sid, a.id);
                return ok(user(a));
            }
            case "api/user/SendCode": {
                String to = get(p, "params");
                boolean exists = account(to) != null;
                if (to.isEmpty() || ("register".equals(get(p, "actionKind")) ? exists : !exists)) {
                    return fail(exists ? ERR_EXISTS : ERR_NO_ACCOUNT);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                sentCodes.put(to.toLowerCase(), code);
                sessionCodes.put(sid, code);
                return "{\"result\":true}";
            }
            case "api/user/matchVerificationCode":
                return get(p, "VerificationCode").equals(sessionCodes.get(sid)) ? "{\"result\":true}" : fail(ERR_WRONG_CODE);
            case "api/user/ResetUserPassword": {
                Account a = account(get(p, "UserName"));
                if (a == null) {
                    return fail(ERR_NO_ACCOUNT);
                }
                String code = get(p, "VerificationCode");
                boolean byCode = !code.isEmpty() && code.equals(sentCodes.get(a.email.toLowerCase()));
                if (!byCode && !a.password.equals(get(p, "UserPwd")) || get(p, "NewPassword").isEmpty()) {
                    return fail(byCode ? -1 : ERR_WRONG_CODE);
                }
                a.password = get(p, "NewPassword");
                sentCodes.remove(a.email.toLowerCase());
                sessions.put(sid, a.id);
                return ok(user(a));
            }
            case "api/user/LogOut":
                sessions.remove(sid);
                return "{\"result\":true}";
            case "api/box/GetBoxOnlineStatus": {
                StringBuilder sb = new StringBuilder();
                for (String mac : get(p, "macs").split(",")) {
                    if (!mac.isEmpty()) {
                        boolean online = controlServer != null && controlServer.serves(mac);
                        sb.append(sb.length() == 0 ? "" : ",").append("{\"mac\":").append(q(mac))
                                .append(",\"online\":").append(online).append(",\"lastOnlineIP\":\"\",\"controlServerIP\":")
                                .append(q(online ? System.getProperty("ismart.control.ip", "127.0.0.1") : "")).append("}");
                    }
                }
                return ok("[" + sb + "]");
            }
            case "api/update/CheckAndroidUpdate":
                return "{\"result\":false}";
            case "api/user/downloadPackageDevices": {
                String[] pkg = packages.get(get(p, "pkgID"));
                if (pkg == null) {
                    return fail(ERR_NO_PACKAGE);
                }
                return pkg[0].equals(decryptDES(get(p, "pkgPWD"))) ? ok(pkg[1]) : fail(ERR_PACKAGE_PWD);
            }
            default:
                break;
        }
        for (Area area : areas) {
            String answer = area.answer(path, p, me);
            if (answer != null) {
                return answer;
            }
        }
        if (!path.startsWith("api/user/")) {
            return "";
        }
        if (me == null) {
            return fail(ERR_NOT_LOGIN);
        }
        switch (path) {
            case "api/user/UploadUserConfiguration":
                if (get(p, "configuration").isEmpty()) {
                    return fail(-1);
                }
                me.configuration = get(p, "configuration");
                me.clientVersion = get(p, "clientVersion");
                return "{\"result\":true}";
            case "api/user/DownloadUserConfiguration":
                return me.configuration == null ? fail(ERR_NO_DATA) : ok(config(me, me.configuration));
            case "api/user/AddUserShared": {
                Account to = account(get(p, "sharedUserName"));
                if (to == null || to == me) {
                    return fail(ERR_NO_ACCOUNT);
                }
                me.sharedTo.add(to.id);
                return "{\"result\":true}";
            }
            case "api/user/DeleteUserShared": {
                Account to = account(get(p, "sharedUserName"));
                return to != null && me.sharedTo.remove(to.id) ? "{\"result\":true}" : fail(ERR_NO_ACCOUNT);
            }
            case "api/user/GetSharedUsers": {
                List<Account> list = new ArrayList<>();
                for (String id : me.sharedTo) {
                    list.add(accounts.get(id));
                }
                return ok(users(list));
            }
            case "api/user/GetUsersWhoSharedToMe":
                return ok(users(sharers(me)));
            case "api/user/DeleteUserSharedToMe": {
                Account from = account(get(p, "sharedToMeUserName"));
                return from != null && from.sharedTo.remove(me.id) ? "{\"result\":true}" : fail(ERR_NO_ACCOUNT);
            }
            case "api/user/DownloadSharedUserConfiguration": {
                Account from = account(get(p, "sharedUserName"));
                if (from == null || !from.sharedTo.contains(me.id) || from.configuration == null) {
                    return fail(from == null ? ERR_NO_ACCOUNT : ERR_NO_DATA);
                }
                try {
                    return ok(config(from, ConfigurationDatabase.base64(from.configuration)));
                } catch (IOException | RuntimeException e) {
                    return fail(ERR_NO_DATA);
                }
            }
            default:
                return "";
        }
    }

    private List<Account> sharers(Account me) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.sharedTo.contains(me.id)) {
                list.add(a);
            }
        }
        return list;
    }

    /**
     * The text of a password the app sent encrypted (DES/CBC/PKCS5Padding, the 8-byte key shared
     * with the app also as IV, then Base64), or null if it is not such a text.
     */
    static String decryptDES(String text) {
        try {
            byte[] key = "iSm@rt2!".getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                    new IvParameterSpec(key));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String user(Account a) {
        return "{\"AllowLogin\":true,\"UserName\":" + q(a.name) + ",\"Email\":" + q(a.email) + ",\"id\":" + q(a.id)
                + ",\"MobileNo\":" + q(a.mobile) + "}";
    }

    private static String users(List<Account> list) {
        StringBuilder sb = new StringBuilder("[");
        for (Account a : list) {
            sb.append(sb.length() > 1 ? "," : "").append(user(a));
        }
        return sb.append(']').toString();
    }

    private static String config(Account a, String configuration) {
        String ver = a.clientVersion == null || !a.clientVersion.matches("\\d+") ? "0" : a.clientVersion;
        return "{\"ClientVersion\":" + ver + ",\"Configuration\":" + q(configuration) + "}";
    }

    static String ok(String value) {
        return "{\"result\":true,\"value\":" + value + "}";
    }

    static String fail(int errno) {
        return "{\"result\":false,\"errno\":" + errno + "}";
    }

    static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String cookie(HttpExchange ex) {
        List<String> all = ex.getRequestHeaders().get("Cookie");
        if (all != null) {
            for (String header : all) {
                for (String part : header.split(";")) {
                    String kv = part.trim();
                    if (kv.startsWith("SID=")) {
                        return kv.substring(4);
                    }
                }
            }
        }
        return null;
    }

    /** The fields of a query string or form body, decoded; a field sent more than once keeps its values joined by commas. */
    static Map<String, String> parse(String query) {
        Map<String, String> out = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return out;
        }
        try {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                out.merge(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"), (a, b) -> a + "," + b);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return out;
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
