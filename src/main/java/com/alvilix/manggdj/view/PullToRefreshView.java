/*
 * Runs a three-state header: PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. The header is a
 * TextView placed first and hidden by a negative top margin. onInterceptTouchEvent takes over a
 * downward drag once the list is at its top. onTouchEvent then moves the header with the finger
 * and, on release past full height, enters REFRESHING and calls the listener.
 * onHeaderRefreshComplete returns to the start. A ListView must be a direct child from XML,
 * because onFinishInflate looks for it and isListAtTop uses it.
 */
package com.alvilix.manggdj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新: 竖直LinearLayout, 内含一个ListView(写在XML里)。
 * 列表在顶部时向下拉, 头部跟随手指出现; 拉过头部高度后松开即回调OnHeaderRefreshListener,
 * 头部停在"正在刷新...", 直到调用onHeaderRefreshComplete。
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private TextView mHeaderView;
	private int mHeaderHeight;
	private ListView mListView;
	/**
	 * Shared by both touch handlers. While REFRESHING, both ignore gestures until
	 * onHeaderRefreshComplete.
	 */
	private int mHeaderState = PULL_TO_REFRESH;
	/**
	 * Once set, it is shown on a second line under every later header text.
	 */
	private CharSequence mLastUpdated;
	/**
	 * Screen Y from which the pull distance is measured.
	 */
	private float mLastMotionY;
	private int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 头部高50dp, 初始时用负的上边距藏在顶部之外
		mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextColor(0xff666666);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		// Index 0 places the header above the children inflated from XML.
		addView(mHeaderView, 0, params);
		setHeaderText("下拉刷新");
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				mListView = (ListView) getChildAt(i);
			}
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw screen coordinates keep the same frame in both handlers.
		float y = e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 列表已在顶部且向下拉, 由本布局接管
			if (mHeaderState != REFRESHING && y - mLastMotionY > mTouchSlop && isListAtTop()) {
				// Resets the reference so the pull starts from zero at the takeover point instead
				// of jumping by the slop.
				mLastMotionY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false drops all touches during a refresh.
		if (mHeaderState == REFRESHING) {
			return false;
		}
		float y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// Claiming the down makes the later moves of this gesture come here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// 头部跟随手指, 拉出的距离超过头部高度时提示松开刷新
			int pulled = (int) (y - mLastMotionY);
			if (pulled < 0) {
				pulled = 0;
			}
			setHeaderTopMargin(pulled - mHeaderHeight);
			// The text is set only when the state changes, not on every move.
			if (pulled >= mHeaderHeight && mHeaderState != RELEASE_TO_REFRESH) {
				mHeaderState = RELEASE_TO_REFRESH;
				setHeaderText("松开后刷新");
			} else if (pulled < mHeaderHeight && mHeaderState != PULL_TO_REFRESH) {
				mHeaderState = PULL_TO_REFRESH;
				setHeaderText("下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mHeaderState == RELEASE_TO_REFRESH) {
				mHeaderState = REFRESHING;
				// A margin of 0 shows the whole header while the refresh runs.
				setHeaderTopMargin(0);
				setHeaderText("正在刷新...");
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				// Releasing short of full height hides the header again without refreshing.
				setHeaderTopMargin(-mHeaderHeight);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 刷新结束, 收起头部
	 */
	public void onHeaderRefreshComplete() {
		// Must be called when the listener's work ends; until then, pulls are ignored.
		mHeaderState = PULL_TO_REFRESH;
		setHeaderTopMargin(-mHeaderHeight);
		setHeaderText("下拉刷新");
	}

	/**
	 * 刷新结束并记下更新时间, 下次拉出头部时显示
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// Stored before the reset so that setHeaderText already includes it.
		mLastUpdated = lastUpdated;
		onHeaderRefreshComplete();
	}

	private boolean isListAtTop() {
		// An empty list counts as being at the top.
		if (mListView.getChildCount() == 0) {
			return true;
		}
		// True only when the first item is fully visible; for example, an item scrolled so its top
		// is above the padding gives false.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again triggers the relayout that moves the header.
		mHeaderView.setLayoutParams(params);
	}

	private void setHeaderText(String state) {
		if (mLastUpdated != null) {
			mHeaderView.setText(state + "\n" + mLastUpdated);
		} else {
			mHeaderView.setText(state);
		}
	}
}
