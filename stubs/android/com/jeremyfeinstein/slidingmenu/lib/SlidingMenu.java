// Replacement for the SlidingMenu library (not served by any registry): a left menu laid over the
// activity's content. attachToActivity adds it to the content view, hidden; showMenu shows it with
// the content still visible (dimmed) in the behind offset at its right, where a tap closes it.
// It opens only by showMenu; there is no dragging.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View menu;
	private int behindOffset;
	private OnOpenListener openListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
		setBackgroundColor(0x66000000);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
	}

	/** The menu always sits at the left, the only mode used. */
	public void setMode(int mode) {
	}

	/** The menu is never dragged open, which is what TOUCHMODE_NONE asks for. */
	public void setTouchModeAbove(int mode) {
	}

	public void setMenu(int layoutResId) {
		if (menu != null) {
			removeView(menu);
		}
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		// Taps inside the menu stay there instead of reaching the closing tap area behind it.
		menu.setClickable(true);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = behindOffset;
		addView(menu, lp);
	}

	/** The width of content left showing beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.requestLayout();
		}
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	private boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	public void showMenu() {
		if (!isMenuShowing()) {
			setVisibility(VISIBLE);
			bringToFront();
			if (openListener != null) {
				openListener.onOpen();
			}
		}
	}

	public void showContent() {
		if (isMenuShowing()) {
			setVisibility(GONE);
			if (closedListener != null) {
				closedListener.onClosed();
			}
		}
	}

	/** Views kept from opening the menu by a drag; with no dragging there is nothing to keep them from. */
	public void addIgnoredView(View view) {
	}
}
