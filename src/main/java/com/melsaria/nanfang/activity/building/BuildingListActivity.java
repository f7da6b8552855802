/*
 * Shows one category of property projects as a pull-to-refresh list, three projects per row,
 * loaded one page at a time from the server. The category comes from the launching intent's "type"
 * extra and is sent with every request. The first load, a pull-down and a load-more request all go
 * through loadData, and the shared page counter decides the outcome. On page 1 the adapter is
 * replaced; on later pages rows are appended. Tapping a project opens BuildingDetailActivity with
 * that project's JSON.
 */
package com.melsaria.nanfang.activity.building;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.view.PullDownView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuildingListActivity extends BaseActivity implements PullDownView.OnPullDownListener {

	private PullDownView mPullDownView;
	private ListView listView;
	private ViewFlipper viewFlipper;

	// 楼盘类型，随请求传给服务器
	private int type = 0;
	/**
	 * 1-based page for the next request. refreshData and onRefresh reset it to 1 and onMore
	 * increments it; the callback reads it again to choose between replacing the list and
	 * appending to it.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.base_pull_listview);

		BackActiveName = "BuildingActivity";
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		type = intent.getIntExtra("type", 0);
		setTitleBar(getString(R.string.title_back), title, null);

		// 加载列表页面
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		mPullDownView = new PullDownView(this);
		mPullDownView.setOnPullDownListener(this);
		mPullDownView.addFooterView();

		listView = mPullDownView.getListView();
		listView.setScrollingCacheEnabled(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setDivider(null);
		listView.setScrollbarFadingEnabled(true);
		viewFlipper.addView(mPullDownView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		refreshData();
	}

	private void refreshData() {
		page = 1;
		// Only the initial load shows the loading view; a pull-to-refresh goes through onRefresh
		// and skips it.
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
		page++;
		loadData();
	}

	// 加载楼盘列表
	private void loadData() {
		doAsync(null, null, new Callable<JSONArray>() {
			public JSONArray call() throws Exception {
				// type and page are read when the background task runs, so the values current at
				// that moment go into the query, e.g. "Module=ListProject&Type=0&Page=2".
				String baseUrl = "Module=ListProject&Type=" + type + "&Page=" + page;
				String strResult = connServerForResult(baseUrl);
				JSONArray list = (new JSONObject(strResult)).getJSONArray("List");
				return list;
			}
		}, new Callback<JSONArray>() {
			public void onCallback(JSONArray result) {
				// A null or empty page means no further data, so the footer is hidden.
				if (result == null || result.length() == 0) {
					mPullDownView.setHideFooter();
				}
				// Page 1 builds a fresh adapter that discards earlier rows and ends the refresh
				// animation. Later pages keep the existing adapter and end the load-more state.
				if (page == 1) {
					listView.setAdapter(new BuildingListAdapter(BuildingListActivity.this, result));
					mPullDownView.RefreshComplete();
				} else {
					ListAdapter listAdapter = listView.getAdapter();
					BuildingListAdapter adapter = null;

					// ListView wraps its adapter in a HeaderViewListAdapter when it has header or
					// footer views, so the BuildingListAdapter is unwrapped before rows are
					// appended to it.
					if (listAdapter instanceof HeaderViewListAdapter) {
						HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
						adapter = (BuildingListAdapter) hvla.getWrappedAdapter();
					} else
						adapter = (BuildingListAdapter) listView.getAdapter();
					adapter.addRows(result);
					mPullDownView.notifyDidMore();
				}
			}
		});
	}

	@Override
	protected void checkOtherClick(View sender) {
		// The tag is the project JSONObject that BuildingListAdapter stores on each cell.
		JSONObject object = (JSONObject) sender.getTag();
		int projectId = 0;
		String title = null;
		try {
			// If either key is missing, the exception is only printed, and the detail screen still
			// opens with projectId 0 and a null title.
			projectId = object.getInt("ProjectID");
			title = object.getString("Project");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(BuildingListActivity.this, BuildingDetailActivity.class);
		intent.putExtra("projectId", projectId);
		intent.putExtra("objectString", object.toString());
		intent.putExtra("title", title);
		startActivity(intent);
	}
}
