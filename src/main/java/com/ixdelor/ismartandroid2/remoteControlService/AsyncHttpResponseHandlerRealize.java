/*
 * Turns each HTTP response into one callback call; success requires a JSON body whose result is
 * true, otherwise the constructor's seq is reported with false.
 */
package com.ixdelor.ismartandroid2.remoteControlService;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * @model 设备模型命令收发后返回消息解析实现类
 */
public class AsyncHttpResponseHandlerRealize implements AsyncHttpResponseHandler {
	private int seq;
	private RemoteAsyhandlerCallBack callBack;
	/**
	 * Passed unchanged to every callback call.
	 */
	private boolean enable;

	public AsyncHttpResponseHandlerRealize(int seq, RemoteAsyhandlerCallBack callBack, boolean enable) {
		this.seq = seq;
		this.callBack = callBack;
		this.enable = enable;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		if (callBack != null)
			callBack.onCallBack(seq, false, enable);
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		JSONObject obj = null;
		try {
			obj = JSONObject.parseObject(content);
			// getBooleanValue yields false when result is absent, so a missing field counts as
			// failure.
			if (obj.getBooleanValue("result")) {
				// On success the seq echoed in the response body is reported, not the
				// constructor's seq.
				int mySeq = obj.getIntValue("seq");
				if (callBack != null)
					callBack.onCallBack(mySeq, true, enable);
			} else {
				if (callBack != null)
					callBack.onCallBack(seq, false, enable);
			}
		} catch (JSONException e) {
			// Content that is not valid JSON prints the trace and reports failure to the callback.
			e.printStackTrace();
			if (callBack != null)
				callBack.onCallBack(seq, false, enable);
		}
	}

}
