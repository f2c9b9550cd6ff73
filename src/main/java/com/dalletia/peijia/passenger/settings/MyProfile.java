/*
 * Profile screen for the logged-in passenger, filled from MyApp's current Passenger and submitted
 * by BtnSubmit. A successful submit writes the same values back into that object. Tapping the
 * avatar or the jiashi area records which picture is wanted in selectPic and opens
 * ActivityPictureChoice. The chosen bitmap comes back as an "action_picture_choice" broadcast,
 * which onGainPicture saves to a private PNG file before starting TaskUploadImage. That task reads
 * selectPic again to decide whether the upload is the jiashi image or the avatar, and where to
 * store the path the server returns. Gender is picked through SelectSexDialogActivity and returned
 * to onActivityResult. All three flows share the single mProgressDialog field.
 */
package com.dalletia.peijia.passenger.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalletia.peijia.entity.AccountVsWithdraw;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.CircularImage;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;
import com.dalletia.peijia.passenger.user.ActivityPictureChoice;
import com.dalletia.peijia.passenger.user.SelectSexDialogActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends Fragment {

private ActivityMain activity;
private MyApp myApp;
private CircularImage iconImage;
private ImageView jiashiImage;
/*加载图片*/
private AsyncImageLoader loader = AsyncImageLoader.getInstance();
private TextView genderText;
private LinearLayout avatarLayout;
private ViewEditText etName;
private ViewEditText etRealName;
private ViewEditText etIdentityCard;
private BtnSubmit mBtnSubmit;
/**
 * ProgressDialog
 */
private ProgressDialog mProgressDialog;
private CountDownTimer mCountDownTimer;
/**
 * ICON and JIASHI are the two values selectPic takes; SELECT_SEX is the request code for the
 * gender picker.
 */
private final int ICON = 1;
private final int JIASHI = 2;
private final int SELECT_SEX = 3;
/**
 * Set by the avatar and jiashi click handlers before the picker opens, and read later by
 * TaskUploadImage; it defaults to ICON.
 */
private int selectPic = ICON;
private AccountVsWithdraw withdraw;
private TaskUploadImage mTaskUploadImage;
private String imagePortraitName;
private SecuritySettings.onResluet mOnResluet;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.activity = (ActivityMain) getActivity();
	this.myApp = (MyApp) activity.getApplication();
	// Registered here and unregistered in onDestroy, so picture results reach this fragment only
	// while it exists; they arrive by broadcast rather than through onActivityResult.
	Utils.registerReceiver(activity, herdreceiver,
			new IntentFilter("action_picture_choice"));
}

