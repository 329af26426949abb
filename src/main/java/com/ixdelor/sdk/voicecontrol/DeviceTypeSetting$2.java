package com.ixdelor.sdk.voicecontrol;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * English device-name patterns. Each word needs whitespace before it and whitespace or a period
 * after, so "lights" or a word at the very start or end of the message does not match.
 */
class DeviceTypeSetting$2 extends LinkedHashMap<String, List<String>>{

            DeviceTypeSetting$2() {
                put(".*\\slight[\\s\\.].*", new DeviceTypeSetting$2$1(this));
				put(".*\\ssocket[\\s\\.].*", new DeviceTypeSetting$2$2(this));
				put(".*\\stv[\\s\\.].*", new DeviceTypeSetting$2$3(this));
				put(".*\\sbox[\\s\\.].*", new DeviceTypeSetting$2$4(this));
				put(".*\\sfan[\\s\\.].*", new DeviceTypeSetting$2$5(this));
				put(".*\\sdvd[\\s\\.].*", new DeviceTypeSetting$2$6(this));
				// Only the word "air" is needed, e.g. "turn on the air conditioner" matches.
				put(".*\\sair[\\s\\.].*", new DeviceTypeSetting$2$7(this));
				put(".*\\sswitch[\\s\\.].*", new DeviceTypeSetting$2$8(this));
				put(".*\\scurtain[\\s\\.].*", new DeviceTypeSetting$2$9(this));
				put(".*\\sdefense[\\s\\.].*", new DeviceTypeSetting$2$10(this));
				put(".*\\sprojector[\\s\\.].*", new DeviceTypeSetting$2$11(this));
				// Multi-word name: every word must be separated by whitespace, and "Smart" is
				// written capitalised.
				put(".*\\sSmart\\spower\\sstrip[\\s\\.].*", new DeviceTypeSetting$2$12(this));
				put(".*\\slock[\\s\\.].*", new DeviceTypeSetting$2$13(this));
				put(".*\\swindow[\\s\\.].*", new DeviceTypeSetting$2$14(this));
				put(".*\\sdoor[\\s\\.].*", new DeviceTypeSetting$2$15(this));
            }
}
