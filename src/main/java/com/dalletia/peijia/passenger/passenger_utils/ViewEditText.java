package com.dalletia.peijia.passenger.passenger_utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The app's text input field. */
public class ViewEditText extends EditText {

	public ViewEditText(Context context) {
		super(context);
	}

	public ViewEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
