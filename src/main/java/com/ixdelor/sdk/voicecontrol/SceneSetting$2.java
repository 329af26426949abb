package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * English scene phrases. Keys are stored scene names lowercased: the twelve preset scenes keep the
 * resource names they are seeded with (ixdelor_home ... ixdelor_game), and a few usual names of
 * user scenes. Phrases are lowercase because the message is lowercased before scenes are matched;
 * none is empty. Phrases are whole expressions rather than short words that sit inside device or
 * room names ("bath" in "bathroom", "read" in "ready").
 */
class SceneSetting$2 extends LinkedHashMap<String, List<String>> {

	private static final long serialVersionUID = -2217104683307359412L;

	SceneSetting$2() {
		put("ixdelor_home", phrases("home mode", "i am home", "i'm home", "back home"));
		put("ixdelor_party", phrases("party", "party mode"));
		put("ixdelor_out", phrases("leave home", "leaving home", "going out", "away mode"));
		put("ixdelor_sleep", phrases("sleep", "good night", "sleep mode"));
		put("ixdelor_read", phrases("reading", "reading mode"));
		put("ixdelor_romantic", phrases("romantic", "romantic mode"));
		put("ixdelor_eat", phrases("dinner", "dinner mode"));
		put("ixdelor_rest", phrases("time to rest", "relax", "rest mode"));
		put("ixdelor_movie", phrases("movie", "cinema", "movie mode"));
		put("ixdelor_shower", phrases("take a shower", "shower mode"));
		put("ixdelor_music", phrases("music", "music mode"));
		put("ixdelor_game", phrases("game", "game mode"));
		put("home mode", phrases("home mode", "i am home", "i'm home", "back home"));
		put("away mode", phrases("leave home", "leaving home", "going out", "away mode"));
		put("sleep mode", phrases("sleep", "good night", "sleep mode"));
		put("wake up", phrases("wake up", "get up", "good morning"));
		put("guest mode", phrases("guests", "visitors", "guest mode"));
	}

	private static List<String> phrases(String... phrases) {
		return new ArrayList<String>(Arrays.asList(phrases));
	}
}
