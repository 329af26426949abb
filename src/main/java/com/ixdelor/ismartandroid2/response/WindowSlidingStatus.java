/*
 * Builds a curtain status from a reply packet. A zero function code sets status to 0. Any other
 * code keeps the raw payload, parses it with explainData and then sets status to 3. explainData
 * reads four header bytes (position, sync flag, target position, speed grade) followed by five
 * 8-byte timer blocks at offsets 4, 12, 20, 28 and 36, which together span 44 bytes. getTimer,
 * isOn and getData hand out the parsed or raw values.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * 窗帘状态实体类
 *
 */
public class WindowSlidingStatus extends Status {
	private static final long serialVersionUID = 1L;
	private int location; // 窗帘一位置
	private byte syncFlag;// 同步标志
	private int destLocation; // 窗帘一目标位置
	private int grade; // 窗帘等级

	// 定时器一，8个字节
	private byte[] timerOne;
	// 定时器二，8个字节
	private byte[] timerTwo;
	// 定时器三，8个字节
	private byte[] timerThree;
	// 定时器四，8个字节
	private byte[] timerFour;
	// 定时器五，8个字节
	private byte[] timerFive;

	/**
	 * Derived from the target position byte in explainData, not from the current position.
	 */
	private boolean isOn = false;// 窗帘是否是打开
	private byte[] data;

	public WindowSlidingStatus(Packet packet) {
		super(packet);
		try {
			if (packet.getFunc() == 0) {
				GLog.d("CallbackManager", "curtainCallBack 回调失败函数 seq:" + seq);
				status = 0;
			} else {
				GLog.d("CallbackManager", "curtainCallBack 回调成功函数 seq:" + seq);
				// The array is kept exactly as received, and getData returns it.
				data = packet.getData();
				explainData(packet.getData());
				// status is assigned after explainData, so an exception while parsing skips this
				// line and the catch only logs it.
				status = 3;

			}
		} catch (Exception e) {
			e.printStackTrace();
			GLog.d("CallbackManager", "curtainCallBack 解析数据出错 seq:" + seq);
		}
	}

	public int getLocation() {
		return location;
	}

	public byte getSyncFlag() {
		return syncFlag;
	}

	public int getDestLocation() {
		return destLocation;
	}

	public int getGrade() {
		return grade;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public void setSyncFlag(byte syncFlag) {
		this.syncFlag = syncFlag;
	}

	public void setDestLocation(int destLocation) {
		this.destLocation = destLocation;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	@Override
	public boolean isOn(int funId) {
		// funId is ignored; the single curtain flag is returned for every index.
		return isOn;
	}

	public byte[] getTimer(int funId) {
		// Indexes 0 to 4 map to the five timers. Any other index returns null, and so does any
		// index before the timers have been parsed.
		byte[] timer = null;
		switch (funId) {
		case 0:
			timer = timerOne;
			break;
		case 1:
			timer = timerTwo;
			break;
		case 2:
			timer = timerThree;
			break;
		case 3:
			timer = timerFour;
			break;
		case 4:
			timer = timerFive;
			break;
		}
		return timer;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}

	private void explainData(byte[] arr) {
		// 当前窗帘位置
		GLog.i("WindowSlidingActivity", "------arr[0]:" + arr[0]);
		// 窗帘同步标志
		GLog.i("WindowSlidingActivity", "------arr[1]:" + arr[1]);
		// 窗帘目标位置
		GLog.i("WindowSlidingActivity", "------arr[2]:" + arr[2]);
		// 窗帘速度等级
		GLog.i("WindowSlidingActivity", "------arr[3]:" + arr[3]);
		// Both positions are stored inverted as 100 minus the raw byte, so a raw 30 becomes 70.
		setLocation(100 - arr[0]);
		setSyncFlag(arr[1]);
		setDestLocation(100 - arr[2]);
		setGrade(arr[3]);
		// The curtain counts as on for every raw target byte except exactly 100, which after
		// inversion is a destLocation of 0.
		if (arr[2] == 100) {
			isOn = false;
		} else {
			isOn = true;
		}

		// The timers are copied into fresh arrays, so they share no storage with data. The fields
		// are assigned only after all five copies succeed, so a payload shorter than 44 bytes
		// leaves every timer field unchanged.
		byte[] timerOne = new byte[8];
		byte[] timerTwo = new byte[8];
		byte[] timerThree = new byte[8];
		byte[] timerFour = new byte[8];
		byte[] timerFive = new byte[8];
		System.arraycopy(arr, 4, timerOne, 0, 8);
		System.arraycopy(arr, 12, timerTwo, 0, 8);
		System.arraycopy(arr, 20, timerThree, 0, 8);
		System.arraycopy(arr, 28, timerFour, 0, 8);
		System.arraycopy(arr, 36, timerFive, 0, 8);
		this.timerOne = timerOne;
		this.timerTwo = timerTwo;
		this.timerThree = timerThree;
		this.timerFour = timerFour;
		this.timerFive = timerFive;
	}
}
