/*
 * Decodes an infrared device reply: function code 0 sets status 0 as a failure, and any other code
 * sets status 3, copies the signal and may store the payload as text.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class IRemoteResponse extends Status {
	private String irdata;
	// 进入学习模式的标识
	private boolean isEnterLearningMode = false;

	/**
	 * Any exception while decoding is printed and swallowed, so the object keeps whatever fields
	 * were set before the failure.
	 */
	public IRemoteResponse(Packet pkt) {
		super(pkt);
		try {
			if (pkt.getFunc() == 0) {
				GLog.d("CallbackManager", "iremoteCallBack回调失败函数 seq:" + seq);
				status = 0;
			} else {
				GLog.d("CallbackManager", "iremoteCallBack回调成功函数 seq:" + seq);
				status = 3;
				signal = pkt.getSignal();
				explain(pkt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getIrdata() {
		return irdata;
	}

	public void setIrdata(String irdata) {
		this.irdata = irdata;
	}

	public boolean isEnterLearningMode() {
		return isEnterLearningMode;
	}

	public void setEnterLearningMode(boolean isEnterLearningMode) {
		this.isEnterLearningMode = isEnterLearningMode;
	}

	/**
	 * 解析一般红外数据，保存当前红外数据
	 * 
	 * @param dataPacket
	 */
	private void explain(Packet dataPacket) {
		this.setSignal(dataPacket.getSignal());
		// Only codes 2, 18 and 34 carry infrared data; for them a non-null payload is turned into
		// a string by ConvertUtils, and other codes leave irdata null.
		switch (func) {
		case 2:
		case 18:
		case 34:
			if (dataPacket.getData() == null) {
				break;
			} else {
				this.setIrdata(ConvertUtils.boxAddrByteArrayToString(dataPacket.getData()));
				break;
			}

		}
	}

}
