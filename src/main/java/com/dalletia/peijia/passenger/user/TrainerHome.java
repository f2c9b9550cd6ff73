/*
 * Shows the details of the passenger's chosen driving trainer and lets the passenger pick a new
 * one, either from a full list or by searching with a phone number within the school of their
 * enrolled course. onCreate reads the stored trainer ID and, if it is nonzero, runs
 * TaskGetSchoolDetails, whose result setData writes into the views. The search button runs
 * TaskGetTrainer, which opens Trainerlist with the matches. Both selection paths share one
 * callback: it stores the picked ID in preferences and runs the detail task again. trainerID,
 * trainer, the task fields and the dialogs are shared across these steps, and onDestroy dismisses
 * the dialogs and cancels the tasks.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.entity.Trainer;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainerHome extends Fragment {
    private ActivityMain activity;
    private MyApp myApp;
    private String sortOrder = "time DESC";
    private TextView trainerListTv,  searchTrainerTv,  placeTv,  priceTv,  countTv,  scoreTv,  distanceTv,  schoolAgeTv;
    private TextView trainerNameTv,   goodCommentCountTv,  goodCommentPercentTv,  passPercentTv;
    private String driverPhoneNum;
    private ViewEditText etPhoneNum;
    private ImageView ivPortrait;
    /**
     * Taken from the application in onCreate. Null means the passenger has not enrolled, which
     * blocks the search; otherwise its site's school ID goes into the search URL.
     */
    private Course course;
    private ProgressDialog mProgressDialog;
    /**
     * Both task references are kept so onDestroy and the progress dialog's cancel listener can
     * cancel whichever task is running.
     */
    private TaskGetSchoolDetails mTaskGetSchoolDetails;
    private TaskGetTrainer mTaskGetTrainer;
    private AlertDialog dialog;
    /**
     * The five star images are switched between two drawables by setData to show the score.
     */
    private ImageView m_star1, m_star2, m_star3, m_star4, m_star5, iconImage;
    /**
     * noTrainterLv is hidden and trainerDetailsLv shown once a detail request returns OK.
     */
    private LinearLayout trainerDetailsLv, noTrainterLv;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = null;
        layout = inflater.inflate(R.layout.my_trainer, container, false);
        trainerListTv = (TextView) layout.findViewById(R.id.trainerListTv);
        searchTrainerTv = (TextView) layout.findViewById(R.id.searchTrainerTv);
        trainerNameTv = (TextView) layout.findViewById(R.id.trainer_name_tv);
        placeTv = (TextView) layout.findViewById(R.id.placeTv);
        priceTv = (TextView) layout.findViewById(R.id.priceTv);
        countTv = (TextView) layout.findViewById(R.id.countTv);
        scoreTv = (TextView) layout.findViewById(R.id.scoreTv);
        etPhoneNum = (ViewEditText) layout.findViewById(R.id.et_phone_num);
        distanceTv = (TextView) layout.findViewById(R.id.distanceTv);
        schoolAgeTv = (TextView) layout.findViewById(R.id.schoolAge_tv);
        goodCommentCountTv = (TextView) layout.findViewById(R.id.goodCommentCount_tv);
        goodCommentPercentTv = (TextView) layout.findViewById(R.id.goodCommentPercent_tv);
        passPercentTv = (TextView) layout.findViewById(R.id.passPercent_tv);
        /**** 星星****/
        iconImage = (ImageView) layout.findViewById(R.id.iconImage);
        m_star1 = (ImageView) layout.findViewById(R.id.m_star1);
        m_star2 = (ImageView) layout.findViewById(R.id.m_star2);
        m_star3 = (ImageView) layout.findViewById(R.id.m_star3);
        m_star4 = (ImageView) layout.findViewById(R.id.m_star4);
        m_star5 = (ImageView) layout.findViewById(R.id.m_star5);
        trainerDetailsLv = (LinearLayout) layout.findViewById(R.id.trainerDetailsLv);
        noTrainterLv = (LinearLayout) layout.findViewById(R.id.noTrainterLv);

        // Opens Trainerlist without a preset list; the callback persists the choice and reloads
        // the details.
        trainerListTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Trainerlist tl = new Trainerlist();
                tl.setmOnRelustTrainer(new OnRelustTrainer() {

                    @Override
                    public void onGetRelustTrainer(Trainer trainer) {
                        log("已选教练：" + trainer.getRealName());
                        activity.ref(TrainerHome.this);
                        // The field is set before the task starts because TaskGetSchoolDetails
                        // reads trainerID, not the preference, when it builds its URL.
                        trainerID = trainer.getDriverId();
                        SharedPreferences prefs = myApp.getPrefs();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("trainerID", trainerID);
                        // commit writes synchronously, so the new ID is on disk for the next
                        // onCreate, where it overrides the passenger's own trainer ID.
                        editor.commit();
                        mTaskGetSchoolDetails = new TaskGetSchoolDetails();
                        mTaskGetSchoolDetails.execute();
                    }
                });
                myApp.addRegistersFragmentlist(tl);
                activity.addFragment(tl);
            }
        });


        // 获得驾校教练信息
        searchTrainerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects empty input and anything shorter than 10 characters; "138001" (6 chars)
                // shows the toast. Only the length is checked, so any 10-character text passes.
                // The phone check runs before the enrollment check.
                if (TextUtils.isEmpty(etPhoneNum.getText().toString())
                        || etPhoneNum.getText().toString().length() < 10) {
                    Utils.toast(activity, "请输入正确的手机号码",
                            Toast.LENGTH_SHORT);
                } else if (course == null) {
                    Utils.toast(activity, "还没报名", Toast.LENGTH_SHORT);
                } else {
                    mTaskGetTrainer = new TaskGetTrainer();
                    mTaskGetTrainer.execute();
                }
            }
        });
        return layout;
    }


    /**
     * Zero means no trainer chosen. It is written by both selection callbacks and read by
     * TaskGetSchoolDetails on its background thread.
     */
    private int trainerID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires this fragment to be attached to an ActivityMain; any other host throws
        // ClassCastException.
        activity = (ActivityMain) getActivity();
        myApp = (MyApp) activity.getApplication();
        course = myApp.getmCourse();
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Passenger pg = myApp.getCurPassenger();
        //判断是不是选择过教练
        trainerID = myApp.getPrefs().getInt("trainerID", pg.getTrainerID());
        log("getTrainerID: " + trainerID);
        // This runs before onCreateView, so the task's result handler relies on the views being
        // assigned by the time the network call returns.
        if (trainerID != 0) {
            mTaskGetSchoolDetails = new TaskGetSchoolDetails();
            mTaskGetSchoolDetails.execute();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume()");
    }

    private void log(String str) {
        // Logs at error level, tagged with the runtime class's simple name.
        Log.e(this.getClass().getSimpleName(), str);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog windows from outliving the fragment.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mTaskGetSchoolDetails != null) {
            // cancel(true) may interrupt the background thread, and a cancelled AsyncTask skips
            // onPostExecute, so no view updates run after destruction.
            mTaskGetSchoolDetails.cancel(true);
        }
        if (mTaskGetTrainer != null) {
            mTaskGetTrainer.cancel(true);
        }
    }

    /**
     * Replaced only when a detail response parses; setData reads it.
     */
    private Trainer trainer = null;
    /**
     * Reused across searches and cleared at the start of each OK response before it is handed to
     * Trainerlist.
     */
    private ArrayList<Trainer> mTrainerList = new ArrayList<Trainer>();

    /**
     * Searches the enrolled school's trainers by phone number near the current location and opens
     * a selectable list of the matches.
     */
    private class TaskGetTrainer extends AsyncTask<Void, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            String url = "http://203.0.113.10/taxi_passenger/getDriverList.faces?schoolId=";
            JSONObject result = null;
            BDLocation bd = myApp.getCurrentlocation();
            // Without a location fix no request is sent, and the result is the same JSON that a
            // network failure produces.
            if (bd == null) {
                result = Utils.getNetworkErrorJson();
            } else {
                // course is non-null here because the click handler checks it first. A built URL
                // looks like
                // ...schoolId=12&longtitude=116.4&latitude=39.9&cityId=131&phoneNum=13800000000.
                url += course.getSite().getSchool().getId() + "";
                url += "&longtitude=";
                url += bd.getLongitude() + "";
                url += "&latitude=";
                url += bd.getLatitude() + "";
                url += "&cityId=";
                url += bd.getCityCode() + "";
                url += "&phoneNum=";
                // Only the user-typed phone number is URI-encoded; the numeric fields are appended
                // as plain text.
                url += Uri.encode(etPhoneNum.getText().toString());

                log("url:" + url);
                result = Utils.doHttpGet(activity, url);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            String resultCode = null;
            try {
                // A missing "Result" key throws, which leaves resultCode null so the next branch
                // reports a server error.
                resultCode = result.getString("Result");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Dispatch order: empty or "server_error", then "network_error", then "OK"; any other
            // code is shown to the user as the toast text itself.
            if (TextUtils.isEmpty(resultCode)
                    || TextUtils.equals(resultCode, "server_error")) {
                Utils.toastServerError(activity);
            } else if (TextUtils.equals(resultCode, "network_error")) {
                Utils.toastNetworkError(activity);
            } else if (TextUtils.equals(resultCode, "OK")) {
                try {
                    // Cleared first so earlier results don't build up. A response without
                    // "driverList" leaves the list empty and falls to the "not teaching at this
                    // school" toast.
                    mTrainerList.clear();
                    if (result.has("driverList")) {
                        JSONArray jsons = result.getJSONArray("driverList");
                        for (int i = 0; i < jsons.length(); i++) {
                            mTrainerList.add(new Trainer(jsons.getJSONObject(i)));
                        }
                    }

                    if (mTrainerList.size() > 0) {
                        Trainerlist tl = new Trainerlist()
                                .setPreTrainerList(mTrainerList);
                        // Same persistence and reload steps as the list button's callback.
                        tl.setmOnRelustTrainer(new OnRelustTrainer() {
                            @Override
                            public void onGetRelustTrainer(Trainer trainer) {
                                log("选择教练:" + trainer.getRealName());
                                activity.ref(TrainerHome.this);
                                trainerID = trainer.getDriverId();

                                SharedPreferences prefs = myApp.getPrefs();
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("trainerID", trainerID);
                                editor.commit();

                                mTaskGetSchoolDetails = new TaskGetSchoolDetails();
                                mTaskGetSchoolDetails.execute();
                            }
                        });
                        myApp.addRegistersFragmentlist(tl);
                        activity.addFragment(tl);
                    } else {
                        Utils.toast(activity, "该教练不在报名驾校教学",
                                Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed trainer entry abandons the whole list and reports a server
                    // error; entries added before it stay in mTrainerList until the next clear.
                    Utils.toastServerError(activity);
                }
            } else {
                Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Implemented by this fragment and given to Trainerlist, which calls it with the trainer the
     * user picked.
     */
    public interface OnRelustTrainer {
        public void onGetRelustTrainer(Trainer trainer);
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };
    private final int WHAT_REFRESH_BALANCE = 101;

    /**
     * Fetches one trainer's details by trainerID, shows a progress dialog while loading, and fills
     * the views through setData.
     */
    private class TaskGetSchoolDetails extends
            AsyncTask<Void, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Called from the background thread so that onProgressUpdate can open the progress
            // dialog on the UI thread; the value 1 is ignored.
            publishProgress(1);
            String url = "http://203.0.113.10/taxi_passenger/getDriverDetail.faces?";
            // trainerID is read when the task runs, so it reflects the selection made just before
            // execute.
            url += "driverId=" + trainerID;
            JSONObject result = Utils.doHttpGet(activity, url);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The dialog is cancelable, and cancelling it also cancels this task, which suppresses
            // onPostExecute.
            mProgressDialog = ProgressDialog.show(activity, null, "请稍候…",
                    false, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mTaskGetSchoolDetails != null) {
                                mTaskGetSchoolDetails.cancel(true);
                            }
                        }
                    });
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Dismissed before any parsing so the dialog closes on every outcome.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            String resultCode = null;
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

                // The details layout is shown on any OK, even when "driverSchool" is absent; in
                // that case the views keep their earlier or inflated text.
                noTrainterLv.setVisibility(View.GONE);
                trainerDetailsLv.setVisibility(View.VISIBLE);
                if (result.has("driverSchool")) {
                    try {
                        trainer = new Trainer(result
                                .getJSONObject("driverSchool"));

                        setData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.toastServerError(activity);
                    }
                }
            } else {
                Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Copies trainer fields into the views. A null field or an unmatched score leaves the earlier
     * text or images in place, so stale values from a previous trainer can remain.
     */
    public void setData() {
        if (trainer != null) {
            if (trainer.getRealName() != null) {
                trainerNameTv.setText(trainer.getRealName() + "");
            }
            if (trainer.getSubject2Price() != null) {
                priceTv.setText(trainer.getSubject2Price() + "元/学时");
            }
            if (trainer.getCoachAge() != null) {
                schoolAgeTv.setText(trainer.getCoachAge() + "年驾龄");
            }
            int score = trainer.getScore();
            // A score from 1 to 5 lights that many stars with xx1 and sets the rest to xx2. A
            // score of 3 gives xx1, xx1, xx1, xx2, xx2. Scores outside 1–5, such as 0, fall
            // through and leave the stars unchanged.
            switch (score) {
                case 1:
                    m_star1.setImageResource(R.drawable.xx1);
                    m_star2.setImageResource(R.drawable.xx2);
                    m_star3.setImageResource(R.drawable.xx2);
                    m_star4.setImageResource(R.drawable.xx2);
                    m_star5.setImageResource(R.drawable.xx2);
                    break;
                case 2:
                    m_star1.setImageResource(R.drawable.xx1);
                    m_star2.setImageResource(R.drawable.xx1);
                    m_star3.setImageResource(R.drawable.xx2);
                    m_star4.setImageResource(R.drawable.xx2);
                    m_star5.setImageResource(R.drawable.xx2);
                    break;
                case 3:
                    m_star1.setImageResource(R.drawable.xx1);
                    m_star2.setImageResource(R.drawable.xx1);
                    m_star3.setImageResource(R.drawable.xx1);
                    m_star4.setImageResource(R.drawable.xx2);
                    m_star5.setImageResource(R.drawable.xx2);
                    break;
                case 4:
                    m_star1.setImageResource(R.drawable.xx1);
                    m_star2.setImageResource(R.drawable.xx1);
                    m_star3.setImageResource(R.drawable.xx1);
                    m_star4.setImageResource(R.drawable.xx1);
                    m_star5.setImageResource(R.drawable.xx2);
                    break;
                case 5:
                    m_star1.setImageResource(R.drawable.xx1);
                    m_star2.setImageResource(R.drawable.xx1);
                    m_star3.setImageResource(R.drawable.xx1);
                    m_star4.setImageResource(R.drawable.xx1);
                    m_star5.setImageResource(R.drawable.xx1);
                    break;
            }
            if (trainer.getCommentCount() != null) {
                goodCommentCountTv.setText(trainer.getCommentCount() + "");
            }
            if (trainer.getPassPercent() != null) {
                passPercentTv.setText(trainer.getPassPercent() + "%");
            }
            if (trainer.getPassPercent() != null) {
                passPercentTv.setText(trainer.getPassPercent() + "%");
            }
            if (trainer.getGoodPercent() != null) {
                goodCommentPercentTv.setText(trainer.getGoodPercent() + "%");
            }

            // The raw score is shown whatever its range, unlike the stars.
            scoreTv.setText(trainer.getScore() + "");

            // A non-positive distance leaves the text unchanged. The value is truncated to an int,
            // and 1000 or more becomes whole kilometres by integer division: 2500.7 becomes 2500
            // and shows "2km", while 850.3 shows "850m".
            if (trainer.getDistance() > 0) {
                int distance = (int) trainer.getDistance();
                if (distance >= 1000) {
                    distance = distance / 1000;
                    distanceTv.setText(distance + "km");
                } else {
                    distanceTv.setText(distance + "m");
                }
            }
            if (trainer.getPicPath() != null) {
                String tempUrl = "http://203.0.113.10//driverProfilePhoto/"
                        + trainer.getPicPath();// 图片路径，要加起来
                log("driverProfilePhoto" + tempUrl);
                // Glide loads the photo asynchronously into iconImage, center-cropped, showing the
                // tu drawable until it arrives and then cross-fading it in.
                Glide.with(activity).load(tempUrl).centerCrop()
                        .placeholder(R.drawable.tu).crossFade()
                        .into(iconImage);
            }
        }
    }


}
