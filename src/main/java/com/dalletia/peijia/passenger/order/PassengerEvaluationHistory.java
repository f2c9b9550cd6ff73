/*
 * Shows a passenger's evaluation history inside a fragment that swallows all touches. onCreate
 * starts TaskGetEvalution, which posts the passenger id from orderDriver to the server and shows a
 * cancelable progress dialog. It then parses the reply's evaluationList into mEvaluationlist, the
 * list that AdapterTrainerEvaluaionHistory reads to render one row per evaluation with up to five
 * score stars. setOrderDriver must be called before the fragment is created, because both the
 * background request and the header star row in onCreateView read orderDriver.
 */
package com.dalletia.peijia.passenger.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.entity.Evaluation;
import com.dalletia.peijia.entity.OrderDriver;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerEvaluationHistory extends Fragment implements View.OnTouchListener {

	private ActivityMain activity;
	private MyApp myApp;

	private ListView listView1;
	private AdapterTrainerEvaluaionHistory mAdapter;
	private TextView nameTv;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;

	private ImageView driverImage;
	private TextView driverNameTv;

	private EditText complaintEdit;

	private Button reason1Btn;
	private Button reason2Btn;

	private static final int LODING_SUCESS = 1001;

	/**
	 * Filled only on the main thread by onPostExecute and read by the adapter; entries are
	 * appended and never cleared, so each successful load adds to what is already there.
	 */
	private ArrayList<Evaluation> mEvaluationlist = new ArrayList<Evaluation>();

	/**
	 * Supplied through setOrderDriver; the background task dereferences it without a null check,
	 * so it has to be set before onCreate runs.
	 */
	private OrderDriver orderDriver;

	private ProgressDialog mProgressDialog;
	private TaskGetEvalution taskGetEvalution;

	private String reback = "driverReback";

	private AlertDialog dialog;
	private AsyncImageLoader loader;

	public PassengerEvaluationHistory() {
		this.loader = AsyncImageLoader.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast means this fragment can only be hosted by ActivityMain; it also needs
		// activity.removeFragment and mDisplayMetrics from it.
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();

		taskGetEvalution = new TaskGetEvalution();
		// The request starts before any view exists; onPostExecute later calls
		// notifyDataSetChanged on mAdapter, so it relies on onCreateView having created the
		// adapter by the time the result arrives.
		taskGetEvalution.execute();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		log("onCreateView()");

		View view = inflater.inflate(R.layout.passenger_evaluation_history, container, false);
		star1 = (ImageView) view.findViewById(R.id.star1);
		star2 = (ImageView) view.findViewById(R.id.star2);
		star3 = (ImageView) view.findViewById(R.id.star3);
		star4 = (ImageView) view.findViewById(R.id.star4);
		star5 = (ImageView) view.findViewById(R.id.star5);

		nameTv = (TextView) view.findViewById(R.id.name_tv);

		driverImage = (ImageView) view.findViewById(R.id.driver_image);

		listView1 = (ListView) view.findViewById(R.id.listView1);
		mAdapter = new AdapterTrainerEvaluaionHistory(activity);
		listView1.setAdapter(mAdapter);

		// Nothing has loaded yet at this point, so this refresh renders the current, usually
		// empty, list; rows appear when the task notifies again.
		mAdapter.notifyDataSetChanged();

		view.setOnTouchListener(this);

		// Header stars come from the course score, with a missing score counted as 0. A score of 3
		// sets star1 to star3 to xx1 and leaves star4 and star5 as the layout draws them; 0 or any
		// value outside 1 to 5 matches no case and changes no star.
		if (orderDriver != null) {
			if (orderDriver.getCourse() != null) {
				int score = 0;
				if (orderDriver.getCourse().getScore() != null) {
					score = orderDriver.getCourse().getScore();
				}

				switch (score) {
				case 1:
					star1.setImageResource(R.drawable.xx1);
					break;
				case 2:
					star1.setImageResource(R.drawable.xx1);
					star2.setImageResource(R.drawable.xx1);
					break;
				case 3:
					star1.setImageResource(R.drawable.xx1);
					star2.setImageResource(R.drawable.xx1);
					star3.setImageResource(R.drawable.xx1);
					break;
				case 4:
					star1.setImageResource(R.drawable.xx1);
					star2.setImageResource(R.drawable.xx1);
					star3.setImageResource(R.drawable.xx1);
					star4.setImageResource(R.drawable.xx1);
					break;
				case 5:
					star1.setImageResource(R.drawable.xx1);
					star2.setImageResource(R.drawable.xx1);
					star3.setImageResource(R.drawable.xx1);
					star4.setImageResource(R.drawable.xx1);
					star5.setImageResource(R.drawable.xx1);
					break;
				}
			}
		}

		return view;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both dialogs are dismissed and cleared here so no dialog window stays attached after the
		// fragment is gone.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

	}

	@SuppressLint("NewApi")
	private void showDialogOrderCanceled() {
		// The dark device-default theme constructor exists only from API 14, hence the version
		// branch and the NewApi suppression.
		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(activity).create();
		}
		View dlgView = activity.getLayoutInflater().inflate(R.layout.dialog_layout_only_enter, null);
		ImageButton ibtnClose = (ImageButton) dlgView.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tvQuestion = (TextView) dlgView.findViewById(R.id.tv_question);
		tvQuestion.setText("乘客取消打车了…");
		Button btnDialogEnter = (Button) dlgView.findViewById(R.id.btn_enter);
		btnDialogEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Whether closed by the close button, the enter button or otherwise, dismissal lands here
		// and removes this fragment from the activity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (activity != null) {
					activity.removeFragment(PassengerEvaluationHistory.this);
				}
			}
		});
		dialog.setView(dlgView);
		dialog.show();
		Window window = dialog.getWindow();
		// The width must be set after show(), once the window exists. It is 80% of the screen
		// width, for example 1080 px becomes 864 px, and the height wraps the content.
		window.setLayout((int) (activity.mDisplayMetrics.widthPixels * 0.80f), WindowManager.LayoutParams.WRAP_CONTENT);
	}

	private void log(String string) {
		Log.e("OrderCancel", string);
	}

	/**
	 * Puts the placeholder in first, then asks the shared loader for the image. A cached drawable
	 * replaces the placeholder at once; otherwise the CallbackImpl is handed the view for a later
	 * update. An empty URL leaves the view untouched, and any exception is only printed.
	 */
	private void loadImage(ImageView imageView, String imageUrl, int defaultPicId) {
		try {
			if (!TextUtils.isEmpty(imageUrl)) {
				imageView.setImageResource(defaultPicId);
				log("loadImage...." + imageUrl);
				CallbackImpl callback = new CallbackImpl(imageView);
				Drawable cachedImage = this.loader.loadDrawable(imageUrl, callback);

				if (cachedImage != null) {
					imageView.setImageDrawable(cachedImage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOrderDriver(OrderDriver orderDriver) {
		this.orderDriver = orderDriver;
	}

	// Consume all touches so they do not reach the views underneath this fragment
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {

		public TextView phoneTv;

		public TextView evalutaionTimeTv;

		public TextView evaluationContentTv;
		
		private ImageView star1;
		private ImageView star2;
		private ImageView star3;
		private ImageView star4;
		private ImageView star5;
	}

	public class AdapterTrainerEvaluaionHistory extends BaseAdapter {

		private LayoutInflater layout;

		public AdapterTrainerEvaluaionHistory(Context context) {
			layout = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mEvaluationlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mEvaluationlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they are not stable across changes to the list.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;

			// A null view means no recycled row is available, so a new one is inflated and its
			// holder is built; otherwise the holder is read back from the tag.
			if (view == null) {
				holder = new ViewHolder();
				view = layout.inflate(R.layout.item_evaluation, null);
				holder.phoneTv = (TextView) view.findViewById(R.id.phone_tv);
				holder.evalutaionTimeTv = (TextView) view.findViewById(R.id.evalutaion_time_tv);
				holder.evaluationContentTv = (TextView) view.findViewById(R.id.evaluation_content_tv);
				holder.star1 = (ImageView) view.findViewById(R.id.star1);
				holder.star2 = (ImageView) view.findViewById(R.id.star2);
				holder.star3 = (ImageView) view.findViewById(R.id.star3);
				holder.star4 = (ImageView) view.findViewById(R.id.star4);
				holder.star5 = (ImageView) view.findViewById(R.id.star5);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Evaluation et = mEvaluationlist.get(position);

			Driver mDriver = new Driver();

			if (et != null && mDriver != null) {
				holder.phoneTv.setText(mDriver.getPhoneNum() + "");
				holder.evalutaionTimeTv.setText(et.getCreateTimeStr() + "");
				holder.evaluationContentTv.setText(et.getMessage() + "");
				// Every star is reset first because rows are recycled. Without this, a row that
				// showed 5 stars and is reused for a score of 3 would keep star4 and star5 set.
				holder.star1.setImageResource(R.drawable.star_noselect);
				holder.star2.setImageResource(R.drawable.star_noselect);
				holder.star3.setImageResource(R.drawable.star_noselect);
				holder.star4.setImageResource(R.drawable.star_noselect);
				holder.star5.setImageResource(R.drawable.star_noselect);
				switch (et.getScore()) {
				case 1:
					holder.star1.setImageResource(R.drawable.xx1);
					break;
				case 2:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx1);
					break;
				case 3:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx1);
					holder.star3.setImageResource(R.drawable.xx1);
					break;
				case 4:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx1);
					holder.star3.setImageResource(R.drawable.xx1);
					holder.star4.setImageResource(R.drawable.xx1);
					break;
				case 5:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx1);
					holder.star3.setImageResource(R.drawable.xx1);
					holder.star4.setImageResource(R.drawable.xx1);
					holder.star5.setImageResource(R.drawable.xx1);
					break;
				}

			}

			return view;
		}
	}

	private class TaskGetEvalution extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Triggers onProgressUpdate on the main thread once, which opens the progress dialog
			// while the request runs.
			publishProgress(1);
			String url = "http://203.0.113.1/taxi_passenger/getPassengerDetail.faces";
			List<NameValuePair> paramsArray = new ArrayList<NameValuePair>();
			// The passenger id is sent as a string; a null id becomes the text "null".
			paramsArray.add(new BasicNameValuePair("passengerId", orderDriver.getPassengerId() + ""));

		JSONObject	result = Utils.doHttpPost(activity, url, paramsArray);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog is cancelable; cancelling it cancels the task, and AsyncTask then skips
			// onPostExecute, so nothing is parsed or shown.
			mProgressDialog = ProgressDialog.show(activity, null, "正在查询，请稍候…", false, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (taskGetEvalution != null) {
						taskGetEvalution.cancel(true);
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

			// If the reply lacks a "Result" string, getString throws, resultCode stays null, and
			// the empty check below reports it as a server error.
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Empty or "server_error" gives the server-error toast, "network_error" gives the
			// network toast, "OK" parses the list, and any other code is shown to the user as
			// toast text.
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);

			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);

			} else if (TextUtils.equals(resultCode, "OK")) {

				if (result.has("evaluationList")) {
					JSONArray jsons;
					try {
						jsons = result.getJSONArray("evaluationList");
						// Items parsed before a JSONException stay in mEvaluationlist, but the
						// adapter is notified only once the whole loop succeeds.
						for (int i = 0; i < jsons.length(); i++) {
							Evaluation mEvaluation = new Evaluation(jsons.getJSONObject(i));
							mEvaluationlist.add(mEvaluation);
						}
						mAdapter.notifyDataSetChanged();

						if (result.has("passenger")) {
							Passenger mPassenger = new Passenger(result.getJSONObject("passenger"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
}
