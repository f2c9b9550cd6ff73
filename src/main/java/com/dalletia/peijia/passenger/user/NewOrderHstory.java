/*
 * Shows the passenger's newest order in a full-screen fragment and offers links to the exam
 * history and to ordering. Creating the fragment starts an AsyncTask that fetches the order by
 * HTTP GET with the current passenger's id, then reads the reply's "Result" code on the UI thread.
 * An "OK" reply fills the subject, car type and booking time views, while other codes become
 * toasts. The task reads the activity and application fields set in onCreate, and its result
 * handler writes into the views looked up in onCreateView.
 */
package com.dalletia.peijia.passenger.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.OrderDetailsNews;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.order.OrderHome;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderHstory extends Fragment {
    private ActivityMain activity; //本Activity
    private ProgressDialog mProgressDialog;
    private TaskSumbitOrder mTaskSumbitOrder;
    private MyApp myApp;

    private TextView subjectTv;
    private TextView carTypeTv;
    private TextView bookTinimgTv;
    private Button inviteBtn;
    private LinearLayout examHistoryLv;
    private LinearLayout xuehceLv;
    private TextView noContextTv;
    private OrderDetailsNews order;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an ActivityMain whose application is a MyApp, or these casts throw; the
        // task started next reads both fields.
        activity = (ActivityMain) getActivity();
        myApp = (MyApp) activity.getApplication();
        new TaskSumbitOrder().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the root view's layout parameters from the XML are not applied.
        View view = inflater.inflate(R.layout.new_order_hstory, null);
        // Returning true consumes every touch, so the fragments behind this one (it is pushed over
        // them via addFragment) do not react to taps on it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {  //不向下传递
                return true;
            }
        });

        subjectTv=(TextView) view.findViewById(R.id.subjectTv);
        carTypeTv=(TextView) view.findViewById(R.id.carTypeTv);
        bookTinimgTv=(TextView) view.findViewById(R.id.bookTinimgTv);
        xuehceLv=(LinearLayout) view.findViewById(R.id.xuehceLv);
        examHistoryLv=(LinearLayout) view.findViewById(R.id.examHistoryLv);
        noContextTv=(TextView) view.findViewById(R.id.noContextTv);


        // Both rows navigate by asking the host activity to add a new fragment on top of this one.
        examHistoryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.addFragment(new MyExamHistoryCenter());
            }
        });

        xuehceLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.addFragment(new OrderHome());
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void log(String msg) {
        Log.e(getClass().getSimpleName(), msg);
    }

    private class TaskSumbitOrder extends AsyncTask<Void, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            // The base address already ends in "?", so appending the parameter forms the query; a
            // passenger id of 42 gives "...?passengerId=42".
            String url = "http://203.0.113.10/taxi_passenger/getNewsOrder.faces?";
            Passenger pg = myApp.getCurPassenger();
            url += "passengerId=" + pg.getId();
            log("url:" + url);
            // The JSON returned here goes straight to onPostExecute, which reads its "Result"
            // string to pick a branch.
            JSONObject result = Utils.doHttpGet(activity, url);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread once per publishProgress call; the dialog is cancellable, and
            // cancelling it cancels mTaskSumbitOrder when that field is set.
            mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mTaskSumbitOrder != null) {
                        mTaskSumbitOrder.cancel(true);
                    }
                }
            });
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Starting from "" means a reply without a "Result" key (getString throws, the catch
            // swallows it) lands in the server-error branch below.
            String resultCode="";
            try {
                resultCode =  result.getString("Result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Empty or "server_error" gives a server-error toast, "network_error" a network toast,
            // "OK" fills the views, and any other code is shown as the toast text itself.
            if(TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")){
                Utils.toastServerError(activity);
            }
            else if(TextUtils.equals(resultCode,"network_error"))
            {
                Utils.toastNetworkError(activity);
            }
            else if(TextUtils.equals(resultCode,"OK"))
            {
                try {
                    // A missing or non-object "orderDriver" throws JSONException, which the catch
                    // below turns into the no-content message.
                    order = new OrderDetailsNews(result.getJSONObject("orderDriver"));
                    if(order!=null)
                    {
                        subjectTv.setText(order.getSubjectStr()+"   ");
                        // Type 1 is labelled as manual C1; every other value, e.g. 2, is labelled
                        // as automatic C2.
                        carTypeTv.setText(order.getDrivingType()==1?"C1手动档":"C2自动档");
                        bookTinimgTv.setText(order.getBookTimeStr()+"");
                    }else
                    {
                        noContextTv.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    noContextTv.setVisibility(View.VISIBLE);
                }
            }else
            {
                // Unrecognised codes are shown verbatim for a long duration.
                Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
            }
        }
    }
}
