/*
 * Lays children side by side, each as wide as the layout, and shows screen n by scrolling to n
 * times the width. onInterceptTouchEvent takes horizontal drags away from children.
 * snapToDestination and snapToScreen start a Scroller animation, which computeScroll applies frame
 * by frame. The touch fields are public so an outside touch handler can read and update them.
 */
package com.alvilix.manggdj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏滑动布局: 子视图并排摆放, 每屏与本布局同宽。
 * 手势由使用者(NaviActivity的OnTouchListener)处理, 这里只负责摆放、拦截横向拖动和翻屏动画。
 */
public class ScrollLayout extends ViewGroup {
	public Scroller mScroller;
	public VelocityTracker mVelocityTracker;
	/** 当前屏, snapToScreen 时立即更新 */
	public int mCurScreen = 0;
	/** 0 静止, 1 正在横向拖动 */
	public int mTouchState = 0;
	public float mLastMotionX;
	private int mTouchSlop;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super fixes this layout's own size from the specs before the children are sized to match
		// it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 每个子视图都与本布局同宽同高
		int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				// GONE children take no slot, so child i sits at i times the width only when no
				// earlier child is GONE.
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 宽度变化后停在当前屏
		scrollTo(mCurScreen * w, 0);
	}

	/**
	 * 子视图(如WebView)接住了按下事件时, 横向拖动超过touchSlop就由本布局接管, 之后的事件交给OnTouchListener。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Once dragging, every later move is intercepted without checking the slop again.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != 0) {
			return true;
		}
		float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// A down during a running animation counts as dragging, so the gesture takes over the
			// scroll.
			mTouchState = mScroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, with a slop of 16, a 20 px horizontal move starts dragging.
			if (Math.abs(mLastMotionX - x) > mTouchSlop) {
				mTouchState = 1;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = 0;
			break;
		}
		// Returning true sends the rest of the gesture to this view and gives children a cancel.
		return mTouchState != 0;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	/**
	 * 按当前滚动位置就近停到某一屏
	 */
	public void snapToDestination() {
		int screenWidth = getWidth();
		// Rounds to the nearest screen; for example, with a width of 720, scrollX 1000 gives
		// (1000+360)/720 = 1, and 1100 gives 2.
		int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	/**
	 * 立即设置mCurScreen, 并用Scroller滚动到该屏
	 */
	public void snapToScreen(int whichScreen) {
		// Clamps to the valid range; with no children the result is 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is 2 ms per pixel, so a full 720 px screen takes 1440 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true until the animation ends, and each postInvalidate asks
		// for the next frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
