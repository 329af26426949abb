package com.ixdelor.sdk.voicecontrol;

import java.util.List;
import java.util.Map;

public class SceneSetting {

	private static final Map<String, List<String>> SCENE_CN = new SceneSetting$1();

	private static final Map<String, List<String>> SCENE_EN = new SceneSetting$2();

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
}
