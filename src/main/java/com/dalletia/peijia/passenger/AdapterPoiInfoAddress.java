/*
 * Feeds a list view from Baidu map PoiInfo results, showing each result's name in the platform's
 * one-line text row.
 */
package com.dalletia.peijia.passenger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * The points of interest around a spot on the map, one name a row.
 */
public class AdapterPoiInfoAddress extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PoiInfo> list;

	public AdapterPoiInfoAddress(Context context, List<PoiInfo> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never asks getItem or getView for a row.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is offered; a recycled row is reused and just
			// gets new text.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).name);
		return convertView;
	}
}
