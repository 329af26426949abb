// Part of the vendor cloud stand-in: the music of each account's voice box, played and paused through the cloud (api/music/...).
package com.evsabex.stub;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the player of each voice box the cloud drives. Scenes address the box by its owner's
 * account name (the "mac" parameter of a scene's music action): Play starts a music type or list
 * at a volume (its "type" parameter), Pause stops whatever plays.
 */
public class CloudMusic implements CloudStandIn.Area {

    /** A box's player. */
    public static class Player {
        public volatile String music;
        public volatile int volume;
        public volatile boolean playing;
        public volatile int plays;
    }

    private final Map<String, Player> players = new HashMap<>();

    /** The player of the box, or null if the cloud never drove it. */
    public synchronized Player player(String box) {
        return players.get(box.toLowerCase());
    }

    @Override
    public synchronized String answer(String path, Map<String, String> p, CloudStandIn.Account me) {
        String box = CloudStandIn.get(p, "mac").toLowerCase();
        switch (path) {
            case "api/music/Play": {
                String volume = CloudStandIn.get(p, "type");
                if (box.isEmpty() || CloudStandIn.get(p, "name").isEmpty() || !volume.matches("\\d+")) {
                    return CloudStandIn.fail(-1);
                }
                Player player = players.get(box);
                if (player == null) {
                    player = new Player();
                    players.put(box, player);
                }
                player.music = CloudStandIn.get(p, "name");
                player.volume = Integer.parseInt(volume);
                player.playing = true;
                player.plays++;
                return "{\"result\":true}";
            }
            case "api/music/Pause": {
                Player player = players.get(box);
                if (player == null) {
                    return CloudStandIn.fail(-1);
                }
                player.playing = false;
                return "{\"result\":true}";
            }
            default:
                return null;
        }
    }
}
