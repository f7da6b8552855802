package com.melsaria.nanfang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动条，滚动停止后通知所处位置（左端、右端、中间）
 */
public class ScrollViewCustom extends HorizontalScrollView {
	/**
	 * Called once per stop: one edge or middle callback, then onScrollStoped.
	 */
	public interface OnScrollStopListner {
		void onScrollToLeftEdge();
		void onScrollToRightEdge();
		void onScrollToMiddle();
		void onScrollStoped();
	}

	private static final int CHECK_DELAY = 100;
	private OnScrollStopListner onScrollStopListner;
	private int initPosition;

	/**
	 * Polls every 100 ms until two readings match, then reports where the scroll stopped.
	 */
	private Runnable scrollerTask = new Runnable() {
		public void run() {
			int newPosition = getScrollX();
			if (initPosition != newPosition) {
				initPosition = newPosition;
				postDelayed(scrollerTask, CHECK_DELAY);
				return;
			}
			if (onScrollStopListner == null) {
				return;
			}
			// Example: a child 1000 wide in a view 400 wide gives 600. With no child it is 0.
			int maxScroll = getChildCount() > 0 ? getChildAt(0).getWidth() - getWidth() : 0;
			// The left edge is tested first, so a position of 0 never counts as the right edge.
			if (newPosition <= 0) {
				onScrollStopListner.onScrollToLeftEdge();
			} else if (newPosition >= maxScroll) {
				onScrollStopListner.onScrollToRightEdge();
			} else {
				onScrollStopListner.onScrollToMiddle();
			}
			onScrollStopListner.onScrollStoped();
		}
	};

	public ScrollViewCustom(Context context) {
		super(context);
	}

	public ScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollStopListner(OnScrollStopListner listner) {
		onScrollStopListner = listner;
	}

	/**
	 * Each call starts its own polling chain.
	 */
	public void startScrollerTask() {
		initPosition = getScrollX();
		postDelayed(scrollerTask, CHECK_DELAY);
	}
}
