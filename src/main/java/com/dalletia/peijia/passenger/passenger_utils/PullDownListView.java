/*
 * Wraps a ListView whose header row grows as the user drags down from the top and whose footer row
 * reports load-more state. onTouch records the drag in downY and pulling, sizes the header through
 * setHeaderHeight, and on a release past refreshHeight calls startRefresh, which sets isRefreshing
 * and calls the listener's onRefresh. A footer tap, or scrolling to the end when autoLoadMore is
 * on, calls startLoadMore, which sets isLoadingMore and calls onLoadMore. Each flag stays set
 * until the caller's matching onRefreshComplete or onLoadMoreComplete, and while either is set no
 * load more starts.
 */
package com.dalletia.peijia.passenger.passenger_utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView (mListView) with pull-to-refresh and load-more. Its one header row (the pull
 * indicator) comes before the adapter's rows, so item click positions are one past the adapter's
 * indices. The footer row shows the load-more state and is not clickable as an item.
 */
public class PullDownListView extends FrameLayout implements AbsListView.OnScrollListener, View.OnTouchListener {

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	public ListView mListView;
	private TextView headerText;
	private TextView footerText;
	private OnRefreshListioner mRefreshListioner;
	private boolean autoLoadMore = false;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	/**
	 * Pixel height of 50 dp, e.g. 100 px at density 2; it is the footer's height and the pull
	 * needed to refresh.
	 */
	private final int refreshHeight;
	/**
	 * Y where the pull began, or -1 when no pull can start from this touch yet.
	 */
	private float downY = -1;
	/**
	 * Set once per pull, when the list is sent its cancel.
	 */
	private boolean pulling = false;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		headerText = newStateText(context);
		mListView.addHeaderView(wrap(context, headerText), null, false);
		setHeaderHeight(0);

		footerText = newStateText(context);
		footerText.setHeight(refreshHeight);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mListView.addFooterView(wrap(context, footerText), null, false);
		updateFooter();

		mListView.setOnScrollListener(this);
		mListView.setOnTouchListener(this);
	}

	private static TextView newStateText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		return text;
	}

	private static View wrap(Context context, View child) {
		LinearLayout box = new LinearLayout(context);
		box.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		box.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return box;
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		this.mRefreshListioner = listener;
	}

	/** true: load more starts when the list is scrolled to its end; false: by a tap on the footer. */
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
		updateFooter();
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		setHeaderHeight(0);
	}

	public void onLoadMoreComplete() {
		isLoadingMore = false;
		updateFooter();
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		lp.height = height;
		headerText.setLayoutParams(lp);
		if (isRefreshing) {
			headerText.setText("正在刷新…");
		} else {
			headerText.setText(height >= refreshHeight ? "松开刷新" : "下拉刷新");
		}
	}

	private void updateFooter() {
		if (isLoadingMore) {
			footerText.setVisibility(View.VISIBLE);
			footerText.setText("正在加载…");
		} else if (autoLoadMore) {
			footerText.setVisibility(View.GONE);
		} else {
			footerText.setVisibility(View.VISIBLE);
			footerText.setText("点击加载更多");
		}
	}

	private void startRefresh() {
		isRefreshing = true;
		setHeaderHeight(refreshHeight);
		if (mRefreshListioner != null) {
			mRefreshListioner.onRefresh();
		}
	}

	private void startLoadMore() {
		// Blocks a second load while one runs, and any load during a refresh.
		if (isLoadingMore || isRefreshing) {
			return;
		}
		isLoadingMore = true;
		updateFooter();
		if (mRefreshListioner != null) {
			mRefreshListioner.onLoadMore();
		}
	}

	private boolean isAtTop() {
		// Top means position 0 (the header) is first visible and not scrolled partly off; an empty
		// list counts as top.
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that starts mid-list gets -1 and can only begin a pull once the list reaches
			// the top during the move.
			downY = isAtTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0 && isAtTop()) {
				downY = event.getY();
			}
			// The header grows by half the finger travel: a 240 px drag gives 120 px, past
			// refreshHeight at density 2.
			int pulled = downY < 0 ? 0 : (int) ((event.getY() - downY) / 2);
			if (pulled > 0) {
				if (!pulling) {
					// the list stops its own press/scroll handling while the header is pulled
					pulling = true;
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					mListView.onTouchEvent(cancel);
					cancel.recycle();
				}
				setHeaderHeight(pulled);
				return true;
			}
			// Moving back above the start point collapses the header and leaves the move to the
			// list.
			if (downY >= 0) {
				setHeaderHeight(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int height = headerText.getLayoutParams().height;
			downY = -1;
			if (pulling) {
				pulling = false;
				// A CANCEL, or a release short of refreshHeight, snaps the header shut without a
				// refresh.
				if (height >= refreshHeight && event.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && autoLoadMore
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
