/*
 * Lets a signed-in passenger move their account to a new phone number. Each of the two code
 * buttons runs a server check that also sends a code: one to the current number held in MyApp, one
 * to the typed new number. On an "OK" reply, a 120-second CountDownTimer posts WHAT_COUNT_DOWN
 * messages to that button's own Handler, which relabels and locks the button. The submit button
 * checks field lengths, then posts both codes, the stored credentials and the hashed new password;
 * on "OK" it writes the new number into the current Passenger. The three visible tasks share one
 * progress-dialog field, and onDestroy stops both timers.
 */
package com.dalletia.peijia.passenger.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.MD5;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs its host Activity to be ActivityMain and its Application to be MyApp, because onCreate
 * casts both without checking, and a different host fails there with a ClassCastException.
 */
public class BundingPhine extends Fragment {
    /**
     * Kept in a field so the progress dialog's cancel listener can reach the running task and
     * cancel it.
     */
    private TaskChkPhoneNum mTaskChkPhoneNum;
    private Button btnGetVercode,btnGetVercode2;
    private TextView btnLogin;
    /**
     * One dialog field is shared by all the tasks that publish progress; each task dismisses it
     * and sets it back to null in onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    private ViewEditText etValidate,etNewValidate,newPhoneNum,et_pwd;
    /**
     * Held for the same reason as mTaskChkPhoneNum: the submit dialog's cancel listener cancels
     * the task through this field.
     */
    private BundlingPhone mBundlingPhone;
    private MyApp myApp;
    private ActivityMain activity;

