/*
 * Layout wrapping a single WheelView for choosing a sex. initData puts the given strings on the
 * wheel and into an ArrayAdapter, and a value change hands the adapter's item at the new index to
 * the listener set through setSexPickerListener.
 */
package com.example.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Picks one sex from the string array given to initData.
 */
public class SexPicker extends LinearLayout {

	public interface SexPickerListener {
		void onPick(String sexValueStr);
	}

	public WheelView mWheelSex;
	public ArrayAdapter<String> mAdapterSex;
	private SexPickerListener listener;

	public SexPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWheelSex = new WheelView(context);
		addView(mWheelSex, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mWheelSex.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Nothing is reported without a listener or before initData; the wheel value is an
				// index, so index 0 reports the first string of the array.
				if (listener != null && mAdapterSex != null) {
					listener.onPick(mAdapterSex.getItem(newVal));
				}
			}
		});
	}

	public void initData(String[] sexArray) {
		mAdapterSex = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, sexArray);
		mWheelSex.setItems(sexArray);
	}

	public void setSexPickerListener(SexPickerListener listener) {
		this.listener = listener;
	}
}
