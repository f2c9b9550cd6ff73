/*
 * Presents four product-introduction pages in a swipeable ViewPager with tab buttons above it and
 * a sliding underline below them. onCreate stores the host activity, and onCreateView looks up the
 * views, binds each radio button to a page index, sizes the underline to a quarter of the screen
 * width, and builds the pager. Each page is a FaqListDetails fragment given its own news address.
 * Tapping a tab moves the pager; the page listener then checks the matching tab and, while
 * scrolling, shifts the underline's left margin from the last selected index and the scroll
 * offset.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;

import java.util.ArrayList;

/**
 * 产品介绍中心
 */
public class ProductIntroduceCenter extends Fragment {
    private ActivityMain activity; //本Activity
    private ProgressDialog mProgressDialog;
    private AlertDialog dialog;

    //改变文字
    private RadioButton order1Rb, order2Rb, order3Rb,order4Rb,order5Rb;
    private ImageView ivPortrait;
    private ViewPager mPager;//页卡内容
    private ArrayList<Fragment> fragmentList;// Tab页面列表
    private TextView cursor;// 滑动指示条
    /**
     * Last selected page, updated only in onPageSelected; onPageScrolled uses it as the base when
     * computing the underline position.
     */
    private int currIndex = 0;// 当前页卡编号
    private String driverPhoneNum;
    private String sortOrder = "time DESC";
    private final int WHAT_REFRESH_BALANCE = 0X65;

    private Handler mHandler = new Handler() {  //mHandler会记住当前线程（UI线程）
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating against the container without attaching lets the pager add the view itself
        // while keeping its layout parameters.
        View layout = inflater.inflate(R.layout.product_center, container, false);
        mPager = (ViewPager) layout.findViewById(R.id.viewpager);
        activity.addIgnoredView(mPager);
        cursor = (TextView) layout.findViewById(R.id.cursor);
        order1Rb = (RadioButton) layout.findViewById(R.id.order1Rb);
        order2Rb = (RadioButton) layout.findViewById(R.id.order2Rb);
        order3Rb = (RadioButton) layout.findViewById(R.id.order3Rb);
        order4Rb = (RadioButton) layout.findViewById(R.id.order4Rb);

        // The indices 0 to 3 match the page order built in initViewPager, so each tab opens the
        // page in the same position.
        order1Rb.setOnClickListener(new txListener(0));
        order2Rb.setOnClickListener(new txListener(1));
        order3Rb.setOnClickListener(new txListener(2));
        order4Rb.setOnClickListener(new txListener(3));
        // Both calls rely on the cursor and pager found above; the underline width must be set
        // before scrolling uses cursor.getWidth().
        initTextBar();
        initViewPager();
           return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so activity is set by the time the views use it.
        activity = (ActivityMain) getActivity();
    }

    /**
     * 初始化ViewPager
     */
    public void initViewPager() {
        // The pages differ only by the newsId in their address; list order defines page order and
        // tab mapping.
        fragmentList = new ArrayList<Fragment>();
        FaqListDetails showHtml1 = new FaqListDetails();
        showHtml1.setUrl("http://203.0.113.10/taxi_passenger/newsShow.faces?newsId=14");
        FaqListDetails showHtml2 = new FaqListDetails();
        showHtml2.setUrl("http://203.0.113.10/taxi_passenger/newsShow.faces?newsId=15");
        FaqListDetails showHtml3 = new FaqListDetails();
        showHtml3.setUrl("http://203.0.113.10/taxi_passenger/newsShow.faces?newsId=16");
        FaqListDetails showHtml4 = new FaqListDetails();
        showHtml4.setUrl("http://203.0.113.10/taxi_passenger/newsShow.faces?newsId=17");

        fragmentList.add(showHtml1);
        fragmentList.add(showHtml2);
        fragmentList.add(showHtml3);
        fragmentList.add(showHtml4);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
        // Selecting page 0 before the listener is attached fires no onPageSelected, which matches
        // currIndex's initial 0.
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        log(mPager.getCurrentItem() + "当前页码、、、、、");
    }  //初始化ViewPager

    /**
     * 初始化标题栏
     */
    public void initTextBar() {
        // The underline spans one of the four tabs: a 1080-pixel-wide screen gives 270 pixels.
        Display currDisplay = activity.getWindow().getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率
        DisplayMetrics dm = new DisplayMetrics();
        currDisplay.getMetrics(dm);
        int displayWidth = dm.widthPixels;  //屏幕宽度像素
        int textLineLength = displayWidth / 4;  //底部标题栏的宽
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) cursor.getLayoutParams();
        ll.width = textLineLength;
        cursor.setLayoutParams(ll);
    }  //初始化标题栏

    /**
     * 为选项卡绑定监听器
     *
     */
    public class txListener implements View.OnClickListener {
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Moving the pager triggers MyOnPageChangeListener, which checks the tab and slides
            // the underline.
            mPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scrolling forward (position equals currIndex) adds the offset fraction of one tab
            // width: with width 270, currIndex 1 and offset 0.5, the margin is 270 + 135 = 405.
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) cursor.getLayoutParams();
            if (currIndex == position)
            {
                ll.leftMargin = (int) ((currIndex * cursor.getWidth())
                        + (cursor.getWidth() * positionOffset));
            } else if (currIndex > position)
            {
                // Scrolling back, position is the previous page and offset falls from 1 toward 0:
                // with currIndex 2 and offset 0.25, the margin is 540 − 0.75·270 = 337 after
                // truncation.
                ll.leftMargin = (int) ((currIndex * cursor.getWidth()) - ((1 - positionOffset) * cursor
                        .getWidth()));
            }
            // When position exceeds currIndex neither branch runs, and the current margin is
            // reapplied unchanged.
            cursor.setLayoutParams(ll);
        }  //滑动监听完成

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Recording the index here rebases later scroll calculations on the newly settled
            // page.
            currIndex = position;
            switch (position) {
                case 0:
                    order1Rb.setChecked(true);
                    break;
                case 1:
                    order2Rb.setChecked(true);
                    break;
                case 2:
                    order3Rb.setChecked(true);
                    break;
                case 3:
                    order4Rb.setChecked(true);
                    break;
            }
        }
    }//监听结束

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {// fragment的个数
            // The count and items come straight from fragmentList, so initViewPager must fill it
            // before the adapter is set.
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) { // 当前显示的fragment
            return fragmentList.get(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume()");
    }

    private void log(String msg) {
        Log.e(getClass().getSimpleName(), msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing any open dialog on destroy keeps its window from outliving the fragment.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
