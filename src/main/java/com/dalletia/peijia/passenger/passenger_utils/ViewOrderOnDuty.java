package com.dalletia.peijia.passenger.passenger_utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalletia.peijia.passenger.R;

/**
 * One page of the on-duty order pager: an upper order (layout_order_pre, pre_cancel_btn,
 * pre_pay_btn) and a lower one (layout_order_next, next_cancel_btn, next_pay_btn).
 */
public class ViewOrderOnDuty extends LinearLayout {

	public ViewOrderOnDuty(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_order_on_duty, this, true);
	}
}
