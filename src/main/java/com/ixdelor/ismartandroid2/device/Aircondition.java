/*
 * IR remote for an air conditioner that keeps a running model of the unit's state and sends it
 * with each IR code. sendIRKey records the key's group and then hands the key to IRemoteBase.
 * explainHxwData first updates the power, fan, direction, mode, temperature and last-button fields
 * from the button tag, then encodes those fields, the group and the IR code into the frame
 * described below. The fields persist between calls, so each frame carries the state built up by
 * earlier buttons and setters.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

/**
 * Button tags drive the state: 99 and 100 are power on and off, 102 to 105 fan speed, 106 to 109
 * direction, 111 to 115 mode; other tags are treated as temperatures.
 */
public class Aircondition extends IRemoteBase {
	/**
	 * <h1>negotiation protocol</h1>
	 * [0]0x30
	 * [1]0x01
	 * [2-3] 群组信息
	 * [4]空调温度 (单位℃)
	 * [5]风速(参见AirconditionStatus.WIND_SPEED)
	 * [6]风向(参见AirconditionStatus.WIND_DIRECTION)
	 * [7]风向自动状态（参见AirconditionStatus.WIND_DIRECTION_AUTO ）
	 * [8]电源状态（参见AirconditionStatus.POWER）
	 * [9]当前点击的按钮类型（参见AirconditionStatus.CLICK）
	 * [10]空调的全局模式（参见AirconditionStatus.MODE）
	 * [11] IR 密码的长度 [N+1]
	 * [12-] IR 密码
	 * [倒数第二] 0xFF （包尾）
	 * [最后] 前面所有字节之和
	 */
	
	public static class AirconditionStatus {
		/* 风速 style */
		public static final byte WIND_SPEED_AUTO = 1; // 风速自动
		public static final byte WIND_SPEED_LOW = 2; // 风速—低
		public static final byte WIND_SPEED_MID = 3; // 风速-中
		public static final byte WIND_SPEED_HIGH = 4; // 风速-高
		/* 当前点击按钮的 style */
		public static final byte CLICK_POWER = 1; // 电源
		public static final byte CLICK_MODE = 2; // 模式
		public static final byte CLICK_WIND_SPEED = 3;// 风速
		public static final byte CLICK_WIND_DIRECTION = 4;// 风向
		public static final byte CLICK_WIND_DIRECTION_AUTO = 5;// 自动风向
		public static final byte CLICK_TEMPERATURE_PLUS = 6;// 温度+
		public static final byte CLICK_TEMPERATURE_MINUS = 7;// 温度-
		/* 风向 style */
		public static final byte WIND_DIRECTION_UP = 1; // 风向-上
		public static final byte WIND_DIRECTION_MID = 2; // 风向-中
		public static final byte WIND_DIRECTION_DOWN = 3; // 风向-下
		public static final byte WIND_DIRECTION_CLOSE = 4; // 风向-关闭
		/* 自动风向 style */
		public static final byte WIND_DIRECTION_AUTO_OPEN = 1; // 风向自动-打开
		public static final byte WIND_DIRECTION_AUTO_CLOSE = 2;// 风向自动-关闭
		/* 空调电源 style */
		public static final byte POWER_OFF = 0; // 电源-关
		public static final byte POWER_ON = 1;// 电源-开
		/* 空调模式 style */
		public static final byte MODE_AUTO = 1;// 模式-自动
		public static final byte MODE_COLD = 2;// 模式-制冷
		public static final byte MODE_DEHUMINIFIER = 3;// 模式-除湿器模式
		public static final byte MODE_WIND = 4;// 模式-送风
		public static final byte MODE_WARM = 5;// 模式-制暖
	}

	/**
	 * Taken from each key in sendIRKey and written as frame bytes 2 and 3.
	 */
	private int groupId; // 群组信息
	
