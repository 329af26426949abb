/*
 * Drives a light with a yellow channel and a white channel. Levels are sent as scaled two-byte
 * values built by calcData. Darker, brighter, brightest, darkest and natural each run in two
 * phases. With flag 1, the method sends func 0xFF with a new sequence and stores that sequence.
 * When a successful reply with that sequence arrives, callbackSuccess calls the same method with
 * flag 2, which works out new levels from the reply's yellow and white and sends them. setCMD tags
 * replies from each step's base with that step's code and first-phase sequence. blink runs a
 * thread that alternates pure yellow and pure white, then restores the saved levels.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.YwLightStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class YWLight extends SmartDevice<YwLightStatus> {
	/**
	 * Each base stays 0 until its first use, then stays fixed so setCMD can recognise its replies.
	 */
	private int colorSeqH;
	private int darkerSeqH;
	private int brighterSeqH;
	private int brightestSeqH;
	private int darkestSeqH;
	private int naturalSeqH;

	/**
	 * Sequence of the most recent first-phase send for each step; callbackSuccess compares
	 * incoming sequences against these.
	 */
	private int darkerSeqTemp;
	private int brighterSeqTemp;
	private int brightestSeqTemp;
	private int darkestSeqTemp;
	private int naturalSeqTemp;
	/**
	 * The last successful status. Phase two and blink read their current levels from it.
	 */
	private YwLightStatus status;

	private int blinkSeqTemp;

	private Thread blinkThread;

	// 默认黄灯光通道强度，标定
	public static int yellowfixfull = 512;
	// 默认白灯光通道强度，标定
	public static int whitefixfull = 512;

	// 闪灯参数
	private volatile int blinkTimes;
	/**
	 * Volatile because the blink thread reads it while other threads may change it.
	 */
	private volatile int blinkInterval;
	private YwLightStatus preStatus;

	public YWLight(String addS, String addG) {
		super(16, 16, addS, addG);
	}

	public YwLightStatus getLightStatus() {
		return status;
	}

	public int setBrightness(int yellowPercent, int whitePercent) {
		if (colorSeqH == 0) {
			colorSeqH = netService.getSeqH();
		}
		int seqH = netService.getSeq(colorSeqH);
		setBrightness(seqH, yellowPercent, whitePercent);
		return seqH;
	}

	/**
	 * 设置黄光与白光强度进行标定并组合为需要发送的数据形式
	 * 
	 * @param yellow
	 * @param white
	 */
	private void setBrightness(int seqH, int yellow, int white) {

		sendCmd(seqH, (byte) 3, calcData(yellow, white));
	}

	/**
	 * 数据为黄光强度，2字节；白光强度，2字节
	 * 
	 * @param yellow
	 * @param white
	 */
	public static byte[] calcData(int yellow, int white) {
		// Percent is scaled to the calibration value: yellow 50 gives round(0.5*512)=256, so yh=1
		// and yl=0; 100 gives 512, so 0x02 and 0x00. Bytes 0 to 3 stay zero.
		int y = Math.round(yellow / 100.0f * yellowfixfull);
		int w = Math.round(white / 100.0f * whitefixfull);
		byte yh = (byte) (y >> 8);
		byte yl = (byte) y;
		byte wh = (byte) (w >> 8);
		byte wl = (byte) w;
		byte[] data = new byte[8];
		data[4] = yh;
		data[5] = yl;
		data[6] = wh;
		data[7] = wl;
		return data;
	}

	private void sendCmd(int seqH, byte func, byte[] data) {
		sendCMD(false, func, seqH, data, null);
	}

	@Override
	public void callbackSuccess(YwLightStatus obj) {
		// Status is stored before dispatch so a phase-two call reads the levels from this reply.
		this.status = obj;
		GLog.v("YWLight", "callbackSuccess");
		// A reply matching a stored first-phase sequence only starts phase two; it is not recorded
		// or passed to the listener.
		if (obj.getSeq() == darkerSeqTemp) {
			darker(2);// 变暗
		} else if (obj.getSeq() == brighterSeqTemp) {
			brighter(2);// 变亮
		} else if (obj.getSeq() == brightestSeqTemp) {
			brightest(2);// 最亮
		} else if (obj.getSeq() == darkestSeqTemp) {
			darkest(2);// 最暗
		} else if (obj.getSeq() == blinkSeqTemp) {// 闪灯
			blink(blinkTimes, blinkInterval);
		} else if (obj.getSeq() == naturalSeqTemp) {// 自然
			natural(2);
		} else {
			if (obj != null) {
				addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
			}
			super.callbackSuccess(obj);
			if (callbackInterface != null) {
				callbackInterface.onSuccess(obj);
			}
		}
	}

	@Override
	public void callbackFail(YwLightStatus obj) {
		super.callbackFail(obj);
		GLog.v("YWLight", "callbackFail");
		if (callbackInterface != null) {
			callbackInterface.onFail(obj);
		}
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
		}
	}

	@Override
	public int executeCMD(int CMD, String cmds) {
		GLog.v("YWLight", "func=" + CMD);
		int seqH = 0;
		// setCMD writes these same codes into replies from each step's base, so the caller gets
		// back the code it asked for.
		if (CMD == 49155) {// 单黄
			seqH = yellow();
		} else if (CMD == 49411) {// 单白
			seqH = white();
		} else if (CMD == 64515) {// 变暗
			seqH = darker(1);
		} else if (CMD == 64771) {// 变亮
			seqH = brighter(1);
		} else if (CMD == 65027) {// 最暗
			seqH = darkest(1);
		} else if (CMD == 65283) {// 最亮
			seqH = brightest(1);
		}else if (CMD == 50435) {// 自然
			seqH = natural(1);
		} else if (CMD == 3) {// 设置黄白光通道
			if (colorSeqH == 0) {
				colorSeqH = netService.getSeqH();
			}
			seqH = netService.getSeq(colorSeqH);
			// For CMD 3 the text is converted to bytes by ConvertUtils and sent as raw level data.
			byte[] b = ConvertUtils.boxAddrStringToByteArray(cmds);
			sendCmd(seqH, (byte) CMD, b);
		} else {
			seqH = super.executeCMD(CMD, cmds);
		}
		return seqH;
	}

	// 变暗
	public int darker(int flag) {
		if (flag == 1) {
			if (darkerSeqH == 0) {
				darkerSeqH = netService.getSeqH();
			}
			darkerSeqTemp = netService.getSeq(darkerSeqH);
			sendCmd(darkerSeqTemp, (byte) 0xFF, null);
		} else {
			// Example: yellow 80, white 40 gives m=0.8 and e=80, ratios 1 and 0.5; 80-10 is at
			// least 50, so e=50 and 50,25 is sent. Starting at 60 or below gives e=5. If both are
			// 0, the ratios are NaN, e stays 0 and both cast to 0.
			float Y = status.getYellow() / 100f;
			float W = status.getWhite() / 100f;
			float m = Y > W ? Y : W;
			float e = m * 100;// 当前强度
			Y = Y / m;
			W = W / m;
			if (e > 0) {
				if (e - 10f >= 50f) {
					e = 50f;
				} else {
					e = 5f;
				}
			}
			int seqH = netService.getSeq(darkerSeqH);
			setBrightness(seqH, (int) (Y * e), (int) (W * e));
		}
		// Returns the stored first-phase sequence in both phases.
		return darkerSeqTemp;
	}

	// 变亮,1 发送指令调2 发送具体指令亮度
	public int brighter(int flag) {
		if (flag == 1) {
			if (brighterSeqH == 0) {
				brighterSeqH = netService.getSeqH();
			}
			brighterSeqTemp = netService.getSeq(brighterSeqH);
			sendCmd(brighterSeqTemp, (byte) 0xFF, null);
		} else {
			float Y = status.getYellow() / 100f;
			float W = status.getWhite() / 100f;
			// 取黄白最大的
			float m = Y > W ? Y : W;
			float e = m * 100;
			Y = Y / m;
			W = W / m;
			if (e > 0) {
				// Example: e=45 gives 55, at least 50, so 100; e=30 gives 40, so 50. Ratios are
				// kept, as in darker.
				if (e + 10f >= 50f) {
					e = 100f;
				} else {
					e = 50f;
				}
			}
			int seqH = netService.getSeq(brighterSeqH);
			setBrightness(seqH, (int) (Y * e), (int) (W * e));
		}
		return brighterSeqTemp;
	}

	// 最亮
	public int brightest(int flag) {
		if (flag == 1) {
			if (brightestSeqH == 0) {
				brightestSeqH = netService.getSeqH();
			}
			brightestSeqTemp = netService.getSeq(brightestSeqH);
			sendCmd(brightestSeqTemp, (byte) 0xFF, null);
		} else {
			float Y = status.getYellow() / 100f;
			float W = status.getWhite() / 100f;
			float m = Y > W ? Y : W;
			// The larger channel is raised to 100 and the ratio is kept: yellow 40, white 20
			// becomes 100, 50.
			float e = 100f;
			Y = Y / m;
			W = W / m;
			int seqH = netService.getSeq(brightestSeqH);
			setBrightness(seqH, (int) (Y * e), (int) (W * e));
		}
		return brightestSeqTemp;
	}

	// 最暗
	public int darkest(int flag) {
		if (flag == 1) {
			if (darkestSeqH == 0) {
				darkestSeqH = netService.getSeqH();
			}
			darkestSeqTemp = netService.getSeq(darkestSeqH);
			sendCmd(darkestSeqTemp, (byte) 0xFF, null);
		} else {
			float Y = status.getYellow() / 100f;
			float W = status.getWhite() / 100f;
			float m = Y > W ? Y : W;
			// The larger channel becomes 5: yellow 40, white 20 gives 5 and (int)2.5, which is 2.
			float e = 5f;
			Y = Y / m;
			W = W / m;
			int seqH = netService.getSeq(darkestSeqH);
			setBrightness(seqH, (int) (Y * e), (int) (W * e));
		}
		return darkestSeqTemp;
	}
	
	//自然情景，黄光白光各设置为25
	public int natural(int flag) {
		// The base is assigned before either phase. Phase two ignores the current status and sends
		// (int)(0.5*50)=25 on both channels.
		if (naturalSeqH == 0) {
			naturalSeqH = netService.getSeqH();
		}
		if (flag == 1) {
			naturalSeqTemp = netService.getSeq(naturalSeqH);
			sendCmd(naturalSeqTemp, (byte) 0xFF, null);
		} else {
			float r = 50f/100f; 
			float Y = r;
			float W = r;
			float e = 50f;
			int seqH = netService.getSeq(naturalSeqH);
			setBrightness(seqH, (int) (Y * e), (int) (W * e));
		}
		return naturalSeqTemp;
	}

	public int yellow() {
		return setBrightness(100, 0);
	}

	public int white() {
		return setBrightness(0, 100);
	}

	public int blink(final int times, final int interval) {
		synchronized (this) {
			// Written under the same lock the thread uses to decrement. A call while a thread runs
			// only resets the remaining count and the interval.
			blinkTimes = times;
		}
		blinkInterval = interval;
		if (status == null) {
			// Without a status, a query is sent and its sequence stored; callbackSuccess calls
			// blink again with the stored times and interval when the reply comes.
			blinkSeqTemp = queryStatus();
		} else {
			// A new thread starts only if the light is on and no blink thread is alive.
			if (status.isOn()
					&& (blinkThread == null || !blinkThread.isAlive())) {
				blinkThread = new Thread() {
					@Override
					public void run() {
						saveStatus();
						while (true) {
							int left;
							synchronized (YWLight.this) {
								if (blinkTimes <= 0) {
									break;
								}
								left = --blinkTimes;
							}
							// The count left after the decrement picks the colour: times=4 gives
							// white, yellow, white, yellow.
							if (left % 2 == 0) {
								yellow();
							} else {
								white();
							}
							try {
								Thread.sleep(blinkInterval);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Restores the levels saved when the thread started.
						setBrightness(preStatus.getYellow(),
								preStatus.getWhite());
					}
				};
				blinkThread.start();
			}
		}
		// Always returns 0; no sequence is reported.
		return 0;
	}

	/**
	 * 闹铃控制
	 * 
	 * @param times
	 *            闹铃次数
	 * @param interval
	 *            单次闹铃间隔
	 */
	public int alarm(int times, int interval) {
		byte[] data = new byte[34];
		int seqH = netService.getSeq(this.seqH);
		data[8] = 2;
		data[17] = 5;
		data[24] = 2;
		data[27] = 2;
		data[29] = 0x10;
		data[30] = (byte) (times >> 8);// 次数，高8位
		data[31] = (byte) times;// 次数，低8位
		// Interval is divided by 40 using integer division: 1000 gives 25 and any value below 40
		// gives 0. Count and units are split into high and low bytes, so only their low 16 bits
		// are sent.
		int units = interval / 40;
		data[32] = (byte) (units >> 8);// 单个间隔，高8位
		data[33] = (byte) units;// 单个间隔，低8位
		sendCmd(seqH, (byte) 64, data);
		return seqH;
	}

	@Override
	protected void setCMD(Status status) {
		super.setCMD(status);
		// Phase-two replies get their step's code and that step's first-phase sequence, so they
		// look like replies to the original request.
		int seqH = status.getSeq() >> 8;
		if (seqH == colorSeqH) {
			status.setFunc(3);
		} else if (seqH == darkerSeqH) {
			status.setFunc(64515);
			status.setSeq(darkerSeqTemp);
		} else if (seqH == brighterSeqH) {
			status.setFunc(64771);
			status.setSeq(brighterSeqTemp);
		} else if (seqH == brightestSeqH) {
			status.setFunc(65283);
			status.setSeq(brightestSeqTemp);
		} else if (seqH == darkestSeqH) {
			status.setFunc(65027);
			status.setSeq(darkestSeqTemp);
		} else if (seqH == naturalSeqH) {
			status.setFunc(50435);
			status.setSeq(naturalSeqTemp);
		}
	}

	private void saveStatus() {
		// Copies only the yellow and white levels from the current status.
		preStatus = new YwLightStatus(null);
		preStatus.setYellow(status.getYellow());
		preStatus.setWhite(status.getWhite());
	}
}
