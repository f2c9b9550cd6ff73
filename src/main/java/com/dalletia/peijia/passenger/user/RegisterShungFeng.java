/*
 * Builds the registration form shown inside ActivityMain for either coach sign-up (registerType 0)
 * or ride-share driver sign-up (registerType 1), switching which sections are visible. Tapping an
 * image slot records it in tempImag and opens ActivityPictureChoice. The chosen bitmap comes back
 * as an "action_picture_choice" broadcast, is saved as a private PNG, and TaskUploadImage posts
 * it, keeping the server's returned Msg in mypic under that slot. Place, car types, school and
 * training site come back through onActivityResult or the "action_drivingschool" broadcast. Each
 * submit button checks its mode's fields in a fixed order, then TaskPostRegister posts the form
 * and, on success, removes this fragment and activity.register1.
 */
package com.dalletia.peijia.passenger.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.AddressInfo;
import com.dalletia.peijia.entity.School;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.SelectPlaceActivity;
import com.dalletia.peijia.passenger.SetPlaceActivity;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up once in onCreateView. The remaining fields hold form state that the click
 * listeners, the broadcast receiver, onActivityResult and the two AsyncTasks share.
 */
public class RegisterShungFeng extends Fragment{


    private TextView tvHintName;
    private ViewEditText etName;
    private ViewEditText etTeachName;
    private ViewEditText coachAgeEt;

    private ViewEditText etXMing;

    private ViewEditText etDrivingName;

    private ViewEditText etPlateNumber;

    private TextView tvHintPlateNumber;

    private Button btnSubmitRegister;

    private Button btnSubmitOK;

    private ImageView ivDriverLicense;

    private ImageView ivCarLicense;

    private ImageView ivCarInsurance;
    /**
     * The image slot most recently tapped. onGainPicture draws the new bitmap into it, and a
     * successful upload uses it as the mypic key at the moment the upload finishes, so the key is
     * whatever slot it points at then.
     */
    private ImageView tempImag;
    private ImageView teachImg;
    private ImageView ivherd;
    private ImageView ivnotherd;
    private ImageView insuranceImag;
    private ImageView licenseImag;
    /**
     * Name of the internal file handed to TaskUploadImage; once set it is always "tempImag.png".
     */
    private String imagePortraitName;

    /**
     * Created in TaskUploadImage.onProgressUpdate and dismissed in its onPostExecute or in
     * onDestroy.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Created in TaskPostRegister.onProgressUpdate and dismissed in its onPostExecute or in
     * onDestroy.
     */
    private ProgressDialog mPostProgressDialog;

    private TextView tvView,placeTv,coachCarTypeTv,cocahDrivingTypeTv,xunlianSiteTv;
    private TextView tvJXname;

    private static final int REQUEST_CODE_CHOOSE_FROM_GALLERY = 201;

    private static final int REQUEST_CODE_TAKE_PHOTO = 202;

    // 教练车型
    private LinearLayout coachCarTypeLv;
    // 教练资格
    private LinearLayout cocahDrivingTypeLv;
    /**
     * Stays null until ActivitySelectCoachCarType returns a value; the coach submit refuses to
     * post while it is null.
     */
    private String coachCarType;
    /**
     * Stays null until ActivitySelectCocahDrivingType returns a value; the coach submit requires
     * it.
     */
    private String  cocahDrivingType;


    /**
     * Request codes for startActivityForResult; together with SCHOOL_SEARCH (2002) they are
     * distinct, so onActivityResult can tell each picker's result apart.
     */
    private static final int PLACE_SEARCH = 2003;
    private static final int COACHCARTYPE_SEARCH = 2004;
    private static final int COACHCARTYPE_DRIVDING_SEARCH = 2005;
    private static final int SITE_SEARCH = 2006;
    /**
     * Filled from SelectPlaceActivity's "place" extra; both submit paths check it before posting.
     */
    private String place;

    /**
     * At most one upload is tracked: a new picture cancels the previous task before a fresh one
     * starts.
     */
    private TaskUploadImage mTaskUploadImage;
    private TaskPostRegister mTaskPostRegister;

    /**
     * Maps each image slot to the Msg value the server returned for its upload. A slot with no
     * entry counts as not set in the submit checks, and getPicString copies the values into the
     * registration post.
     */
    private HashMap<ImageView,String> mypic = new HashMap<ImageView, String>();

