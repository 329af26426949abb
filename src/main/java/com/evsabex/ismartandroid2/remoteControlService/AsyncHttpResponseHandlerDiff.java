/*
 * Adapts the generic HTTP response callback to a brand-aware one. The brand name given at
 * construction is passed along with each success or failure, so one callback can tell apart
 * responses for different brands.
 */
package com.evsabex.ismartandroid2.remoteControlService;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;

public class AsyncHttpResponseHandlerDiff implements AsyncHttpResponseHandler {
	private RemoteAsyhandlerCallBackIRmoteBrand handler;
	private String brandName;

	public AsyncHttpResponseHandlerDiff(
			RemoteAsyhandlerCallBackIRmoteBrand handle, String brandName) {
		this.brandName = brandName;
		this.handler = handle;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		handler.onFailure(brandName, error, content);

	}

	@Override
	public void onSuccess(int statusCode, String content) {
		handler.onSuccess(brandName, statusCode, content);
	}

}
