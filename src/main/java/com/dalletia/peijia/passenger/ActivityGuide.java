/*
 * Shows a guide screen and leaves it for ActivityMain, either when the start button is tapped or
 * when Back is pressed; both paths launch it through startActivityMain.
 */
package com.dalletia.peijia.passenger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ActivityGuide extends Activity {
	private SharedPreferences preference;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		final Button btnStart = (Button) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled first so a second tap cannot launch ActivityMain again
				// before finish takes effect.
				btnStart.setEnabled(false);
				startActivityMain();
				ActivityGuide.this.finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivityMain();
	}
	
	private  void startActivityMain(){
		startActivity(new Intent(ActivityGuide.this,ActivityMain.class));
	}

}
