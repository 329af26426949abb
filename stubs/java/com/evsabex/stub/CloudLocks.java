// Stand-in for the vendor cloud's smart-lock calls (api/lock/...): the lock user id of each account and the names given to the lock's user ids.
package com.evsabex.stub;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per lock MAC, the user id handed to each account (1, 2, ... in the order they first
 * asked) and the names saved for the lock's user ids.
 * <ul>
 * <li>api/lock/GetUserId (userName, mac): the account's user id on that lock; an unknown account
 * (no session and no user name) gets errno 100004;</li>
 * <li>api/lock/QueryUserNames (mac): [{deviceAddr, lockId, userName}];</li>
 * <li>api/lock/SaveUserName (mac, lockUserId, name): stores or replaces the name.</li>
 * </ul>
 */
public class CloudLocks implements CloudStandIn.Area {

    private final Map<String, Map<String, Integer>> userIds = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> names = new ConcurrentHashMap<>();

    @Override
    public synchronized String answer(String path, Map<String, String> p, CloudStandIn.Account me) {
        String mac = CloudStandIn.get(p, "mac").toUpperCase();
        switch (path) {
        case "api/lock/GetUserId": {
            String user = me != null ? me.name : CloudStandIn.get(p, "userName");
            if (user.isEmpty() || mac.isEmpty())
                return CloudStandIn.fail(user.isEmpty() ? CloudStandIn.ERR_NOT_LOGIN : CloudStandIn.ERR_NO_DATA);
            Map<String, Integer> ids = userIds.computeIfAbsent(mac, k -> new LinkedHashMap<>());
            Integer id = ids.get(user);
            if (id == null) {
                id = ids.size() + 1;
                ids.put(user, id);
            }
            return CloudStandIn.ok(String.valueOf(id));
        }
        case "api/lock/QueryUserNames": {
            StringBuilder sb = new StringBuilder("[");
            for (Map.Entry<String, String> e : names.getOrDefault(mac, new LinkedHashMap<>()).entrySet()) {
                if (sb.length() > 1)
                    sb.append(',');
                sb.append("{\"deviceAddr\":").append(CloudStandIn.q(mac)).append(",\"lockId\":")
                        .append(CloudStandIn.q(e.getKey())).append(",\"userName\":").append(CloudStandIn.q(e.getValue()))
                        .append('}');
            }
            return CloudStandIn.ok(sb.append(']').toString());
        }
        case "api/lock/SaveUserName": {
            String id = CloudStandIn.get(p, "lockUserId");
            if (mac.isEmpty() || id.isEmpty())
                return CloudStandIn.fail(CloudStandIn.ERR_NO_DATA);
            names.computeIfAbsent(mac, k -> new LinkedHashMap<>()).put(id, CloudStandIn.get(p, "name"));
            return CloudStandIn.ok("true");
        }
        default:
            return null;
        }
    }
}
