// Stand-in for the ZenbeVan EllE door-bell SDK (a device SDK, not rebuilt): callback for one web-API reply.
package com.zenbevan.Callback;

public interface OnMsgBlock {
	/** The reply body of a successful request. */
	void result(String json);
}
