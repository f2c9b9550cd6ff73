/*
 * Hosts two site-choosing fragments, a list and a map, in a ViewPager. Whichever site either one
 * returns is forwarded to the listener set through setmOnSelectSite, and then this fragment is
 * popped through the activity's removeTopFragment. That listener must be set before a site can be
 * picked, since both inner callbacks call it directly. A text view switches between the pages, and
 * MyOnPageChangeListener rewrites its label and target when a scroll settles. The adapter serves
 * the fragments from listFragment by position, with the list at 0 and the map at 1.
 */
package com.dalletia.peijia.passenger.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalletia.peijia.entity.Site;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;

import java.util.ArrayList;

public class SelectSiteCenter extends Fragment {

	private ActivityMain activity;
	private MyApp myApp;
	protected ViewPager mPager;
	/**
	 * Pager source list, where the index is the page position.
	 */
	private ArrayList<Fragment> listFragment = new ArrayList<Fragment>();
	private OnSelectSite mOnSelectSite;
	private SelectSiteList mSelectSiteList;
	private SelectSiteByMap mSelectSiteByMap;
	private TextView modeSwitchTv;
	// 0: list mode, 1: map mode
	private int flage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast means this fragment can only be hosted by ActivityMain, and any other host
		// throws ClassCastException here.
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.select_site_center, container,
				false);
		// Returning true consumes every touch on the root view, so events do not fall through to
		// views behind this fragment.
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mPager = (ViewPager) layout.findViewById(R.id.viewpager);

		mSelectSiteList = new SelectSiteList();
		mSelectSiteList.setmOnSelectSite(new OnSelectSite() {

			@Override
			public void onReturnSite(Site site) {
				log("选择了场地：" + site.getName());
				mOnSelectSite.onReturnSite(site);
				// The outer listener is called first, so it runs while this fragment is still on
				// top, and only then is the fragment removed.
				activity.removeTopFragment();
			}
		});

		mSelectSiteByMap = new SelectSiteByMap();
		mSelectSiteByMap.setmOnSelectSite(new OnSelectSite() {

			@Override
			public void onReturnSite(Site site) {
				log("选择了场地：" + site.getName());
				mOnSelectSite.onReturnSite(site);
				activity.removeTopFragment();
			}
		});

		// The insertion order fixes the page indices, list at 0 and map at 1, which the flage
		// values and the setCurrentItem targets rely on.
		listFragment.add(mSelectSiteList);
		listFragment.add(mSelectSiteByMap);
		
		modeSwitchTv = (TextView) layout.findViewById(R.id.mode_switch_tv);
		// The pager starts on page 0, the list, so the initial label and click target point to the
		// map until the first settle replaces them.
		modeSwitchTv.setText("切换地图");
		modeSwitchTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(1);
			}
		});
		
		// The child fragment manager is used because the pages live inside this fragment rather
		// than directly in the activity.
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
			return super.getItemPosition(object);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Each settle sets flage to the page being settled on. The label and click target are then
			// rebuilt so the switch always points at the other page.
			if (state == ViewPager.SCROLL_STATE_SETTLING) {
				flage = mPager.getCurrentItem();
				if (flage == 0) {
					log("列表模式");
					modeSwitchTv.setText("切换地图");
					modeSwitchTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mPager.setCurrentItem(1);
						}
					});
				} else {
					log("地图模式");
					modeSwitchTv.setText("切换列表");
					modeSwitchTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mPager.setCurrentItem(0);
						}
					});
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}
	}

	public interface OnSelectSite {
		void onReturnSite(Site site);
	}

	public void setmOnSelectSite(OnSelectSite mOnSelectSite) {
		this.mOnSelectSite = mOnSelectSite;
	}

	/**
	 * Entries are tagged with the runtime class's simple name.
	 */
	private void log(String text) {
		Log.d(getClass().getSimpleName(), text);
	}
}
