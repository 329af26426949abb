// Stand-in for the vendor cloud's mini door bell area (api/doorbell/...): the visitor events the bells upload, their unread marks and the known faces.
package com.evsabex.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The cloud's records of the mini door bells, kept in memory per bell MAC:
 * <ul>
 * <li>events (a ring or a recognised face, with the picture path the bell uploaded), listed newest
 * first: page 1 is the newest pageCount events, a later page the pageCount events older than the
 * lastDate cursor (the time of the last event the phone has); or all events between two times;
 * deleted one by id or all of a bell;</li>
 * <li>unread marks: each event is unread for every account until that account reads it;</li>
 * <li>the bell's face group: faces with a uid, a name (never empty) and the picture they came from.</li>
 * </ul>
 * Answers are {"result":..,"value":..} as RemoteDeviceControlService's callers parse them.
 */
public class CloudDoorBell implements CloudStandIn.Area {

    /** One visitor event of a bell. */
    public static class Event {
        public final String id, mac, path, data;
        public final int fun;
        public final long time;

        Event(String id, String mac, int fun, long time, String path, String data) {
            this.id = id;
            this.mac = mac;
            this.fun = fun;
            this.time = time;
            this.path = path;
            this.data = data;
        }
    }

    /** One known face of a bell's group. */
    public static class Face {
        public final String uid, groupId, imagePath;
        public volatile String userInfo;

        Face(String uid, String groupId, String userInfo, String imagePath) {
            this.uid = uid;
            this.groupId = groupId;
            this.userInfo = userInfo;
            this.imagePath = imagePath;
        }
    }

