/*
 * Layout that holds one WheelView and reports the chosen string. initData loads the array into
 * both the wheel and an ArrayAdapter, and each wheel change looks up the item at the new index in
 * that adapter and passes it to the listener.
 */
package com.example.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Picks one driving (licence) type from the string array given to initData.
 */
public class DrivingTypePicker extends LinearLayout {

	public interface PickerListener {
		void onPick(String valueStr);
	}

	public WheelView mWheel;
	public ArrayAdapter<String> mAdapter;
	private PickerListener listener;

	public DrivingTypePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWheel = new WheelView(context);
		addView(mWheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Before initData there is no adapter, so changes are dropped. Example: items
				// {"A", "B"} and a move to index 1 report "B".
				if (listener != null && mAdapter != null) {
					listener.onPick(mAdapter.getItem(newVal));
				}
			}
		});
	}

	public void initData(String[] items) {
		mAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items);
		mWheel.setItems(items);
	}

	public void setPickerListener(PickerListener listener) {
		this.listener = listener;
	}
}
