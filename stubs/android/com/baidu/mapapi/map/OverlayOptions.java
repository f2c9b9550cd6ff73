// Stand-in for the Baidu map SDK: the options of something drawn over the map (here only markers).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
