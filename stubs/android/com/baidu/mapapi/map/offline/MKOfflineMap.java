// Stand-in for the Baidu map SDK: the offline map manager. The stand-in holds no offline city list,
// so searchCity finds nothing (null, as the SDK answers for an unknown city).
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOfflineMap {
	public boolean init(MKOfflineMapListener listener) {
		return true;
	}

	public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
		return null;
	}
}
