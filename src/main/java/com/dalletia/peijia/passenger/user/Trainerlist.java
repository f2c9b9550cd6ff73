/*
 * Shows a list of trainers in a support Fragment, either from a list handed in before the fragment
 * is created or fetched from a server. Four sort tabs set `sort` and start a new fetch, while two
 * subject tabs change `subjectId` and only redraw the rows, which switches the price shown.
 * `TaskGetTrainerList` builds a GET URL from the school, the current location, the sort and the
 * subject, then fills `mTrainerList`, which `TrainerListAdapter` reads directly. Tapping a row
 * opens a `TrainerDetails` fragment through the host `ActivityMain`. The fluent setters must be
 * called before `onCreate` for their values to take effect on the first display.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.Trainer;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose host activity must be an `ActivityMain`, because `onCreate` casts `getActivity()`
 * to that type and the row clicks call its `addFragment`.
 */
public class Trainerlist extends Fragment {
    private ProgressDialog mProgressDialog;
    /**
     * The most recently started fetch; `refresh`, the progress dialog's cancel listener and
     * `onDestroy` all cancel through this field.
     */
    private TaskGetTrainerList mTaskGetTrainerList;

    private TextView courseOneTv;
    private TextView courseOneSp;
    private TextView courseTowTv;
    private TextView courseTowSp;

    private ListView trainerListView;
    private TrainerListAdapter mTrainersListAdapter;
    private ActivityMain activity;
    private MyApp myApp;
    private Course course;
    private ImageView ivPortrait;
    private String sortOrder = "time DESC";
    private AlertDialog dialog;
    private final int WHAT_REFRESH_BALANCE = 101;
    /**
     * Backing list for the adapter. It is changed only on the main thread, in `onCreate` and
     * `onPostExecute`, and the adapter is notified after each change.
     */
    private ArrayList<Trainer> mTrainerList = new ArrayList();
    private int type = 0;
    private String schoolId;
    /**
     * Either 2 or 3, set by the two subject tabs. It picks the price column in `getView` and is
     * sent as the `subject` parameter on the next fetch.
     */
    private int subjectId = 2;
    private TrainerHome.OnRelustTrainer mOnRelustTrainer;
    /**
     * One of "price", "pass", "distance" or "score", sent as the `sort` query parameter by every
     * fetch.
     */
    private String sort = "price";//排序
    private TextView priceSortTv;
    private TextView passSortTv;
    private TextView distanceSortTv;
    private TextView scoreSortTv;
    private AsyncImageLoader loader = AsyncImageLoader.getInstance();
    /**
     * Passed to every `TrainerDetails` opened from a row.
     */
    private Boolean isShow = false;//底下按钮栏是否显示

    /***
     *
     * @param list 直接使用教练列表
     */
    public Trainerlist setPreTrainerList(ArrayList<Trainer> list) {
        // Stores the caller's list reference. `onCreate` copies its contents into `mTrainerList`,
        // so this must be called before the fragment is created. When the list is non-empty,
        // `onCreateView` also skips the server fetch.
        preTrainerList = list;
        return this;
    }

