// Part of the vendor cloud stand-in: the scene timers the cloud runs for each account (api/ifttt/... of type 4).
package com.evsabex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each account's scene timers as the scene-timer screen saves them to the cloud
 * (api/ifttt/custom/build, type 4, value {"id","sceneId","time","weekDay","timeZone","enable"}) and
 * drops a scene's timers when the scene list deletes the scene (api/ifttt/DeleteSceneTimerBySceneId).
 * The other kinds of rules the build call carries are not this file's.
 */
public class CloudSceneTimers implements CloudStandIn.Area {

    static final String SCENE_TIMER = "4";

    /** Timer id to its saved value, per account name (lower case). */
    private final Map<String, Map<Integer, JSONObject>> timers = new HashMap<>();

    /** The ids of the account's timers that run the scene. */
    public synchronized List<Integer> timersOf(String userName, int sceneId) {
        List<Integer> out = new ArrayList<>();
        Map<Integer, JSONObject> mine = timers.get(userName.toLowerCase());
        if (mine != null) {
            for (Map.Entry<Integer, JSONObject> e : mine.entrySet()) {
                if (e.getValue().getIntValue("sceneId") == sceneId) {
                    out.add(e.getKey());
                }
            }
        }
        return out;
    }

    /** The account's timers by id, live: the automation calls (CloudIfttt) list, switch and delete them. */
    synchronized Map<Integer, JSONObject> of(String userName) {
        if (!timers.containsKey(userName.toLowerCase())) {
            timers.put(userName.toLowerCase(), new HashMap<Integer, JSONObject>());
        }
        return timers.get(userName.toLowerCase());
    }

    @Override
    public synchronized String answer(String path, Map<String, String> p, CloudStandIn.Account me) {
        String user = CloudStandIn.get(p, "userName").toLowerCase();
        switch (path) {
            case "api/ifttt/custom/build": {
                if (!SCENE_TIMER.equals(CloudStandIn.get(p, "type"))) {
                    return null;
                }
                JSONObject timer;
                try {
                    timer = JSON.parseObject(CloudStandIn.get(p, "value"));
                } catch (RuntimeException e) {
                    timer = null;
                }
                if (user.isEmpty() || timer == null || !timer.containsKey("id") || !timer.containsKey("sceneId")
                        || timer.getString("time") == null) {
                    return CloudStandIn.fail(-1);
                }
                if (!timers.containsKey(user)) {
                    timers.put(user, new HashMap<Integer, JSONObject>());
                }
                timers.get(user).put(timer.getIntValue("id"), timer);
                return "{\"result\":true}";
            }
            case "api/ifttt/DeleteSceneTimerBySceneId": {
                String sceneId = CloudStandIn.get(p, "sceneId");
                if (user.isEmpty() || !sceneId.matches("\\d+")) {
                    return CloudStandIn.fail(-1);
                }
                Map<Integer, JSONObject> mine = timers.get(user);
                if (mine != null) {
                    for (Integer id : timersOf(user, Integer.parseInt(sceneId))) {
                        mine.remove(id);
                    }
                }
                return "{\"result\":true}";
            }
            default:
                return null;
        }
    }
}
