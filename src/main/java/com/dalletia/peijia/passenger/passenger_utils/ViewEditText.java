/*
 * An EditText that adds nothing; its constructor only passes the context and XML attributes on.
 */
package com.dalletia.peijia.passenger.passenger_utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The app's text input field. */
public class ViewEditText extends EditText {

	public ViewEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
