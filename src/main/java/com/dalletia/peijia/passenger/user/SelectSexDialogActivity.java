/*
 * Offers a sex choice in a wheel picker built from the picker_sex string array and returns the
 * picked string to the calling activity. After inflating the layout, findViews fills the picker
 * and registers this activity as its listener. It also stores the wheel's current item in
 * selectStr. onPick overwrites selectStr with every later pick. Confirm puts the value in the
 * "selectStr" extra with RESULT_OK and finishes, and cancel only finishes.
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
import com.example.timepicker.SexPicker;
import com.example.util.TextUtil;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectSexDialogActivity extends BaseActivity
		implements SexPicker.SexPickerListener {
	@ViewInject(id = R.id.sex_picker)
	private SexPicker sexPicker;
	private Button cancelBtn;
	private Button confirmBtn;
	private MyApp myApp;
	Thread thread;
	String selectStr = "";
	ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sex_dialog);
		myApp = (MyApp) getApplication();
		// setListeners dereferences the buttons assigned in findViews, so this order must stay.
		findViews();
		setListeners();
	}

	private void findViews() {
		sexPicker = (SexPicker) findViewById(R.id.sex_picker);
		String[] sexArray = TextUtil.getStringArray(R.array.picker_sex);
		sexPicker.initData(sexArray);
		sexPicker.setSexPickerListener(this);
		// Reading the wheel's current item here gives confirm a default when the user accepts
		// without scrolling, because onPick would then never be called.
		selectStr = sexPicker.mAdapterSex.getItem(sexPicker.mWheelSex.getCurrentValue());
		Log.d("default selectStr==", selectStr);

		cancelBtn = (Button) findViewById(R.id.cancel);
		confirmBtn = (Button) findViewById(R.id.confirm);
	}

	private void setListeners() {
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectSexDialogActivity.this.finish();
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
					// Callers get this string back under the "selectStr" key in their activity
					// result.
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
