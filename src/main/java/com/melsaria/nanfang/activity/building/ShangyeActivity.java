/*
 * Shows a paged list of entries fetched with the "CreNew" List request, two entries per row
 * through ShangyeAdapter. onCreate builds a PullDownView around a ListView and starts the first
 * load. A pull-down refresh resets the page number and a "more" request increments it, and both
 * end in loadData. loadData runs the request off the main thread via doAsync, then in its callback
 * either replaces the adapter (page 1) or appends rows to the existing one. The page field is
 * shared by the listener callbacks, the background request and the result callback.
 */
package com.melsaria.nanfang.activity.building;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.view.PullDownView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangyeActivity extends BaseActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private ViewFlipper viewFlipper;
	private PullDownView mPullDownView;
	private ListView listView;
	/**
	 * Page number sent with the request; 1 makes the callback replace the adapter, and any higher
	 * value makes it append rows.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.base_pull_listview);
		BackActiveName = "BuildingActivity";
		setTitleBar(getString(R.string.title_back), "商业地产", null);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		mPullDownView = new PullDownView(this);
		mPullDownView.setOnPullDownListener(this);
		// The footer added here is hidden again by the callback once a request returns no rows.
		mPullDownView.addFooterView();
		listView = mPullDownView.getListView();
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setDivider(null);
		listView.setScrollbarFadingEnabled(true);

		viewFlipper.addView(mPullDownView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		refreshData();
	}

	private void refreshData() {
		// Unlike onRefresh, this also shows the loading view, so it is used for the first load
		// from onCreate.
		page = 1;
		mPullDownView.showLoadingView();
		loadData();
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadData();
	}

	@Override
	public void onMore() {
		// Incremented before the request is built. For example, after page 1 is shown this becomes
		// 2, the request asks for Page=2, and the callback appends those rows.
		page++;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private void loadData() {
		doAsync(null, null, new Callable<JSONArray>() {
			public JSONArray call() throws Exception {
				
				// page is read when the background call runs, not when loadData is called.
				String _url = "Module=CreNew&T=List&Page=" + page;
				String resultStr = connServerForResult(_url);
				JSONObject rltJsonObj = new JSONObject(resultStr);
				JSONArray result = rltJsonObj.getJSONArray("ArrDate");
				return result;
			}
		}, new Callback<JSONArray>() {
			@Override
			public void onCallback(JSONArray result) {
				/*
				 * 当请求返回记录为空或长度为0时隐藏底部按钮
				 */
				if (result == null || result.length() == 0) {
					mPullDownView.setHideFooter();
				}

				// Page 1 starts a fresh adapter, which discards any rows from earlier pages.
				if (page == 1) {
					// 设置适配器
					listView.setAdapter(new ShangyeAdapter(ShangyeActivity.this, result));

					// 通知主线程，更新完毕
					mPullDownView.RefreshComplete();
				} else {
					ShangyeAdapter adapter = null;
					// ListView wraps the adapter in a HeaderViewListAdapter when header or footer
					// views are present, so the ShangyeAdapter has to be unwrapped before rows can
					// be appended.
					if (listView.getAdapter() instanceof HeaderViewListAdapter) {
						HeaderViewListAdapter hvla = (HeaderViewListAdapter) listView.getAdapter();
						adapter = (ShangyeAdapter) hvla.getWrappedAdapter();
					} else {
						adapter = (ShangyeAdapter) listView.getAdapter();
					}

					adapter.addRows(result);

					// 获取更多完成
					mPullDownView.notifyDidMore();
				}
			}
		});
	}
}
