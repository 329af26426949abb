/*
 * Turns recognised voice text into numeric action codes, with one table per language. Each key is
 * a regular expression over a message and each value is the code it yields, and several keys share
 * a code. getActions picks the table by language code, and the tables are LinkedHashMaps, so
 * iteration follows insertion order.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionSetting {
	
	/**
	 * The Chinese digit patterns only make sense after VoiceControl.replaceNumber has rewritten
	 * Chinese numerals as Arabic digits, so 二十五 reaches this table as 25.
	 */
	private static final Map<String, Integer> ACTIONS_CN = new LinkedHashMap<String, Integer>() {
		private static final long serialVersionUID = 2672348697412559451L;

		{
			// This needs one character other than 开 before 关 or 熄, so 开关 does not match it; the
			// open pattern below likewise refuses 开 followed by 关.
			put(".*[^开][关熄].*", 2); // 关
			put(".*锁[死门好上].*", 2); // 关
			put(".*开[^关].*", 1); // 开
			put(".*摇头.*", 301); // 摇头
			put(".*撤防.*", 2); // 关
			put(".*设防.*", 1); // 开
			put(".*最亮.*", 65283);
			put(".*最暗.*", 65027);
			put(".*停.*", 3); // 停止
			put(".*(自然).*", 50435);

			put(".*(随机|自由).*", 4); // 设置随机模式
			put(".*([调变]亮|亮.*点).*", 64771); // 调亮
			put(".*([调变]暗|暗.*点).*", 64515); // 调暗
			put(".*((改变.*颜色)|(颜色.*改变)).*", 64259); // 改变颜色
			put(".*粉.*", 64003); // 粉
			put(".*紫.*", 61443); // 紫
			put(".*黄.*", 49155); // 黄
			put(".*白.*", 49411); // 白
			put(".*蓝.*", 49667); // 蓝
			put(".*绿.*", 49923); // 绿
			put(".*红.*", 50179); // 红

			put(".*30.*", 30);
			put(".*29.*", 29);
			put(".*28.*", 28);
			put(".*27.*", 27);
			put(".*26.*", 26);
			put(".*25.*", 25);
			put(".*24.*", 24);
			put(".*23.*", 23);
			put(".*22.*", 22);
			put(".*21.*", 21);
			put(".*20.*", 20);
			put(".*19.*", 19);
			put(".*18.*", 18);
			put(".*17.*", 17);
			put(".*16.*", 16);
			
			put(".*静音.*", 101); // 静音
		}
	};

	private static final Map<String, Integer> ACTIONS_EN = new LinkedHashMap<String, Integer>() {
		private static final long serialVersionUID = 2672348697412559451L;

		{
			// The English patterns need whitespace before the keyword, so \son matches "turn on"
			// but not an "on" that starts the message.
			put(".*\\sclose.*", 2); // 关
			put(".*\\sopen.*", 1); // 开
			put(".*\\soff.*", 2); // 关
			put(".*\\son.*", 1); // 开
			put(".*(shack|shak|oscillat).*", 301); // 摇头
			put(".*remove.*", 2); // 关
			put(".*set up.*", 1); // 开
			put(".*brightest.*", 65283);
			put(".*darkest.*", 65027);
			put(".*stop.*", 3); // 停止
			put(".*(natural).*", 50435);

			put(".*(free|random).*", 4); // 设置随机模式
			put(".*brighter.*", 64771); // 调亮
			put(".*dim.*", 64515); // 调暗
			put(".*change color.*", 64259); // 改变颜色
			put(".*pink.*", 64003); // 粉
			put(".*purple.*", 61443); // 紫
			put(".*yellow.*", 49155); // 黄
			put(".*white.*", 49411); // 白
			put(".*blue.*", 49667); // 蓝
			put(".*green.*", 49923); // 绿
			put(".*red.*", 50179); // 红

			put(".*thirty.*", 30);
			put(".*twenty nine.*", 29);
			put(".*twenty eight.*", 28);
			put(".*twenty seven.*", 27);
			put(".*twenty six.*", 26);
			put(".*twenty five.*", 25);
			put(".*twenty four.*", 24);
			put(".*twenty three.*", 23);
			put(".*twenty two.*", 22);
			put(".*twenty one.*", 21);
			// This entry sits after twenty-one through twenty-nine because "twenty five" also
			// matches it, so the more specific entry comes first in iteration order.
			put(".*twenty.*", 20);
			put(".*nineteen.*", 19);
			put(".*eighteen.*", 18);
			put(".*seventeen.*", 17);
			put(".*sixteen.*", 16);
			
			put(".*mute.*", 101); // 静音
		}
	};

	/**
	 * Any language code other than LAN_CN or LAN_EN falls back to the English table.
	 */
	public static Map<String, Integer> getActions(int lan) {
		Map<String, Integer> map = ACTIONS_EN;
		switch (lan) {
		case VoiceControl.LAN_CN:
			map = ACTIONS_CN;
			break;
		case VoiceControl.LAN_EN:
			map = ACTIONS_EN;
			break;
		}
		return map;
	}
}
