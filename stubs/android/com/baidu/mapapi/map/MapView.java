// Stand-in for the Baidu map SDK (a map renderer): a plain view built from XML holding a
// ZoomControls child, its BaiduMap, and one child view per marker, placed by Web Mercator
// projection around the map status centre (bottom centre of the view at the marker's point).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE9E5DC);
		addView(new ZoomControls(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		MapStatus status = map.getMapStatus();
		double[] centre = project(status.target, status.zoom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LatLng position = child.getTag() instanceof Marker ? ((Marker) child.getTag()).getPosition() : null;
			if (position != null) {
				double[] p = project(position, status.zoom);
				int x = (int) Math.round((right - left) / 2.0 + p[0] - centre[0]);
				int y = (int) Math.round((bottom - top) / 2.0 + p[1] - centre[1]);
				int w = child.getMeasuredWidth();
				child.layout(x - w / 2, y - child.getMeasuredHeight(), x - w / 2 + w, y);
			}
		}
	}

	private static double[] project(LatLng point, float zoom) {
		double size = 256 * Math.pow(2, zoom);
		double sin = Math.sin(Math.toRadians(point.latitude));
		return new double[] { (point.longitude + 180) / 360 * size,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}
}
