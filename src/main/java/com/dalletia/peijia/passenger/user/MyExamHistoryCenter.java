/*
 * Hosts a ViewPager holding two ExamHistorySub pages, with a tab strip laid out as a LinearLayout.
 * Children at even indexes are the tabs: child 2·n is a TextView that switches the pager to page n
 * when clicked. When the page changes, the selected tab turns orange and the other tabs turn
 * black. Odd-index children are never touched.
 */
package com.dalletia.peijia.passenger.user;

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

import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;

import java.util.ArrayList;

public class MyExamHistoryCenter extends Fragment {

	private ActivityMain activity;
	protected LinearLayout tabs;
	private ExamHistorySub mExamHistorySub1;
	private ExamHistorySub mExamHistorySub2;
	protected ViewPager mPager;
	/**
	 * The pager adapter reads this list by position; the order pages are added here sets their
	 * order in the pager.
	 */
	private ArrayList<Fragment> listFragment = new ArrayList<Fragment>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.exam_history_center, container, false);
		
		mPager = (ViewPager) layout.findViewById(R.id.viewpager);
		
		
		
		
		mExamHistorySub1 = new ExamHistorySub();
		mExamHistorySub2 = new ExamHistorySub();

		listFragment.add(mExamHistorySub1);
		listFragment.add(mExamHistorySub2);
		
		
		tabs = (LinearLayout) layout.findViewById(R.id.tabs);
		
		
		log("tabs.getChildCount()==" + String.valueOf(tabs.getChildCount()));
		// Even children map to page i/2, so child 0 opens page 0 and child 2 opens page 1; the
		// cast requires each even child to be a TextView.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if(i % 2 == 0){
				final int currrentItem = i / 2;
				log("整除==i==currentItem==" + String.valueOf(currrentItem));
				((TextView)tabs.getChildAt(i)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPager.setCurrentItem(currrentItem);
					}
				});
			}
		}
		
		// Using the child fragment manager nests the pages inside this fragment rather than the
		// activity.
		mPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager()));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		
		return layout;
	}
	
	private void log(String s) {
		Log.d(getClass().getSimpleName(), s);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(final int arg0) {
			for (int i = 0; i < tabs.getChildCount(); i++) {
				// Only even children are recolored: selecting page 1 turns child 2 orange and
				// child 0 black.
				if((arg0 * 2) == i){
					TextView tvTab = ((TextView)tabs.getChildAt(arg0 * 2));
					tvTab.setTextColor(getResources().getColor(R.color.orange_font));
					String tag = tvTab.getText().toString();
					
				}else if(i % 2 ==0){
					TextView tvTab = ((TextView)tabs.getChildAt(i));
					tvTab.setTextColor(getResources().getColor(R.color.black_font_color));
				}
			}
		}
	}
	
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		
		
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int arg0) {
			System.out.println("getItem====class===" + listFragment.get(arg0).getClass().toString() );
			// Returns the instance created in onCreateView rather than building a new page.
			return listFragment.get(arg0);
		}
		
		@Override
		public int getCount() {
			return listFragment.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// The inherited result reports every page's position as unchanged, so the pager keeps
			// its existing pages.
			return super.getItemPosition(object);
		}
	}
	
}
