// Stand-in for the Baidu map SDK: a marker on the map. Its view is a child of the MapView whose tag
// is this Marker; clicking that view calls the map's OnMarkerClickListener with this Marker.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final BaiduMap map;
	private final LatLng position;
	final View view;

	Marker(BaiduMap map, MarkerOptions options, View view) {
		this.map = map;
		this.position = options.position;
		this.view = view;
	}

	LatLng getPosition() {
		return position;
	}

	public void remove() {
		map.remove(this);
	}
}
