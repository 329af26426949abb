// Stand-in for the vendor cloud's automation (IFTTT) store, not rebuilt: api/ifttt/custom/... and api/ifttt/DeleteSceneTimer.
package com.evsabex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the automations the app builds, by kind ("type": 1 constant temperature, 2 constant
 * humidity, 3 night helper, 4 scene timer, 7 PIR linkage, 8 environment linkage, 9/10 lock
 * linkage). Scene timers are the account's timers {@link CloudSceneTimers} keeps (it takes their
 * build); the other kinds are kept here per device ("deviceAddr") under their config "id", with the
 * account that built them. The rules answer
 * query/switch/delete as the app's list reconciles them. The intel-box gateway's own API on :86
 * serves the same paths ({@link IftttGatewayStandIn}), with its own stores and no sign-in.
 */
public class CloudIfttt implements CloudStandIn.Area {
    static final int TIMER = 4;
    /** A switch of a rule the store no longer has (the list then tells the user it was deleted). */
    static final int ERR_DELETED = 100022;

    private final boolean needsLogin;
    private final CloudSceneTimers timers;
    /** "type|deviceAddr" -> config id -> the rule. */
    private final Map<String, Map<Integer, JSONObject>> rules = new LinkedHashMap<>();

    public CloudIfttt(CloudSceneTimers timers) {
        this(true, timers);
    }

    CloudIfttt(boolean needsLogin, CloudSceneTimers timers) {
        this.needsLogin = needsLogin;
        this.timers = timers;
    }

    /** The account's scene timer (id, sceneId, time, weekDay, timeZone, enable), or null. */
    public JSONObject timer(String userName, int id) {
        return timers.of(userName).get(id);
    }

