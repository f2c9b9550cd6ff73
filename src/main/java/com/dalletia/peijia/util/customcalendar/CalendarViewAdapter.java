package com.dalletia.peijia.util.customcalendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Endless-looking pager over a few reused views: page p shows views[p % views.length].
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {
	private static final int PAGE_COUNT = 1000;
	private V[] views;

	public CalendarViewAdapter(V[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = views[position % views.length];
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// the view is reused by another page and moved there in instantiateItem
	}

	public V[] getAllItems() {
		return views;
	}
}
