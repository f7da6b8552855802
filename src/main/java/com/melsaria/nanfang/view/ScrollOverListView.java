package com.melsaria.nanfang.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsaria.nanfang.R;
import com.melsaria.utils.DipUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 带下拉刷新头部的ListView，滚动到顶部/底部、触摸事件通知OnScrollOverListener，
 * 左右滑动通过handler通知（0 向右，1 向左）
 */
public class ScrollOverListView extends ListView {
	/**
	 * A method returning true consumes the event, and the list's own handling of it is skipped.
	 */
	public interface OnScrollOverListener {
		boolean onListViewTopAndPullDown(int delta);
		boolean onListViewBottomAndPullUp(int delta);
		boolean onMotionDown(MotionEvent ev);
		boolean onMotionMove(MotionEvent ev, int delta);
		boolean onMotionUp(MotionEvent ev);
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/**
	 * Example: a finger moving 120 px down reveals 60 px of the header.
	 */
	private static final int RATIO = 2; // 手指移动距离与头部拉出距离之比
	/**
	 * A swipe must be longer than this many dp and more than twice its vertical distance.
	 */
	private static final int SWIPE_DIP = 60;

	/** 松手时已拉过头部，PullDownView据此刷新 */
	public static boolean canRefleash = false;
	public boolean showRefresh = true;

	private OnScrollOverListener mOnScrollOverListener;
	private Handler mNewHandler;
	private boolean mCanLeftRight = false;
	private boolean mScrollEnable = true;
	private int mBottomPosition = 0;

	private LinearLayout mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private int mHeadHeight;
	private int mState = DONE;

	private boolean mRecording;
	private int mStartY;
	private int mLastY;
	private float mDownX, mDownY;

	/**
	 * The header is measured unconstrained to get its natural height, then hidden by a top padding
	 * of minus that height. It is added as an unselectable header, so it counts in getCount and is
	 * position 0.
	 */
	public ScrollOverListView(Context context) {
		super(context);
		mHeadView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_down_head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		addHeaderView(mHeadView, null, false);
	}

	public void setOnScrollOverListener(OnScrollOverListener listener) {
		mOnScrollOverListener = listener;
	}

	public void setNewHandler(Handler handler) {
		mNewHandler = handler;
	}

	public void setCanLeftRight(boolean canLeftRight) {
		mCanLeftRight = canLeftRight;
	}

	public void setScrollEnable(boolean scrollEnable) {
		mScrollEnable = scrollEnable;
	}

	/**
	 * 距离末尾多少项时上拉即加载更多
	 */
	public void setBottomPosition(int bottomPosition) {
		mBottomPosition = bottomPosition;
	}

	/**
	 * Stamps the update time and hides the header again.
	 */
	public void onRefreshComplete() {
		mLastUpdatedTextView.setText(getContext().getString(R.string.pull_to_refresh_last_update)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeState(DONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off, touches are never taken from the children.
		if (!mScrollEnable) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Raw screen coordinates, so the header padding moving the list does not change the
		// measured distance.
		final int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			mStartY = y;
			mLastY = y;
			// A pull is only tracked if the finger went down with the top row visible.
			mRecording = getFirstVisiblePosition() == 0;
			// The listener must be set before the first touch.
			if (mOnScrollOverListener.onMotionDown(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (!mScrollEnable) {
				return true;
			}
			final int deltaY = y - mLastY;
			mLastY = y;
			if (!mRecording && getFirstVisiblePosition() == 0) { // 滑到顶部后才开始记录下拉
				mRecording = true;
				mStartY = y;
			}
			// When the header takes the move, onMotionMove is not called, because of the
			// short-circuit.
			if (pullHead(y) || mOnScrollOverListener.onMotionMove(ev, deltaY)) {
				return true;
			}
			final int childCount = getChildCount();
			if (childCount == 0) {
				break;
			}
			// The first child's top at the list padding means the list is at its very top.
			if (deltaY > 0 && getFirstVisiblePosition() == 0
					&& getChildAt(0).getTop() >= getListPaddingTop()
					&& mOnScrollOverListener.onListViewTopAndPullDown(deltaY)) {
				return true;
			}
			// Example: with 20 items and mBottomPosition 3, this fires once the first visible
			// position plus the child count reaches 17 and the last child ends within the padding.
			if (deltaY < 0 && getFirstVisiblePosition() + childCount >= getCount() - mBottomPosition
					&& getChildAt(childCount - 1).getBottom() <= getHeight() - getPaddingBottom()
					&& mOnScrollOverListener.onListViewBottomAndPullUp(deltaY)) {
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// A release past the header height starts refreshing; a shorter pull snaps back.
			if (mState == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				canRefleash = true;
			} else if (mState == PULL_TO_REFRESH) {
				changeState(DONE);
			}
			mRecording = false;
			boolean handled = mOnScrollOverListener.onMotionUp(ev);
			float dx = ev.getRawX() - mDownX;
			// At density 2 the swipe threshold is 120 px. The handler gets 0 for a right swipe and
			// 1 for a left one.
			if (mCanLeftRight && mNewHandler != null
					&& Math.abs(dx) > DipUtils.dip2px(getContext(), SWIPE_DIP)
					&& Math.abs(dx) > 2 * Math.abs(ev.getRawY() - mDownY)) {
				mNewHandler.sendEmptyMessage(dx > 0 ? 0 : 1);
				ev.setAction(MotionEvent.ACTION_CANCEL); // 滑动不算点击
				super.onTouchEvent(ev);
				return true;
			}
			if (handled) {
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			// A cancel leaves a refreshing header in place.
			if (mState != REFRESHING) {
				changeState(DONE);
			}
			mRecording = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 在顶部下拉时拉出头部
	 *
	 * @return 本次移动已用于头部
	 */
	private boolean pullHead(int y) {
		// A pull only counts at the top, while tracking, outside a refresh, and when refresh is
		// shown.
		if (!showRefresh || !mRecording || mState == REFRESHING || getFirstVisiblePosition() != 0) {
			return false;
		}
		int pull = (y - mStartY) / RATIO;
		// Moving above the start point from DONE is left to normal scrolling.
		if (pull <= 0 && mState == DONE) {
			return false;
		}
		if (pull >= mHeadHeight) {
			changeState(RELEASE_TO_REFRESH);
		} else if (pull > 0) {
			changeState(PULL_TO_REFRESH);
		} else {
			changeState(DONE);
		}
		// Example: header 80, pull 30 gives padding -50; the padding never goes above 0.
		mHeadView.setPadding(0, Math.max(pull, 0) - mHeadHeight, 0, 0);
		return true;
	}

	private void changeState(int state) {
		// Repeating a state is ignored, so the arrow animation is not restarted on every move.
		if (state == mState) {
			return;
		}
		int oldState = mState;
		mState = state;
		switch (state) {
		case PULL_TO_REFRESH:
			mTipsTextView.setText(R.string.pull_to_refresh_pull_label);
			// The arrow turns back only when coming from RELEASE_TO_REFRESH.
			if (oldState == RELEASE_TO_REFRESH) {
				mArrowImageView.startAnimation(rotate(180, 0));
			}
			break;
		case RELEASE_TO_REFRESH:
			mTipsTextView.setText(R.string.pull_to_refresh_release_label);
			mArrowImageView.startAnimation(rotate(0, 180));
			break;
		case REFRESHING:
			mHeadView.setPadding(0, 0, 0, 0);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	private Animation rotate(float from, float to) {
		RotateAnimation animation = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// 250 ms; fillAfter keeps the arrow at its end angle.
		animation.setDuration(250);
		animation.setFillAfter(true);
		return animation;
	}
}
