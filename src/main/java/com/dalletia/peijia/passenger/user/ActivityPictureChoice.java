/*
 * Activity that lets the user take a photo or pick one from the gallery through Utils helpers. It
 * then broadcasts the resulting bitmap under the action "action_picture_choice" and closes. It
 * sets no activity result of its own and finishes after the first onActivityResult.
 */
package com.dalletia.peijia.passenger.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

public class ActivityPictureChoice extends Activity {

	/**
	 * Request codes 201 and 202 record which helper started the child activity; onActivityResult
	 * treats both the same way.
	 */
	private static final int REQUEST_CODE_CHOOSE_FROM_GALLERY = 201;
	
	private static final int REQUEST_CODE_TAKE_PHOTO = 202;
	
	private Button btnCancel;
	private Button btnChoosePicture;
	private Button btnTakePhoto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_picture_choice);
		btnTakePhoto = (Button)findViewById(R.id.btn_take_photo);
		btnChoosePicture = (Button)findViewById(R.id.btn_choose);
		btnCancel = (Button)findViewById(R.id.btn_cancel);
		
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.takePhoto(ActivityPictureChoice.this, REQUEST_CODE_TAKE_PHOTO);
			}
		});
		btnChoosePicture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.chooseFromGallery(ActivityPictureChoice.this, REQUEST_CODE_CHOOSE_FROM_GALLERY);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		log("onActivityResult("+requestCode+","+resultCode+","+intent+")");
		if((requestCode == REQUEST_CODE_CHOOSE_FROM_GALLERY
				|| requestCode == REQUEST_CODE_TAKE_PHOTO)
				&& resultCode == RESULT_OK){
			// The image is read from the "data" extra as a Bitmap; the getParcelableExtra fallback
			// reads the same key.
			Bitmap bm = (Bitmap)intent.getExtras().get("data");
			if(bm == null){
				bm = intent.getParcelableExtra("data");
			}
			log("bm:" + bm);
			Intent intnt = new Intent("action_picture_choice");
			intnt.putExtra("data", bm);
			sendBroadcast(intnt);
		}
		// Runs for every result, including cancellation and unknown request codes, so the activity
		// closes once the child returns.
		finish();
	}
	
	private void log(String msg) {
		Log.e(this.getClass().getSimpleName(), msg);
	}
}