    private LinearLayout layouthave;
    private LinearLayout layoutnot;
    /**
     * Set in onCreate and used for registerType, prefs, register1, removeFragment and as the
     * Context for dialogs, toasts and HTTP calls.
     */
    private ActivityMain activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires this fragment to be hosted by ActivityMain; any other host throws
        // ClassCastException here.
        activity = (ActivityMain)getActivity();
        // One receiver serves both actions and tells them apart by intent action in onReceive.
        Utils.registerReceiver(activity, receiver, new IntentFilter("action_picture_choice"));
        Utils.registerReceiver(activity, receiver, new IntentFilter("action_drivingschool"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View layout = inflater.inflate(R.layout.register_shunfeng, container, false);

        layoutnot = (LinearLayout) layout.findViewById(R.id.layoutnot);
        layouthave = (LinearLayout) layout.findViewById(R.id.layouthave);
        coachCarTypeLv = (LinearLayout) layout.findViewById(R.id.coachCarTypeLv);
        cocahDrivingTypeLv = (LinearLayout) layout.findViewById(R.id.cocahDrivingTypeLv);
        log("activity.registerType=="+activity.registerType);
        //activity.registerType 0 教练加盟， 1 顺风车司机
        if(activity.registerType == 0){
            layouthave.setVisibility(View.VISIBLE);
            layoutnot.setVisibility(View.GONE);
            coachCarTypeLv.setVisibility(View.VISIBLE);
            cocahDrivingTypeLv.setVisibility(View.VISIBLE);
        }else if(activity.registerType == 1){ //顺风车
            layouthave.setVisibility(View.GONE);
            coachCarTypeLv.setVisibility(View.GONE);
            cocahDrivingTypeLv.setVisibility(View.GONE);
            layoutnot.setVisibility(View.VISIBLE);
        }

        tvHintName = (TextView) layout.findViewById(R.id.tv_hint_name_sf);

        tvView = (TextView) layout.findViewById(R.id.tv_View1);
        placeTv = (TextView) layout.findViewById(R.id.placeTv);
        coachCarTypeTv = (TextView) layout.findViewById(R.id.coachCarTypeTv);
        cocahDrivingTypeTv = (TextView) layout.findViewById(R.id.cocahDrivingTypeTv);
        // etTeachName and etName below are looked up by the same id, so both fields resolve to the
        // same view and read the same text.
        etTeachName = (ViewEditText) layout.findViewById(R.id.et_name_sf);
        coachAgeEt = (ViewEditText) layout.findViewById(R.id.coachAge_et);
        etName = (ViewEditText) layout.findViewById(R.id.et_name_sf);
        etName.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name hint label is shown only while the field holds text.
                if (s.toString().length() == 0) {
                    tvHintName.setVisibility(View.GONE);
                }
                else {
                    tvHintName.setVisibility(View.VISIBLE);
                }
            }

        });

        btnSubmitRegister = (Button) layout.findViewById(R.id.btn_submit_register);
        btnSubmitOK = (Button) layout.findViewById(R.id.btn_submit_register2);
        teachImg = (ImageView) layout.findViewById(R.id.iv_car_insurance2);
        ivDriverLicense = (ImageView) layout.findViewById(R.id.iv_driver_license);
        ivCarLicense = (ImageView) layout.findViewById(R.id.iv_car_license);
        ivCarInsurance = (ImageView) layout.findViewById(R.id.iv_car_insurance);
        ivnotherd = (ImageView) layout.findViewById(R.id.iv_herde);
        ivherd = (ImageView) layout.findViewById(R.id.iv_herd);




        ivDriverLicense.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The chooser's result arrives as a broadcast, not through onActivityResult, so
                // remembering the tapped slot here is how onGainPicture and the upload know where
                // the picture belongs.
                tempImag = ivDriverLicense;
                activity.startActivity(new Intent(activity,ActivityPictureChoice.class));
            }
        });
        ivCarLicense.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tempImag = ivCarLicense;
                activity.startActivity(new Intent(activity,ActivityPictureChoice.class));
            }
        });
        ivCarInsurance.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tempImag = ivCarInsurance;
                activity.startActivity(new Intent(activity,ActivityPictureChoice.class));
            }
        });
        teachImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tempImag = teachImg;
                activity.startActivity(new Intent(activity,ActivityPictureChoice.class));
            }
        });

        ivherd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tempImag = ivherd;
                activity.startActivity(new Intent(activity,ActivityPictureChoice.class));
            }

        });
        ivnotherd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tempImag = ivnotherd;
                activity.startActivity(new Intent(activity,ActivityPictureChoice.class));
            }

        });
        tvView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(activity, ActivitySelectCity.class);
                // The chosen school comes back in onActivityResult under SCHOOL_SEARCH and is
                // stored in ds.
                startActivityForResult(i, SCHOOL_SEARCH);

            }
        });

        xunlianSiteTv = (TextView) layout.findViewById(R.id.xunlian_site_tv);
        xunlianSiteTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, SetPlaceActivity.class);
                // The returned AddressInfo is only displayed in xunlianSiteTv; nothing else keeps
                // it.
                startActivityForResult(i, SITE_SEARCH);
            }

        });


        btnSubmitRegister.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Driver-mode checks run in order: name present, name format, the three licence
                // images, the portrait in ivnotherd, coaching age, then place. The first failing
                // check shows a toast and stops the submit.
                if(TextUtils.isEmpty(etName.getText().toString()))
                {
                    Utils.toast(activity, "请输入您的姓名！", Toast.LENGTH_LONG);
                }
                else {
                        String regEx = "[\u4e00-\u9fa5]{2,6}";
                        Pattern.compile(regEx);
                        String name = etName.getText().toString();
                        if ((name.length()<2) || (!Pattern.matches(regEx, name)))
                        {
                            Utils.toast(activity, "名字只能为2~6个汉字！", Toast.LENGTH_LONG);
                        }

                    else if(mypic.get(ivDriverLicense) == null)
                    {
                        Utils.toast(activity, "请设置驾驶证图片！", Toast.LENGTH_LONG);
                    }
                    else if(mypic.get(ivCarLicense) == null)
                    {
                        Utils.toast(activity, "请设置行驶证图片！", Toast.LENGTH_LONG);
                    }
                    else if(mypic.get(ivCarInsurance) == null)
                    {
                        Utils.toast(activity, "请设置车保险图片！", Toast.LENGTH_LONG);
                    }
                    else if(mypic.get(ivnotherd) == null)
                    {
                        Utils.toast(activity, "请上传头像", Toast.LENGTH_LONG);
                    }
                    else if(TextUtils.isEmpty(coachAgeEt.getText()+""))
                    {
                        Utils.toast(activity, "请输入教龄", Toast.LENGTH_LONG);
                    }  else if(place==null &&TextUtils.isEmpty(place))
                    {
                        Utils.toast(activity, "请选择籍贯", Toast.LENGTH_LONG);
                    }
                    else
                    {
                        // Every check passed, so the registration post starts.
                        new TaskPostRegister().execute();

                    }

                }

            }
        });



        btnSubmitOK.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Coach-mode checks run in order: portrait in ivherd, name, name format, the
                // certificate image in teachImg, a chosen school, coaching age, place, coach car
                // type and driving type.
                if(mypic.get(ivherd) == null)
                {
                    Utils.toast(activity, "请设置头像", Toast.LENGTH_LONG);
                }
                else if(TextUtils.isEmpty(etTeachName.getText().toString()))
                {
                    Utils.toast(activity, "请输入您的姓名！", Toast.LENGTH_LONG);
                }
                else
                {
                    String regEx = "[\u4e00-\u9fa5]{2,6}";
                    Pattern.compile(regEx);
                    String name = etTeachName.getText().toString();
                    if ((name.length()<2) || (!Pattern.matches(regEx, name)))
                    {
                        Utils.toast(activity, "名字只能为2~6个汉字！", Toast.LENGTH_LONG);
                    }
                    else if(mypic.get(teachImg) == null)
                    {
                        Utils.toast(activity, "请上传教练资格证", Toast.LENGTH_LONG);
                    }
                    else if(ds == null)
                    {
                        Utils.toast(activity, "请选择场地", Toast.LENGTH_LONG);
                    }
                    else if(TextUtils.isEmpty(coachAgeEt.getText()+""))
                    {
                        Utils.toast(activity, "请输入教龄", Toast.LENGTH_LONG);
                    }
                    else if(place == null)
                    {
                        Utils.toast(activity, "请选择籍贯", Toast.LENGTH_LONG);
                    } else  if(coachCarType==null){
                        Utils.toast(activity, "请选择教练车型", Toast.LENGTH_LONG);
                    } else  if(cocahDrivingType==null){
                        Utils.toast(activity, "请选择准教车型", Toast.LENGTH_LONG);
                    }
                    else
                    {
                        new TaskPostRegister().execute();

                    }

                }

            }
        });

        placeTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, SelectPlaceActivity.class);
                startActivityForResult(i, PLACE_SEARCH);

            }
        });

        coachCarTypeTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, ActivitySelectCoachCarType.class);
                startActivityForResult(i, COACHCARTYPE_SEARCH);

            }
        });
        cocahDrivingTypeTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, ActivitySelectCocahDrivingType.class);
                startActivityForResult(i, COACHCARTYPE_DRIVDING_SEARCH);

            }
        });

        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on RESULT_OK; a cancelled picker leaves the earlier value in
        // place.
        if (requestCode == SCHOOL_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                log("onActivityResult:ok");
                // The school's site is read straight away to build the label "site(school)".
                ds = (School) data.getExtras().get("DrivingSchool");
                log("ds==" + (ds == null));
                tvView.setText( ds.getSite().getName() + "(" + ds.getName()+")");
            }

        }else if (requestCode == PLACE_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                place = (String) data.getExtras().get("place");
                placeTv.setText(place);
                log("place==" + place);
            }
        }else if (requestCode == COACHCARTYPE_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                coachCarType = (String) data.getExtras().get("coachCarType");
                coachCarTypeTv.setText(coachCarType);
                log("coachCarType==" + coachCarType);
            }
        }else if (requestCode == COACHCARTYPE_DRIVDING_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                cocahDrivingType = (String) data.getExtras().get("cocahDrivingType");
                cocahDrivingTypeTv.setText(cocahDrivingType);
                log("cocahDrivingType==" + cocahDrivingType);
            }
        }else if (requestCode == SITE_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                log("SITE_SEARCH:RESULT_OK");
                // The address is displayed as its name, and "" is appended so a null name is shown
                // as the text "null".
                AddressInfo ad = (AddressInfo)data.getExtras().get("addressInfo");
                log("ad==null:"+(ad == null));
                xunlianSiteTv.setText(ad.getName() + "");
            }
        }
        // The superclass is called after this fragment has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles a picture broadcast: saves the bitmap to internal storage, starts its upload, and
     * shows it in the tapped slot.
     */
    public void onGainPicture(Intent intent) {
        log("onGainPicture(" + intent + ")");

        if (intent != null) {
            // The bitmap travels in the "data" extra; a null intent or a missing bitmap does
            // nothing.
            Bitmap bm = intent.getParcelableExtra("data");
            log("bm:" + bm);
            FileOutputStream outputStream = null;
            if (bm != null) {
                boolean compressRs;
                try {
                    // The file name is fixed, so each new picture overwrites the previous file
                    // before its upload reads it.
                    String tempImage = "tempImag" + ".png";

                    outputStream = activity.openFileOutput(tempImage, Context.MODE_PRIVATE);
                    // PNG is lossless, so Android ignores the quality value of 100 for this
                    // format.
                    compressRs = bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    log("保存到内部存储：" + compressRs);

                    // The upload starts only when the bitmap was written. Any running upload is
                    // cancelled first so that only the newest picture reports back.
                    if (compressRs) {
                        imagePortraitName = tempImage;

                        if (mTaskUploadImage != null) {
                            mTaskUploadImage.cancel(true);
                            mTaskUploadImage = null;
                        }

                        mTaskUploadImage = new TaskUploadImage();
                        mTaskUploadImage.execute(imagePortraitName);
                    }
                } catch (Exception e) {
                    // A failure while writing is only printed; the bitmap is still shown below,
                    // but nothing is uploaded and mypic is unchanged.
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether or not compression succeeded.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The preview appears at once, while the slot counts as set for submit only after
                // a successful upload.
                tempImag.setImageBitmap(bm);
            }
        }
    }

    /**
     * Only logs the intent it receives.
     */
    BroadcastReceiver bdreceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context con, Intent intente) {
            onDrivingSchool(intente);
        }

        private void onDrivingSchool(Intent intente) {
            log("onDrivingSchool(" + intente + ")");
        }
    };

    /**
     * Dispatches the two registered actions: a picture result goes to onGainPicture, and a school
     * choice is stored in ds.
     */
    BroadcastReceiver receiver  = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if(TextUtils.equals(intent.getAction(), "action_picture_choice")){
                onGainPicture(intent);
            }else if(TextUtils.equals(intent.getAction(), "action_drivingschool")){
                log("eee");
                // The school arrives as a Serializable extra and is labelled "school(site)", the
                // reverse of the order used for a SCHOOL_SEARCH result.
                ds = (School) intent.getSerializableExtra("DrivingSchool");
                tvView.setText(ds.getName() + "(" + ds.getSite().getName() + ")");
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (mTaskUploadImage != null) {
            mTaskUploadImage.cancel(true);
            mTaskUploadImage = null;
        }

        if (mPostProgressDialog != null) {
            mPostProgressDialog.dismiss();
            mPostProgressDialog = null;
        }

        if (mTaskPostRegister != null) {
            mTaskPostRegister.cancel(true);
            mTaskPostRegister = null;
        }
        activity.unregisterReceiver(receiver);

    }

    /**
     * Copies mypic's values into a four-slot array in the map's iteration order, which for a
     * HashMap follows key hashes, not upload order. Slots beyond the number of entries stay null:
     * in coach mode with two uploads, temp[2] and temp[3] are null. The array has room for at most
     * four entries.
     */
    private String[] getPicString(){
        String [] temp = new String[4];
        int index = 0;
        for(Map.Entry<ImageView, String> entry:mypic.entrySet()){
            temp[index] = entry.getValue();
            index ++;
        }
        return temp;

    }

    /**
     * Logs at error level under the class's simple name as tag.
     */
    private void log(String msg) {
        Log.e(RegisterShungFeng.class.getSimpleName(), msg);
    }

    /**
     * Posts one saved image, Base64-encoded, to the server, and on success records the returned
     * value for the slot in tempImag.
     */
    private class TaskUploadImage extends AsyncTask<String, Integer, JSONObject>
    {
        @Override
        protected JSONObject doInBackground(String... params)
        {
            JSONObject obj;
            // Without a network, the error JSON from Utils takes the place of a response, and its
            // Result value decides the branch in onPostExecute.
            if (!Utils.isNetworkAvailable(activity)) {
                obj = Utils.getNetworkErrorJson();
            } else {
                // doInBackground runs off the main thread, so publishing progress is how the
                // dialog gets shown: onProgressUpdate runs on the UI thread.
                publishProgress(1);
                String urlStr = "http://203.0.113.10/taxi_passenger/";
                urlStr += "uploadPic";
                urlStr += ".jsp";
                log(urlStr);

                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("type", "p"));
                // params[0] is the internal file name written by onGainPicture.
                String imageStr = Utils.File2StrByBase64AfterEncoded(activity, params[0]);
                log("imageStr:" + imageStr);
                pairs.add(new BasicNameValuePair("strbase64", imageStr));
                obj = Utils.doHttpPost(activity, urlStr, pairs);
                log("result:" + obj.toString());
            }

            return obj;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // The dialog can be cancelled by the user, and cancelling it also cancels this upload
            // and clears the field.
            mProgressDialog = ProgressDialog.show(activity, null, "正在上传，请稍候…", false, true,
                    new OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            if (mTaskUploadImage != null) {
                                mTaskUploadImage.cancel(true);
                                mTaskUploadImage = null;
                            }
                        }
                    });
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            String resultCode = null;
            try {
                // A response without "Result" throws here, leaves resultCode null, and so falls
                // into the server-error branch.
                resultCode = result.getString("Result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
                Utils.toastServerError(activity);
            } else if (TextUtils.equals(resultCode, "network_error")) {
                Utils.toastNetworkError(activity);
            } else if (TextUtils.equals(resultCode, "OK")) {
                String registerPortraitImageURL = null;
                try {

                    // For example, {"Result":"OK","Msg":"a.png"} maps the current tempImag to
                    // "a.png". If Msg is missing, the exception is printed, the slot stays unset,
                    // and the success toast still shows.
                    mypic.put(tempImag, result.getString("Msg"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SharedPreferences.Editor edit = activity.prefs.edit();
                edit.putString("register_portrait_image_url", registerPortraitImageURL);
                edit.commit();

                Utils.toast(activity, "上传成功！", Toast.LENGTH_LONG);
            } else {
                Utils.toast(activity, "上传失败！", Toast.LENGTH_LONG);
            }
        }
    }

    private void printPic(){
        for(Map.Entry<ImageView, String> entry:mypic.entrySet()){
            entry.getKey();
            entry.getValue();
            log(entry.getKey() + " " + entry.getValue());
        }
    }









    /**
     * Posts the registration form for the current registerType and, on success, closes the
     * registration fragments.
     */
    private class TaskPostRegister extends AsyncTask<String, Integer, JSONObject>
    {
        @Override
        protected JSONObject doInBackground(String... params)
        {
            JSONObject obj;
            if (!Utils.isNetworkAvailable(activity)) {
                obj = Utils.getNetworkErrorJson();
            } else {
                publishProgress(1);
                String urlStr ;
                // The phone number and password are read from prefs under these keys; missing keys
                // give "".
                String register_phone_num = activity.prefs.getString("register_phone_num", "");
                String register_pwd = activity.prefs.getString("register_pwd", "");
                String etNames = etName.getText().toString();
                String etNamen = etTeachName.getText().toString();
                // Image values come from getPicString, so each field gets whichever upload landed
                // in that array slot.
                String [] temp = getPicString();
                urlStr = "http://203.0.113.10/taxi_passenger/";
                urlStr += "/register";
                urlStr += ".faces";

                log(urlStr);
                // Type 1 sends the driver name from etName and four image slots. Any other type
                // sends the coach fields: two image slots, the school and site ids from ds, and
                // both car types.
                if(activity.registerType == 1) {
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("realName", etNames));
                    pairs.add(new BasicNameValuePair("phoneNum", register_phone_num));
                    pairs.add(new BasicNameValuePair("password", register_pwd));
                    pairs.add(new BasicNameValuePair("driverImagePath", temp[0]));
                    pairs.add(new BasicNameValuePair("jiashiPath", temp[1]));
                    pairs.add(new BasicNameValuePair("renchePath", temp[2]));
                    pairs.add(new BasicNameValuePair("chebaoxianPath", temp[3]));
                    pairs.add(new BasicNameValuePair("place", place));
                    pairs.add(new BasicNameValuePair("coachAge", coachAgeEt.getText()+""));
                    obj = Utils.doHttpPost(activity, urlStr, pairs);
                    log("result:" + obj.toString());
                    log("obj==" + obj);
                    log("行驶证" + temp[2]);
                }else{
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("realName", etNamen));
                    pairs.add(new BasicNameValuePair("phoneNum", register_phone_num));
                    pairs.add(new BasicNameValuePair("password", register_pwd));
                    pairs.add(new BasicNameValuePair("driverImagePath", temp[0]));
                    pairs.add(new BasicNameValuePair("zigePath", temp[1]));
                    // ds is non-null here only because the coach submit checks it before starting
                    // this task.
                    pairs.add(new BasicNameValuePair("schoolId", ds.getId()+""));
                    pairs.add(new BasicNameValuePair("siteId", ds.getSite().getId()+""));
                    pairs.add(new BasicNameValuePair("place", place));
                    pairs.add(new BasicNameValuePair("coachCarType", coachCarType));
                    pairs.add(new BasicNameValuePair("coachDrivingType", cocahDrivingType));
                    pairs.add(new BasicNameValuePair("coachAge", coachAgeEt.getText()+""));
                    log("urlStr==" + urlStr);
                    obj = Utils.doHttpPost(activity, urlStr, pairs);

                    log("result:" + obj.toString());
                    log("obj==" + obj);
                }
            }

            return obj;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // Shown through onProgressUpdate for the same UI-thread reason as the upload dialog;
            // cancelling it cancels the task held in mTaskPostRegister, if any.
            mPostProgressDialog = ProgressDialog.show(activity, null, "正在提交注册，请稍候…", false, true,
                    new OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            if (mTaskPostRegister != null) {
                                mTaskPostRegister.cancel(true);
                                mTaskPostRegister = null;
                            }
                        }
                    });
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            if (mPostProgressDialog != null) {
                mPostProgressDialog.dismiss();
                mPostProgressDialog = null;
            }

            String resultCode = null;
            try {
                // A missing "Result" leaves resultCode null, which is reported as a server error
                // below.
                resultCode = result.getString("Result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
                Utils.toastServerError(activity);
            } else if (TextUtils.equals(resultCode, "network_error")) {
                Utils.toastNetworkError(activity);
            } else if (TextUtils.equals(resultCode, "OK")) {
                try {
                    result.getString("Msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On success both the earlier registration fragment and this one are removed from
                // ActivityMain.
                activity.removeFragment(activity.register1);
                activity.removeFragment(RegisterShungFeng.this);
                Utils.toast(activity, "注册成功,请等待审核！", Toast.LENGTH_LONG);
            } else {
                // Any other Result value is shown to the user as the toast text itself.
                Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Request code used by tvView to open ActivitySelectCity.
     */
    private  static final int SCHOOL_SEARCH = 2002;
    public static final int SCHOOL_City_SEARCH = 3003;

    /**
     * The chosen driving school, set either by a SCHOOL_SEARCH result or by the
     * "action_drivingschool" broadcast.
     */
    private School ds;
}
