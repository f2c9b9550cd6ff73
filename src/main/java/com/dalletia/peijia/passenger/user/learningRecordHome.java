/*
 * Shows a two-page swipeable panel whose pages are a NewOrderHstory fragment and a ProgressLock
 * fragment, with two text buttons above it that jump to a page. onCreate builds both page
 * fragments into listFragment, and onCreateView hands that list to MyViewPagerAdapter, so onCreate
 * must have run before the view is built. The view also shows the current passenger's photo in a
 * circular image: a placeholder first, then a picture fetched through the shared AsyncImageLoader.
 */
package com.dalletia.peijia.passenger.user;

import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.CircularImage;

import java.util.ArrayList;

public class learningRecordHome extends Fragment {

	protected ViewPager mPager;
	/**
	 * Backing list for the pager, whose order is the page order: index 0 is the order history page
	 * and index 1 is the ProgressLock page, and the adapter's page count is this list's size.
	 */
	private ArrayList<Fragment> listFragment = new ArrayList<Fragment>();
	private ProgressLock mProgressLock;
	private NewOrderHstory mNewOrderHstory;
	private ActivityMain activity;
	private TextView btn1;
	private TextView btn2;
	private int flage = 0;
	private CircularImage circularImage1;
	private TextView certificateSp;
	private Boolean isShow = false;
	private TextView stateTV;
    private TextView modeSwitchTv;
    private AsyncImageLoader loader = AsyncImageLoader.getInstance();
    private MyApp myApp;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must be an ActivityMain; any other host makes this cast throw a
		// ClassCastException.
		activity = (ActivityMain) getActivity();
        myApp = (MyApp)this.activity.getApplication();
		mNewOrderHstory = new NewOrderHstory();
		mProgressLock = new ProgressLock();
		// Insertion order fixes the page positions that the btn1 and btn2 handlers rely on (0 and
		// 1).
		listFragment.add(mNewOrderHstory);
		listFragment.add(mProgressLock);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.learning_record, container,
				false);
		// Returning true consumes every touch that reaches the root layout, so touches are not
		// passed on to views lying behind this fragment.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mPager = (ViewPager) layout.findViewById(R.id.viewpager);
		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		mPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager()));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		btn1 = (TextView) layout.findViewById(R.id.btn1);
		btn2 = (TextView) layout.findViewById(R.id.btn2);

		// The button for the chosen page gets white text and the other gets the deep blue font
		// color, then the pager moves to that page.
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn2.setTextColor(getResources().getColor(R.color.bule_deep_font));
				btn1.setTextColor(getResources().getColor(R.color.white));
				mPager.setCurrentItem(0);
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn2.setTextColor(getResources().getColor(R.color.white));
				btn1.setTextColor(getResources().getColor(R.color.bule_deep_font));
				mPager.setCurrentItem(1);
			}
		});

        circularImage1 = (CircularImage) layout
                .findViewById(R.id.circularImage1);

        // The photo is requested only when the passenger has a picture path; otherwise the
        // layout's own image stays in place.
        Passenger curPassenger = myApp.getCurPassenger();
        if (curPassenger.getPicPath() != null) {
            String picPath = curPassenger.getPicPath();
            // The picture path is treated as relative and is appended to the server's photo
            // directory.
            String urlStrTX = "http://203.0.113.10/passenger_photo/" + picPath;
            loadImage(circularImage1, urlStrTX, R.drawable.ic_mrtx_state);
            log("urlStrTX icon==" + urlStrTX);
        }

		return layout;
	}

    /**
     * Shows the drawable resource `id` at once as a placeholder, then asks the loader for `url`. A
     * non-null return is a drawable already available, and it replaces the placeholder
     * immediately; otherwise the image view is handed to the loader inside a CallbackImpl.
     */
    private void loadImage(ImageView imageView, String url, int id) {
        try {
            imageView.setImageResource(id);
            CallbackImpl callbackImpl = new CallbackImpl(imageView);
            Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
            if (cacheImage != null) {
                imageView.setImageDrawable(cacheImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			System.out.println("getItem====class==="
					+ listFragment.get(arg0).getClass().toString());
			// Returns the same fragment instances created in onCreate rather than building new
			// ones per call.
			return listFragment.get(arg0);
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

	public class MyOnPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
                break;
			case 1:
				break;
			}
		}
	}


	/**
	 * Debug logging tagged with the runtime class's simple name.
	 */
	private void log(Object obj) {
		Log.d(getClass().getSimpleName(), obj.toString());
	}

}
