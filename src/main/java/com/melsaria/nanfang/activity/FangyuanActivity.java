/*
 * Shows a paged, pull-to-refresh list of listings and opens a detail screen when a row is tapped.
 * The "type" extra chooses the server module. The page field is shared state: the first load and
 * pull refresh reset it to 1 and replace the adapter, while onMore increments it and appends rows
 * to the existing adapter. The background callable reads page when it runs, so page must be set
 * before loadData is called. Row clicks unwrap the header-wrapped adapter to find the tapped JSON
 * row.
 */
package com.melsaria.nanfang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.fangyuan.FangyuanAdapter;
import com.melsaria.nanfang.activity.fangyuan.FangyuanDetailActivity;
import com.melsaria.nanfang.view.PullDownView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FangyuanActivity extends BaseActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

	private PullDownView mPullDownView;
	private ListView listView;
	private ViewFlipper viewFlipper;
	/**
	 * page is 1-based; the callback compares it with 1 to choose between replacing and appending.
	 * type defaults to 0 when the extra is missing.
	 */
	private int page = 1, type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.base_pull_listview);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        type = intent.getIntExtra("type", 0);
		setTitleBar(getString(R.string.title_logo), title, null);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		mPullDownView = new PullDownView(this);
		mPullDownView.setOnPullDownListener(this);
		mPullDownView.addFooterView();
		listView = mPullDownView.getListView();
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		listView.setDivider(getResources().getDrawable(R.drawable.grid_line));
		listView.setDividerHeight(1);
		listView.setScrollbarFadingEnabled(true);
		viewFlipper.addView(mPullDownView, new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		refreshData();
	}

	private void refreshData() {
		page = 1;
		// Only the initial load shows the loading view; onRefresh is driven by the pull gesture,
		// which already shows its own state.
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

	private void loadData() {
		doAsync(null, null, new Callable<JSONArray>() {
			@Override
			public JSONArray call() throws Exception {
				String baseUrl;
				// type 1 selects ListCS and any other value selects ListCZ; for example, type 1 on
				// page 3 sends "Module=ListCS&Page=3".
				if(type==1){
					baseUrl = "Module=ListCS&Page="+page;
				}
				else{
					baseUrl = "Module=ListCZ&Page="+page;
				}
				String strResult = connServerForResult(baseUrl);
				JSONObject jsonObj = new JSONObject(strResult);
				JSONArray list = jsonObj.getJSONArray("List");
				return list;
			}
		}, new Callback<JSONArray>() {
			@Override
			public void onCallback(JSONArray result) {
				// A null or empty page hides the footer so no further "more" loads are offered.
				// Processing continues, so page 1 still installs an adapter.
				if (result == null || result.length()==0) {
					mPullDownView.setHideFooter();
				}
				
				if (page == 1) {
					listView.setAdapter(new FangyuanAdapter(FangyuanActivity.this, result, type));
					mPullDownView.RefreshComplete();
				} else {
					FangyuanAdapter adapter;
					ListAdapter listAdapter = listView.getAdapter();
					// Once PullDownView adds header or footer views, ListView wraps the adapter in
					// HeaderViewListAdapter, so the FangyuanAdapter has to be unwrapped before
					// rows can be appended.
					if (listAdapter instanceof HeaderViewListAdapter) {
						HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
						adapter = (FangyuanAdapter) hvla.getWrappedAdapter();
					} else {
						adapter = (FangyuanAdapter) listView.getAdapter();
					}
					adapter.addRows(result);
					mPullDownView.notifyDidMore();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FangyuanAdapter adapter;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter instanceof HeaderViewListAdapter) {
			// With a wrapped adapter, positions count one header row, so the first listing arrives
			// as position 1 and maps to item 0.
			position--;
			HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
			adapter = (FangyuanAdapter) hvla.getWrappedAdapter();
		} else
			adapter = (FangyuanAdapter) listView.getAdapter();
		JSONObject object = (JSONObject) adapter.getItem(position);
		
		Intent intent = new Intent(this, FangyuanDetailActivity.class);
		intent.putExtra("type",type);
		// The full row goes along as a JSON string. houseId is added only if HouseID reads as an
		// int; otherwise the error is logged and the intent is sent without it.
		intent.putExtra("objectString", object.toString());
		try {
			intent.putExtra("houseId",object.getInt("HouseID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		startActivity(intent);
		
	}

}
