/*
 * Builds a plain-text ACTION_SEND intent, with the app name as subject and the invite text
 * formatted with that name as body, and opens the system chooser. The activity then finishes at
 * once, so it never shows a screen of its own.
 */
package com.dalletia.peijia.passenger.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalletia.peijia.passenger.R;

/**
 * Hands the invite text to the system share sheet and closes.
 */
public class ShowShareMenuActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appName = getString(R.string.app_name);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, appName);
		send.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_share_text, appName));
		startActivity(Intent.createChooser(send, "分享到"));
		finish();
	}
}
