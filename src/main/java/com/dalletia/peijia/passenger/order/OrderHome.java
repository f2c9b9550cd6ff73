/*
 * Hosts five OrderHistory tabs in a ViewPager, one per order status from 0 to 4, with a row of
 * five radio buttons and a sliding cursor under them. Clicking a button moves the pager to the
 * matching page. Selecting a page checks its button and records the index in currIndex. While the
 * pager scrolls, the cursor's left margin follows the drag. The cursor is one fifth of the screen
 * width, so it lines up with the five tabs.
 */
package com.dalletia.peijia.passenger.order;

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

public class OrderHome extends Fragment {

	final private int WHAT_REFRESH_BALANCE = 101;
	private ArrayList<Fragment> fragmentList;
	private RadioButton order1Rb;
	private RadioButton order2Rb;
	private RadioButton order3Rb;
	private RadioButton order4Rb;
	private RadioButton order5Rb;
	private ViewPager mPager;// 页牌
	private TextView cursor;

	/**
	 * The last page from onPageSelected; onPageScrolled uses it as the cursor's starting tab.
	 */
	private int currIndex;// 当前页卡编号

	private AlertDialog dialog;
	private ImageView ivPortrait;
	private ProgressDialog mProgressDialog;
	private String driverPhoneNum;

	private ActivityMain activity;

	private String sortOrder = "time DESC";

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.order_center, container, false);
		mPager = (ViewPager) layout.findViewById(R.id.viewpager);
		activity.addIgnoredView(mPager);
		cursor = (TextView) layout.findViewById(R.id.cursor);

		order1Rb = (RadioButton) layout.findViewById(R.id.order1Rb);
		order2Rb = (RadioButton) layout.findViewById(R.id.order2Rb);
		order3Rb = (RadioButton) layout.findViewById(R.id.order3Rb);
		order4Rb = (RadioButton) layout.findViewById(R.id.order4Rb);
		order5Rb = (RadioButton) layout.findViewById(R.id.order5Rb);
		// Each listener's index matches the pager position and the fragmentList order.
		order1Rb.setOnClickListener(new txListener(0));
		order2Rb.setOnClickListener(new txListener(1));
		order3Rb.setOnClickListener(new txListener(2));
		order4Rb.setOnClickListener(new txListener(3));
		order5Rb.setOnClickListener(new txListener(4));
		// This needs activity, which onCreate sets before onCreateView runs.
		initTextBar();
		initViewPager();

		return layout;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REFRESH_BALANCE:

				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("orderhome onCreate()");
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
	}

	public void initViewPager() {
		log("orderhome initViewPager()");
		fragmentList = new ArrayList<Fragment>();
		// The list index equals the status passed to each fragment, so tab n shows status n.
		fragmentList.add(new OrderHistory().setorderStatus(0));
		fragmentList.add(new OrderHistory().setorderStatus(1));
		fragmentList.add(new OrderHistory().setorderStatus(2));
		fragmentList.add(new OrderHistory().setorderStatus(3));
		fragmentList.add(new OrderHistory().setorderStatus(4));
		// A child fragment manager, since these pages live inside this fragment.
		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		log(mPager.getCurrentItem() + "当前页码、、、、、");

	}

	public void initTextBar() {

		Display currentDisplay = activity.getWindow().getWindowManager()
				.getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		currentDisplay.getMetrics(dm);
		// the tab indicator spans one fifth of the screen width
		int tabLineLength = dm.widthPixels / 5;

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor
				.getLayoutParams();
		lp.width = tabLineLength;
		cursor.setLayoutParams(lp);

	}

	@Override
	public void onResume() {
		super.onResume();
		log("orderhome onResume()");
	}

	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}

	/**
	 * Returns the fragments built in initViewPager; the count follows fragmentList, which holds
	 * five.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * Example with a 216-pixel cursor and currIndex 1. Dragging toward page 2 calls this with
		 * position 1 and offset 0.5, giving a margin of 216 + 108 = 324. Dragging toward page 0
		 * calls it with position 0 and offset 0.5, giving 216 − 108 = 108. Positions above
		 * currIndex leave the margin unchanged.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) cursor
					.getLayoutParams();
			if (currIndex == position) {
				ll.leftMargin = (int) (currIndex * cursor.getWidth() + cursor
						.getWidth() * positionOffset);
			} else if (currIndex > position) {
				ll.leftMargin = (int) (currIndex * cursor.getWidth() - (1 - positionOffset)
						* cursor.getWidth());
			}
			cursor.setLayoutParams(ll);
		}

		@Override
		public void onPageSelected(int position) {
			currIndex = position;
			// Positions 0 to 4 map to order1Rb to order5Rb.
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
			case 4:
				order5Rb.setChecked(true);
				break;
			}

		}
	}

	/**
	 * Callback for a payment result.
	 */
	public interface OnPayResult {
		public void OnResult(Boolean result);
	}

	/**
	 * Click handler that jumps the pager to a fixed page index.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if one is showing and drops the reference.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
