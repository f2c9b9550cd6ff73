/*
 * Shows an order's start and end addresses, creation time and the passenger's stated reason, lets
 * the user pick one of two cancellation reasons (agreed, with the deposit refunded, or without
 * consent, with the deposit withheld), and posts that choice to the server. The click handlers
 * only update the shared reason and reback fields. The cancel button starts TaskCancelOrder, which
 * reads those fields and the complaint text in the background. When the server answers "OK", the
 * task removes the fragment and sends two broadcasts. setDriverOrder must be called before the
 * view is created, or the labels stay empty.
 */
package com.dalletia.peijia.passenger.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.DriverOrder;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerCancelOrder extends Fragment implements View.OnTouchListener
{
	/**
	 * Cast in onCreate; used for dialogs, HTTP posts, phone calls and removing this fragment.
	 */
	private ActivityMain activity;

	/**
	 * Dereferenced without a check by the call button and by the background task, so it must be
	 * set before either is used.
	 */
	private DriverOrder driverOrder;
	private TextView tvStartAddr;
	private TextView tvEndAddr;
	private TextView tvReserveTime;
	private Button reason1Btn;
	private Button reason2Btn;
	/**
	 * Kept in step with reback. The agreed-refund text pairs with "driverReback", and the
	 * withheld-deposit text pairs with null.
	 */
	private String reason = "与乘客达成一致取消订单，保证金回到乘客账户。";
	/**
	 * Sent as the "reback" parameter only while non-null, so choosing the withheld option leaves
	 * the parameter out of the request.
	 */
	private String reback = "driverReback";
	private TextView reasonTv;
	private EditText complaintEdit;
	private MyApp myApp;
    /**
     * Held so the progress dialog's cancel listener can reach the running task.
     */
    private TaskCancelOrder taskCancelOrder;
    private ProgressDialog mProgressDialog;
    private AlertDialog dialog;

	public void setDriverOrder(DriverOrder driverOrder)
	{
		this.driverOrder = driverOrder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Throws ClassCastException unless the host is ActivityMain and its application is MyApp.
		activity = (ActivityMain)getActivity();
		myApp = (MyApp)activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState)
	{
		log("onCreateView()");
		View layout = inflater.inflate(R.layout.passenger_cancel_order, container, false);
		reason1Btn = (Button)layout.findViewById(R.id.reason1Btn);
		reason2Btn = (Button)layout.findViewById(R.id.reason2Btn);
		complaintEdit = (EditText)layout.findViewById(R.id.complaintEdit);

		tvStartAddr = (TextView)layout.findViewById(R.id.tv_start_addr);
		tvEndAddr = (TextView)layout.findViewById(R.id.tv_end_addr);
		tvReserveTime = (TextView)layout.findViewById(R.id.tv_reserve_time);

		reasonTv = (TextView)layout.findViewById(R.id.reasonTv);

		if (driverOrder != null)
		{
			tvStartAddr.setText(driverOrder.getStartAddr());
			tvEndAddr.setText(driverOrder.getEndAddr());
			tvReserveTime.setText(driverOrder.getCreateTimeStr());

			// When the passenger already chose to have the deposit go to the driver, the withheld
			// option is preselected and the agreed-refund row is hidden, so it cannot be picked.
			if (driverOrder.getPassengerReason().equals("取消订单，保证金扣留至司机账号。"))
			{
				reason = "乘客未经我同意取消，扣留保证金。";
				reason1Btn.setVisibility(View.INVISIBLE);
				reason2Btn.setVisibility(View.VISIBLE);
				reback = null;
				layout.findViewById(R.id.reason1Layout).setVisibility(View.GONE);
			}

			reasonTv.setText(driverOrder.getPassengerReason());
		}

		// The two buttons act as check marks: only the visible one marks the current choice.
		layout.findViewById(R.id.reason1Layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				reason = "与乘客达成一致取消订单，保证金回到乘客账户。";
				reason1Btn.setVisibility(View.VISIBLE);
				reason2Btn.setVisibility(View.INVISIBLE);
				reback = "driverReback";
			}
		});

		layout.findViewById(R.id.reason2Layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				reason = "乘客未经我同意取消，扣留保证金。";
				reason1Btn.setVisibility(View.INVISIBLE);
				reason2Btn.setVisibility(View.VISIBLE);
				reback = null;
			}
		});

		layout.findViewById(R.id.callBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				activity.callPassenger(driverOrder.getPassengerTel());
			}
		});

		layout.findViewById(R.id.btnCancelOrder).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A complaint is kept only with the withheld reason; clearing it otherwise makes
				// the task skip the "complaint" parameter.
				if (!reason.equals("乘客未经我同意取消，扣留保证金。"))
				{
					complaintEdit.setText("");
				}
				// A fresh task is created on each click, because an AsyncTask instance can be
				// executed only once.
				taskCancelOrder = new TaskCancelOrder();
                taskCancelOrder.execute();
			}
		});

		// Returning true from onTouch consumes touches on the root, so they do not fall through to
		// views underneath.
		layout.setOnTouchListener(this);
		return layout;
	}

    /**
     * Dismisses any open dialogs so they do not outlive the fragment's host window.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private class TaskCancelOrder extends AsyncTask<Void, Integer, JSONObject>
    {
        @Override
        protected JSONObject doInBackground(Void... voids)
        {
            // The value is ignored; publishing progress only moves work to onProgressUpdate on the
            // UI thread, which shows the progress dialog.
            publishProgress(1);

            String url = "http://203.0.113.10/taxi_passenger/cancel_order_passenger.faces";
            // For example, the agreed reason with an empty complaint sends orderId, reason and
            // reback=driverReback. The withheld reason with the text "late" sends orderId, reason
            // and complaint=late.
            List<NameValuePair> paramsArray = new ArrayList<>();
            paramsArray.add(new BasicNameValuePair("orderId", "" + driverOrder.getId()));
            paramsArray.add(new BasicNameValuePair("reason", reason));
            if (!TextUtils.isEmpty(complaintEdit.getText())) {
                paramsArray.add(new BasicNameValuePair("complaint", complaintEdit.getText().toString()));
            }
            if (reback != null)
                paramsArray.add(new BasicNameValuePair("reback", reback));

            JSONObject result = Utils.doHttpPost(activity, url, paramsArray);

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // The dialog is cancelable; cancelling it interrupts the task, and AsyncTask then
            // skips onPostExecute.
            mProgressDialog = ProgressDialog.show(activity, null, "正在取消，请稍候…", false,
                    true, new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if (taskCancelOrder != null)
                        taskCancelOrder.cancel(true);
                }
            });
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // Stays null if the response has no "Result" field, and null is then handled as a
            // server error.
            String resultCode = null;
            try
            {
                resultCode = result.getString("Result");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // "server_error" or a missing code shows the server-error toast, "network_error" shows
            // the network toast, and "OK" means success. Any other code is shown to the user
            // verbatim.
            if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error"))
            {
                Utils.toastServerError(activity);
            }
            else if (TextUtils.equals(resultCode, "network_error"))
            {
                Utils.toastNetworkError(activity);
            }
            else if (TextUtils.equals(resultCode, "OK"))
            {
                Utils.toast(activity, "取消成功！", Toast.LENGTH_LONG);
                activity.removeFragment(PassengerCancelOrder.this);
                // Two actions are broadcast so receivers elsewhere can refresh their order data.
                myApp.sendBroadcast(new Intent("peijia_socket_broadcast_order_msg_change"));
				myApp.sendBroadcast(new Intent("action_order_data_changed"));
            }
            else
            {
                Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
            }
        }
    }

	/**
	 * Builds a one-button notice dialog, dark-themed on API 14 and above. Closing it with the
	 * close button or the enter button fires the dismiss listener, which removes this fragment.
	 */
	@SuppressLint("NewApi")
    private void showDialogOrderCanceled()
    {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		else
			dialog = new AlertDialog.Builder(activity).create();

        // just enter
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_layout_only_enter, null);

        ImageButton ibtnClose = (ImageButton) layout.findViewById(R.id.ibtn_close);
        ibtnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        TextView tvQuestion = (TextView) layout.findViewById(R.id.tv_question);
        tvQuestion.setText("乘客取消打车了…");

        Button btnDialogEnter = (Button) layout.findViewById(R.id.btn_enter);
        btnDialogEnter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                if (activity != null)
                    activity.removeFragment(PassengerCancelOrder.this);
            }
        });

        dialog.setView(layout);
        dialog.show();

        // The width is 80% of the screen: a 1080-pixel-wide display gives (int)(1080 * 0.8f) = 864
        // pixels, and the height wraps the content.
        dialog.getWindow().setLayout((int) (activity.mDisplayMetrics.widthPixels * 0.8f),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

	/**
	 * Logs at error level under the tag "OrderCancel".
	 */
	private void log(String msg) {
		Log.e("OrderCancel", msg);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		return true;
	}
}
