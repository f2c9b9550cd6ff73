/*
 * Shows the signed-in driver's profile. onCreateView binds the views and fills them from
 * activity.getCurDriver(), loading photos through the shared AsyncImageLoader. Tapping the avatar
 * opens ActivityPictureChoice. Its "action_picture_choice" broadcast reaches herdreceiver, which
 * is registered in onCreate and unregistered in onDestroy, and that receiver hands the image to
 * onGainPicture. onGainPicture saves the bitmap as a PNG in internal storage, starts
 * TaskUploadImage to send it base64-encoded, shows it at once and rebroadcasts it as
 * "herdPortrait". The fragment also opens UpdatePassword and asks for confirmation before logging
 * out.
 */
package com.dalletia.peijia.passenger.user_center;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.CircularImage;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.user.ActivityPictureChoice;
import com.dalletia.peijia.passenger.user.Login;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练中心
 */
public class UserCenter extends Fragment {

	private ActivityMain activity;

	private TextView tvDriverTel;//教练手机号
	private TextView tvDriverName;//教练姓名

	private LinearLayout BtnherdPortrait; // 调用摄像头按钮

	private AlertDialog dialog;

	private CircularImage herdPortrait;

	/**
	 * Singleton loader. loadImage relies on it either returning a cached drawable at once or
	 * handing the image to the callback later.
	 */
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

	private HashMap<ImageView, String> mypic = new HashMap<ImageView, String>();
	private LinearLayout layoutSchool;//教练资格证
	private LinearLayout layoutPhono;//教练照片
	private TextView placeTv ;//教练车牌号
	private TextView siteTv;//训练场地
	
