/*
 * Shows an invite screen whose button starts ShowShareMenuActivity. The root view consumes touches
 * so they do not reach views underneath.
 */
package com.dalletia.peijia.passenger.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;

public class Invite extends Fragment {

	private ActivityMain activity;
	private MyApp myApp;
	private Button inviteBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be ActivityMain, which this fragment keeps as the context
		// for the share intent.
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.invite, null);
		inviteBtn = (Button) view.findViewById(R.id.inviteBtn);
		view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		inviteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the share menu as a separate activity started from this fragment; nothing
				// is passed in the intent.
				Intent intent = new Intent(activity, ShowShareMenuActivity.class);  
		        startActivity(intent);  
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
