package com.example.timepicker;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * A wheel of strings; the current value is the index of the item shown in the middle.
 */
public class WheelView extends NumberPicker {

	public WheelView(Context context) {
		super(context);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public void setItems(String[] items) {
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(items.length - 1, 0));
		setDisplayedValues(items.length > 0 ? items : null);
		setWrapSelectorWheel(false);
		setValue(0);
	}

	public int getCurrentValue() {
		return getValue();
	}
}
