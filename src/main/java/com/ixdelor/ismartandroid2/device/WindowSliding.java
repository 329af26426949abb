/*
 * Controls a curtain: it sets the open position, syncs the clock, sets timers, stops and sets a
 * grade. Most commands take their sequence from the inherited seqH or offSeqH through
 * netService.getSeq. Stop has its own base, assigned on first use, and setCMD tags replies from
 * that base with func 3. The methods whose names end in Syn register a latch keyed by sequence,
 * send, wait, read the response stored under that sequence, then delete the latch. They depend on
 * callbackSuccess or callbackFail calling addResponse with the same sequence.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.WindowSlidingStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * 窗帘控制设备
 * */
public class WindowSliding extends SmartDevice<WindowSlidingStatus> {
	/**
	 * Stays 0 until the first stop(), then stays fixed so setCMD can tell stop replies apart.
	 */
	private int stopSeqH;

	public WindowSliding(int deviceType, int deviceVersion,String addS ,String addG) {
		super(deviceType,deviceVersion, addS, addG);
	}
	/**
	 * 设置窗帘开合度
	 * 同步执行
	 * */
	public String setLocationSyn(int location) {
		String data;
		int seqH = netService.getSeq(this.seqH);
		// The latch is registered before the command is sent. A null latch means nothing is sent
		// or awaited, and the method returns {"result":false}.
		LatchSeqUion latchSeqUion = addLatchSeqUion(seqH);
		if (latchSeqUion != null) {
			sendCurtainElecCMD(seqH, true, (byte) 2,new byte[]{(byte) location});
			requireWait(latchSeqUion);
			// Reads the JSON stored under this sequence by addResponse in the callbacks.
			JSONObject jsonObject = getResponse(seqH);
			deleteLatchSeqUion(latchSeqUion);
			data = jsonObject.toString();
		} else {
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("result",false );
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data = jObject.toString();
		}
		return data;
	}
	/**
	 * 设置窗帘开合度，发送前取反
	 * 异步执行
	 * */
	public void setLocation(int location) {
		int seqH = netService.getSeq(this.seqH);
		// The position is inverted before sending, so 30 goes out as 70. setLocationSyn sends its
		// argument unchanged.
		setLocation(seqH, 100-location);
	}

	/**
	 * 同步窗帘时间，发送当前UTC时间（秒）
	 */
	public boolean synTime() {

		// Current time in whole seconds is converted by ConvertUtils and sent with command byte
		// -5.
		byte[] data =  ConvertUtils.UTCTimeToByteArr(System.currentTimeMillis()/1000);
		int seqH = netService.getSeq(this.seqH);
		// Returns true whatever happens, because sendCurtainElecCMD always does.
		return sendCurtainElecCMD(seqH, true, (byte) -5, data);
	}


