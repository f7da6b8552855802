/*
 * Shows one huxing record, chosen by the integer "huxingId" extra, as a pull-to-refresh list.
 * onCreate reads the extras, sets the favourite checkbox from FavoriteDAO, places a PullDownView
 * in the ViewFlipper and starts the first load. onRefresh reruns the same load. loadData reads the
 * "HuxingDetail.xml" row configuration and fetches the record off the main thread into the shared
 * field data, and its callback hands both to HuxingAdapter. A tap outside the title bar opens
 * ImageViewerActivity on the record's "AllPhoto" array, so it depends on data having been loaded.
 */
package com.melsaria.nanfang.activity.building;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.ImageViewerActivity;
import com.melsaria.nanfang.common.GlobleVar;
import com.melsaria.nanfang.dao.FavoriteDAO;
import com.melsaria.nanfang.view.IPullDownDelegate;
import com.melsaria.nanfang.view.PullDownView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuxingActivity extends BaseActivity implements PullDownView.OnPullDownListener, IPullDownDelegate {
	private ListView listView;
	/**
	 * Record fetched by loadData. It stays null until a fetch succeeds, and both the load callback
	 * and checkOtherClick read it.
	 */
	private JSONObject data;
	/**
	 * Record JSON passed in through "objectString". It is used only when the item is added to
	 * favourites.
	 */
	private JSONObject listData;
	private int huxingId;
	private String project;
	private String projUrl;
	private PullDownView mPullDownView;
	private ViewFlipper viewFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.base_pull_listview);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent. The same id keys the favourite lookup, the
		// favourite delete and the server request.
		huxingId = intent.getIntExtra("huxingId", 0);
		String objectString = intent.getStringExtra("objectString");
		project = intent.getStringExtra("project");
		projUrl = intent.getStringExtra("projUrl");
		// Only callers that pass the record JSON get a favourite button, because inserting a
		// favourite stores that JSON.
		if(intent.hasExtra("objectString")){
			try {
				listData = new JSONObject(objectString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setTitleBar(this.getString(R.string.title_back),"户型资料",this.getString(R.string.title_fav));
		}else{
			setTitleBar(this.getString(R.string.title_back),"户型资料",null);
		}
		// The checkbox starts in the stored state, so the FAV_BUTTON handler can read the state
		// after the user's toggle as the wanted state.
		boolean isExist = FavoriteDAO.getInstance(this).isExistFav(huxingId, FavoriteDAO.TYPE_HUXING);
		ly.cb_title_fav.setChecked(isExist);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		mPullDownView = new PullDownView(this);
		mPullDownView.setOnPullDownListener(this);
		// The footer stays hidden and onMore is empty because a single record has nothing more to
		// page in.
		mPullDownView.setHideFooter();
		listView = mPullDownView.getListView();
		listView.setScrollingCacheEnabled(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setDivider(getResources().getDrawable(R.drawable.grid_line));
		listView.setDividerHeight(1);
		listView.setScrollbarFadingEnabled(true);
		viewFlipper.addView(mPullDownView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		refreshData();
	}

	public void setScrollEnable(boolean _scrollEnable) {
		mPullDownView.setScrollEnable(_scrollEnable);
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		super.handleTitleBarEvent(buttonId);
		switch (buttonId) {
		case FAV_BUTTON:
			// The checkbox has already toggled when this runs, so checked means add the favourite
			// and unchecked means remove it.
			if(ly.cb_title_fav.isChecked()){
				try {
					FavoriteDAO.getInstance(this).insertFav(listData, FavoriteDAO.TYPE_HUXING);
					showToast("收藏成功！");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				FavoriteDAO.getInstance(this).deleteFav(huxingId, FavoriteDAO.TYPE_HUXING);
				showToast("取消收藏！");
			}
			break;
		}
	}
	
	@Override
	protected void checkOtherClick(View sender) {
		try {
			JSONArray array = data.getJSONArray("AllPhoto");
			Intent intent = new Intent(this, ImageViewerActivity.class);
			intent.putExtra("arrayString", array.toString());
			intent.putExtra("imageUrl", data.getString("HuxingUrl"));
			intent.putExtra("shareAppend", data.getString("Huxing"));
			// The tapped view's tag is expected to be an Integer index into "AllPhoto". A failed
			// cast or a missing key is caught and logged, and no viewer opens.
			intent.putExtra("index", (Integer) sender.getTag());
			startActivity(intent);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void refreshData() {
		mPullDownView.showLoadingView();
		loadData();
	}
	
	/**
	 * Pull-to-refresh skips the loading view but rereads the config and refetches the record.
	 */
	public void onRefresh() {
		loadData();
	}
	
	public void onMore() {
		
	}

	private void loadData() {
		doAsync(null, null, new Callable<List<Map<String, String>>>() {
			@Override
			public List<Map<String, String>> call() throws Exception {
				// The config is read before the request and returned even when the fetch fails, so
				// the callback judges success by data alone.
				List<Map<String, String>> config = GlobleVar.openConfig(HuxingActivity.this, "HuxingDetail.xml");
				try {
					String baseUrl = "Module=Huxing&HuxingID=" + huxingId;
					String strResult = connServerForResult(baseUrl);
					JSONObject jsonObj = new JSONObject(strResult);
					// Assigned only after the response parses. On a failed request the field keeps
					// its previous value, which on the first load is null.
					data = jsonObj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return config;
			}
		}, new Callback<List<Map<String, String>>>() {
			@Override
			public void onCallback(List<Map<String, String>> result) {
				if (data == null) { // 户型没有加载成功
					// The refresh indicator is closed on this path as well, so the list does not
					// stay in its loading state.
					mPullDownView.RefreshComplete();
					return;
				}
				// A new adapter is built on each successful load, so rows reflect the latest
				// record and config.
				listView.setAdapter(new HuxingAdapter(HuxingActivity.this, result, data));
				mPullDownView.RefreshComplete();
			}
		});
	}
}