    /**
     * The only message code both handlers act on; arg1 carries the seconds left, and 0 means the
     * countdown has ended.
     */
    private static final int WHAT_COUNT_DOWN = 101;
    /**
     * Paired with mHandler and btnGetVercode; each new countdown cancels the previous one, and
     * onDestroy cancels this one.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Paired with mHandler2 and btnGetVercode2, the button that requests a code for the new
     * number.
     */
    private CountDownTimer mCountDownTimer2;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the fragment, and its button updates run on that thread.
     */
    private Handler mHandler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_COUNT_DOWN:
                    int countDown = msg.arg1;
                    // For example, arg1 = 37 disables the button and shows "37 秒". Only 0 or less
                    // re-enables it and restores the request label.
                    if (countDown > 0) {
                        btnGetVercode2.setEnabled(false);
                        btnGetVercode2.setText(countDown + " 秒");
                    } else {
                        btnGetVercode2.setEnabled(true);
                        btnGetVercode2.setText("获取验证码");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same countdown logic as mHandler2, but it drives btnGetVercode, the button for the current
     * phone number.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_COUNT_DOWN:
                    int countDown = msg.arg1;
                    if (countDown > 0) {
                        btnGetVercode.setEnabled(false);
                        btnGetVercode.setText(countDown + " 秒");
                    } else {
                        btnGetVercode.setEnabled(true);
                        btnGetVercode.setText("获取验证码");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here; the click handlers and every task use this reference for toasts, HTTP
        // calls and dialogs.
        activity = (ActivityMain) getActivity();
        myApp = (MyApp) activity.getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.bundling_phone,container,false);
        // Returning true consumes every touch that reaches the root layout, so taps on empty parts
        // of this screen don't fall through to views behind it.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        btnGetVercode = (Button) layout.findViewById(R.id.btn_get_vercode);
        btnGetVercode2 = (Button) layout.findViewById(R.id.btn_get_vercode2);
        btnLogin = (TextView) layout.findViewById(R.id.btn_login);

        newPhoneNum = (ViewEditText) layout.findViewById(R.id.etPhoneNum2);
        etValidate = (ViewEditText) layout.findViewById(R.id.et_validate);
        etNewValidate = (ViewEditText) layout.findViewById(R.id.et_new_validate);

        et_pwd = (ViewEditText) layout.findViewById(R.id.et_pwd);

        //complete changephone
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check is only a minimum length: original code 4, new number 11, new code 4,
                // password 6. The first check that fails shows its toast and nothing is sent. For
                // example, a 3-character original code stops here even if the other fields are
                // valid.
                if(etValidate.getText().toString().length() < 4){
                    Utils.toast(activity,"请输入正确的原手机验证码！",Toast.LENGTH_SHORT);
                }
                else if(newPhoneNum.getText().toString().length() < 11){
                    Utils.toast(activity,"请输入正确的手机号码！",Toast.LENGTH_SHORT);
                }
                else  if(etNewValidate.getText().toString().length() < 4){
                    Utils.toast(activity,"请输入正确的验证码！",Toast.LENGTH_SHORT);
                }
                else  if(et_pwd.getText().toString().length() < 6){
                    Utils.toast(activity,"请输入正确的密码！",Toast.LENGTH_SHORT);
                }else{
                    // A new task is built on each tap because an AsyncTask instance can be
                    // executed only once. The field is overwritten so that the cancel listener
                    // reaches the latest task.
                    mBundlingPhone = new BundlingPhone();
                    mBundlingPhone.execute();
                }
            }
        });
        btnGetVercode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap can't start another request before the progress
                // dialog appears. onProgressUpdate disables it again later.
                btnGetVercode.setEnabled(false);
                mTaskChkPhoneNum = new TaskChkPhoneNum();
                mTaskChkPhoneNum.execute();
            }
        });
        btnGetVercode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new number must have at least 11 characters before a code is requested for
                // it; shorter input only shows a toast.
                if(newPhoneNum.getText().toString().length() < 11){
                    Utils.toast(activity,"请输入正确的手机号码！",Toast.LENGTH_SHORT);
                }else{
                    btnGetVercode2.setEnabled(false);
                    new TaskChkPhoneNum2().execute();

                }
            }
        });
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timers here ends their ticks, which would otherwise keep posting countdown
        // messages to the handlers after the fragment is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (mCountDownTimer2 != null) {
            mCountDownTimer2.cancel();
            mCountDownTimer2 = null;
        }
    }

    /**
     * Asks the server to check the passenger's current number and send it a code. The number comes
     * from MyApp's current Passenger, not from any input field.
     */
    private class TaskChkPhoneNum extends AsyncTask<Void ,Integer ,JSONObject>{
        @Override
        protected JSONObject doInBackground(Void... params) {
            // Calling publishProgress from the background thread runs onProgressUpdate on the UI
            // thread, so the dialog appears while the GET request is in flight.
            publishProgress(1);
            Passenger curPassenger = myApp.getCurPassenger();
            String url = "http://203.0.113.10/taxi_passenger/checkSendVerCode.faces?phoneNum=" + curPassenger.getPhoneNum();
            JSONObject result = Utils.doHttpGet(activity, url );
            return result;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            // The dialog can be cancelled. Cancelling calls cancel(true) on the task, which may
            // interrupt the request, and re-enables the button. A cancelled AsyncTask goes to
            // onCancelled rather than onPostExecute, so this dialog is not dismissed from there.
            mProgressDialog = ProgressDialog.show(activity, null, "正在发送，请稍候…", false,
                    true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mTaskChkPhoneNum != null) {
                                mTaskChkPhoneNum.cancel(true);
                            }
                            btnGetVercode.setEnabled(true);
                        }
                    }
            );
            btnGetVercode.setEnabled(false);
        }


        @Override
        protected void onPostExecute(JSONObject result) {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // If the reply has no "Result" key, getString throws, the exception is only printed,
            // and resultCode stays null. TextUtils.isEmpty(null) is true, so the reply is handled
            // as a server error.
            String resultCode = null ;
            try {
                resultCode = result.getString("Result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply maps to four outcomes: empty or "server_error", "network_error", "OK", or
            // any other text. Any other text is shown to the user as the toast message, and the
            // button is reset.
            if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
                Utils.toastServerError(activity);
                btnGetVercode.setEnabled(true);
                btnGetVercode.setText("获取验证码");
            }else if (TextUtils.equals(resultCode, "network_error")) {
                Utils.toastNetworkError(activity);
                btnGetVercode.setEnabled(true);
                btnGetVercode.setText("获取验证码");
            } else if (TextUtils.equals(resultCode, "OK")) {
                Utils.toast(activity, "验证码已发送", Toast.LENGTH_LONG);
                btnGetVercode.setEnabled(false);
                btnGetVercode.setText("120 秒");

                // Cancelling any earlier timer keeps two countdowns from sending alternating
                // values to the same button.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }

                // The total is 120 × 1000 + 100 = 120100 ms, with a tick every 1000 ms. The first
                // tick comes almost at once with about 120100 ms left, and 120100 / 1000 truncates
                // to 120, so the label starts at 120 rather than 119. onFinish sends 0, which
                // restores the button.
                mCountDownTimer = new CountDownTimer(120*1000 +100, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Message msg = mHandler.obtainMessage(WHAT_COUNT_DOWN);
                        // Integer division drops the remainder: 45600 ms left shows as 45 seconds.
                        msg.arg1 = (int) (millisUntilFinished / 1000);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFinish() {
                        Message msg = mHandler.obtainMessage(WHAT_COUNT_DOWN);
                        msg.arg1 = 0;
                        mHandler.sendMessage(msg);
                    }
                };
                mCountDownTimer.start();
            } else {
                Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
                btnGetVercode.setEnabled(true);
                btnGetVercode.setText("获取验证码");
            }
        }
    }

