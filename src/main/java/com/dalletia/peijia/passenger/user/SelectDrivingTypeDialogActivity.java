/*
 * Shows a wheel picker filled from the driving-type string array and hands the chosen entry back
 * to the activity that started it. onCreate inflates the layout. findViews then loads the picker
 * and takes its current wheel item as the default, and setListeners wires the two buttons. onPick
 * replaces selectStr each time the picker reports a pick, so confirm returns either that default
 * or the last pick, while cancel finishes without calling setResult.
 */
package com.dalletia.peijia.passenger.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.timepicker.DrivingTypePicker;
import com.example.util.TextUtil;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectDrivingTypeDialogActivity extends BaseActivity
		implements DrivingTypePicker.PickerListener {
	@ViewInject(id = R.id.driver_type_picker)
	private DrivingTypePicker picker;
	private Button cancelBtn;
	private Button confirmBtn;
	private MyApp myApp;
	Thread thread;
	String selectStr = "";
	ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_driving_type_dialog);
		myApp = (MyApp) getApplication();
		// findViews has to run before setListeners because it assigns the buttons that
		// setListeners attaches click handlers to.
		findViews();
		setListeners();
	}

	private void findViews() {
		picker = (DrivingTypePicker) findViewById(R.id.driver_type_picker);
		String[] sexArray = TextUtil.getStringArray(R.array.picker_driving_type);
		picker.initData(sexArray);
		picker.setPickerListener(this);
		// Seeding selectStr from the wheel's current item lets confirm return a value even if the
		// user never moves the wheel and onPick never fires.
		selectStr = picker.mAdapter.getItem(picker.mWheel.getCurrentValue());
		Log.d("default selectStr==", selectStr);

		cancelBtn = (Button) findViewById(R.id.cancel);
		confirmBtn = (Button) findViewById(R.id.confirm);
	}

	private void setListeners() {
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectDrivingTypeDialogActivity.this.finish();
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selectStr == "") {
					Toast.makeText(getBaseContext(), "请选择", Toast.LENGTH_SHORT)
							.show();
				} else {
					System.out.println("selectStr :" + selectStr);
					Intent i = new Intent();
					i.putExtra("selectStr", selectStr);
					// The caller reads the choice from the "selectStr" extra of this RESULT_OK
					// intent.
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
	}

	@Override
	public void onPick(String sexValueStr) {
		selectStr = sexValueStr;
	}

}
