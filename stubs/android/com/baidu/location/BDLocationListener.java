// Stand-in for the Baidu location SDK: receives the fixes a LocationClient delivers.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