	@Override
	public int sendIRKey(IRKey key) {
		groupId = key.getGroup();
		return super.sendIRKey(key);
	}
	
	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * These state fields all start at 0 until a button or setter changes them. For power that
	 * means off; for speed, direction and mode 0 is none of the defined values.
	 */
	private int airTemperature;
	private int airWindSpeed;
	private int airWindDirection;
	private int airPowerStatus;
	private int airWindDirectionAutoStatus;
	private int airMode;
	private int airCurrentPressBtnType;

	/**
	 * 
	 * @param mac
	 *            设备的mac地址
	 */
	public Aircondition(String mac, String gw) {
		super(61984, 0, mac, gw);
	}

	/**
	 * Every tag except 100 also switches power on, and each branch records which kind of button
	 * was pressed.
	 */
	private void changeDeviceStatus(int btnTag) {
		switch (btnTag) {
		case 99:
			airPowerStatus = AirconditionStatus.POWER_ON;
			airCurrentPressBtnType = AirconditionStatus.CLICK_POWER;
			break;
		case 100:
			airPowerStatus = AirconditionStatus.POWER_OFF;
			airCurrentPressBtnType = AirconditionStatus.CLICK_POWER;
			break;
		case 102: {
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindSpeed = AirconditionStatus.WIND_SPEED_AUTO;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_SPEED;
		}
			break;
		case 103: {
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindSpeed = AirconditionStatus.WIND_SPEED_LOW;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_SPEED;
		}
			break;
		case 104: {
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindSpeed = AirconditionStatus.WIND_SPEED_MID;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_SPEED;
		}
			break;
		case 105: {
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindSpeed = AirconditionStatus.WIND_SPEED_HIGH;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_SPEED;
		}
			break;
		case 106: {
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindDirection = AirconditionStatus.WIND_DIRECTION_DOWN;
			airWindDirectionAutoStatus = AirconditionStatus.WIND_DIRECTION_AUTO_CLOSE;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_DIRECTION;
		}
			break;
		case 107: {
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindDirection = AirconditionStatus.WIND_DIRECTION_MID;
			airWindDirectionAutoStatus = AirconditionStatus.WIND_DIRECTION_AUTO_CLOSE;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_DIRECTION;
		}
			break;
		case 108: {
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindDirection = AirconditionStatus.WIND_DIRECTION_UP;
			airWindDirectionAutoStatus = AirconditionStatus.WIND_DIRECTION_AUTO_CLOSE;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_DIRECTION;
		}
			break;
		case 109: {
			airPowerStatus = AirconditionStatus.POWER_ON;
			airWindDirectionAutoStatus = AirconditionStatus.WIND_DIRECTION_AUTO_OPEN;
			airWindDirection = AirconditionStatus.WIND_DIRECTION_CLOSE;
			airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_DIRECTION_AUTO;
		}
			break;
		case 111: {
			airPowerStatus = AirconditionStatus.POWER_ON;
			airMode = AirconditionStatus.MODE_AUTO;
			airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
		}
			break;
		case 112: {
			airPowerStatus = AirconditionStatus.POWER_ON;
			airMode = AirconditionStatus.MODE_COLD;
			airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
		}
			break;
		case 113: {
			airPowerStatus = AirconditionStatus.POWER_ON;
			airMode = AirconditionStatus.MODE_DEHUMINIFIER;
			airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
		}
			break;
		case 114: {
			airPowerStatus = AirconditionStatus.POWER_ON;
			airMode = AirconditionStatus.MODE_WIND;
			airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
		}
			break;
		case 115: {
			airPowerStatus = AirconditionStatus.POWER_ON;
			airMode = AirconditionStatus.MODE_WARM;
			airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
		}
			break;
		default:
		    airPowerStatus = AirconditionStatus.POWER_ON;
		    // The target temperature is tag minus 200 above 200, otherwise tag minus 100. With the
		    // current value at 24, tag 226 targets 26 and gives plus, tag 122 targets 22 and gives
		    // minus. Equal values give plus.
		    if(airTemperature > (btnTag > 200 ? btnTag - 200 : btnTag - 100)) {
		        airCurrentPressBtnType = AirconditionStatus.CLICK_TEMPERATURE_MINUS;
		    }else {
		        airCurrentPressBtnType = AirconditionStatus.CLICK_TEMPERATURE_PLUS;
		    }
		    // 温度按键: 200以上为制冷, 115以上为制暖
		    if (btnTag > 200) {
                airMode = AirconditionStatus.MODE_COLD;
                airTemperature = btnTag - 200;
            } else if (btnTag > 115) {
                airMode = AirconditionStatus.MODE_WARM;
                airTemperature = btnTag - 100;
            }
			break;
		}
	}

