package com.dalletia.peijia.passenger.passenger_utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** An address input field that offers suggestions from its adapter while typing. */
public class ViewEditTextSuggestion extends AutoCompleteTextView {

	public ViewEditTextSuggestion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