    private ArrayList<Trainer> preTrainerList = new ArrayList<Trainer>();

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            }

        }

        ;
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // `activity` is already set here because `onCreate` runs before `onCreateView`; the click
        // listeners and the adapter below depend on it.
        View layout = inflater.inflate(R.layout.time_training, container, false);
        courseOneTv = (TextView) layout.findViewById(R.id.courseOneTv);
        courseOneSp = (TextView) layout.findViewById(R.id.courseOneSp);
        courseTowTv = (TextView) layout.findViewById(R.id.courseTowTv);
        courseTowSp = (TextView) layout.findViewById(R.id.courseTowSp);

        priceSortTv = (TextView) layout.findViewById(R.id.priceSortTv);
        passSortTv = (TextView) layout.findViewById(R.id.passSortTv);
        distanceSortTv = (TextView) layout.findViewById(R.id.distanceSortTv);
        scoreSortTv = (TextView) layout.findViewById(R.id.scoreSortTv);
        // Each sort tab colours itself blue and the other three black, stores its key in `sort`,
        // then calls `refresh`, so the list always reflects the highlighted tab. Example: tapping
        // the distance tab sends `&sort=distance`.
        priceSortTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceSortTv.setTextColor(activity.getResources().getColor(R.color.blue_font));
                passSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                distanceSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                scoreSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                sort = "price";
                refresh();

            }
        });

        passSortTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                passSortTv.setTextColor(activity.getResources().getColor(R.color.blue_font));
                distanceSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                scoreSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                sort = "pass";
                refresh();
            }
        });

        distanceSortTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                passSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                distanceSortTv.setTextColor(activity.getResources().getColor(R.color.blue_font));
                scoreSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                sort = "distance";
                refresh();
            }
        });

        scoreSortTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                passSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                distanceSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                scoreSortTv.setTextColor(activity.getResources().getColor(R.color.blue_font));
                sort = "score";
                refresh();
            }
        });
        // 防止事件透视
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                return true;
            }
        });

        // The subject tabs do not fetch again. They only redraw, so `getView` switches between the
        // subject-2 and subject-3 prices of the trainers already loaded; the new `subjectId`
        // reaches the server on the next `refresh`.
        courseOneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseOneTv.setTextColor(activity.getResources().getColor(R.color.blue_font));
                courseTowTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                courseOneSp.setVisibility(View.VISIBLE);
                courseTowSp.setVisibility(View.GONE);
                subjectId = 2;
                mTrainersListAdapter.notifyDataSetChanged();
            }
        });

        courseTowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseOneTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
                courseTowTv.setTextColor(activity.getResources().getColor(R.color.blue_font));
                courseOneSp.setVisibility(View.GONE);
                courseTowSp.setVisibility(View.VISIBLE);
                subjectId = 3;
                mTrainersListAdapter.notifyDataSetChanged();
            }
        });

        trainerListView = (ListView) layout.findViewById(R.id.listView1);
        // The adapter is created before the fetch starts, so `onPostExecute` can always notify it.
        mTrainersListAdapter = new TrainerListAdapter(activity);
        trainerListView.setAdapter(mTrainersListAdapter);

        //如果直接传入教练列表则不查询后台数据
        if (preTrainerList.size() > 0) {
            log("指定列表");
        } else {
            log("指定条件 ");
            // Starts the first fetch using the default sort "price" and subject 2.
            refresh();
        }
        return layout;
    }

    /**
     * An `AsyncTask` instance can execute only once, so each refresh creates a new task.
     * Cancelling the previous task first means a slower, older request cannot overwrite the list
     * after a newer one finishes, because a cancelled task does not reach `onPostExecute`.
     */
    public void refresh() {
        if (mTaskGetTrainerList != null) {
            mTaskGetTrainerList.cancel(true);
        }
        mTaskGetTrainerList = new TaskGetTrainerList();
        mTaskGetTrainerList.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails if the fragment is hosted by any activity other than `ActivityMain`.
        activity = (ActivityMain) getActivity();
        myApp = (MyApp) activity.getApplication();
        // May be null; `doInBackground` then relies only on `schoolId` for the school filter.
        course = myApp.getmCourse();
        // When a preset list was supplied, it becomes the displayed list and no fetch happens.
        if (preTrainerList.size() > 0) {
            mTrainerList.clear();
            mTrainerList.addAll(preTrainerList);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume()");

    }

    private void log(String log) {
        Log.e(getClass().getSimpleName(), log);
    }

    @Override
    public void onDestroy() {
        // Closes dialogs that may still be open and cancels a running fetch so neither outlives the fragment.
        super.onDestroy();
        if (mTaskGetTrainerList != null) {
            mTaskGetTrainerList.cancel(true);
            mTaskGetTrainerList = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 后台任务：读取教练列表
     */
    private class TaskGetTrainerList extends AsyncTask<Void, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            // Called once, so exactly one progress dialog is shown per fetch, on the main thread.
            publishProgress(1);
            // Every parameter is appended with a leading "&" after the "?". Example: schoolId "7",
            // no location, sort "price" and subject 2 give
            // "...getDriverList.faces?&schoolId=7&sort=price&subject=2".
            String url = "http://203.0.113.1/taxi_passenger/getDriverList.faces?";
            BDLocation bd = myApp.getCurrentlocation();
            // An explicit `schoolId` wins over the school of the course held by `MyApp`. When both
            // are null, no school filter is sent.
            if (schoolId != null || course != null) {
                url += "&schoolId=";
                if (schoolId != null) url += schoolId;
                else url += course.getSite().getSchool().getId();
            }
            // Location parameters are added only when `MyApp` has a current location; otherwise
            // the server gets no coordinates or city code.
            if (bd != null) {
                url += "&longtitude=";
                url += bd.getLongitude();
                url += "&latitude=";
                url += bd.getLatitude();
                url += "&cityId=";
                url += bd.getCityCode();
            }
            url+="&sort="+sort;
            url+="&subject="+subjectId;
            log("url:"+url);
            // `Utils.doHttpGet` gets the activity as a context, and its reply is handed unchanged
            // to `onPostExecute`.
            JSONObject result = Utils.doHttpGet(activity, url);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The dialog is cancelable. Cancelling it cancels whichever task is current in
            // `mTaskGetTrainerList`, so that task's `onPostExecute` never runs and the list keeps
            // its old rows.
            mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mTaskGetTrainerList != null) mTaskGetTrainerList.cancel(true);
                }
            });
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // 关闭进度框
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            //提取返回结果
            String resultCode = null;
            try {
                // A reply without a "Result" key leaves `resultCode` null, which falls through to
                // the server-error toast below.
                resultCode = result.getString("Result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(resultCode)) {//如果返回结果不为空

                // Only "OK" changes the list. "server_error" and "network_error" show their
                // toasts, and the list keeps whatever it showed before.
                if (TextUtils.equals(resultCode, "server_error")) {//如果服务器错误
                    Utils.toastServerError(activity);
                } else if (TextUtils.equals(resultCode, "network_error")) {//如果网络错误
                    Utils.toastNetworkError(activity);
                } else if (TextUtils.equals(resultCode, "OK")) {//返回成功
                    //提取返回结果
                    try {
                        // The list is cleared before parsing. If an entry fails to parse, the
                        // entries added before it stay in the list and the adapter is still
                        // notified.
                        mTrainerList.clear();
                        // Each element of "driverList" is turned into a `Trainer` through its JSON
                        // constructor, in server order, so the order the server chose for the
                        // `sort` key is kept.
                        JSONArray jsons = result.getJSONArray("driverList");
                        for(int i=0;i<jsons.length();i++) {
                            mTrainerList.add(new Trainer(jsons.getJSONObject(i)));
                        }
                        mTrainersListAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mTrainersListAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Any other code is shown to the user as the toast text itself.
                    Utils.toast(activity, resultCode, Toast.LENGTH_LONG);//返回未知代码
                }
            } else {
                Utils.toastServerError(activity);//服务器失败
            }
        }
    }

    class TrainerListAdapter extends BaseAdapter {
        private LayoutInflater layout;

        public TrainerListAdapter(Context context) {
            layout = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the fragment's shared list directly, so `notifyDataSetChanged` is enough to
            // show new data.
            return mTrainerList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTrainerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they are not stable across a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: a new row inflates its layout and caches its views in a tag,
            // and a recycled row reuses the cached views. Because recycled rows keep their old
            // text and images, each field below is set on both branches, to a value or to "".
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = layout.inflate(R.layout.trainer_time_item, null);
                holder.trainerNameTv = (TextView) convertView.findViewById(R.id.trainer_name_tv);
                holder.studentCountTv = (TextView) convertView.findViewById(R.id.studentCountTv);
                holder.countTv = (TextView) convertView.findViewById(R.id.countTv);
                holder.schoolAgeTv = (TextView) convertView.findViewById(R.id.schoolAge_tv);
                holder.goodCommentCountTv = (TextView) convertView.findViewById(R.id.goodCommentCount_tv);
                holder.goodCommentPercentTv = (TextView) convertView.findViewById(R.id.goodCommentPercent_tv);
                holder.passPercentTv = (TextView) convertView.findViewById(R.id.passPercent_tv);
                holder.passPercent2_tv = (TextView) convertView.findViewById(R.id.passPercent2_tv);
                holder.priceTv = (TextView) convertView.findViewById(R.id.priceTv);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.iconImage);
                holder.m_star1 = (ImageView) convertView.findViewById(R.id.m_star1);
                holder.m_star2 = (ImageView) convertView.findViewById(R.id.m_star2);
                holder.m_star3 = (ImageView) convertView.findViewById(R.id.m_star3);
                holder.m_star4 = (ImageView) convertView.findViewById(R.id.m_star4);
                holder.m_star5 = (ImageView) convertView.findViewById(R.id.m_star5);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are only bound when the list has entries; `getCount` returns 0 for an empty
            // list, so `getView` is not normally asked for rows then.
            if (mTrainerList.size() > 0) {
                final Trainer trainer = mTrainerList.get(position);
                holder.trainerNameTv.setText(trainer.getRealName() + "");
                if(null!=trainer.getCoachAge()) holder.schoolAgeTv.setText(trainer.getCoachAge() + "年驾龄");
                else holder.schoolAgeTv.setText("");
                if(null!=trainer.getStudentCount()) holder.studentCountTv.setText(trainer.getStudentCount() + "人");
                else holder.studentCountTv.setText("");
                if (trainer.getCommentCount() != null)
                    holder.goodCommentCountTv.setText(trainer.getCommentCount() + "");
                else
                    holder.goodCommentCountTv.setText("");
                // 如果点赞==1星，其余依次类推
                int score = trainer.getScore();
                // Scores outside 1 to 5 give five xq2.
                switch (score) {
                    case 1:
                        holder.m_star1.setImageResource(R.drawable.xq1);
                        holder.m_star2.setImageResource(R.drawable.xq2);
                        holder.m_star3.setImageResource(R.drawable.xq2);
                        holder.m_star4.setImageResource(R.drawable.xq2);
                        holder.m_star5.setImageResource(R.drawable.xq2);

                        break;
                    case 2:
                        holder.m_star1.setImageResource(R.drawable.xq1);
                        holder.m_star2.setImageResource(R.drawable.xq1);
                        holder.m_star3.setImageResource(R.drawable.xq2);
                        holder.m_star4.setImageResource(R.drawable.xq2);
                        holder.m_star5.setImageResource(R.drawable.xq2);

                        break;
                    case 3:
                        holder.m_star1.setImageResource(R.drawable.xq1);
                        holder.m_star2.setImageResource(R.drawable.xq1);
                        holder.m_star3.setImageResource(R.drawable.xq1);
                        holder.m_star4.setImageResource(R.drawable.xq2);
                        holder.m_star5.setImageResource(R.drawable.xq2);

                        break;
                    case 4:
                        holder.m_star1.setImageResource(R.drawable.xq1);
                        holder.m_star2.setImageResource(R.drawable.xq1);
                        holder.m_star3.setImageResource(R.drawable.xq1);
                        holder.m_star4.setImageResource(R.drawable.xq1);
                        holder.m_star5.setImageResource(R.drawable.xq2);
                        break;
                    case 5:
                        holder.m_star1.setImageResource(R.drawable.xq1);
                        holder.m_star2.setImageResource(R.drawable.xq1);
                        holder.m_star3.setImageResource(R.drawable.xq1);
                        holder.m_star4.setImageResource(R.drawable.xq1);
                        holder.m_star5.setImageResource(R.drawable.xq1);

                        break;
                    default:
                        holder.m_star1.setImageResource(R.drawable.xq2);
                        holder.m_star2.setImageResource(R.drawable.xq2);
                        holder.m_star3.setImageResource(R.drawable.xq2);
                        holder.m_star4.setImageResource(R.drawable.xq2);
                        holder.m_star5.setImageResource(R.drawable.xq2);
                        break;
                }

                if (trainer.getPassPercent() != null) {
                    holder.passPercentTv.setText(trainer.getPassPercent() + "%");
                    holder.passPercent2_tv.setText(trainer.getPassPercent() + "%");
                } else {
                    holder.passPercentTv.setText("");
                    holder.passPercent2_tv.setText("");
                }
                if (trainer.getPassPercent() != null) {
                    holder.passPercentTv.setText(trainer.getPassPercent() + "%");
                }
                if (trainer.getGoodPercent() != null) {
                    holder.goodCommentPercentTv.setText(trainer.getGoodPercent() + "%");
                } else {
                    holder.goodCommentPercentTv.setText("");
                }
                // Price follows the selected subject tab. Example: with `subjectId` 3 and a
                // subject-3 price of 120, the row reads "120元/学时(半小时)"; a null price leaves the
                // field blank.
                if (subjectId == 3)
                    holder.priceTv.setText(trainer.getSubject3Price() != null ? trainer.getSubject3Price() + "元/学时(半小时)" : "");
                else
                    holder.priceTv.setText(trainer.getSubject2Price() != null ? trainer.getSubject2Price() + "元/学时(半小时)" : "");

                // 图片下载
                String tempUrl = "http://203.0.113.1//yyzPhoto/" + trainer.getRenchePath();
                log("driverProfilePhoto" + tempUrl);
                // Glide shows the `tu` placeholder until the image arrives. When a recycled row's
                // image view gets a new load, Glide replaces the earlier request on it, so a slow
                // image cannot land on the wrong row.
                Glide.with(activity).load(tempUrl).centerCrop().placeholder(R.drawable.tu).crossFade().into(holder.iconImage);
                // The listener is set on every bind so that it captures this row's `trainer`. A
                // recycled view's old listener is replaced and never opens the previous trainer.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The details fragment gets the same result callback, the current subject,
                        // the trainer id as a string and the `isShow` flag. It is registered with
                        // `MyApp` and then added through the activity.
                        TrainerDetails td = new TrainerDetails();
                        td.setmOnRelustTrainer(mOnRelustTrainer);
                        log("原始教练ID：" + trainer.getDriverId());
                        td.setSubjectId(subjectId);
                        td.setTrainerID(trainer.getDriverId() + "");
                        td.setIsShow(isShow);
                        myApp.addRegistersFragmentlist(td);
                        activity.addFragment(td);

                    }
                });
            }
            return convertView;
        }

    }

    /**
     * Holds the views of one row. Only `getView` fills it, and it is stored as the row's tag.
     */
    static class ViewHolder {
        TextView countTv;
        TextView distanceTv;
        public ImageView iconImage;
        public ImageView m_star1, m_star2, m_star3, m_star4, m_star5;
        // 驾龄
        TextView schoolAgeTv;
        // 百分比
        TextView passPercentTv;
        TextView passPercent2_tv;
        // 点赞,赞的个数
        TextView goodCommentCountTv;
        // 好评率（点赞的百分比）
        TextView goodCommentPercentTv;
        TextView studentCountTv;
        TextView priceTv;

        TextView trainerNameTv;

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TrainerHome.OnRelustTrainer getmOnRelustTrainer() {
        return mOnRelustTrainer;
    }

    public void setmOnRelustTrainer(TrainerHome.OnRelustTrainer mOnRelustTrainer) {
        this.mOnRelustTrainer = mOnRelustTrainer;
    }

    public ArrayList<Trainer> getPreTrainerList() {
        return preTrainerList;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public Trainerlist setSchoolId(String schoolId) {
        this.schoolId = schoolId;
        return this;
    }

    /**
     * Shows `defaultImageID` first, then asks the shared `AsyncImageLoader` for the image with a
     * `CallbackImpl` built on the same view. A drawable returned right away replaces the default
     * immediately; a null return leaves the default set here. An empty URL leaves the view
     * untouched, and any exception is printed and swallowed.
     */
    private void loadImage(final ImageView imageView, String imageUrl, int defaultImageID) {
        try {
            // 如果路径为空，则跳过
            if (!TextUtils.isEmpty(imageUrl)) {
                imageView.setImageResource(defaultImageID);
                // 图片读取
                log("loadImage...." + imageUrl);

                CallbackImpl callbackImpl = new CallbackImpl(imageView);

                Drawable drawable = loader.loadDrawable(imageUrl, callbackImpl);

                if (drawable != null)
                    imageView.setImageDrawable(drawable);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean getIsShow() {
        return isShow;
    }

    /**
     * Returns this so that setters can be chained, as in `new
     * Trainerlist().setSchoolId(id).setIsShow(true)`. The value only reaches rows opened after it
     * is set.
     */
    public Trainerlist setIsShow(Boolean isShow) {
        this.isShow = isShow;
        return this;
    }
}