    private final Map<String, List<Event>> events = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Face>> faces = new ConcurrentHashMap<>();
    /** Per account name, the ids of the events it has read. */
    private final Map<String, Set<String>> read = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1);

    /** The bell uploads an event (fun 1 a ring, 2 a stranger / warning) with its picture; returns its id. */
    public synchronized String upload(String mac, int fun, long time) {
        String id = "E" + ids.getAndIncrement();
        list(mac).add(new Event(id, mac, fun, time, "/doorbell/" + mac.replace(":", "") + "/" + id + ".jpg", ""));
        return id;
    }

    /** A face the bell's group already knows (named on another phone); returns its uid. */
    public synchronized String addFace(String mac, String name, String imagePath) {
        Face f = new Face("U" + ids.getAndIncrement(), mac.toUpperCase(), name, imagePath);
        group(mac).put(f.uid, f);
        return f.uid;
    }

    /** The events of a bell the cloud keeps, oldest first. */
    public synchronized List<Event> events(String mac) {
        return new ArrayList<>(list(mac));
    }

    /** The faces of a bell's group. */
    public synchronized List<Face> faces(String mac) {
        return new ArrayList<>(group(mac).values());
    }

    /** Whether the account has read the event. */
    public boolean isRead(String account, String id) {
        Set<String> s = read.get(account);
        return s != null && s.contains(id);
    }

    /** Whether an event's or a face's picture is at path (the picture host serves only those). */
    public synchronized boolean hasPicture(String path) {
        for (List<Event> l : events.values()) {
            for (Event e : l) {
                if (e.path.equals(path)) {
                    return true;
                }
            }
        }
        for (Map<String, Face> g : faces.values()) {
            for (Face f : g.values()) {
                if (path.equals(f.imagePath)) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<Event> list(String mac) {
        return events.computeIfAbsent(mac.toUpperCase(), k -> new ArrayList<>());
    }

    private Map<String, Face> group(String mac) {
        return faces.computeIfAbsent(mac.toUpperCase(), k -> new LinkedHashMap<>());
    }

    @Override
    public synchronized String answer(String path, Map<String, String> p, CloudStandIn.Account me) {
        if (!path.startsWith("api/doorbell/")) {
            return null;
        }
        String mac = CloudStandIn.get(p, "mac");
        if (mac.isEmpty()) {
            return CloudStandIn.fail(-1);
        }
        switch (path.substring("api/doorbell/".length())) {
            case "Query": {
                int page = number(p, "page", 1), count = number(p, "pageCount", 30);
                long lastDate = Long.parseLong(CloudStandIn.get(p, "lastDate").isEmpty() ? "0" : CloudStandIn.get(p, "lastDate"));
                List<Event> out = new ArrayList<>();
                for (Event e : newestFirst(mac)) {
                    if (out.size() < count && (page <= 1 || lastDate <= 0 || e.time < lastDate)) {
                        out.add(e);
                    }
                }
                return CloudStandIn.ok(json(out));
            }
            case "QueryByTime": {
                long from = Long.parseLong(CloudStandIn.get(p, "startTime")), to = Long.parseLong(CloudStandIn.get(p, "endTime"));
                List<Event> out = new ArrayList<>();
                for (Event e : newestFirst(mac)) {
                    if (e.time >= from && e.time <= to) {
                        out.add(e);
                    }
                }
                return CloudStandIn.ok(json(out));
            }
            case "UnreadRecord": {
                StringBuilder sb = new StringBuilder();
                int n = 0;
                for (Event e : newestFirst(mac)) {
                    if (!isRead(CloudStandIn.get(p, "userName"), e.id)) {
                        sb.append(n++ == 0 ? "" : ",").append(CloudStandIn.q(e.id));
                    }
                }
                return CloudStandIn.ok("{\"count\":" + n + ",\"unReadPush\":[" + sb + "]}");
            }
            case "ReadRecord": {
                String id = CloudStandIn.get(p, "id");
                if (find(mac, id) == null) {
                    return CloudStandIn.fail(CloudStandIn.ERR_NO_DATA);
                }
                read.computeIfAbsent(CloudStandIn.get(p, "userName"), k -> ConcurrentHashMap.newKeySet()).add(id);
                return "{\"result\":true}";
            }
            case "DeleteRecord": {
                String id = CloudStandIn.get(p, "id");
                if (id.isEmpty()) {
                    list(mac).clear();
                    return "{\"result\":true}";
                }
                Event e = find(mac, id);
                return e != null && list(mac).remove(e) ? "{\"result\":true}" : CloudStandIn.fail(CloudStandIn.ERR_NO_DATA);
            }
            case "GetUsers": {
                StringBuilder sb = new StringBuilder();
                for (Face f : group(mac).values()) {
                    sb.append(sb.length() == 0 ? "" : ",").append("{\"uid\":").append(CloudStandIn.q(f.uid))
                            .append(",\"userInfo\":").append(CloudStandIn.q(f.userInfo))
                            .append(",\"imagePath\":").append(CloudStandIn.q(f.imagePath))
                            .append(",\"groupId\":").append(CloudStandIn.q(f.groupId)).append('}');
                }
                return CloudStandIn.ok("{\"faces\":[" + sb + "]}");
            }
            case "AddUser": {
                String name = CloudStandIn.get(p, "userInfo"), image = CloudStandIn.get(p, "image");
                if (name.isEmpty() || image.isEmpty()) {
                    return "{\"result\":false,\"err\":" + CloudStandIn.q(name.isEmpty() ? "empty name" : "no picture") + "}";
                }
                return CloudStandIn.ok(CloudStandIn.q(addFace(mac, name, image)));
            }
            case "UpdateUser": {
                Face f = group(mac).get(CloudStandIn.get(p, "uid"));
                if (f == null || CloudStandIn.get(p, "userInfo").isEmpty()) {
                    return CloudStandIn.fail(CloudStandIn.ERR_NO_DATA);
                }
                f.userInfo = CloudStandIn.get(p, "userInfo");
                return "{\"result\":true}";
            }
            case "DeleteUser":
                return group(mac).remove(CloudStandIn.get(p, "uid")) != null ? "{\"result\":true}"
                        : CloudStandIn.fail(CloudStandIn.ERR_NO_DATA);
            default:
                return null;
        }
    }

    private List<Event> newestFirst(String mac) {
        List<Event> out = new ArrayList<>(list(mac));
        out.sort((a, b) -> Long.compare(b.time, a.time));
        return out;
    }

    private Event find(String mac, String id) {
        for (Event e : list(mac)) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    private static int number(Map<String, String> p, String key, int dflt) {
        String v = CloudStandIn.get(p, key);
        return v.isEmpty() ? dflt : Integer.parseInt(v);
    }

    private static String json(List<Event> list) {
        StringBuilder sb = new StringBuilder("[");
        for (Event e : list) {
            sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(CloudStandIn.q(e.id))
                    .append(",\"deviceType\":").append(63552).append(",\"mac\":").append(CloudStandIn.q(e.mac))
                    .append(",\"fun\":").append(e.fun).append(",\"path\":").append(CloudStandIn.q(e.path))
                    .append(",\"time\":").append(e.time).append(",\"data\":").append(CloudStandIn.q(e.data)).append('}');
        }
        return sb.append(']').toString();
    }
}