@Override
public View onCreateView(LayoutInflater inflater,
		@Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState) {
	View layout = inflater.inflate(R.layout.my_profile, container, false);
	etName = (ViewEditText) layout.findViewById(R.id.et_name);
	etRealName = (ViewEditText) layout.findViewById(R.id.et_realName);
	etIdentityCard = (ViewEditText) layout.findViewById(R.id.et_idf);
	// The current passenger must already be set in MyApp; it is dereferenced without a null check.
	Passenger curPassenger = myApp.getCurPassenger();
	etName.setText(curPassenger.getName());
	iconImage = (CircularImage) layout.findViewById(R.id.iconImage);
	jiashiImage = (ImageView) layout.findViewById(R.id.jiashiImage);
	genderText = (TextView) layout.findViewById(R.id.genderText);
	// The stored picPath is a server file name appended to the photo base URL; Glide shows the
	// placeholder until the image loads and caches it on disk.
	if (curPassenger.getPicPath() != null) {
		String urlStrTX = "http://203.0.113.10/passenger_photo/"
				+curPassenger.getPicPath();
		Glide.with(activity).load(urlStrTX)
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.touxiang)//默认imageview的图片
				.crossFade()//动画效果
				.into(iconImage);
		log("urlStrTX icon=="+urlStrTX);
	}
	if (curPassenger.getSex() != null) {
		// Sex codes are "1" for male and "2" for female; any other value leaves the layout's
		// default label, and BtnSubmit maps the label back to a code the same way.
		if (curPassenger.getSex().equals("1")) {
			genderText.setText("男");
		} else if (curPassenger.getSex().equals("2")) {
			genderText.setText("女");
		}
	}
	// Once the server has an identity number, the field is locked. BtnSubmit only sends identity
	// when the cached value is null, so it can be set only once; the real name below follows the
	// same rule.
	if (!TextUtils.isEmpty(curPassenger.getIdentity())) {
		etIdentityCard.setText(curPassenger.getIdentity() + "");
		etIdentityCard.setEnabled(false);
		etIdentityCard.setClickable(false);
	}
	if (!TextUtils.isEmpty(curPassenger.getRealName())) {
		etRealName.setText(curPassenger.getRealName() + "");
		etRealName.setEnabled(false);
		etRealName.setClickable(false);
	}
	layout.findViewById(R.id.btn_login).setOnClickListener(
	new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mBtnSubmit = new BtnSubmit();
			mBtnSubmit.execute();
		}
	});
	// Returning true consumes every touch on the layout, so taps do not fall through to views
	// beneath this fragment.
	layout.setOnTouchListener(new View.OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			//吃掉了下面点击事件
			return true;
		}
	});
	avatarLayout = (LinearLayout) layout.findViewById(R.id.avatarLayout);
	avatarLayout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			selectPic = ICON;
			Intent intent = new Intent(activity,
					ActivityPictureChoice.class);
			activity.startActivity(intent);
		}
	});
	layout.findViewById(R.id.jiashiLayout).setOnClickListener(
	new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectPic = JIASHI;
			Intent intent = new Intent(activity,
					ActivityPictureChoice.class);
			activity.startActivity(intent);
		}
	});

	layout.findViewById(R.id.sexLayout).setOnClickListener(
	new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity,
					SelectSexDialogActivity.class);
			// Starting from the fragment, not the activity, routes the result to this fragment's
			// onActivityResult with SELECT_SEX.
			MyProfile.this.startActivityForResult(intent, SELECT_SEX);
		}
	});
	return layout;
}

/**
 * The placeholder resource is shown first. If the loader already has the drawable cached, it
 * replaces the placeholder at once; otherwise the image is left to the CallbackImpl handed to the
 * loader. Any exception is only printed.
 */
