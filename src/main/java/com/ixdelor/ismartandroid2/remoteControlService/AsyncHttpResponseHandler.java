/*
 * Two callbacks report an asynchronous HTTP request's failure, or its status and body.
 */
package com.ixdelor.ismartandroid2.remoteControlService;

public interface AsyncHttpResponseHandler {
	public abstract void onFailure(Throwable error, String content);

	public abstract void onSuccess(int statusCode, String content);
}
