/*
 * Hosts three order-list pages in a ViewPager, with a strip of tabs above them. Page 0 is a
 * PeiJiaUnconfirmedHistory, and pages 1 and 2 are PeiJiaConfirmedHistory instances given order
 * status 1 and 2. The strip's even-numbered children act as tabs: child i switches to page i / 2.
 * Selecting page p colors child p * 2 orange and every other even child grey.
 */
package com.dalletia.peijia.passenger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 用户的历史订单列表。
 */
public class PeijiaOrderListCenter extends Fragment {

	private ActivityMain activity;

	private ArrayList<Fragment> listFragment = new ArrayList<Fragment>();

	protected LinearLayout tabs;
	protected ViewPager mPager;
	private PeiJiaUnconfirmedHistory mUnconfirmedHistory;
	private PeiJiaConfirmedHistory mConfirmedHistory;
	private PeiJiaConfirmedHistory cConfirmedHistory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.peijia_history_order_center,
				container, false);
		mPager = (ViewPager) layout.findViewById(R.id.viewpager);
		// No setorderStatus call is made for the unconfirmed page; its status stays at its
		// default.
		mUnconfirmedHistory = new PeiJiaUnconfirmedHistory();
		
		mConfirmedHistory = new PeiJiaConfirmedHistory();
		
		mConfirmedHistory.setorderStatus(1);
		
		cConfirmedHistory = new PeiJiaConfirmedHistory();
		cConfirmedHistory.setorderStatus(2);
		// listFragment is a field and onCreateView can run again for the same instance, so it is
		// cleared before refilling to keep exactly three pages in this order.
		listFragment.clear();
		listFragment.add(mUnconfirmedHistory);
		listFragment.add(mConfirmedHistory);
		listFragment.add(cConfirmedHistory);
		
		tabs = (LinearLayout) layout.findViewById(R.id.tabs);
		log("tabs.getChildCount()==" + tabs.getChildCount());
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Only even children get a listener; for example, child 4 opens page 2, the status-2
			// list.
			if ((i % 2) == 0) {
				final int currrentItem = i / 2;
				log("整除==i==currentItem==" + currrentItem);
				((TextView) tabs.getChildAt(i))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mPager.setCurrentItem(currrentItem);
							}
						});
			}
		}
		// Pages are nested in this fragment through its child fragment manager.
		// FragmentPagerAdapter calls getItem only for a position with no fragment there yet, so a
		// recreated view may reuse earlier page instances.
		mPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager()));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		return layout;
	}

	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			System.out.println("getItem====class==="
					+ listFragment.get(position).getClass().toString());
			return listFragment.get(position);
		}

		@Override
		public int getCount() {
			return listFragment.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// The default keeps every page at its position, so pages already built are not removed
			// or reordered.
			return super.getItemPosition(object);
		}

	}

	private void log(String text) {
		Log.d(this.getClass().getSimpleName(), text);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < tabs.getChildCount(); i++) {
				// For position 2, child 4 turns orange and children 0 and 2 turn grey.
				if ((position * 2) == i) {
					TextView tvTab = (TextView) tabs.getChildAt(position * 2);
					tvTab.setBackgroundColor(getResources().getColor(
							R.color.orange_font_color));
					String tabTitle = tvTab.getText().toString();
				} else if ((i % 2) == 0) {
					((TextView) tabs.getChildAt(i)).setBackgroundColor(
							getResources().getColor(R.color.tab_bg_grey));
				}
			}
		}
	}
}