private void loadImage(ImageView imageView, String url, int id) {
	try {
		imageView.setImageResource(id);
		CallbackImpl callbackImpl = new CallbackImpl(imageView);
		Drawable cacheImage = loader.loadDrawable(url,
				callbackImpl);
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Posts the profile together with the cached phone number and stored password as credentials.
 */
private class BtnSubmit extends AsyncTask<Void, Integer, JSONObject> {
	@Override
	protected JSONObject doInBackground(Void... params) {
		publishProgress(1);

		String name = etName.getText().toString();

		Passenger curPassenger = myApp.getCurPassenger();

		String url = "http://203.0.113.10/taxi_passenger/updateProfile.faces";
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("phoneNum", curPassenger
				.getPhoneNum()));
		pairs.add(new BasicNameValuePair("password", curPassenger
				.getPassword()));

		// The identity value is sent only if the field is non-empty and the passenger has none
		// yet; an empty field sends nothing rather than clearing it.
		if (!TextUtils.isEmpty(etIdentityCard.getText().toString())
				&& curPassenger.getIdentity() == null) {
			pairs.add(new BasicNameValuePair("identity", etIdentityCard
					.getText().toString()));
		}
		if (!TextUtils.isEmpty(etRealName.getText().toString())
				&& curPassenger.getRealName() == null) {
			pairs.add(new BasicNameValuePair("realName", etRealName
					.getText().toString()));
		}

		pairs.add(new BasicNameValuePair("name", name));
		// The gender label is turned back into a code; a label other than the two known ones sends
		// no sex parameter.
		String gender = genderText.getText().toString();
		if (gender.equals("男")) {
			pairs.add(new BasicNameValuePair("sex", "1"));
		} else if (gender.equals("女")) {
			pairs.add(new BasicNameValuePair("sex", "2"));
		}
		JSONObject result = Utils.doHttpPost(activity, url, pairs);
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mProgressDialog = ProgressDialog.show(
				activity, null,
				"正在提交，请稍候…", false, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (mBtnSubmit != null) {
							mBtnSubmit.cancel(true);
						}
					}
				});
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		String resultCode = null;
		try {
			resultCode = result.getString("Result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(resultCode)
				|| TextUtils.equals(resultCode, "server_error")) {
			Utils.toastServerError(activity);
		} else if (TextUtils.equals(resultCode, "network_error")) {
			Utils.toastNetworkError(activity);
		} else if (TextUtils.equals(resultCode, "OK")) {
			Utils.toast(activity, "提交成功！", Toast.LENGTH_LONG);
			Passenger curPassenger = myApp.getCurPassenger();
			String name = etName.getText().toString();
			curPassenger.setName(name);
			String gender = genderText.getText().toString();
			if (gender.equals("男")) {
				curPassenger.setSex("1");
			} else if (gender.equals("女")) {
				curPassenger.setSex("2");
			}
			// The fields are locked once values exist, so overwriting them here with non-empty
			// field text keeps the cache in step with what was sent.
			if (!TextUtils.isEmpty(etRealName.getText().toString())) {
				curPassenger.setRealName(etRealName.getText().toString());
			}
			if (!TextUtils.isEmpty(etIdentityCard.getText().toString())) {
				curPassenger.setIdentity(etIdentityCard.getText().toString());
			}
			myApp.setCurPassenger(curPassenger);
		} else {
			Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
		}
	}
}

@Override
public void onDestroy() {
	super.onDestroy();
	if (this.mCountDownTimer != null) {
		this.mCountDownTimer.cancel();
		this.mCountDownTimer = null;
	}
	if (this.mProgressDialog != null) {
		this.mProgressDialog.dismiss();
		this.mProgressDialog = null;
	}
	// Pairs with the registration in onCreate.
	activity.unregisterReceiver(herdreceiver);
}

/**
 * 打印
 */
private void log(String text) {
	Log.e("MyProfile", text);
}

public SecuritySettings.onResluet getmOnResluet() {
	return mOnResluet;
}

public void setmOnResluet(SecuritySettings.onResluet mOnResluet) {
	this.mOnResluet = mOnResluet;
}

BroadcastReceiver herdreceiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context con, Intent intente) {
		MyProfile.this.onGainPicture(intente);
	}
};

/**
 * 获得图片
 */