	@Override
	protected byte[] explainHxwData(int btnTag, String irdata) {
		changeDeviceStatus(btnTag);

		// irdata must decode to at least one byte, because data[0] is read below as the code's
		// length.
		byte[] data = ConvertUtils.boxAddrStringToByteArray(irdata);
		byte[] arr = new byte[data.length + 13];

		arr[0] = 0x30;
		arr[1] = 0x01;

		byte[] codeGroup = ConvertUtils.intToBytes2(groupId);
		arr[2] = codeGroup[2];
		arr[3] = codeGroup[3];

		arr[4] = (byte) this.getAirTemperature();
		arr[5] = (byte) this.getAirWindSpeed();
		// Direction 4 (closed, set by tag 109) is sent as 3. It is also stored back into the
		// field, so later frames carry 3 as well.
		if (this.getAirWindDirection() == 4) {
			airWindDirection = 3;
		}
		arr[6] = (byte) this.getAirWindDirection();
		arr[7] = (byte) this.getAirWindDirectionAutoStatus();
		arr[8] = (byte) this.getAirPowerStatus();
		arr[9] = (byte) this.getClickBtnType();
		arr[10] = (byte) this.getAirMode();

		arr[11] = (byte) (data[0] + 1);// 密码长度
		// The length byte of the input is replaced by its value plus one. Only the bytes after it
		// are copied, starting at index 12.
		System.arraycopy(data, 1, arr, 12, data.length - 1);// 密码

		arr[arr.length - 2] = (byte) 0xFF;// 尾
		// The sum includes the 0xFF tail. Keeping its low 8 bits gives the same byte whether the
		// bytes are added as signed or unsigned; a total of 0x1234 is stored as 0x34.
		int selfCheck = 0;
		for (int i = 0; i < arr.length - 1; i++)
			selfCheck += arr[i];
		arr[arr.length - 1] = (byte) selfCheck;
		return arr;
	}

	public int getAirMode() {
		return airMode;
	}

	public void setAirMode(int mode) {
		this.airMode = mode;
	}

	public void setAirWindSpeed(int airWindSpeed) {
		this.airWindSpeed = airWindSpeed;
	}

	public void setAirPowerStatus(int airPowerStatus) {
		this.airPowerStatus = airPowerStatus;
	}

	public void setAirWindDirection(int airWindDirection) {
		this.airWindDirection = airWindDirection;
	}

	public void setAirWindDirectionAutoStatus(int airWindDirectionAutoStatus) {
		this.airWindDirectionAutoStatus = airWindDirectionAutoStatus;
	}

	public void setAirTemperature(int airTemperature) {
		this.airTemperature = airTemperature;
	}

	public int getAirWindSpeed() {
		return airWindSpeed;
	}

	public int getAirPowerStatus() {
		return airPowerStatus;
	}

	public int getAirWindDirection() {
		return airWindDirection;
	}

	public int getAirWindDirectionAutoStatus() {
		return airWindDirectionAutoStatus;
	}

	public int getAirTemperature() {
		return airTemperature;
	}

	public int getClickBtnType() {
		return airCurrentPressBtnType;
	}

	@Override
	public void setTemprature(int tag) {
        if (tag > 200) {
            airTemperature = tag - 200;
            airMode = AirconditionStatus.MODE_COLD;
            airPowerStatus = AirconditionStatus.POWER_ON;
        } else if (tag >= 17 && tag <= 30) {
        	airTemperature = tag;
        	airMode = AirconditionStatus.MODE_WARM;
            airPowerStatus = AirconditionStatus.POWER_ON;
        }
	}

}