	public String sendCurtainTimeSynBySyn(byte[] data) {
		String result;
		int seqH = netService.getSeq(this.seqH);
		LatchSeqUion latch = addLatchSeqUion(seqH);
		if(latch != null) {
			sendCurtainElecCMD(seqH, true, (byte) -5, data);
			requireWait(latch);
			JSONObject response = getResponse(seqH);
			deleteLatchSeqUion(latch);
			result = response.toString();
		} else {
			JSONObject errJson = new JSONObject();
			try {
				errJson.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = errJson.toString();
		}
		return result;
	}

	/**
	 * 窗帘定时，x：时控序号，从1到5；locationCurtain：控制内容；week：星期；date：UTC时间
	 * */
	public void setCurtainTimmer(byte x, byte locationCurtain, byte week, long date) {
		int seqH = netService.getSeq(this.seqH);
		setCurtainAlertTimmingMethod(seqH, x, locationCurtain, week, date);
	}

	public void setCurtainTimmer(byte[] data) {
		int seqH = netService.getSeq(this.seqH);
		sendCurtainElecCMD(seqH, true, (byte) 4,data);
	}
	
	/**
	 * 组装窗帘定时数据并发送
	 * */
	private void setCurtainAlertTimmingMethod(int seqH,byte x, byte locationCurtain,byte week, long date) {
		// Slot x fills bytes (x-1)*8+4 to (x-1)*8+11, so x=1 uses bytes 4 to 11 and x=5 uses bytes
		// 36 to 43, the last bytes of the array. The other slots stay zero. An x outside 1 to 5
		// indexes outside the array and throws.
		byte[] data =new byte[44];
		data[(x-1)*8+4] = x;//序号
		data[(x-1)*8 +5] = locationCurtain;//控制命令
		// If none of the low seven week bits are set, this byte is 0x01, otherwise 0xFF. For
		// example week=0x80 gives 0x01 and week=0x03 gives 0xFF.
		if((week&0x7f) == 0){
			data[(x-1)*8 +6] = (byte) 0x01;
		}else{
			data[(x-1)*8 +6] = (byte) 0xFF;
		}
		data[(x-1)*8 +7] = (byte) (week&0x7f);//星期
		byte[] dateByte = ConvertUtils.UTCTimeToByteArr(date);//时间
		// Only the first four bytes of the converted time are copied, into bytes +8 to +11 of the
		// slot.
		System.arraycopy(dateByte, 0, data, (x-1)*8 +8, 4);
		sendCurtainElecCMD(seqH, true, (byte) 4, data);
	}

	public String setCurtainAlertTimmingSyn(byte x, byte locationCurtain,byte week, long date) {
		String result;
		int seqH = netService.getSeq(this.seqH);
		LatchSeqUion latchSeqUion = addLatchSeqUion(seqH);
		if(latchSeqUion != null) {
			setCurtainAlertTimmingMethod(seqH,x, locationCurtain, week, date);
			requireWait(latchSeqUion);
			JSONObject jsonObject = getResponse(seqH);
			deleteLatchSeqUion(latchSeqUion);
			result = jsonObject.toString();
		} else {
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = jObject.toString();
		}
		return result;
	}
	
	@Override
	public int turnOn(int x) {
		int seqH = netService.getSeq(this.seqH);
		// Sends 0 directly through the protected setLocation, so no inversion happens; turnOff
		// sends 100. x is ignored by both.
		setLocation(seqH, 0);						
		return seqH;
	}

	@Override
	public int turnOff(int x) {
		int seqH = netService.getSeq(this.offSeqH);
		setLocation(seqH, 100);
		return seqH;
	}
	public int stop() {
		if (stopSeqH == 0) {
			stopSeqH = netService.getSeqH();
		}
		int seqH = netService.getSeq(stopSeqH);
		sendCMD(false,(byte) 3, seqH, null, null);
		return seqH;
	}
	/**
	 * 设置窗帘档位
	 * */
	public void setGrade(int grade){
		// Grade uses the offSeqH base with command 7 and a one-byte payload.
		int seqH = netService.getSeq(this.offSeqH);
		byte[] data = new byte[]{(byte) grade};
		sendCMD(false,(byte) 7, seqH, null, data);
	}

	@Override
	public void callbackSuccess(WindowSlidingStatus obj) {
		// setCMD runs first so a stop reply already carries func 3 when the listener sees it.
		setCMD(obj);
		if (callbackInterface != null) {
			callbackInterface.onSuccess(obj);
		}
		JSONObject jsonObject = obj.getModelJSONObj();
		try {
			// Each timer entry is replaced with a JSON array of the bytes from getTimer(0) to
			// getTimer(4).
			jsonObject.remove("timerOne");
			jsonObject.put("timerOne", getTimerJSONArray(obj.getTimer(0)));
			jsonObject.remove("timerTwo");
			jsonObject.put("timerTwo", getTimerJSONArray(obj.getTimer(1)));
			jsonObject.remove("timerThree");
			jsonObject.put("timerThree", getTimerJSONArray(obj.getTimer(2)));
			jsonObject.remove("timerFour");
			jsonObject.put("timerFour", getTimerJSONArray(obj.getTimer(3)));
			jsonObject.remove("timerFive");
			jsonObject.put("timerFive", getTimerJSONArray(obj.getTimer(4)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (obj != null) {
			addResponse(obj.getSeq(),jsonObject, true);
		}
	}

	@Override
	public void callbackFail(WindowSlidingStatus obj) {
		setCMD(obj);
		if (callbackInterface != null) {
			callbackInterface.onFail(obj);
		}
		if (obj != null) {
			addResponse(obj.getSeq(),obj.getModelJSONObj(), false);
		}
	}
	@Override
	public int executeCMD(int CMD, String cmds) {
		int seqH = 0;
		// CMD 3 goes to stop() so it uses the stop base instead of the parent's handling.
		if (CMD == 3) {
			seqH = stop();
		} else {
			seqH = super.executeCMD(CMD, cmds);
		}
		return seqH;
	}
	@Override
	protected void setCMD(Status status) {
		super.setCMD(status);
		int seqH = status.getSeq() >> 8;
		// Only stop replies are retagged; every other reply keeps the func set by the parent.
		if (seqH == stopSeqH) {
			status.setFunc(3);
		}
	}
	/**
	 * 数组转为ＪSON
	 * @param timmer
	 * @return JSONArray
	 */
	private JSONArray getTimerJSONArray(byte[] timmer){
		try {
			JSONArray json = new JSONArray();
			for(int i=0;i<timmer.length;i++){
				// Each byte is added as its own element. On any exception the error is logged and
				// null is returned, which is then stored as that timer's value.
				json.add(timmer[i]);
			}
			return json;
		} catch (Exception e) {
			GLog.v("Curtain", e.toString());
		}
		return null;
	}
	protected void setLocation(int seqH,int location) {
		sendCurtainElecCMD(seqH, true, (byte) 2, new byte[]{(byte) location});
	}
	private boolean sendCurtainElecCMD(int seqH, boolean clearnSamePackage,
			byte cmd, byte[] data) {
		GLog.d("Curtain", "cmd " + cmd);
		sendCMD(false,cmd, seqH, data, null);
		return true;
	}
}