    /** The rules of one kind (not timers) kept now. */
    public synchronized List<JSONObject> rules(int type) {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, Map<Integer, JSONObject>> e : rules.entrySet()) {
            if (e.getKey().startsWith(type + "|")) {
                out.addAll(e.getValue().values());
            }
        }
        return out;
    }

    @Override
    public String answer(String path, Map<String, String> p, CloudStandIn.Account me) {
        if (!path.startsWith("api/ifttt/custom/") && !path.equals("api/ifttt/DeleteSceneTimer")) {
            return null;
        }
        if (needsLogin && me == null) {
            return CloudStandIn.fail(CloudStandIn.ERR_NOT_LOGIN);
        }
        String user = CloudStandIn.get(p, "userName");
        synchronized (this) {
            switch (path) {
                case "api/ifttt/custom/build":
                    return build(user, CloudStandIn.get(p, "type"), CloudStandIn.get(p, "value"));
                case "api/ifttt/custom/switch":
                    return change(user, p, false);
                case "api/ifttt/custom/deleteCustomConfig":
                    return change(user, p, true);
                case "api/ifttt/custom/query":
                    return query(user, number(p, "type", 0), number(p, "optionType", -1), CloudStandIn.get(p, "value"));
                case "api/ifttt/custom/deleteSceneTimer":
                case "api/ifttt/DeleteSceneTimer":
                    return deleteTimer(user, number(p, "id", -1), "2".equals(CloudStandIn.get(p, "type")));
                default:
                    return CloudStandIn.fail(-1);
            }
        }
    }

    private String build(String user, String type, String value) {
        JSONObject rule;
        try {
            rule = JSON.parseObject(value);
        } catch (RuntimeException e) {
            rule = null;
        }
        if (rule == null || type.isEmpty()) {
            return CloudStandIn.fail(-1);
        }
        if (Integer.parseInt(type) == TIMER) {
            timers.of(user).put(rule.getIntValue("id"), rule);
            return CloudStandIn.ok("true");
        }
        String mac = rule.getString("deviceAddr");
        if (mac == null || mac.isEmpty()) {
            return CloudStandIn.fail(-1);
        }
        if (rule.getString("userName") == null) {
            rule.put("userName", user);
        }
        String key = type + "|" + mac;
        Map<Integer, JSONObject> kept = rules.get(key);
        if (kept == null) {
            kept = new LinkedHashMap<>();
            rules.put(key, kept);
        }
        kept.put(rule.getIntValue("id"), rule);
        return CloudStandIn.ok("true");
    }

    /** switch (enable) or delete: value is the device (a timer: its id); configId one config, else all. */
    private String change(String user, Map<String, String> p, boolean delete) {
        String value = CloudStandIn.get(p, "value");
        boolean onlySelf = "1".equals(CloudStandIn.get(p, "onlySelf"));
        int type = number(p, "type", -1);
        int configId = number(p, "configId", -1);
        boolean found = false;
        if (type == TIMER) {
            JSONObject timer = timers.of(user).get(number(p, "value", -1));
            if (timer != null && delete) {
                timers.of(user).remove(timer.getIntValue("id"));
            } else if (timer != null) {
                timer.put("enable", number(p, "enable", 1));
            }
            return timer != null || delete ? CloudStandIn.ok("true") : CloudStandIn.fail(ERR_DELETED);
        }
        for (Iterator<Map.Entry<String, Map<Integer, JSONObject>>> it = rules.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Map<Integer, JSONObject>> e = it.next();
            String[] key = e.getKey().split("\\|", 2);
            int kind = Integer.parseInt(key[0]);
            if ((type >= 0 && type != kind) || !key[1].equals(value)) {
                continue;
            }
            for (Iterator<JSONObject> r = e.getValue().values().iterator(); r.hasNext(); ) {
                JSONObject rule = r.next();
                int id = rule.getIntValue("id");
                if ((configId >= 0 && configId != id)
                        || (onlySelf && !user.equals(rule.getString("userName")))) {
                    continue;
                }
                found = true;
                if (delete) {
                    r.remove();
                } else {
                    rule.put("enable", number(p, "enable", 1));
                }
            }
            if (e.getValue().isEmpty()) {
                it.remove();
            }
        }
        return found || delete ? CloudStandIn.ok("true") : CloudStandIn.fail(ERR_DELETED);
    }

    /** value: the devices asked for, one field each (joined by parse); optionType: a second kind asked with it (the lock linkage's old and new kinds); each config tells its "type". */
    private String query(String user, int type, int optionType, String value) {
        JSONArray out = new JSONArray();
        if (type == TIMER) {
            for (JSONObject rule : timers.of(user).values()) {
                if (value.isEmpty() || value.equals(String.valueOf(rule.getIntValue("id")))) {
                    out.add(rule);
                }
            }
            return CloudStandIn.ok(out.toJSONString());
        }
        for (Map.Entry<String, Map<Integer, JSONObject>> e : rules.entrySet()) {
            String[] key = e.getKey().split("\\|", 2);
            int kind = Integer.parseInt(key[0]);
            if ((kind == type || kind == optionType) && (value.isEmpty() || Arrays.asList(value.split(",")).contains(key[1]))) {
                JSONArray configs = new JSONArray();
                for (JSONObject rule : e.getValue().values()) {
                    JSONObject config = new JSONObject(new LinkedHashMap<String, Object>(rule));
                    config.put("type", kind);
                    configs.add(config);
                }
                JSONObject device = new JSONObject();
                device.put("deviceAddr", key[1]);
                device.put("config", configs);
                out.add(device);
            }
        }
        return CloudStandIn.ok(out.toJSONString());
    }

    /** A timer by its id, or (bySceneId) every timer of the account that runs that scene. */
    private String deleteTimer(String user, int id, boolean bySceneId) {
        for (Iterator<JSONObject> r = timers.of(user).values().iterator(); r.hasNext(); ) {
            JSONObject rule = r.next();
            if ((bySceneId ? rule.getIntValue("sceneId") : rule.getIntValue("id")) == id) {
                r.remove();
            }
        }
        return CloudStandIn.ok("true");
    }

    private static int number(Map<String, String> p, String key, int otherwise) {
        try {
            return Integer.parseInt(CloudStandIn.get(p, key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
