/*
 * Fragment that shows the service phone number from a string resource and dials it when the
 * number's text view or the call button is tapped. Both views share one click listener, which
 * hands the number to Utils.call together with the host activity that onCreate stores before the
 * view is built.
 */
package com.dalletia.peijia.passenger.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

/**
 * 联系客服: shows the service phone number and dials it on tap.
 */
public class ServiceMsg extends Fragment {

	private ActivityMain activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be ActivityMain; any other host fails here with a
		// ClassCastException.
		activity = (ActivityMain) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_msg, container, false);
		// Returning true consumes every touch on the root, so taps on empty parts of this screen
		// do not fall through to views beneath it in the same container.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		final String phone = getString(R.string.service_phone);
		((TextView) view.findViewById(R.id.servicePhoneTv)).setText(phone);
		View.OnClickListener call = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.call(activity, phone);
			}
		};
		view.findViewById(R.id.servicePhoneTv).setOnClickListener(call);
		view.findViewById(R.id.callServiceBtn).setOnClickListener(call);
		return view;
	}
}
