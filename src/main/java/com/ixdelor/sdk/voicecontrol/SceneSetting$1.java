package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Chinese scene phrases. Keys are stored scene names: the twelve preset scenes keep the resource
 * names they are seeded with (ixdelor_home ... ixdelor_game), which cannot be spoken, and a few
 * usual names of user scenes. Each list holds the phrases that select the scene; none is empty.
 * Phrases avoid device words (门, 灯, 开关 ...) so a scene phrase does not also read as a device
 * command.
 */
class SceneSetting$1 extends LinkedHashMap<String, List<String>> {

	private static final long serialVersionUID = 4101622845531126520L;

	SceneSetting$1() {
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

	private static List<String> phrases(String... phrases) {
		return new ArrayList<String>(Arrays.asList(phrases));
	}
}
