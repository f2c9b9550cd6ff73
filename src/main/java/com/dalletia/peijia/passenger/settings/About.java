/*
 * Settings fragment that shows the installed version name and checks a server for a newer one when
 * the check-update row is tapped. Each tap cancels any running TaskGetVersion and starts a fresh
 * one. That task raises a cancellable progress dialog, fetches a JSON reply through
 * Utils.doHttpGet, then dismisses the dialog and shows a toast chosen by the reply's Result field.
 * Separately, mHandler moves the upgrade progress text and bar to a percentage carried in arg1,
 * skipping whichever view is null.
 */
package com.dalletia.peijia.passenger.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.downloader.FileDownloader;

import org.json.JSONObject;

public class About extends Fragment {
    private ActivityMain activity;
    private TextView tvUpgradeProgress;
    private Button btnUpgradeCancel;
    private ProgressBar progressBarUpgrade;
    private AlertDialog dialog;
    private ProgressDialog mProgressDialog;
    private TaskGetVersion mTaskGetVersion;
    private FileDownloader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an ActivityMain or this cast throws; it serves as the Context for
        // dialogs, toasts and Utils calls.
        activity = (ActivityMain) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.settings_about, container, false);
        TextView tvVersion = (TextView) layout.findViewById(R.id.tv_version);
        String versionName = Utils.getPackageInfo(activity).versionName;
        // For example, versionName "1.2" displays as "V1.2".
        tvVersion.setText("V" + versionName);
        layout.findViewById(R.id.layout_check_update).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling the older task means its onPostExecute is not called, so only the
                // newest check can dismiss the dialog or show a toast.
                if (mTaskGetVersion != null) {
                    mTaskGetVersion.cancel(true);
                    mTaskGetVersion = null;
                }
                mTaskGetVersion = new TaskGetVersion();
                mTaskGetVersion.execute();
            }
        });
        return layout;
    }


    private class TaskGetVersion extends AsyncTask<Integer, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Integer... params) {
            // Publishing from the background thread makes onProgressUpdate create the dialog on
            // the UI thread before the request blocks.
            publishProgress(1);
            String url = "http://203.0.113.10/taxi_passenger/getVesion.faces";
            JSONObject result = Utils.doHttpGet(activity, url);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The dialog is cancellable; backing out cancels the task, which stops onPostExecute
            // from running.
            mProgressDialog = ProgressDialog.show(activity, null, "正在检查更新，请稍候…", false, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mTaskGetVersion != null) {
                        mTaskGetVersion.cancel(true);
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
            // A null result or a missing Result key throws, and the catch below turns that into
            // the server-error toast.
            String resultCode = null;
            try {
                resultCode = result.getString("Result");
                // An empty code is treated the same as "server_error"; any unrecognised code shows
                // nothing.
                if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
                    Utils.toastServerError(activity);
                } else if (TextUtils.equals(resultCode, "network_error")) {
                    Utils.toastNetworkError(activity);
                } else if (TextUtils.equals(resultCode, "OK")) {
                    JSONObject msg = result.getJSONObject("Msg");
                    String newVersionName = msg.getString("VersionNo");
                    // These values are discarded, so the calls only require that the keys exist; a
                    // missing one is reported as a server error.
                    msg.getString("Introductions");
                    msg.getString("DownloadHttp");
                    msg.getString("FileSize");
                    final String versionName = Utils.getPackageInfo(activity).versionName;
                    // Any difference counts, not just a newer number: installed "1.3" against
                    // server "1.2" still shows "请更新".
                    if (!TextUtils.equals(versionName, newVersionName)) {
                        Utils.toast(activity, "请更新", Toast.LENGTH_LONG);
                    } else {
                        Utils.toast(activity, "已是最新版", Toast.LENGTH_LONG);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.toastServerError(activity);
            }
        }
    }


    /**
     * Message code that carries an upgrade percentage in arg1.
     */
    private final int WHAT_UPGRADE_PROGRESS = 101;


    /**
     * The no-argument Handler binds to the looper of the thread constructing the fragment, so
     * messages posted from other threads are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPGRADE_PROGRESS:  //更新进度条
                    // For example, arg1 45 shows "45%" and sets the bar's progress to 45.
                    int progress = (int) msg.arg1;
                    if (tvUpgradeProgress != null) {
                        tvUpgradeProgress.setText(progress + "%");
                    }
                    if (progressBarUpgrade != null) {
                        progressBarUpgrade.setProgress(progress);
                    }
                    break;
            }
        }
    };

    private void log(String msg) {
        // The tag is the runtime simple class name, so log lines are grouped under this fragment.
        Log.d(getClass().getSimpleName(), msg);
    }
}
