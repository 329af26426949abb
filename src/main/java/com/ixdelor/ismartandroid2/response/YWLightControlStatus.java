/*
 * Parses a yellow/white light reply into an on state, a mode flag, a timer and two derived values:
 * a brightness percentage and the yellow share of the colour mix. The constructor skips a null
 * packet and only logs on a zero function code. Otherwise it runs parseData and then stores the
 * signal. parseData reads bytes 0 to 2 and passes the payload to resultYW, which reads the white
 * and yellow channels from bytes 6 and 7 and scales them against the public static whitefixfull.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class YWLightControlStatus extends Status {
	private static final long serialVersionUID = 3706665843158557214L;
	public static int yellowfixfull = 255;// 黄光满功率
	public static int whitefixfull = 255;// 白光满功率
	private boolean ison;
	private int yellow = 0;// 黄光明亮度
	private int white = 0;// 白光明亮度
	private int ywBrightness = 0;// 黄白光亮度
	private int ywRatio = 0;// 黄白光色温
	private boolean freedommode;
	private int ywMaxNum = 0;// 黄白光百分比采用的基准数。

	private int timer = 0;// 定时开关时间

	public YWLightControlStatus(Packet packet) {
		super(packet);
		if (packet != null) {
			try {
				if (packet.getFunc() == 0) {
					GLog.d("CallbackManager", "ywLightCallBack回调失败函数 seq:" + seq);
				} else {
					GLog.d("CallbackManager", "ywLightCallBack回调成功函数 seq:" + seq);
					parseData(packet.getData(), true);
					// Runs after parseData, so an exception while parsing skips storing the
					// signal.
					setSignal(packet.getSignal());
				}
			} catch (Exception e) {
				e.printStackTrace();
				GLog.d("CallbackManager", "ywLightCallBack解析数据错误 seq:" + seq);
			}
		}

	}

	public void setIson(boolean ison) {
		this.ison = ison;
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
		return ison;
	}

	/* 白光明亮度 */
	public int getWhite() {
		return white;
	}

	/* 黄光明亮度 */
	public int getYellow() {
		return yellow;
	}

	/* 黄白色温 */
	public int getYWRatio() {
		return ywRatio;
	}

	/* 黄白亮度 */
	public int getYWBrightness() {
		return ywBrightness;
	}

	public int getTimer() {
		return timer;
	}

	private void parseData(final byte[] status, boolean isSuccess) {
		if (!isSuccess) {
			ison = false;
			this.status = 0;
			freedommode = false;
			ywMaxNum = 0;
			yellow = 0;
			white = 0;
		} else {
			GLog.d("xgw", "data---------status[0]:" + (status[0] & 0xff));
			// A byte 0 above 1 means off with status 2. A value of 0 or 1, or any negative signed
			// byte, means on with status 1.
			if (status[0] > 1) {
				ison = false;
				this.status = 2;
			} else {
				ison = true;
				this.status = 1;
			}
			GLog.d("xgw", "data---------ison:" + ison);
			if (status[1] == 0) {
				freedommode = false;
			} else {
				freedommode = true;
			}
			// Masking with 0xff gives a timer from 0 to 255 instead of a signed value.
			timer = status[2]&0xff;

			GLog.d("xgw", "data---------timer:" + timer);

			resultYW(status);
		}
	}

	private void resultYW(final byte[] data) {
		white = (Integer.valueOf(data[6])&0xff);
		yellow = (Integer.valueOf(data[7])&0xff);
		GLog.d("xgw", "data----------white:" + white+",yellow:" + yellow);

		// perc is the combined channel level over full power. ywBrightness is that ratio as a
		// percentage, clamped to 0 to 100. Example: white 100 and yellow 50 give 150/255 ≈ 0.588,
		// which rounds to 59.
		float perc = (float) (white + yellow) / (float) whitefixfull;
		ywBrightness = Math.round(perc * 100);
		ywBrightness = (ywBrightness < 0) ? 0 : ywBrightness;
		ywBrightness = (ywBrightness > 100) ? 100 : ywBrightness;

		// white is rescaled by perc so that white plus yellow reach full power, capped at 255.
		// Zero brightness falls back to all white. Continuing the example, 100 / 0.588 gives 170.
		if (ywBrightness > 0) {
			white = (int) ((float) white / perc);
			white = (white > 255 ? 255 : white);
		} else {
			white = whitefixfull;
		}

		// From here on, yellow and white hold the normalised mix, not the raw bytes; in the
		// example yellow becomes 85.
		yellow = whitefixfull - white;
		ywMaxNum = (white > yellow ? white : yellow);

		// ywRatio is the rescaled yellow share as a percentage; in the example 85/255 rounds to
		// 33.
		perc = (float) yellow / (float) whitefixfull;
		ywRatio = Math.round(perc * 100);
	}

	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}
}