// 判断手机号是否存在
    private class TaskChkPhoneNum2 extends AsyncTask<Void ,Integer ,JSONObject>{
        /**
         * Checks the new number typed by the user and, in the same request, has the server send a
         * code to it. The click handler has already required at least 11 characters.
         */
        @Override
        protected JSONObject doInBackground(Void... params) {
            publishProgress(1);
           String url =  "http://203.0.113.10/taxi_passenger/checkNoExistSendVerCode.faces?phoneNum="+newPhoneNum.getText().toString();
            JSONObject result = Utils.doHttpGet(activity, url);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressDialog = ProgressDialog.show(activity, null, "正在发送，请稍候…", false,
                    true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The listener cancels the task through the outer-instance reference,
                            // so this task needs no field of its own.
                            TaskChkPhoneNum2.this.cancel(true);
                            btnGetVercode2.setEnabled(true);
                        }
                    }
            );
            btnGetVercode2.setEnabled(false);
        }


        @Override
        protected void onPostExecute(JSONObject result) {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            String resultCode = null ;
            try {
                resultCode = result.getString("Result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each failure branch re-enables the button and returns early. Only an "OK" reply
            // reaches the toast and countdown code below.
            if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
                Utils.toastServerError(activity);
                btnGetVercode2.setEnabled(true);
                btnGetVercode2.setText("获取验证码");
                return;
            }else if (TextUtils.equals(resultCode, "network_error")) {
                Utils.toastNetworkError(activity);
                btnGetVercode2.setEnabled(true);
                btnGetVercode2.setText("获取验证码");
                return;
            } else if (!TextUtils.equals(resultCode, "OK")) {
                Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
                btnGetVercode2.setEnabled(true);
                return;
            }
            Utils.toast(activity, "验证码已发送", Toast.LENGTH_LONG);
            btnGetVercode2.setEnabled(false);
            btnGetVercode2.setText("120 秒");
            // As in the first task, any earlier countdown on this button is cancelled before a new
            // one is created.
            if (mCountDownTimer2 != null) {
                mCountDownTimer2.cancel();
                mCountDownTimer2 = null;
            }

            // The same 120100 ms timing as the first button, so the label also starts at 120
            // seconds. Its messages go to mHandler2, so only btnGetVercode2 changes.
            mCountDownTimer2 = new CountDownTimer(120 * 1000 + 100, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Message msg = mHandler2.obtainMessage(WHAT_COUNT_DOWN);
                    msg.arg1 = (int) (millisUntilFinished / 1000);
                    mHandler2.sendMessage(msg);
                }

                @Override
                public void onFinish() {
                    Message msg = mHandler2.obtainMessage(WHAT_COUNT_DOWN);
                    msg.arg1 = 0;
                    mHandler2.sendMessage(msg);
                }
            };
            mCountDownTimer2.start();
        }

    }

    private class TaskGetVercode extends AsyncTask<Void, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {

            Passenger curPassenger = myApp.getCurPassenger();
            String url = "http://203.0.113.10/taxi_passenger/sendVerCode.faces?tel=" + curPassenger.getPhoneNum();

            JSONObject result = Utils.doHttpGet(activity, url);
            return result;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            btnGetVercode.setText("正在获取…");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            String resultCode = null;
            try {
                resultCode = result.getString("Result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
                Utils.toastServerError(activity);
                btnGetVercode.setEnabled(true);
                btnGetVercode.setText("获取验证码");
            } else if (TextUtils.equals(resultCode, "network_error")) {
                Utils.toastNetworkError(activity);
                btnGetVercode.setEnabled(true);
                btnGetVercode.setText("获取验证码");
            } else if (TextUtils.equals(resultCode, "OK")) {
                btnGetVercode.setEnabled(false);
                btnGetVercode.setText("120 秒");
                Utils.toast(activity, "验证码已发送，测试使用：1234！", Toast.LENGTH_SHORT);
            }
            mCountDownTimer = new CountDownTimer(120 * 1000 + 100, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Message msg = mHandler.obtainMessage(WHAT_COUNT_DOWN);
                    msg.arg1 = (int) (millisUntilFinished / 1000);
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFinish() {
                    Message msg = mHandler.obtainMessage(WHAT_COUNT_DOWN);
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                }
            };
            mCountDownTimer.start();

        }


    }

    // 验证码发送
    private class TaskGetVercode2 extends AsyncTask<Void, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
                   String url = "http://203.0.113.10/taxi_passenger/sendVerCode.faces?tel=" + newPhoneNum.getText().toString();

            JSONObject result = Utils.doHttpGet(activity, url);
            return result;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            btnGetVercode2.setText("正在获取…");
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            String resultCode = null;
            try {
                resultCode = result.getString("Result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
                Utils.toastServerError(activity);
                btnGetVercode2.setEnabled(true);
                btnGetVercode2.setText("获取验证码");
            } else if (TextUtils.equals(resultCode, "network_error")) {
                Utils.toastNetworkError(activity);
                btnGetVercode2.setEnabled(true);
                btnGetVercode2.setText("获取验证码");
            } else if (TextUtils.equals(resultCode, "OK")) {
                btnGetVercode2.setEnabled(false);
                btnGetVercode2.setText("120 秒");
                Utils.toast(activity, "验证码已发送，测试使用：1234！", Toast.LENGTH_SHORT);
            }
            mCountDownTimer = new CountDownTimer(120 * 1000 + 100, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Message msg = mHandler2.obtainMessage(WHAT_COUNT_DOWN);
                    msg.arg1 = (int) (millisUntilFinished / 1000);
                    mHandler2.sendMessage(msg);
                }

                @Override
                public void onFinish() {
                    Message msg = mHandler2.obtainMessage(WHAT_COUNT_DOWN);
                    msg.arg1 = 0;
                    mHandler2.sendMessage(msg);
                }
            };
            mCountDownTimer.start();
        }
    }

    /**
     * Submits the change of number. It posts the current number and stored password from MyApp,
     * the new number, both codes and the entered password, then updates local state only if the
     * reply is "OK".
     */
    private class BundlingPhone extends AsyncTask<Void,Integer,JSONObject>{
        @Override
        protected JSONObject doInBackground(Void... params) {
            // Shows the progress dialog on the UI thread before the form fields are read and
            // posted.
            publishProgress(1);
            String newPhone =newPhoneNum.getText().toString();
            String orgVerCode = etValidate.getText().toString();
            String newVerCode = etNewValidate.getText().toString();
            Passenger curPassenger = myApp.getCurPassenger();
            String inputPassword = et_pwd.getText().toString();
            // Only the newly typed password is hashed with MD5 here. The stored password from the
            // current Passenger is sent unchanged in the "password" field.
            inputPassword = MD5.makeMD5Str(inputPassword);
            String url = "http://203.0.113.10/taxi_passenger/updatePhoneNum.faces";
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("phoneNum",curPassenger.getPhoneNum()));
            pairs.add(new BasicNameValuePair("password",curPassenger.getPassword()));
            pairs.add(new BasicNameValuePair("newPhoneNum",newPhone));
            pairs.add(new BasicNameValuePair("inputPassword",inputPassword));
            pairs.add(new BasicNameValuePair("orgVerCode",orgVerCode));
            pairs.add(new BasicNameValuePair("newVerCode",newVerCode));
            // The fields travel as a POST body rather than in the URL, unlike the code requests
            // above.
            JSONObject result = Utils.doHttpPost(activity,url,pairs);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressDialog = ProgressDialog.show(activity, null, "正在提交，请稍候…", false,
                    true, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling only stops the task; no button was disabled for this
                            // request, so none is re-enabled.
                            if (mBundlingPhone != null) {
                                mBundlingPhone.cancel(true);
                            }
                        }
                    }
            );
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
            // The reply codes map as in the other tasks. An empty reply or "server_error" and
            // "network_error" each get their own toast, and any other text is shown as it is.
            if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
                Utils.toastServerError(activity);
            } else if (TextUtils.equals(resultCode, "network_error")) {
                Utils.toastNetworkError(activity);
            } else if (TextUtils.equals(resultCode, "OK")) {
                    Utils.toast(activity, "更绑成功！", Toast.LENGTH_LONG);
                    // The shared Passenger object is changed and stored back in MyApp. Later uses
                    // of getCurPassenger, such as the current-number code request, then use the
                    // new number.
                    Passenger curPassenger = myApp.getCurPassenger();
                    String  newPhone =newPhoneNum.getText().toString();
                    curPassenger.setPhoneNum(newPhone);
                    myApp.setCurPassenger(curPassenger);
            } else {
                Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
            }
        }
    }
}
