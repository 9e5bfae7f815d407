/*
 * Intercepts touches in dispatchTouchEvent, before ListView sees them. A down records the row
 * under the finger and may close an already open row. The first move past the touch slop fixes the
 * gesture as either a vertical scroll, which is left to ListView, or a horizontal swipe, which
 * moves the row. Once a gesture is swallowed, every later event up to up or cancel is consumed
 * here. Each row must contain a view with id btnDelete.
 */
package com.alvilix.manggdj.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.alvilix.manggdj.R;

/**
 * 可左滑删除的ListView: 行内容比列表宽, 删除按钮(btnDelete)在行的最右边、平时在屏幕外。
 * 在某行上向左横滑, 该行scrollTo(删除按钮宽, 0)露出按钮; 向右横滑或点别处, 该行滚回原位。
 */
public class ScrollListviewDelete extends ListView {
	/**
	 * Minimum finger travel, in pixels, before a move counts as a swipe or a scroll.
	 */
	private int mTouchSlop;
	private float mDownX, mDownY;
	/** 按下时手指所在的行 */
	private View mTouchRow;
	/** 露出删除按钮的行 */
	private View mOpenRow;
	/** 本次手势已判定为横滑或收起, 其余事件不再交给ListView */
	private boolean mSwallow;
	/** 本次手势已判定为竖直滚动 */
	private boolean mVertical;

	public ScrollListviewDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mSwallow = false;
			mVertical = false;
			mDownX = x;
			mDownY = y;
			int position = pointToPosition((int) x, (int) y);
			// getChildAt indexes visible children only, so the first visible position is
			// subtracted; for example, position 12 with first visible 10 gives child 2.
			mTouchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// 行已被刷新掉(删除后notifyDataSetChanged)就不用再收起
			if (mOpenRow != null && mOpenRow.getParent() != this) {
				mOpenRow = null;
			}
			if (mOpenRow != null) {
				// 点在已露出的删除按钮上, 交给按钮; 点在别处, 收起该行并吃掉这次手势
				if (mTouchRow == mOpenRow && x >= getWidth() - getDeleteWidth(mOpenRow)) {
					break;
				}
				mOpenRow.scrollTo(0, 0);
				mOpenRow = null;
				mSwallow = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mSwallow) {
				return true;
			}
			float dx = x - mDownX;
			float dy = y - mDownY;
			// A down on no row, or a gesture already judged vertical, is left entirely to
			// ListView.
			if (mTouchRow == null || mVertical) {
				break;
			}
			// Ties count as vertical; for example, with a slop of 8, dx=20 and dy=20 is treated as
			// a scroll.
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
				mVertical = true;
				break;
			}
			if (Math.abs(dx) > mTouchSlop) {
				if (dx < 0) {
					// A leftward swipe scrolls the row by the button's width, which moves the
					// button into view.
					mTouchRow.scrollTo(getDeleteWidth(mTouchRow), 0);
					mOpenRow = mTouchRow;
				} else {
					mTouchRow.scrollTo(0, 0);
					mOpenRow = null;
				}
				mSwallow = true;
				// 取消ListView和行上已开始的点按、长按
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clears the flag so the next gesture starts unswallowed, and hides this up from
			// ListView so it does not turn into a click.
			if (mSwallow) {
				mSwallow = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private int getDeleteWidth(View row) {
		return row.findViewById(R.id.btnDelete).getWidth();
	}
}
