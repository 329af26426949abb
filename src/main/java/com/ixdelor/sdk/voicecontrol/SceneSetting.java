package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SceneSetting {

	/**
	 * Chinese scene phrases. Keys are stored scene names: the twelve preset scenes keep the resource
	 * names they are seeded with (ixdelor_home ... ixdelor_game), which cannot be spoken, and a few
	 * usual names of user scenes. Each list holds the phrases that select the scene; none is empty.
	 * Phrases avoid device words (门, 灯, 开关 ...) so a scene phrase does not also read as a device
	 * command.
	 */
	private static final Map<String, List<String>> SCENE_CN = new LinkedHashMap<String, List<String>>() {

		private static final long serialVersionUID = 4101622845531126520L;

		{
			put("ixdelor_home", phrases("回家", "到家", "回家模式"));
			put("ixdelor_party", phrases("聚会", "派对", "聚会模式"));
			put("ixdelor_out", phrases("离家", "外出", "离家模式", "外出模式"));
			put("ixdelor_sleep", phrases("睡觉", "睡眠", "晚安", "睡眠模式"));
			put("ixdelor_read", phrases("看书", "阅读模式"));
			put("ixdelor_romantic", phrases("浪漫", "浪漫模式"));
			put("ixdelor_eat", phrases("吃饭", "用餐", "就餐", "用餐模式"));
			put("ixdelor_rest", phrases("休息", "休息模式"));
			put("ixdelor_movie", phrases("电影", "看电影", "影院模式"));
			put("ixdelor_shower", phrases("洗澡", "沐浴", "沐浴模式"));
			put("ixdelor_music", phrases("音乐", "听音乐", "音乐模式"));
			put("ixdelor_game", phrases("游戏", "玩游戏", "游戏模式"));
			put("回家模式", phrases("回家", "到家", "回家模式"));
			put("离家模式", phrases("离家", "外出", "离家模式"));
			put("睡眠模式", phrases("睡觉", "睡眠", "晚安", "睡眠模式"));
			put("起床模式", phrases("起床", "早安", "起床模式"));
			put("会客模式", phrases("会客", "来客人", "会客模式"));
		}
	};

	/**
	 * English scene phrases. Keys are stored scene names lowercased: the twelve preset scenes keep the
	 * resource names they are seeded with (ixdelor_home ... ixdelor_game), and a few usual names of
	 * user scenes. Phrases are lowercase because the message is lowercased before scenes are matched;
	 * none is empty. Phrases are whole expressions rather than short words that sit inside device or
	 * room names ("bath" in "bathroom", "read" in "ready").
	 */
	private static final Map<String, List<String>> SCENE_EN = new LinkedHashMap<String, List<String>>() {

		private static final long serialVersionUID = -2217104683307359412L;

		{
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
	};

	/**
	 * Keys are scene names lowercased with Locale.CHINA; each list holds the phrases that select
	 * that scene. Other codes get the English table.
	 */
	public static Map<String, List<String>> getScenes(int lan) {
		Map<String, List<String>> map = SCENE_EN;
		switch (lan) {
		case VoiceControl.LAN_CN:
			map = SCENE_CN;
			break;
		case VoiceControl.LAN_EN:
			map = SCENE_EN;
			break;
		}
		return map;
	}

	private static List<String> phrases(String... phrases) {
		return new ArrayList<String>(Arrays.asList(phrases));
	}
}
