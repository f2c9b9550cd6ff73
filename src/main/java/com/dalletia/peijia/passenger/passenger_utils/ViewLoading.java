/*
 * Builds a centred vertical column of a spinner over a text label, starting in the loading state;
 * showLoading, showNoResult and hide switch between the three states by setting the visibility of
 * the whole view and of the spinner.
 */
package com.dalletia.peijia.passenger.passenger_utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Shows "loading" with a spinner, or a no-result message, in place of a list. */
public class ViewLoading extends LinearLayout {

	private ProgressBar progressBar;
	private TextView textView;

	public ViewLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		// 10 dp of padding converted to pixels, e.g. 20 px at density 2.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		textView.setPadding(pad, pad, pad, pad);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		showLoading();
	}

	public void showLoading() {
		// Each show call makes the view visible again after hide; the spinner is turned back on
		// because showNoResult hides it.
		setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		textView.setText("正在加载…");
	}

	public void showNoResult(String msg) {
		setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		textView.setText(msg);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
