/*
 * Turns a spoken or typed music command into a ControlKeyword by matching it against two ordered
 * regular-expression tables, one Chinese and one English. Each table maps a pattern to a shared
 * ControlKeyword holding an ACTION_TYPE_* code and a label. filterKeyword walks the Chinese table
 * and then the English one, and the first pattern whose match covers the whole text wins. For play
 * requests and explicit volume values, filterMatchs then pulls the trailing free text out of the
 * match and returns it as the action.
 */
package com.ixdelor.ismartandroid2.music;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicFilterSetting {

	/** 播放 */
	public static final int ACTION_TYPE_PLAY = 0;
	/** 上一曲 */
	public static final int ACTION_TYPE_CONTROL_LAST = 1;
	/** 下一曲 */
	public static final int ACTION_TYPE_CONTROL_NEXT = 2;
	/** 暂停 */
	public static final int ACTION_TYPE_CONTROL_STOP = 3;
	/** 继续 */
	public static final int ACTION_TYPE_CONTROL_CONTINUE = 4;
	/** 换一首 */
	public static final int ACTION_TYPE_CONTROL_REPLACE = 5;
	/** 音量增加 */
	public static final int ACTION_TYPE_CONTROL_VOICE_ADD = 6;
	/** 音量减小 */
	public static final int ACTION_TYPE_CONTROL_VOICE_REDUCE = 7;
	/** 最大音量 */
	public static final int ACTION_TYPE_CONTROL_VOICE_MAX = 8;
	/** 最小音量 */
	public static final int ACTION_TYPE_CONTROL_VOICE_MIN = 9;
	/** 具体音量值 */
	public static final int ACTION_TYPE_CONTROL_VOICE_VAULE = 10;
	/** 播放歌名 */
	public static final int ACTION_TYPE_CONTROL_PLAY_NAME = 11;
	/** 单曲循环 */
	public static final int ACTION_TYPE_CONTROL_SINGER = 12;
	/** 随机播放 */
	public static final int ACTION_TYPE_CONTROL_RANDOM = 13;
	/** 顺序播放（列表循环） */
	public static final int ACTION_TYPE_CONTROL_ORDER = 14;
	/** 添加到喜欢列表 */
	public static final int ACTION_TYPE_CONTROL_ADD_LOVE = 15;
	/** 播放喜欢列表 */
	public static final int ACTION_TYPE_CONTROL_PLAY_LOVE = 16;
	/** 播放音乐 */
	public static final int ACTION_TYPE_CONTROL_PLAY_MUSIC = 17;
	/** 热门推荐 */
	public static final int ACTION_TYPE_CONTROL_PLAY_HOT = 18;

	// 中文
	private static final int LAN_CN = 0;
	// 英文
	private static final int LAN_EN = 1;

	/**
	 * Language selector written by MusicSelector.setLan; 0 and 1 mirror LAN_CN and LAN_EN.
	 */
	public static int LAN = 0;


	/**
	 * type holds one of the ACTION_TYPE_* codes; action holds a label or, for types 0 and 10, the
	 * text extracted from the command.
	 */
	public static class ControlKeyword {
		public int type;
		public String action;

		public ControlKeyword(int type, String action) {
			this.type = type;
			this.action = action;
		}
	}

	/**
	 * Insertion order is the match priority: specific phrases come before broader ones, so '音量调大'
	 * hits type 6 before the catch-all volume pattern, and the bare play pattern sits last so
	 * '播放音乐' is caught as type 17 first.
	 */
	private static final Map<String, ControlKeyword> ACTIONS_CN = new LinkedHashMap<String, ControlKeyword>() {
		private static final long serialVersionUID = 2672348697412559451L;

		{
			put(".*上(一|1)(首|曲).*", new ControlKeyword(1, "上一首"));
			put(".*下(一|1)(首|曲).*", new ControlKeyword(2, "下一首"));
			put(".*(停止播放|暂停播放|停止|暂停).*", new ControlKeyword(3, "暂停"));
			put(".*继续播放.*", new ControlKeyword(4, "继续播放"));
			put(".*换(.*)(首|曲)(.*).*", new ControlKeyword(5, "换一首"));
			put(".*音量(增加|增大|变大|调大|调高).*", new ControlKeyword(6, "音量增加"));
			put(".*音量(减少|减小|变小|调小|调低).*", new ControlKeyword(7, "音量减小"));
			put(".*音量最大.*", new ControlKeyword(8, "音量最大"));
			put(".*音量最小.*", new ControlKeyword(9, "音量最小"));
			// Catches any remaining text containing 音量; for '音量五十' the last group captures '五十'.
			put(".*(音量)(.*).*", new ControlKeyword(10, "音量值"));
			put(".*(.*)(当前|现在)(.*)播放(.*)什么歌.*", new ControlKeyword(11, "播报歌名"));
			put(".*单曲循环.*", new ControlKeyword(12, "单曲循环"));
			put(".*随机(|播放).*", new ControlKeyword(13, "随机播放"));
			put(".*顺序(|播放).*", new ControlKeyword(14, "顺序播放"));
			put(".*列表循环.*", new ControlKeyword(14, "顺序播放"));
			put(".*列表循环.*", new ControlKeyword(14, "顺序播放"));
			put(".*(把|将)这首歌(加入|添加)(.*)喜(欢|爱)(.*)列表.*", new ControlKeyword(15, "加入喜欢列表"));
			put(".*喜(欢|爱)(.*)(歌|列表).*", new ControlKeyword(16, "播放喜欢列表"));
			put(".*播放(.*)我(.*)喜(欢|爱)(.*)(歌|列表).*", new ControlKeyword(16, "播放喜欢列表"));
			put(".*热门推荐.*", new ControlKeyword(18, "热门推荐"));
			put(".*播放音乐.*", new ControlKeyword(17, "播放音乐"));
			// Catch-all play pattern; the last group, after the greedy leading .* and the play
			// verb, becomes the song request.
			put(".*(播放一首|播放|放一首|放)(.*).*", new ControlKeyword(0, "播放歌曲"));
		}
	};

	private static final Map<String, ControlKeyword> ACTIONS_EN = new LinkedHashMap<String, ControlKeyword>() {
		private static final long serialVersionUID = 2672348697412559451L;

		{
			put(".*(previous|Previous) song.*", new ControlKeyword(1, "previous song"));
			put(".*(next|Next) song.*", new ControlKeyword(2, "next song"));
			put(".*(stop|Stop) play.*", new ControlKeyword(3, "stop"));
			put(".*(continue|Continue) to play.*", new ControlKeyword(4, "continue"));
			put(".*(change|Change)(.*)song.*", new ControlKeyword(5, "change song"));
			put(".*(volume|Volume) up.*", new ControlKeyword(6, "volume up"));
			put(".*(volume|Volume) down.*", new ControlKeyword(7, "volum down"));
			put(".*(max|Max) volume.*", new ControlKeyword(8, "max volum"));
			put(".*(min|Min) volume.*", new ControlKeyword(9, "min volum"));
			put(".*(volume|Volume)(.*).*", new ControlKeyword(10, "volume value"));
			put(".*(What|what) song is playing now.*", new ControlKeyword(11, "plau music name"));
			put(".*(Single|single) loop.*", new ControlKeyword(12, "single loop"));
			put(".*(random|Random) play.*", new ControlKeyword(13, "random play"));
			put(".*(List|list) loop.*", new ControlKeyword(14, "list loop"));
			put(".*(add|Add) (this|the) music to (favorite|love) list.*", new ControlKeyword(15, "add favorite list"));
			put(".*(favorite|Favorite|love|Love) (.*)(song|list).*", new ControlKeyword(16, "favorite list"));
			put(".*(play|Play)(.*)(My|I)(.*)(favorite|love)(.*)(song|list).*", new ControlKeyword(16, "favorite list"));
			put(".*(Hot|hot).*", new ControlKeyword(18, "hot"));
			put(".*(play|Play) music.*", new ControlKeyword(17, "play music"));
			put(".*(play|Play) (.*).*", new ControlKeyword(0, "play"));
		}
	};

	/**
	 * Any value other than LAN_EN, unknown values included, selects the Chinese table.
	 */
	public static Map<String, ControlKeyword> getActions(int lan) {
		Map<String, ControlKeyword> actions = null;
		switch (lan) {
		case LAN_EN:
			actions = ACTIONS_EN;
			break;
		default:
			actions = ACTIONS_CN;
		}
		return actions;
	}

	/**
	 * Returns null when no pattern in either table matches; a null text throws
	 * NullPointerException at the first matches call. Because the Chinese table is tried first, an
	 * English command reaches ACTIONS_EN only when no Chinese pattern covers it. For types other
	 * than 0 and 10 the shared table instance is returned, so changing its public fields alters
	 * later results.
	 */
	public static ControlKeyword filterKeyword(String text) {
		Iterator<String> keys;
		String key;

		List<Integer> lanList = new ArrayList<Integer>();
		lanList.add(LAN_CN);
		lanList.add(LAN_EN);

		Map<String, ControlKeyword> actions;
		ControlKeyword controlKeyword = null;
		for (Integer lan : lanList) {
			actions = getActions(lan);
			keys = actions.keySet().iterator();
			while (keys.hasNext()) {
				key = keys.next();
				boolean b = text.matches(key);
				if (b) {
					controlKeyword = actions.get(key);
					if (controlKeyword.type == ACTION_TYPE_PLAY) {
						controlKeyword = new ControlKeyword(controlKeyword.type, filterMatchs(text, key));
					} else if (controlKeyword.type == ACTION_TYPE_CONTROL_VOICE_VAULE) {
						controlKeyword = new ControlKeyword(controlKeyword.type, filterMatchs(text, key));
					}
					return controlKeyword;
				}
			}
		}
		return null;
	}

	/**
	 * Takes the last capture group of the last match found; since every pattern starts with .* and
	 * the text already matched whole, the first find spans the whole text. Example:
	 * '.*(volume|Volume)(.*).*' on 'volume 5' yields ' 5', leading space included. If nothing is
	 * found the result is the empty string.
	 */
	private static String filterMatchs(String testString, String sceneRegex) {
		Pattern p = Pattern.compile(sceneRegex);
		Matcher matcher = p.matcher(testString);
		String keyword = "";
		while (matcher.find()) {
			System.out.println(matcher.groupCount());
			for (int i = 0; i <= matcher.groupCount(); i++) {
			}
			keyword = matcher.group(matcher.groupCount());
		}
		System.out.println(" keyword:" + keyword);
		return keyword;
	}

	public static void main(String args[]) {
		// Demo input: no Chinese pattern before the last one matches, and the catch-all play
		// rule's greedy prefix stops at the final 放一首, so the extracted action is 刘德华的歌曲.
		String temp = "播放放一首刘德华的歌曲";

		ControlKeyword controlKeyword = filterKeyword(temp);
		System.out.println(" controlKeyword:" + controlKeyword);
		if (controlKeyword != null && controlKeyword.action != null && !controlKeyword.action.isEmpty()) {
			System.out.println(" controlKeyword:" + controlKeyword.action);
		}
	}
}
