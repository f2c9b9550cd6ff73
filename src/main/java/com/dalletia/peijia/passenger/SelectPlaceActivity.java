/*
 * Shows a text field prefilled with an address and hands the typed place back to the activity that
 * started this one for a result.
 */
package com.dalletia.peijia.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

/**
 * Asks for a place (the current address is offered) and returns it as RESULT_OK with the extra
 * "place"; back returns nothing.
 */
public class SelectPlaceActivity extends Activity {
	private EditText placeEdit;
	private Button confirmBtn;
	private MyApp myApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_place);
		myApp = (MyApp) getApplication();

		placeEdit = (EditText) findViewById(R.id.placeEdit);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);

		BDLocation location = myApp.getCurrentlocation();
		// Prefers the live fix's address; with no fix it falls back to the last address
		// ServiceLocation saved, and with neither the field starts empty.
		String address = location != null ? location.getAddrStr()
				: myApp.getPrefs().getString("location_last_assress", null);
		if (address != null) {
			placeEdit.setText(address);
			// Puts the cursor after the prefilled text so typing continues from its end.
			placeEdit.setSelection(address.length());
		}

		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives RESULT_CANCELED and no data.
				finish();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String place = placeEdit.getText().toString().trim();
				// Blank or spaces-only input shows a toast and keeps the screen open.
				if (place.length() == 0) {
					Utils.toast(SelectPlaceActivity.this, "请输入地址", Toast.LENGTH_SHORT);
					return;
				}
				Intent data = new Intent();
				data.putExtra("place", place);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
