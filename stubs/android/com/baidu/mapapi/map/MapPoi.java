// Stand-in for the Baidu map SDK: a labelled place on the base map, passed to map click listeners.
package com.baidu.mapapi.map;

public class MapPoi {
}
