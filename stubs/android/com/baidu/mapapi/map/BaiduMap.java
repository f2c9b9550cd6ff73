// Stand-in for the Baidu map SDK (a map renderer): keeps the map status (centre and zoom, read back
// with getMapStatus()) and the markers, each shown as a small clickable view on the MapView.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** Markers cannot be dragged on the stand-in map, so nothing is ever reported. */
	public interface OnMarkerDragListener {
	}

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 21f;

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapType(int type) {
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus next = update.applyTo(status);
		status = new MapStatus(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
		mapView.requestLayout();
	}

	/** The stand-in does not animate: the new status is applied at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	/** No info window is ever shown on the stand-in map, so there is none to hide. */
	public void hideInfoWindow() {
	}

	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions markerOptions = (MarkerOptions) options;
		ImageView view = new ImageView(mapView.getContext());
		BitmapDescriptor icon = markerOptions.icon;
		if (icon != null && icon.bitmap != null) {
			view.setImageBitmap(icon.bitmap);
			view.setContentDescription(icon.text);
		} else if (icon != null) {
			view.setImageResource(icon.resId);
		}
		view.setZ(markerOptions.zIndex);
		final Marker marker = new Marker(this, markerOptions, view);
		view.setTag(marker);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		markers.add(marker);
		mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	void remove(Marker marker) {
		if (markers.remove(marker)) {
			mapView.removeView(marker.view);
		}
	}

	public void clear() {
		for (Marker marker : new ArrayList<Marker>(markers)) {
			remove(marker);
		}
	}
}
