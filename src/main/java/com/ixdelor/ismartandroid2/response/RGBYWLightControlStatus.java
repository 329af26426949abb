/*
 * Decodes an RGB plus yellow/white light reply into on state, free mode, timer and colour
 * settings. The raw RGB bytes become a brightness percentage plus colours rescaled so the largest
 * channel is 255. The raw white and yellow bytes become a brightness percentage plus a ratio in
 * which white and yellow add up to whitefixfull. The public static fixfull values act as
 * full-scale divisors, so changing them alters every later decode.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class RGBYWLightControlStatus extends Status {
	private static final long serialVersionUID = 3706665843158557214L;

	private boolean ison;

	private boolean freedommode;

	private int red = 0; // rgb

	private int green = 0;

	private int blue = 0;

	private int rgbBrightness = 0; // rgb

	private int yellow = 0; // yw

	private int white = 0; // 0-255

	private int ywRatio = 0;// 黄白浓度比例

	private int ywBrightness = 0;

	private int rgbMaxNum = 0;// 00-FF RGB的三个数当中最大值 用于计算rgbBrightness亮度值相关的时候

	private int ywMaxNum = 0;// 00-FF Y 、W的两个数当中最大值 用于计算ywBrightness亮度值相关的时候

	private int timer = 0;

	public static int yellowfixfull = 0XFF;// yellow 黄点光满负荷时，PWM 输出数值

	public static int whitefixfull = 0XFF;// 白点光满负荷时，PWM 输出数值

	public static int redfixfull = 0XFF;// 红点光满负荷时，PWM 输出数值

	public static int greenfixfull = 0XFF;// 绿点光满负荷时，PWM 输出数值

	public static int bluefixfull = 0XFF;// 蓝点光满负荷时，PWM 输出数值

	public RGBYWLightControlStatus(Packet pkt) {
		super(pkt);
		// A null packet skips all parsing and leaves every colour field at 0.
		if (pkt != null) {
			try {
				if (pkt.getFunc() == 0) {
					GLog.d("CallbackManager", "rgbywLightCallBack回调失败函数 seq:" + seq);
				} else {
					GLog.d("CallbackManager", "rgbywLightCallBack回调成功函数 seq:" + seq);
					parseData(pkt.getData(), true);
					// Signal is set after parsing, so an exception inside parseData skips it too.
					setSignal(pkt.getSignal());
				}
			} catch (Exception e) {
				e.printStackTrace();
				GLog.d("CallbackManager", "rgbywLightCallBack解析数据错误 seq:" + seq);
			}
		}
	}

	public void setIson(boolean ison) {
		this.ison = ison;
	}

	public void setFreeMode(boolean freeMode) {
		this.freedommode = freeMode;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public void setRGBBrightness(int rgbBrightness) {
		this.rgbBrightness = rgbBrightness;
	}

	public void setYellow(int yellow) {
		this.yellow = yellow;
	}

	public void setWhite(int white) {
		this.white = white;
	}

	public void setYWRatio(int ywRatio) {
		this.ywRatio = ywRatio;
	}

	public void setYWBrightness(int ywBrightness) {
		this.ywBrightness = ywBrightness;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}

	public boolean isOn() {
		return this.ison;
	}

	public boolean isFreeMode() {
		return this.freedommode;
	}

	public int getRed() {
		return this.red;
	}

	public int getGreen() {
		return this.green;
	}

	public int getBlue() {
		return this.blue;
	}

	public int getRGBBrightness() {
		return this.rgbBrightness;
	}

	public int getWhite() {
		return this.white;
	}

	public int getYellow() {
		return this.yellow;
	}

	public int getYWRatio() {
		return this.ywRatio;
	}

	public int getYWBrightness() {
		return this.ywBrightness;
	}

	public int getTimer() {
		return this.timer;
	}

	/**
	 * Needs at least 8 bytes, in this order: state, mode, timer, red, green, blue, white, yellow.
	 */
	private void parseData(byte[] status, boolean isSuccess) {
		// With isSuccess false every field is reset to off and zero; the constructor only passes
		// true.
		if (!isSuccess) {
			this.ison = false;
			this.status = 0;
			this.freedommode = false;
			this.rgbMaxNum = 0;
			this.blue = 0;
			this.green = 0;
			this.red = 0;
			this.ywMaxNum = 0;
			this.yellow = 0;
			this.white = 0;
		} else {
			GLog.d("xgw", "data---------status[0]:" + (status[0] & 0xff));
			// The comparison uses the signed byte, so 0, 1 and 0x80 to 0xFF count as on, and 2 to
			// 127 count as off.
			if ((status[0] > 1)) {
				this.ison = false;
				this.status = 2;
			} else {
				this.ison = true;
				this.status = 1;
			}
			GLog.d("xgw", "data---------ison:" + this.ison);
			if (status[1] == 0)
				this.freedommode = false;
			else {
				this.freedommode = true;
			}
			this.timer = (status[2] & 0xff);
			GLog.d("xgw", "data---------timer:" + this.timer);
			resultRGB(status);
			resultYW(status);
		}
	}

	private void resultRGB(byte[] data) {
		this.red = (Integer.valueOf(data[3]).intValue() & 0xFF);
		this.green = (Integer.valueOf(data[4]).intValue() & 0xFF);
		this.blue = (Integer.valueOf(data[5]).intValue() & 0xFF);
		GLog.d("xgw", "data---------red:" + this.red + ",green:" + this.green + ",blue:" + this.blue);

		this.rgbMaxNum = (this.red > this.green ? this.red : this.green);
		this.rgbMaxNum = (this.rgbMaxNum > this.blue ? this.rgbMaxNum : this.blue);

		// Brightness compares the largest channel against redfixfull for all three colours. For
		// red 64, green 128 and blue 0, the maximum is 128 and brightness is round(50.2) = 50. The
		// scaled colours are then red (int)(64 * 255 / 128) = 127, green 255 and blue 0.
		float perc = (float) this.rgbMaxNum / redfixfull;

		this.rgbBrightness = Math.round(100.0F * perc);

		// If all three channels are 0, scaling is skipped so there is no division by zero, and
		// brightness stays 0.
		if (this.rgbMaxNum > 0) {
			this.red = ((int) (this.red * 255.0D / this.rgbMaxNum));
			this.green = ((int) (this.green * 255.0D / this.rgbMaxNum));
			this.blue = ((int) (this.blue * 255.0D / this.rgbMaxNum));
		}
		this.red = (this.red > 255 ? 255 : this.red);
		this.green = (this.green > 255 ? 255 : this.green);
		this.blue = (this.blue > 255 ? 255 : this.blue);

		GLog.d("xgw", "red:" + this.red + ",green:" + this.green + ",blue:" + this.blue + ",rgbBrightness:" + this.rgbBrightness);
	}

	private void resultYW(byte[] data) {
		this.white = (Integer.valueOf(data[6]).intValue() & 0xFF);
		this.yellow = (Integer.valueOf(data[7]).intValue() & 0xFF);
		GLog.d("xgw", "data----------white:" + this.white + ",yellow:" + this.yellow);

		// Example: white 50 and yellow 50 give perc = 100/255 and ywBrightness round(39.2) = 39.
		// White becomes (int)127.5 = 127, yellow becomes 255 - 127 = 128, and ywRatio is
		// round(50.2) = 50.
		float perc = (float) (this.white + this.yellow) / whitefixfull;

		this.ywBrightness = Math.round(perc * 100.0F);
		this.ywBrightness = (this.ywBrightness < 0 ? 0 : this.ywBrightness);
		this.ywBrightness = (this.ywBrightness > 100 ? 100 : this.ywBrightness);

		// A sum of 1 gives perc of about 0.004, which rounds to brightness 0. White then falls
		// back to whitefixfull and yellow to 0.
		if (this.ywBrightness > 0) {
			this.white = ((int) (this.white / perc));
			this.white = (this.white > 255 ? 255 : this.white);
		} else {
			this.white = whitefixfull;
		}
		// Yellow is rebuilt from the scaled white rather than from its own byte, so the raw yellow
		// value only counts through the sum above.
		this.yellow = (whitefixfull - this.white);
		this.ywMaxNum = (this.white > this.yellow ? this.white : this.yellow);

		float per = (float) this.yellow / whitefixfull;

		this.ywRatio = Math.round(100.0F * per);

		GLog.d("xgw", "white:" + this.white + ",yellow:" + this.yellow + ",ywBrightness:" + this.ywBrightness + ",ywRatio:" + this.ywRatio);
	}

	
	@Override
	public JSONObject getModelJSONObj() {
		return  ConvertUtils.getValueJSONObj(this);
	}
}
