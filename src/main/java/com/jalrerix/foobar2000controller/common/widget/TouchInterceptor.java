/*
 * ListView whose rows can be reordered by dragging. A press in the left fifth of a row is taken
 * over by onInterceptTouchEvent, onTouchEvent then keeps the gesture until lift or cancel, and the
 * DropListener receives the start and end row positions. Without a DropListener it behaves as a
 * plain ListView.
 */
package com.jalrerix.foobar2000controller.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to another place: a touch that starts at the left edge of a
 * row (its first fifth) drags it, and lifting the finger over another row drops it there.
 */
public class TouchInterceptor extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	/**
	 * INVALID_POSITION means no drag is in progress.
	 */
	private int mDragFrom = INVALID_POSITION;

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With a width of 500, only presses at x below 100 start a drag.
		if (mDropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < getWidth() / 5) {
			mDragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (mDragFrom != INVALID_POSITION)
				return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragFrom == INVALID_POSITION)
			return super.onTouchEvent(ev);
		// A cancel ends the drag without a drop.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to != INVALID_POSITION && ev.getAction() == MotionEvent.ACTION_UP)
				mDropListener.drop(mDragFrom, to);
			mDragFrom = INVALID_POSITION;
		}
		// Move events are consumed, so the list does not scroll during a drag.
		return true;
	}
}