	private TextView tvDrivingSchool;//驾校名字
	private ImageView imgZiGezheng,imgLicense,imgDriving,imgCarInsurance;//证件

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.user_center, container, false);
		tvDriverTel = (TextView) layout.findViewById(R.id.tv_driver_tel);
		tvDriverName = (TextView) layout.findViewById(R.id.tv_driver_name);
		BtnherdPortrait = (LinearLayout) layout.findViewById(R.id.btn_herd2);
		herdPortrait = (CircularImage) layout.findViewById(R.id.img_herd2);
		layoutSchool =(LinearLayout) layout.findViewById(R.id.layoutSchool);
		layoutPhono =(LinearLayout) layout.findViewById(R.id.layoutPhono);
		placeTv =(TextView) layout.findViewById(R.id.placeTv);
		siteTv =(TextView) layout.findViewById(R.id.siteTv);
		tvDrivingSchool =(TextView) layout.findViewById(R.id.tvDrivingSchool);
		imgZiGezheng= (ImageView) layout.findViewById(R.id.ImgTeachZiGe);
		imgLicense= (ImageView) layout.findViewById(R.id.ImgJiaShi);
		imgDriving= (ImageView) layout.findViewById(R.id.ImgXingShi);
		imgCarInsurance= (ImageView) layout.findViewById(R.id.ImgCheBaoXian);
		//设置显示信息
		inikPhotoHas();
		//点击头像选择图片
		herdPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent herdportrait = new Intent(activity,
						ActivityPictureChoice.class);
				activity.startActivity(herdportrait);
			}
		});

		//修改密码
		layout.findViewById(R.id.item_update_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.addFragment(new UpdatePassword());
			}
		});

		
		//注销
		layout.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogConfirmLogout();
			}
		});
		return layout;
	}
	/**
	 * 设置显示信息
	 */
	private void inikPhotoHas(){
		// Plate and site text are set only when non-empty; otherwise the layout's defaults stay.
		// With a certification, the school panel is shown with the certificate image and the three
		// document images are not loaded. Without one, the other panel is shown and each of the
		// licence, driving-permit and insurance images loads only if its file name is non-null.
		Driver curDriver = activity.getCurDriver();
		
		tvDriverTel.setText(curDriver.getTel());
		tvDriverName.setText(curDriver.getName());
		if(!TextUtils.isEmpty(curDriver.getPlace())){
			placeTv.setText(curDriver.getPlace());//制定车牌号
		}
		
		if(!TextUtils.isEmpty(curDriver.getSiteName())){
			siteTv.setText(curDriver.getSiteName());//制定训练场地
		}
		
		if (curDriver.getHerdportrait() != null) {// 教练头像
			// The stored file name is appended to the photo folder path. The placeholder drawable
			// stays if loading yields nothing.
			String urlStrTX = "http://203.0.113.10//driverProfilePhoto/"+curDriver.getHerdportrait();
			loadImage(herdPortrait, urlStrTX, R.drawable.tx);
			log("urlStrTX=="+urlStrTX);
		}
		
		//判断是否有教练资格证
		if(curDriver.getCertification()!= null){	
			log("curDriver.getCertification() != null教练资格证");
			layoutSchool.setVisibility(View.VISIBLE);	
			layoutPhono.setVisibility(View.GONE);	
			tvDrivingSchool.setText(curDriver.getDrivingSchool());
			log("tvDrivingSchool=="+tvDrivingSchool);
			String urlStr = "http://203.0.113.10//driverProfilePhoto/"+curDriver.getCertification();
			log("urlStr=="+urlStr);
			loadImage(imgZiGezheng, urlStr, R.drawable.ic_launcher);
		}else{
			log("curDriver.getCertification() == null没有资格证");
			layoutPhono.setVisibility(View.VISIBLE);
			layoutSchool.setVisibility(View.GONE);
			//加载资质证照
			if (curDriver.getDlicense() != null) {// 驾驶证
				String urlStrL = "http://203.0.113.10/driverProfilePhoto/"
						+ curDriver.getDlicense();
				loadImage(imgLicense, urlStrL, R.drawable.tx);
			}
			if (curDriver.getDriving() != null) {// 行驶证
			String urlStrD = "http://203.0.113.10/driverProfilePhoto/"
					+ curDriver.getDriving();
				loadImage(imgDriving, urlStrD, R.drawable.tx);
			}
			if (curDriver.getCarLnsurance() != null) {// 车保险
				String urlStrC = "http://203.0.113.10/driverProfilePhoto/"
						+ curDriver.getCarLnsurance();
				loadImage(imgCarInsurance, urlStrC, R.drawable.ic_launcher);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		Utils.registerReceiver(activity, herdreceiver, new IntentFilter(
				"action_picture_choice"));
	}

	@SuppressLint("NewApi")
	private void showDialogConfirmLogout() {
		// The themed Builder constructor is used only on SDK 14 and up, and older devices get the
		// default-theme constructor; this split is why the NewApi lint warning is suppressed.
		if(Build.VERSION.SDK_INT >= 14){
			dialog = new AlertDialog.Builder(activity, 4).create();
		} else {
			dialog = new AlertDialog.Builder(activity).create();
		}
		View layout = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);
		ImageButton ibtnClose = (ImageButton) layout.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tvQuestion = (TextView) layout.findViewById(R.id.tv_question);
		tvQuestion.setText("您确定要退出当前账号？");

		Button btnDialogCancel = (Button) layout.findViewById(R.id.btn_cancel);
		btnDialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btnDialogEnter = (Button) layout.findViewById(R.id.btn_enter);
		btnDialogEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The steps run in this order: dismiss, log out, clear the menu fragments, then
				// replace with Login. As a result, the login screen is the visible fragment at the
				// end.
				dialog.dismiss();
				activity.logout();
				activity.clearMenuFragments();
				activity.replaceFragment(new Login());
			}
		});
		dialog.setView(layout);
		dialog.show();
		// Applied after show() so it sets the shown window's size: 80% of the screen width, for
		// example 864 px on a 1080 px wide screen, with wrapped height.
		dialog.getWindow().setLayout((int) (activity.mDisplayMetrics.widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void loadImage(ImageView imageView, String url, int id) {
		// Shows the placeholder first. If the loader has a cached drawable, it replaces the
		// placeholder at once; otherwise the image is left to the CallbackImpl passed to the
		// loader. Exceptions are printed and leave the placeholder showing.
		try {
			imageView.setImageResource(id);
			CallbackImpl callbackImpl = new CallbackImpl(imageView);
			Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Name of the internal-storage file handed to the upload task. It is set only after
	 * compression succeeds.
	 */
	private String imagePortraitName; // 头像图片名

	private TaskUploadImage mTaskUploadImage;

	public void onGainPicture(Intent intent) {

		// Called from herdreceiver with the broadcast intent. Nothing happens if the intent or its
		// "data" bitmap is null.
		log("onGainPicture(" + intent + ")");
		if (intent != null) {
			Bitmap bm = intent.getParcelableExtra("data");
			log("bm:" + bm);
			if (bm != null) {
				FileOutputStream fos = null;
				try {
					String tempImage = "tempImag.png"; // 保存到内部存储的图像文件名
					// Mode 0 is Context.MODE_PRIVATE, and each pick overwrites the same file name.
					fos = activity.openFileOutput(tempImage, 0);
					boolean compressRs = bm.compress(Bitmap.CompressFormat.PNG,
							100, fos);
					log("保存到内部存储：" + compressRs);

					if (compressRs) {
						imagePortraitName = tempImage;
						// A previous upload still running is cancelled before a new one starts, so
						// only the latest task reaches onPostExecute.
						if (mTaskUploadImage != null) {
							mTaskUploadImage.cancel(true);
							mTaskUploadImage = null;
						}
						mTaskUploadImage = new TaskUploadImage();
						mTaskUploadImage.execute(imagePortraitName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The stream is closed in finally whether compression succeeded or threw.
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The picked bitmap is shown and rebroadcast even when saving failed, so the
				// displayed avatar can differ from what was uploaded.
				herdPortrait.setImageBitmap(bm); // 显示选取的图片
				Intent i = new Intent("herdPortrait"); // 保存到广播，用于广播
				i.putExtra("herdPortrait", bm);
				activity.sendBroadcast(i);
			}
		}
	}

	/**
	 * Forwards each received intent to onGainPicture. It is registered in onCreate for
	 * "action_picture_choice" and removed in onDestroy.
	 */
	BroadcastReceiver herdreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context con, Intent intente) {
			onGainPicture(intente);
		}
	};

	/**
	 * Uploads the saved portrait; params[0] is the internal file name.
	 */
	private class TaskUploadImage extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {

			// With no network, it returns the network-error JSON before any dialog is shown, so
			// onPostExecute shows the network toast without a progress dialog.
			if (!Utils.isNetworkAvailable(activity)) {
				return Utils.getNetworkErrorJson();
			}

			publishProgress(1);

			Driver driver = activity.getCurDriver();
			log("driverID:" + driver);
			String urlStr = "http://203.0.113.10/taxi_passenger/";
			urlStr = urlStr + "uploadPic.jsp";
			log(urlStr);

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();

			pairs.add(new BasicNameValuePair("driverId", driver.getId() + ""));
			pairs.add(new BasicNameValuePair("type", "p"));

			// 用于base64编码
			String imageStr = Utils.File2StrByBase64AfterEncoded(activity,
					params[0]); // 经过base64编码
			log("imageStr:" + imageStr);
			pairs.add(new BasicNameValuePair("strbase64", imageStr));
			JSONObject result = Utils.doHttpPost(activity, urlStr, pairs);
			log("result:" + result.toString());
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null,
					"正在上传，请稍候…", false, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling also nulls mTaskUploadImage, so the next pick starts a
							// fresh task without cancelling anything.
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
			// A missing "Result" key leaves resultCode null, which then triggers the server-error
			// toast.
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				String registerPortraitImageURL = null;
				try {
					// If "Msg" is absent, null is stored both in prefs and on the driver object.
					if (result.has("Msg")) {
						registerPortraitImageURL = result.getString("Msg");
					}
					log("registerPortraitImageURL: "
							+ registerPortraitImageURL);
					SharedPreferences.Editor edit = activity.prefs.edit();
					edit.putString("register_portrait_image_url",
							registerPortraitImageURL);
					edit.commit();
					// Updating curDriver means later reads, such as the avatar URL built in
					// inikPhotoHas, use the name returned by the server.
					activity.curDriver
							.setHerdportrait(registerPortraitImageURL);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.toast(activity, "上传成功！", Toast.LENGTH_LONG);
			} else {
				Utils.toast(activity, "上传失败！", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Used by TaskUploadImage: assigned in onProgressUpdate and cleared in onPostExecute.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in onCreate.
		activity.unregisterReceiver(herdreceiver);
	}

	private void log(String text) {
		// Logs at error level under the tag "UserCenter".
		Log.e("UserCenter", text);
	}
}
