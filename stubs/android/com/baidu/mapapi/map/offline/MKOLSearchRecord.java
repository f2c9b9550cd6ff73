// Stand-in for the Baidu map SDK: a city found in the offline map list.
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {
	public int cityID;
}
