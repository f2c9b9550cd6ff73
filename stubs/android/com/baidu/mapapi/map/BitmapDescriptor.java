// Stand-in for the Baidu map SDK: a marker image, either a drawable resource or a snapshot of a
// view (with the texts that view showed, so the marker can be told apart without reading pixels).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	final int resId;
	final Bitmap bitmap;
	final String text;

	BitmapDescriptor(int resId, Bitmap bitmap, String text) {
		this.resId = resId;
		this.bitmap = bitmap;
		this.text = text;
	}
}
