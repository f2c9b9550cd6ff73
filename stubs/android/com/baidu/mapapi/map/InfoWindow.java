// Stand-in for the Baidu map SDK: a pop-up window on the map. The app only keeps a reference.
package com.baidu.mapapi.map;

public class InfoWindow {
}
