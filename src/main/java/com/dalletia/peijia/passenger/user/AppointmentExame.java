/*
 * Exam-appointment menu fragment whose two entries push new fragments onto the host ActivityMain.
 * One entry opens ExamPlan and the other opens QueryExame, both through activity.addFragment.
 * onCreate casts the host, so this fragment has to be attached to an ActivityMain. It also reads
 * the saved registration phone number and holds a handler that formats a balance into a text view.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

/**
 * 预约考试
 */
public class AppointmentExame extends Fragment {
	
	/**
	 * Assigned in onCreate, which runs before onCreateView, so the click listeners always find it
	 * set.
	 */
	private ActivityMain activity;
	private ImageView ivPortrait;
	private TextView tvBalance;
	
	
	private RelativeLayout submitExamRv;  //提交考试
	private RelativeLayout seeExamPlanv;  //查询预约考试
	
	
	private AlertDialog dialog;
	private String sortOrder = "time DESC";
	private String driverPhoneNum;

	private ProgressDialog mProgressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 View layout = inflater.inflate(R.layout.exam_appointment, container, false);	
		 // Returning true consumes every touch on the root, so taps do not reach views behind this
		 // fragment's layout.
		 layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		 seeExamPlanv= (RelativeLayout) layout.findViewById(R.id.seeExamPlanv);
		 seeExamPlanv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the list of booked exam plans on top of this fragment.
				activity.addFragment(new ExamPlan());	
			}
		});
		 submitExamRv= (RelativeLayout) layout.findViewById(R.id.submitExamRv);
		 submitExamRv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the exam-submission screen on top of this fragment.
				activity.addFragment(new QueryExame());
			}
		});
		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		// driverPhoneNum stays null without a host or prefs, and becomes "" when the key is
		// absent.
		if (activity != null && activity.prefs != null) {
			driverPhoneNum = activity.prefs.getString("register_phone_num", "");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		log("onResume()");
	}
	
	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here keeps it from outliving the fragment's window.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		
	}
	
	private final int WHAT_REFRESH_BALANCE = 101;
	/**
	 * Handles WHAT_REFRESH_BALANCE messages on the main thread; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REFRESH_BALANCE:
				// msg.obj must be a Double; any other type throws ClassCastException during
				// unboxing.
				double balance = (Double) msg.obj;
				tvBalance.setText(Utils.formatMoney(balance));
				break;
			}
		}
	};
}
