/*
 * Reports, after every scroll change, whether the first child's bottom edge is in view, to the one
 * listener set by setOnScrollToBottomLintener.
 */
package com.dalletia.peijia.passenger.passenger_utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/** A ScrollView that tells on each scroll whether its content's bottom has been reached. */
public class BorderScrollView extends ScrollView {

	public interface OnScrollToBottomListener {
		void onScrollBottomListener(boolean isBottom);
	}

	private OnScrollToBottomListener onScrollToBottomListener;

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		this.onScrollToBottomListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollToBottomListener != null && getChildCount() > 0) {
			View child = getChildAt(0);
			// Visible height is the view's height less its padding; e.g. height 800, no padding
			// and a 2000-pixel child give true once t reaches 1200.
			boolean isBottom = t + getHeight() - getPaddingTop() - getPaddingBottom() >= child.getHeight();
			onScrollToBottomListener.onScrollBottomListener(isBottom);
		}
	}
}