public void onGainPicture(Intent intent) {
	log("onGainPicture(" + intent + ")");
	if (intent != null) {
		// The picker is expected to put a Bitmap under "data"; a null intent or bitmap ends the
		// method without uploading.
		Bitmap bm = intent.getParcelableExtra("data");
		log("bm:" + bm);
		if (bm != null) {
			FileOutputStream outputStream = null;
			try {
				// 把图像数据写入内部存储
				String tempImage = "tempImag.png";
				outputStream = activity.openFileOutput(tempImage,
						Context.MODE_PRIVATE);
				// PNG is lossless, so the quality argument of 100 has no effect. The upload only
				// starts if the bitmap was written successfully.
				boolean compressRs = bm.compress(
						Bitmap.CompressFormat.PNG, 100,
						outputStream);
				log("保存到内部存储：" + compressRs);
				if (compressRs) {
					/* 得到文件名名字 */
					imagePortraitName = tempImage;
					// Any earlier upload is cancelled so that only the latest picture's result
					// updates the profile.
					if (mTaskUploadImage != null) {
						mTaskUploadImage.cancel(true);
						mTaskUploadImage = null;
					}
					mTaskUploadImage = new TaskUploadImage();
					mTaskUploadImage.execute(imagePortraitName);
				}
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// On the exception path this is the only close of the stream.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}

private class TaskUploadImage extends
		AsyncTask<String, Integer, JSONObject> {
	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject json = null;
		// Without a network, the task returns the network-error JSON before showing a dialog, and
		// onPostExecute turns it into the network toast.
		if (!Utils.isNetworkAvailable(activity)) {
			json = Utils.getNetworkErrorJson();
			return json;
		}
		publishProgress(1);

		String urlStr = "http://203.0.113.10/taxi_passenger/";
		urlStr += "uploadPhoto.jsp";

		Passenger curPassenger = myApp.getCurPassenger();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("phoneNum",
				curPassenger.getPhoneNum()));
		pairs.add(new BasicNameValuePair("password", curPassenger
				.getPassword()));
		// The server is told this is the jiashi image only when selectPic is JIASHI; otherwise the
		// upload is treated as the avatar.
		if (selectPic == JIASHI) {
			pairs.add(new BasicNameValuePair("jiashi", "true"));
		}

		// params[0] is the internal file name written by onGainPicture; its contents are sent as a
		// Base64 string.
		String imageStr = Utils.File2StrByBase64AfterEncoded(activity,
				params[0]);
		log("imageStr:" + imageStr);
		pairs.add(new BasicNameValuePair("strbase64", imageStr));
		json = Utils.doHttpPost(activity, urlStr, pairs);
		log("result:" + json.toString());
		return json;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mProgressDialog = ProgressDialog.show(
				activity, null,
				"正在上传，请稍候…", false, true,
				new DialogInterface.OnCancelListener() {
					// This listener also clears the field, unlike the submit task's listener, so
					// onGainPicture then has no task to cancel.
					public void onCancel(DialogInterface dialog) {
						if (mTaskUploadImage != null) {
							mTaskUploadImage.cancel(true);
							mTaskUploadImage = null;
						}
					}
				});
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		String resultCode = null;
		try {
			resultCode = result.getString("Result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(resultCode)
				|| TextUtils.equals(resultCode, "server_error")) {
			Utils.toastServerError(activity);
		} else if (TextUtils.equals(resultCode, "network_error")) {
			Utils.toastNetworkError(activity);
		} else if (TextUtils.equals(resultCode, "OK")) {
			try {
				String registerPortraitImageURL = null;
				// On "OK" the server's "Msg" holds the stored file name, which becomes the new
				// picPath or jiashiPath.
				if (result.has("Msg")) {
					registerPortraitImageURL = result.getString("Msg");
				}
				Passenger curPassenger = myApp.getCurPassenger();
				String urlStrTX = "http://203.0.113.10//passenger_photo/"
						+ registerPortraitImageURL;

				if (selectPic == JIASHI) {
					curPassenger.setJiashiPath(registerPortraitImageURL);
					MyProfile.this.loadImage(jiashiImage, urlStrTX,R.drawable.jia);
				} else {
					curPassenger.setPicPath(registerPortraitImageURL);
					MyProfile.this.loadImage(iconImage, urlStrTX, R.drawable.touxiang);
				}
				// Both branches mutate the cached passenger, then pass it back through the setter.
				myApp.setCurPassenger(curPassenger);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Utils.toast(activity, "上传成功！", Toast.LENGTH_LONG);
		} else {
			// Any other code gets a generic upload-failed toast instead of the code itself.
			Utils.toast(activity, "上传失败！", Toast.LENGTH_LONG);
		}
	}
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode) {
	case SELECT_SEX:
		if (resultCode == Activity.RESULT_OK) {
			// The returned text is shown as the label; BtnSubmit only recognises the two gender
			// labels when mapping back to a code.
			String selectStr = data.getStringExtra("selectStr");
			genderText.setText(selectStr);
		}
		break;
	default:
		break;
	}
}

}
