// Stand-in for the Baidu navigation SDK: holds the listener type of the navigation engine start-up.
package com.baidu.navisdk;

public class BNaviEngineManager {
	public interface NaviEngineInitListener {
		void engineInitSuccess();

		void engineInitStart();

		void engineInitFail();
	}
}
