/*
 * Drives a light with red, green, blue, white and yellow channels. It turns RGB values, a
 * brightness percentage and a yellow/white ratio into five channel bytes, then sends them through
 * the inherited sendCMD. Relative actions such as darker or brighter run in two stages: stage 1
 * sends a bare command and remembers its sequence, and callbackSuccess recognises the reply by
 * that sequence, stores the fresh status and calls stage 2, which recomputes and sends a colour
 * command. Each action family owns a lazily allocated sequence handle, and setCMD maps a
 * response's handle back to the func code that executeCMD dispatches on.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.RGBYWLightControlStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Random;

public class RGBYWLightControl extends SmartDevice<RGBYWLightControlStatus> {

	/**
	 * Each *SeqH is a sequence handle, 0 until its action first runs; a separate handle per family
	 * lets setCMD tell responses apart by the handle byte of their sequence.
	 */
	private int colorSeqH;
	private int freeSeqH;
	private int darkerSeqH;
	/**
	 * Each *SeqTemp holds the sequence sent by stage 1 of its action; callbackSuccess compares
	 * incoming sequences against these to trigger stage 2.
	 */
	private int darkerSeqTemp;
	private int brighterSeqH;
	private int brighterSeqTemp;
	private int brightestSeqH;
	private int brightestSeqTemp;
	private int darkestSeqH;
	private int darkestSeqTemp;
	private int naturalSeqH;
	private int naturalSeqTemp;
	private int blinkSeqTemp;

	private Thread blinkThread;
	/**
	 * Remaining blink count and per-step sleep in ms, shared between blink() and its worker
	 * thread; the thread decrements blinkTimes as it runs.
	 */
	private int blinkTimes;
	private int blinkInterval;
	/**
	 * Snapshot taken by saveStatus before blinking, used to restore the colour afterwards.
	 */
	private RGBYWLightControlStatus preStatus;

	/**
	 * Public setColor zeroes any brightness below MIN, so 3 becomes 0 while 5 is kept; darker and
	 * darkest also use it as their floor.
	 */
	private final static int MIN = 5;
	private final static int MAX = 100;
	private final static int NATURAL = 50;
	private final static String TAG = "RGBYWLight";

	public RGBYWLightControl(String deviceMac, String boxMac) {
		super(16, 133, deviceMac, boxMac);
	}

	@Override
	public RGBYWLightControlStatus getStatus() {
		return status;
	}

	/**
	 * After requireWait returns, reads the response stored under msgSeq and removes the latch; if
	 * addLatchSeqUion gives null, nothing is sent and {"result":false} is returned.
	 */
	public String turnOnSyn() {
		int msgSeq = netService.getSeq(seqH);
		AbstarctDevice<RGBYWLightControlStatus>.LatchSeqUion seqLatchUion = addLatchSeqUion(msgSeq);
		if (seqLatchUion != null) {
			sendCmd(msgSeq, (byte) 1, null);
			requireWait(seqLatchUion);
			JSONObject obj = getResponse(msgSeq);
			deleteLatchSeqUion(seqLatchUion);
			return obj.toString();
		} else {
			JSONObject obj = new JSONObject();
			try {
				obj.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj.toString();
		}
	}

	public String turnOffSyn() {
		int msgSeq = netService.getSeq(offSeqH);
		AbstarctDevice<RGBYWLightControlStatus>.LatchSeqUion seqLatchUion = addLatchSeqUion(msgSeq);
		if (seqLatchUion != null) {
			sendCmd(msgSeq, (byte) 2, null);
			requireWait(seqLatchUion);
			JSONObject obj = getResponse(msgSeq);
			deleteLatchSeqUion(seqLatchUion);
			return obj.toString();
		} else {
			JSONObject obj = new JSONObject();
			try {
				obj.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj.toString();
		}
	}

	public void toggle() {
		int msgSeq = netService.getSeq(seqH);
		sendCmd(msgSeq, (byte) 16, null);
	}

	public void nightLight() {
		int msgSeq = netService.getSeq(seqH);
		sendCmd(msgSeq, (byte) 5, null);
	}

	/**
	 * Sends one byte, 1 or 0, under the free-mode handle and returns the sequence so callers can
	 * match the reply.
	 */
	public int setFreeMode(boolean enable) {
		if (freeSeqH == 0)
			freeSeqH = netService.getSeqH();
		int msgSeq = netService.getSeq(freeSeqH);
		byte[] data = new byte[1];
		if (enable)
			data[0] = (byte) 0x01;
		else
			data[0] = (byte) 0x00;
		sendCmd(msgSeq, (byte) 4, data);
		return msgSeq;
	}

	public void setTimer(int timerDuration) {
		int msgSeq = netService.getSeq(seqH);
		byte[] data = new byte[1];
		// Only the low 8 bits are sent, so 300 becomes 44.
		data[0] = (byte) timerDuration;
		sendCmd(msgSeq, (byte) 7, data);
	}

	public int setColor(int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
		if (colorSeqH == 0)
			colorSeqH = netService.getSeqH();
		int msgSeq = netService.getSeq(colorSeqH);
		if (rgbBrightness < MIN) {
			rgbBrightness = 0;
		}
		if (ywBrightness < MIN) {
			ywBrightness = 0;
		}
		// Delegates to the private overload, which also updates the cached status before sending.
		setColor(msgSeq, red, green, blue, rgbBrightness, ywRatio, ywBrightness);
		return msgSeq;
	}

	public int randomColor() {
		if (colorSeqH == 0)
			colorSeqH = netService.getSeqH();
		int msgSeq = netService.getSeq(colorSeqH);
		int red, green, blue;
		int number[] = new int[3];
		Random rd = new Random();
		// Picks which of the three channels is forced to the full value; the other two stay random
		// below their full values.
		int full = rd.nextInt(3);
		// Brightness falls in 5..99, since nextInt(95) returns 0..94.
		int brightness = rd.nextInt(MAX - MIN) + MIN;
		red = rd.nextInt(RGBYWLightControlStatus.redfixfull);
		green = rd.nextInt(RGBYWLightControlStatus.greenfixfull);
		blue = rd.nextInt(RGBYWLightControlStatus.bluefixfull);
		number[0] = red;
		number[1] = green;
		number[2] = blue;
		// The chosen channel is set to redfixfull whichever index was picked.
		number[full] = RGBYWLightControlStatus.redfixfull;
		red = number[0];
		green = number[1];
		blue = number[2];
		int rgbBrightness = brightness;
		setColor(msgSeq, red, green, blue, rgbBrightness, 0, 0);
		return msgSeq;
	}

	public int darker(int stage) {
		if (darkerSeqH == 0)
			darkerSeqH = netService.getSeqH();
		// Stage 1 only sends command -1 and records its sequence; the real change happens in stage
		// 2, reached from callbackSuccess once that reply has refreshed status.
		if (stage == 1) {
			darkerSeqTemp = netService.getSeq(darkerSeqH);
			sendCmd(darkerSeqTemp, (byte) -1, null);
			return darkerSeqTemp;
		} else {
			int red = status.getRed();
			int green = status.getGreen();
			int blue = status.getBlue();
			int rgbBrightness = status.getRGBBrightness();
			int ywRatio = status.getYWRatio();
			int ywBrightness = status.getYWBrightness();
			// Example with MIN 5: brightness 80 becomes 50, 50 becomes 5, and 3 stays 3.
			rgbBrightness = darkerCalc(rgbBrightness, MIN);
			ywBrightness = darkerCalc(ywBrightness, MIN);
			int msgSeq = netService.getSeq(darkerSeqH);
			setColor(msgSeq, red, green, blue, rgbBrightness, ywRatio, ywBrightness);
			// Stage 2 returns the stage-1 sequence, not msgSeq, so both stages report one
			// sequence.
			return darkerSeqTemp;
		}
	}

	public int brighter(int stage) {
		if (brighterSeqH == 0)
			brighterSeqH = netService.getSeqH();
		if (stage == 1) {
			brighterSeqTemp = netService.getSeq(brighterSeqH);
			sendCmd(brighterSeqTemp, (byte) -1, null);
			return brighterSeqTemp;
		} else {
			int red = status.getRed();
			int green = status.getGreen();
			int blue = status.getBlue();
			int rgbBrightness = status.getRGBBrightness();
			int ywRatio = status.getYWRatio();
			int ywBrightness = status.getYWBrightness();
			// A fully dark light has nothing to scale, so it is restarted at ratio 50 and the
			// lowest YW brightness.
			if (rgbBrightness == 0 && ywBrightness == 0) {
				ywRatio = 50;
				ywBrightness = MIN;
			} else {
				// Example: 45 becomes 100, 20 becomes 50, and 0 stays 0, so a channel that is off
				// stays off.
				rgbBrightness = brighterCalc(rgbBrightness, MAX);
				ywBrightness = brighterCalc(ywBrightness, MAX);
			}
			int msgSeq = netService.getSeq(brighterSeqH);
			setColor(msgSeq, red, green, blue, rgbBrightness, ywRatio, ywBrightness);
			return brighterSeqTemp;
		}
	}

	public int brightest(int stage) {
		if (brightestSeqH == 0)
			brightestSeqH = netService.getSeqH();
		if (stage == 1) {
			brightestSeqTemp = netService.getSeq(brightestSeqH);
			sendCmd(brightestSeqTemp, (byte) -1, null);
			return brightestSeqTemp;
		} else {
			int msgSeq = netService.getSeq(brightestSeqH);
			int red = status.getRed();
			int green = status.getGreen();
			int blue = status.getBlue();
			int rgbBrightness = status.getRGBBrightness();
			int ywRatio = status.getYWRatio();
			int ywBrightness = status.getYWBrightness();
			if (rgbBrightness == 0 && ywBrightness == 0) {
				ywRatio = 50;
				ywBrightness = MAX;
			} else {
				// Only channels already lit jump to MAX; a channel at 0 stays off.
				rgbBrightness = rgbBrightness > 0 ? MAX : rgbBrightness;
				ywBrightness = ywBrightness > 0 ? MAX : ywBrightness;
			}
			setColor(msgSeq, red, green, blue, rgbBrightness, ywRatio, ywBrightness);
			return brightestSeqTemp;
		}
	}

	public int darkest(int stage) {
		if (darkestSeqH == 0)
			darkestSeqH = netService.getSeqH();
		if (stage == 1) {
			darkestSeqTemp = netService.getSeq(darkestSeqH);
			sendCmd(darkestSeqTemp, (byte) -1, null);
			return darkestSeqTemp;
		} else {
			int msgSeq = netService.getSeq(darkestSeqH);
			int red = status.getRed();
			int green = status.getGreen();
			int blue = status.getBlue();
			int rgbBrightness = status.getRGBBrightness();
			int ywRatio = status.getYWRatio();
			int ywBrightness = status.getYWBrightness();
			if (rgbBrightness == 0 && ywBrightness == 0) {
				ywRatio = 50;
				ywBrightness = MIN;
			} else {
				// Lit channels drop to MIN; channels at 0 stay off.
				rgbBrightness = rgbBrightness > 0 ? MIN : rgbBrightness;
				ywBrightness = ywBrightness > 0 ? MIN : ywBrightness;
			}
			setColor(msgSeq, red, green, blue, rgbBrightness, ywRatio, ywBrightness);
			return darkestSeqTemp;
		}
	}

	public int natural(int stage) {
		if (naturalSeqH == 0)
			naturalSeqH = netService.getSeqH();
		if (stage == 1) {
			naturalSeqTemp = netService.getSeq(naturalSeqH);
			sendCmd(naturalSeqTemp, (byte) -1, null);
			return naturalSeqTemp;
		} else {
			int msgSeq = netService.getSeq(naturalSeqH);
			int rgbBrightness = 0;
			int ywRatio = NATURAL;
			int ywBrightness = NATURAL;
			// Natural mode always switches RGB off and sets both ratio and YW brightness to 50,
			// ignoring the current status.
			setColor(msgSeq, 0, 0, 0, rgbBrightness, ywRatio, ywBrightness);
			return naturalSeqTemp;
		}
	}

	private void setColor(int msgSeq, int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
		// The cache is updated before sending, so a following stage-2 calculation sees these
		// values even before a reply arrives.
		setStatusColor(red, green, blue, rgbBrightness, ywRatio, ywBrightness);
		byte[] data = calcData(red, green, blue, rgbBrightness, ywRatio, ywBrightness);
		sendCmd(msgSeq, (byte) 3, data);
	}

	@Override
	public void callbackSuccess(RGBYWLightControlStatus obj) {
		// Status is stored first because each stage-2 method reads status for its calculation.
		this.status = obj;
		GLog.v("LZP", "callbackSuccess" + "   obj.getSeq():" + obj.getSeq());
		// A reply to a stage-1 sequence is consumed here: it starts the next stage and skips
		// addResponse and the listener.
		if (obj.getSeq() == darkerSeqTemp) {
			darker(2);
			return;
		}
		if (obj.getSeq() == brighterSeqTemp) {
			brighter(2);
			return;
		}
		if (obj.getSeq() == brightestSeqTemp) {
			brightest(2);
			return;
		}
		if (obj.getSeq() == darkestSeqTemp) {
			darkest(2);
			return;
		}
		// A status query issued by blink has answered, so blink is retried with the saved count
		// and interval now that status is known.
		if (obj.getSeq() == blinkSeqTemp) {
			blink(blinkTimes, blinkInterval);
			return;
		}
		if (obj.getSeq() == naturalSeqTemp) {
			natural(2);
			return;
		}
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
		}
		super.callbackSuccess(obj);
		if (callbackInterface != null) {
			callbackInterface.onSuccess(obj);
		}
	}

	@Override
	public void callbackFail(RGBYWLightControlStatus obj) {
		super.callbackFail(obj);
		if (callbackInterface != null) {
			callbackInterface.onFail(obj);
		}
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
		}
	}

	@Override
	protected void setCMD(Status obj) {
		super.setCMD(obj);
		// Takes the handle byte (bits 8-15) of the sequence to find which action family the
		// message belongs to.
		int tag = obj.getSeq() >> 8 & 0xFF;
		GLog.v("LZP", "setCMD " + "---" + "tag:" + tag);
		if (tag == freeSeqH) {
			obj.setFunc(4);
			return;
		}
		if (tag == colorSeqH) {
			obj.setFunc(3);
			return;
		}
		// For two-stage actions the sequence is rewritten to the stage-1 sequence, the one the
		// stage method returned, and func is set to the code executeCMD maps to that action.
		if (tag == darkerSeqH) {
			obj.setFunc(64515);
			obj.setSeq(darkerSeqTemp);
			return;
		}
		if (tag == brighterSeqH) {
			obj.setFunc(64771);
			obj.setSeq(brighterSeqTemp);
			return;
		}
		if (tag == brightestSeqH) {
			obj.setFunc(65283);
			obj.setSeq(brightestSeqTemp);
			return;
		}
		if (tag == darkestSeqH) {
			obj.setFunc(65027);
			obj.setSeq(darkestSeqTemp);
			return;
		}
		if (tag == naturalSeqH) {
			obj.setFunc(50435);
			obj.setSeq(naturalSeqTemp);
			return;
		}
	}

	@Override
	public int executeCMD(int func, String paramsString) {
		int msgSeq;
		// Colour presets return the sequence of their colour command; darker and the other
		// relative actions start at stage 1.
		if (func == 64003)
			return pink();
		if (func == 61443)
			return purple();
		if (func == 49155)
			return yellow();
		if (func == 49411)
			return white();
		if (func == 49667)
			return blue();
		if (func == 49923)
			return green();
		if (func == 50179)
			return red();
		if (func == 64515)
			return darker(1);
		if (func == 64771)
			return brighter(1);
		if (func == 65027)
			return darkest(1);
		if (func == 65283)
			return brightest(1);
		if (func == 4)
			return setFreeMode(true);
		if (func == 64259)
			return randomColor();
		if (func == 50435)
			return natural(1);
		// Func 3 sends raw channel bytes parsed from paramsString under the colour handle,
		// bypassing calcData and the status cache.
		if (func == 3) {
			if (colorSeqH == 0)
				colorSeqH = netService.getSeqH();
			msgSeq = netService.getSeq(colorSeqH);
			sendCmd(msgSeq, (byte) func,
					ConvertUtils.boxAddrStringToByteArray(paramsString));
			return msgSeq;
		}
		// Any other func code is handled by the superclass.
		return super.executeCMD(func, paramsString);
	}

	private void sendCmd(int msgSeq, byte func, byte[] data) {
		// Every command here goes out with false as the first argument and a null final argument.
		sendCMD(false, func, msgSeq, data, null);
	}

	// times 次数 interval 间隔时间 ms
	public int blink(int times, int interval) {
		blinkTimes = times;
		blinkInterval = interval;
		// Without a known status, only a query is sent and its sequence is kept in blinkSeqTemp;
		// callbackSuccess calls blink again when it answers.
		if (status == null) {
			blinkSeqTemp = queryStatus();
		} else {
			if (status.isOn()) {
				// A blink is started only while the light is on and no earlier blink thread is
				// still alive; otherwise the call does nothing.
				if (blinkThread == null || !blinkThread.isAlive()) {
					blinkThread = new Thread() {
						@Override
						public void run() {
							// Saves the colour first so it can be restored after the random
							// colours.
							saveStatus();
							while (blinkTimes > 0) {
								blinkTimes--;
								randomColor();
								try {
									sleep(blinkInterval);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// 复原当前状态
							setColor(preStatus.getRed(),
									preStatus.getGreen(), preStatus.getBlue(),
									preStatus.getRGBBrightness(),
									preStatus.getYWRatio(),
									preStatus.getYWBrightness());
						}

					};
					blinkThread.start();
				}
			}
		}

		// Always returns 0, so blink gives callers no sequence to match.
		return 0;
	}

	public int alarm(int times, int interval) {
		// A 34-byte payload; only the listed offsets are set, and every other byte stays 0.
		byte[] alarmData = new byte[34];
		int msgSeq = netService.getSeq(seqH);
		alarmData[8] = 2;
		alarmData[17] = 5;
		alarmData[24] = 2;
		alarmData[27] = 2;
		alarmData[29] = 0x10;
		// The count is stored big-endian in bytes 30-31; only its low 16 bits fit.
		alarmData[30] = (byte) (times >> 8);
		alarmData[31] = (byte) times;
		// The interval is sent in units of 40 ms with integer division, so 1000 ms becomes 25 and
		// 30 ms becomes 0.
		interval /= 40;
		alarmData[32] = (byte) (interval >> 8);
		alarmData[33] = (byte) interval;
		sendCmd(msgSeq, (byte) 64, alarmData);
		return msgSeq;
	}

	/**
	 * Each preset goes through the public setColor, so it gets a colour-handle sequence and the
	 * MIN brightness rule.
	 */
	private int pink() {
		return setColor(255, 72, 253, 80, 0, 0);
	}

	private int purple() {
		return setColor(139, 0, 255, 80, 0, 0);
	}

	private int yellow() {
		return setColor(0, 0, 0, 0, 100, 80);
	}

	private int white() {
		return setColor(0, 0, 0, 0, 0, 80);
	}

	private int blue() {
		return setColor(0, 1, 255, 80, 0, 0);
	}

	private int green() {
		return setColor(0, 255, 0, 80, 0, 0);
	}

	private int red() {
		return setColor(255, 0, 0, 80, 0, 0);
	}

	/**
	 * Copies each colour field into a new status object, so later changes to status do not alter
	 * the snapshot.
	 */
	private void saveStatus() {
		preStatus = new RGBYWLightControlStatus(null);
		preStatus.setRed(status.getRed());
		preStatus.setGreen(status.getGreen());
		preStatus.setBlue(status.getBlue());
		preStatus.setRGBBrightness(status.getRGBBrightness());
		preStatus.setWhite(status.getWhite());
		preStatus.setYellow(status.getYellow());
		preStatus.setYWRatio(status.getYWRatio());
		preStatus.setYWBrightness(status.getYWBrightness());
	}

	private void setStatusColor(int red, int green, int blue,
			int rgbBrightness, int ywRatio, int ywBrightness) {
		if (status != null) {
			status.setRed(red);
			status.setGreen(green);
			status.setBlue(blue);
			status.setRGBBrightness(rgbBrightness);
			// Same split as calcData: ratio 0 puts all of whitefixfull in white, 100 puts it all
			// in yellow, and 50 splits it by integer division; unlike calcData, the ratio is not
			// clamped first.
			int white = RGBYWLightControlStatus.whitefixfull * (100 - ywRatio)
					/ 100;
			int yellow = RGBYWLightControlStatus.whitefixfull - white;
			status.setWhite(white);
			status.setYellow(yellow);
			status.setYWRatio(ywRatio);
			status.setYWBrightness(ywBrightness);
		}
	}

	/**
	 * Any value at or above min ends at 50 or min: 80 gives 70, so 50; 60 gives 50, which is not
	 * above 50, so min; values below min are returned unchanged.
	 */
	public static int darkerCalc(int value, int min) {
		if (value >= min) {
			value -= 10;
			if (value > 50) {
				return 50;
			} else {
				return min;
			}
		}
		return value;
	}

	/**
	 * Any positive value ends at 50 or max: 45 gives 55, so max; 20 gives 30, so 50; 0 or less is
	 * returned unchanged.
	 */
	public static int brighterCalc(int value, int max) {
		if (value > 0) {
			value += 10;
			if (value >= 50) {
				return max;
			} else {
				return 50;
			}
		}
		return value;
	}

	public static byte[] calcData(int red, int green, int blue,
			int rgbBrightness, int ywRatio, int ywBrightness) {
		int rednum = 0;
		int greennum = 0;
		int bluenum = 0;
		int whitenum = 0;
		int yellownum = 0;

		if (rgbBrightness <= 0) {
			rgbBrightness = 0;
		} else if (rgbBrightness >= 100) {
			rgbBrightness = 100;
		}
		float rgbbright = (float) rgbBrightness / 100;

		int red_b = red;
		int green_b = green;
		int blue_b = blue;
		// The strongest channel sets the scale: each channel keeps its ratio to it, so (255, 72,
		// 253) gives ratios 1, 72/255 and 253/255.
		int colormax = green_b;
		if (red_b > colormax) {
			colormax = red_b;
		}
		if (blue_b > colormax) {
			colormax = blue_b;
		}
		// If all three are 0, these are 0/0 = NaN, and Math.round(NaN) is 0, so the RGB bytes come
		// out 0.
		float rper = (float) red_b / (float) colormax;
		float gper = (float) green_b / (float) colormax;
		float bper = (float) blue_b / (float) colormax;
		// Full-scale value times brightness, rounded, then times the channel ratio, rounded again;
		// the result is clamped to 0..redfixfull.
		rednum = Math.round(RGBYWLightControlStatus.redfixfull * rgbbright);
		rednum = Math.round((float) rednum * rper);
		if (rednum < 0) {
			rednum = 0;
		}
		if (rednum > RGBYWLightControlStatus.redfixfull) {
			rednum = RGBYWLightControlStatus.redfixfull;
		}
		greennum = Math
				.round((float) RGBYWLightControlStatus.greenfixfull * rgbbright);
		greennum = Math.round((float) greennum * gper);
		if (greennum < 0) {
			greennum = 0;
		}
		if (greennum > RGBYWLightControlStatus.greenfixfull) {
			greennum = RGBYWLightControlStatus.greenfixfull;
		}
		bluenum = Math.round(RGBYWLightControlStatus.bluefixfull * rgbbright);
		bluenum = Math.round((float) bluenum * bper);
		if (bluenum < 0) {
			bluenum = 0;
		}
		if (bluenum > RGBYWLightControlStatus.bluefixfull) {
			bluenum = RGBYWLightControlStatus.bluefixfull;
		}

		if (ywRatio <= 0) {
			ywRatio = 0;
		} else if (ywRatio >= 100) {
			ywRatio = 100;
		}
		int white = RGBYWLightControlStatus.whitefixfull * (100 - ywRatio)
				/ 100;
		int yellow = RGBYWLightControlStatus.whitefixfull - white;

		if (ywBrightness <= 0) {
			ywBrightness = 0;
		} else if (ywBrightness >= 100) {
			ywBrightness = 100;
		}
		// Brightness scales the white/yellow split: with ratio 0 and brightness 80, white is
		// whitefixfull times 0.8 rounded, and yellow is 0.
		float perc = (float) ywBrightness / 100;
		int white_b = white;
		int yellow_b = yellow;
		whitenum = Math.round((float) white_b * perc);
		if (whitenum < 0) {
			whitenum = 0;
		}
		if (whitenum > RGBYWLightControlStatus.whitefixfull) {
			whitenum = RGBYWLightControlStatus.whitefixfull;
		}
		yellownum = Math.round((float) yellow_b * perc);
		if (yellownum < 0) {
			yellownum = 0;
		}
		// Yellow is capped by yellowfixfull even though it was derived from whitefixfull.
		if (yellownum > RGBYWLightControlStatus.yellowfixfull) {
			yellownum = RGBYWLightControlStatus.yellowfixfull;
		}
		GLog.i("xgw", "rednum:" + rednum + ",greennum:" + greennum
				+ ",bluenum:" + bluenum + ",whitenum:" + whitenum
				+ ",yellownum:" + yellownum);
		// The byte casts keep the low 8 bits; values above 127 become negative bytes, and
		// calcColor undoes this with & 0xFF.
		return new byte[] { (byte) rednum, (byte) greennum, (byte) bluenum,
				(byte) whitenum, (byte) yellownum };
	}

	/**
	 * Reverses calcData approximately and returns red, green, blue, yellow and white in that
	 * order; input that is null or not exactly 5 bytes gives all zeros.
	 */
	public static int[] calcColor(byte[] data) {
		int[] result = new int[5];
		if (data == null || data.length != 5) {
			return result;
		}
		int redc = Integer.valueOf(data[0]) & 0xFF;
		int greenc = Integer.valueOf(data[1]) & 0xFF;
		int bluec = Integer.valueOf(data[2]) & 0xFF;
		int colormax = 0;
		colormax = greenc;
		if (redc > colormax) {
			colormax = redc;
		}
		if (bluec > colormax) {
			colormax = bluec;
		}
		// Scales so the strongest channel becomes 255, e.g. (100, 50, 0) gives (255, 127, 0);
		// all-zero input stays zero.
		if (colormax > 0) {
			redc = 255 * redc / colormax;
			greenc = 255 * greenc / colormax;
			bluec = 255 * bluec / colormax;
		}
		if (redc > 255) {
			redc = 255;
		}
		if (greenc > 255) {
			greenc = 255;
		}
		if (bluec > 255) {
			bluec = 255;
		}
		result[0] = redc;
		result[1] = greenc;
		result[2] = bluec;
		GLog.d("xgw", "data---------red:" + redc + ",green:" + greenc
				+ ",blue:" + bluec);
		int wc = Integer.valueOf(data[3]) & 0xFF;
		int yc = Integer.valueOf(data[4]) & 0xFF;
		// White plus yellow over 255 gives the brightness; white is then divided by it to undo the
		// scaling, e.g. wc = yc = 51 gives perc 0.4 and wc about 127.
		float perc = ((float) wc + yc) / 255;
		int Brightness = Math.round(100 * perc);
		if (Brightness < 0) {
			Brightness = 0;
		}
		if (Brightness > 100) {
			Brightness = 100;
		}
		if (Brightness > 0) {
			wc = (int) ((float) wc / perc);
			if (wc > 255) {
				wc = 255;
			}
		} else {
			// With both white and yellow at 0, the ratio is unknown, so it is reported as all
			// white (255) and no yellow.
			wc = 255;
		}
		// Yellow is taken as the rest of 255, not read back from the data byte.
		yc = 255 - wc;
		result[3] = yc; // yellow
		result[4] = wc; // white
		GLog.d("xgw", "data----------white:" + wc + ",yellow:" + yc);
		return result;
	}

}
