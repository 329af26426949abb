package com.ixdelor.sdk.voicecontrol;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Chinese device-name patterns mapped to lists of device type names, kept in insertion order.
 */
class DeviceTypeSetting$1 extends LinkedHashMap<String, List<String>> {

            DeviceTypeSetting$1() {
                put(".*灯.*", new DeviceTypeSetting$1$1(this));
				put(".*插座.*", new DeviceTypeSetting$1$2(this));
				put(".*电视.*", new DeviceTypeSetting$1$3(this));
				put(".*机顶盒.*", new DeviceTypeSetting$1$4(this));
				put(".*风扇.*", new DeviceTypeSetting$1$5(this));
				put(".*DVD.*", new DeviceTypeSetting$1$6(this));
				put(".*空调.*", new DeviceTypeSetting$1$7(this));
				// [^总分] keeps "总开关" and "分开关" out, and some character must come before 开关.
				put(".*[^总分]开关.*", new DeviceTypeSetting$1$8(this));
				put(".*[纱布窗]帘.*", new DeviceTypeSetting$1$9(this));
				put(".*防.*", new DeviceTypeSetting$1$10(this));
				put(".*投影仪.*", new DeviceTypeSetting$1$11(this));
				put(".*排插.*", new DeviceTypeSetting$1$12(this));
				put(".*锁.*", new DeviceTypeSetting$1$13(this));
				// 窗 followed by anything but 帘, so "窗帘" is left to the curtain entry.
				put(".*窗[^帘].*", new DeviceTypeSetting$1$14(this));
				put(".*门.*", new DeviceTypeSetting$1$15(this));
            }
}
