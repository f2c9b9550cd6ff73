/*
 * Overlay fragment offering three ways to get a picture: the camera, the device's image gallery,
 * or cancelling. Each button is wired in onCreateView. The two picker buttons start another
 * activity for a result, each with its own request code. Cancel asks the host ActivityMain to
 * remove this fragment. The host activity is cached in onCreate, so the click handlers rely on
 * onCreate having run first.
 */
package com.dalletia.peijia.passenger.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;

public class PictureChoice extends Fragment{

	// 从相机
	protected static final int REQUEST_CODE_TAKE_PHOTO = 0;
	// 从图库
	protected static final int PICTURE = 1;
	
	private Button btnCancel;
	private Button btnTakePhoto;
	private Button btnAlbum;
	
	private ActivityMain activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain)getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, 
			@Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.picture_choice, container, false);
		btnCancel = (Button)layout.findViewById(R.id.btn_cancel);
		btnTakePhoto = (Button)layout.findViewById(R.id.btn_take_photo);
		btnAlbum = (Button)layout.findViewById(R.id.btn_album);
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// Inserting an empty ContentValues creates a new row in the external images table.
				// Its returned URI goes in EXTRA_OUTPUT, so the camera app writes the full-size
				// photo to that entry.
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()));

				startActivityForResult(imageCaptureIntent, REQUEST_CODE_TAKE_PHOTO);
			}
		});
		btnAlbum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent picture = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				PictureChoice.this.startActivityForResult(picture,PICTURE);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.removeFragment(PictureChoice.this);
			}
		});
		
		// Returning true consumes every touch on the root layout, so taps on empty parts of this
		// overlay do not reach views underneath it.
		layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return layout;
	}
}
