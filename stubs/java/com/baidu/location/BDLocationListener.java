// Stand-in for the Baidu location SDK (an outside location service, not rebuilt): the result callback.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
