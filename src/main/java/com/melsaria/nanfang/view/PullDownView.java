package com.melsaria.nanfang.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsaria.async.ActivityUtils;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.news.NewsAdapter;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vertical container holding a loading view and a ScrollOverListView with a load-more footer; it
 * handles the list's over-scroll callbacks and loads news pages into it.
 */
public class PullDownView extends LinearLayout implements
        ScrollOverListView.OnScrollOverListener {
    public interface OnPullDownListener {
        void onRefresh();
        void onMore();
    }

    public JSONArray NewList;
    private boolean canLeftRight = false;

    /**
     * In raw screen pixels: moves under 50 px from the touch-down point are reported as handled.
     */
    private static final int START_PULL_DEVIATION = 50;
    private static final int WHAT_DID_REFRESH = 3;
    private static final int WHAT_DID_MORE = 5;
    private boolean haveFooter;
    private OnPullDownListener mOnPullDownListener;

    /**
     * 是否开始Pull Up
     */
    private boolean mIsPullUpDone;
    /**
     * 是否启用自动加载更多的功能，此功能默认开启
     */
    private boolean mEnableAutoFetchMore;
    /**
     * 底部加载更多视图中的文字视图
     */
    private TextView mFooterTextView;
    /**
     * Stops overlapping load-more requests; it is set when a load starts and cleared only by
     * WHAT_DID_MORE.
     */
    private boolean mIsFetchMoreing;


    /**
     * 加载更多时显示等待进度条的视图
     */
    private ProgressBar mFooterLoadingView;
    /**
     * 底部加载更多的视图
     */
    private RelativeLayout mFooterView;

    private ScrollOverListView mListView;

    private View mLoadingView;

    private float mMotionDownLastY;
    public JSONArray banners;

    private Handler newhandler;

    public boolean isCanLeftRight() {
        return canLeftRight;
    }

    public void setCanLeftRight(boolean canLeftRight) {
        this.canLeftRight = canLeftRight;
        mListView.setCanLeftRight(canLeftRight);
    }

	/*
     * 进行接收线程回传回来的信息，然后进行UI更改操作
	 */

    private Handler mUIHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // Completion is posted, not handled inline, so callers on any thread can signal it;
            // this handler runs on the thread that built the view.
            switch (msg.what) {
                case WHAT_DID_REFRESH:
                    mListView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    mListView.onRefreshComplete();

                    break;

                case WHAT_DID_MORE:
                    mIsFetchMoreing = false;
                    mFooterTextView.setText("更多...");
                    mFooterLoadingView.setVisibility(View.GONE);

                    break;
            }
        }
    };

    public PullDownView(Context context) {
        super(context);
        initHeaderViewAndFooterViewAndListView(context);
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeaderViewAndFooterViewAndListView(context);
    }

    /**
     * Call after a load-more finishes to clear the busy flag and reset the footer text.
     */
    public void notifyDidMore() {
        setCanLeftRight(true);
        mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
    }

    public void RefreshComplete() {
        mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mOnPullDownListener = listener;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * 启用或禁用自动加载更多的功能。
     *
     * @param enable
     */
    public void enableAutoFetchMore(boolean enable, int items) {
        // items goes to the list only when enabling; it is ignored when disabling.
        if (enable)
            mListView.setBottomPosition(items);
        mEnableAutoFetchMore = enable;
    }

    private void initHeaderViewAndFooterViewAndListView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        mEnableAutoFetchMore = true;
        haveFooter = false;

        mLoadingView = LayoutInflater.from(context).inflate(R.layout.loading,
                null);

        mLoadingView.setVisibility(View.GONE);

        addView(mLoadingView, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        mFooterView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_down_footer, null);
        mFooterTextView = (TextView) mFooterView
                .findViewById(R.id.pulldown_footer_text);
        mFooterLoadingView = (ProgressBar) mFooterView
                .findViewById(R.id.pulldown_footer_loading);

        // Footer taps share the busy flag with auto-loading, so a tap during a load does nothing.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsFetchMoreing) {
                    mIsFetchMoreing = true;
                    mFooterTextView.setText("加载更多中...");
                    mFooterLoadingView.setVisibility(View.VISIBLE);

                    mOnPullDownListener.onMore();
                }
            }
        });

        mListView = new ScrollOverListView(context);

        mListView.setOnScrollOverListener(this);
        mListView.setCacheColorHint(Color.TRANSPARENT);

        addView(mListView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        // A no-op default, so onMore and onRefresh are safe to call before a listener is set.
        mOnPullDownListener = new OnPullDownListener() {


            @Override
            public void onRefresh() {
            }

            @Override
            public void onMore() {

            }
        };


    }

    public void showLoadingView() {
        mListView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 判断listview中item项是否满一屏
     *
     * @return
     */
    private boolean isFillScreenItem() {
        // Example: first visible 0, last visible 9 with one footer gives 9 visible rows; 21 rows
        // minus the footer gives 20, so this returns true because more rows exist than are shown.
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int lastVisiblePostion = mListView.getLastVisiblePosition()
                - mListView.getFooterViewsCount();

        int visibleItemCount = lastVisiblePostion - firstVisiblePosition + 1;
        int totalItemCount = mListView.getCount()
                - mListView.getFooterViewsCount();

        return visibleItemCount < totalItemCount;
    }

    @Override
    public boolean onListViewTopAndPullDown(int delta) {

        return true;
    }

    @Override
    public boolean onListViewBottomAndPullUp(int delta) {
        // No fetch while auto-loading is off or a fetch is already running.
        if (!mEnableAutoFetchMore || mIsFetchMoreing) {
            return false;
        }

        boolean isFillScreenItem = isFillScreenItem();
        if (isFillScreenItem) {

            mIsFetchMoreing = true;
            mFooterTextView.setText("正在加载...");
            mFooterLoadingView.setVisibility(View.VISIBLE);

            mOnPullDownListener.onMore();

        }

        return isFillScreenItem;
    }

    @Override
    public boolean onMotionDown(MotionEvent ev) {

        // Reset on every touch-down, so each gesture starts fresh.
        mIsPullUpDone = false;
        mMotionDownLastY = ev.getRawY();
        return false;
    }

    @Override
    public boolean onMotionMove(MotionEvent ev, int delta) {

        if (mIsPullUpDone) {
            return true;
        }

        if ((int) Math.abs(ev.getRawY() - mMotionDownLastY) < START_PULL_DEVIATION) {

            return true;
        }

        return false;
    }

    @Override
    public boolean onMotionUp(MotionEvent ev) {

        // canRefleash is static and shared by every ScrollOverListView. It is cleared before
        // onRefresh, so one release triggers one refresh.
        if (ScrollOverListView.canRefleash) {
            ScrollOverListView.canRefleash = false;
            // An empty page hides the footer, so a refresh shows it again if one was added.
            if (haveFooter)
                setShowFooter();
            mOnPullDownListener.onRefresh();
        }

        return false;
    }

    public void setHideHeader() {
        mListView.showRefresh = false;
    }

    public void setShowHeader() {
        mListView.showRefresh = true;
    }

    public void setHideFooter() {

        mFooterView.setVisibility(GONE);
        enableAutoFetchMore(false, 1);
    }

    public void addFooterView() {
        haveFooter = true;
        // haveFooter lets a later refresh show the footer again.
        mListView.addFooterView(mFooterView);
    }

    public void setShowFooter() {
        mFooterView.setVisibility(VISIBLE);
        enableAutoFetchMore(true, 1);
    }

    public void setScrollEnable(boolean _scrollEnable) {

        mListView.setScrollEnable(_scrollEnable);
    }

    public Handler getNewhandler() {
        return newhandler;
    }

    public void setNewhandler(Handler newhandler) {
        this.newhandler = newhandler;
        mListView.setNewHandler(newhandler);
    }

    public int NewClassId;
    public int LocalPageIndex;
    public int LastPage = 1;

    public <T> void doAsync(CharSequence pTitle, CharSequence pMessage, Callable<T> pCallable, final com.melsaria.async.Callback<T> pCallback) {
        ActivityUtils.doAsync(getContext(), pTitle, pMessage, pCallable, pCallback, null, false);
    }

    public void loadData(int pageIndex, Boolean neednewdata, Activity activity)
    {
        final int page = pageIndex;
        final Activity activity_new = activity;
        // With no cached list, the loading view is shown and a network load is forced.
        if (NewList == null) {
            this.showLoadingView();
            neednewdata = true;
        }
        // The cached path rebuilds the adapter from NewList without sending a request.
        if (!neednewdata) {
            this.mListView.setAdapter(new NewsAdapter(activity, NewList));
            this.setCanLeftRight(true);
        } else {
            doAsync(null, null, new Callable<JSONArray>() {

                @Override
                public JSONArray call() throws Exception {
                    JSONArray list, bannerArray = null;
                    // Banners load only for page 1 of the first category (LocalPageIndex 0).
                    if (LocalPageIndex == 0 && page == 1) {
                        String baseUrl = null;
                        baseUrl = "Type=TopPic&Module=News";
                        String strResult = BaseActivity
                                .connServerForResult(baseUrl);
                        JSONObject jsonObj = new JSONObject(strResult);
                        bannerArray = jsonObj.getJSONArray("List");
                        banners = bannerArray;
                    }
                    // The category id is one above the local index, e.g. LocalPageIndex 2 on page
                    // 3 sends "Type=ListNews&ID=3&Page=3".
                    int newid = LocalPageIndex + 1;
                    String baseUrl = null;
                    baseUrl = "Type=ListNews&ID=" + newid + "&Page=" + page;
                    String strResult = BaseActivity
                            .connServerForResult(baseUrl);
                    JSONObject jsonObj = new JSONObject(strResult);
                    list = jsonObj.getJSONArray("List");
                    // The banner array is put in as element 0, followed by the news rows, so the
                    // first row of the result is itself an array.
                    if (bannerArray != null) {
                        JSONArray tmp = new JSONArray();
                        tmp.put(bannerArray);
                        for (int i = 0; i < list.length(); i++) {
                            try {
                                tmp.put(list.get(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        list = tmp;
                    }
                    // Only page 1 is kept, and it is what the cached path shows later.
                    if (page == 1)
                        NewList = list;
                    // LastPage moves only when a later page returned rows, e.g. an empty page 4
                    // leaves it at 3.
                    if (page == 1 || list.length() > 0)
                        LastPage = page;
                    return list;
                }
            }, new com.melsaria.async.Callback<JSONArray>() {
                @Override
                public void onCallback(JSONArray result) {
                    // An empty result hides the footer and turns auto-loading off.
                    if (result == null || result.length() == 0) {
                        setHideFooter();
                    }
                    if (page == 1) {
                        mListView.setAdapter(new NewsAdapter(activity_new, result));
                        RefreshComplete();
                        setCanLeftRight(true);
                    } else {

                        // After a footer is added, the list wraps its adapter in a
                        // HeaderViewListAdapter, so it is unwrapped to reach the NewsAdapter.
                        ListAdapter listAdapter = mListView
                                .getAdapter();
                        NewsAdapter adapter;
                        if (listAdapter instanceof HeaderViewListAdapter) {
                            HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
                            adapter = (NewsAdapter) hvla
                                    .getWrappedAdapter();
                        } else {
                            adapter = (NewsAdapter) mListView
                                    .getAdapter();
                        }
                        adapter.addRows(result);
                        notifyDidMore();
                        setCanLeftRight(true);
                    }
                    setCanLeftRight(true);
                }
            });

        }
    }

}
