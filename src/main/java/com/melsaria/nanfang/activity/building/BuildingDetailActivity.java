/*
 * Shows one building project: on creation it reads the project id from the launching intent,
 * builds a pull-down list inside a ViewFlipper, and fetches the project details, its related news
 * and its huxing list on a background task. The three results are kept in fields. They are handed
 * to BuildingDetailAdapter, together with a layout config read from BuildingDetail.xml, and the
 * adapter turns them into list rows. The click handlers read the same fields later: news rows open
 * NewsDetailActivity, huxing rows open HuxingActivity, the head image opens PhotoListActivity and
 * the phone button dials the sales number. The favourite checkbox adds or removes the project
 * through FavoriteDAO.
 */
package com.melsaria.nanfang.activity.building;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.news.NewsDetailActivity;
import com.melsaria.nanfang.common.GlobleVar;
import com.melsaria.nanfang.dao.FavoriteDAO;
import com.melsaria.nanfang.view.PullDownView;
import com.raptureinvenice.webimageview.image.WebImageView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingDetailActivity extends BaseActivity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {

	private ViewFlipper viewFlipper;
	private PullDownView mPullDownView;
	private ListView listView;
	/**
	 * Defaults to 0 when the intent carries no "projectId" extra; it is used in every request URL
	 * and as the favourite key.
	 */
	private int projectId;
	private View detail_bottom_view;
	private TextView tv_telnum;
	private Button btn_tel;
	/**
	 * Project detail object from the "Module=Project" request. It stays null until a load parses,
	 * and while it is null the callback shows the error text instead of the list.
	 */
	private JSONObject data;
	/**
	 * Parsed from the "objectString" extra when that extra is present and valid; this is the
	 * object stored as a favourite.
	 */
	private JSONObject listData;
	/**
	 * These are the "List" arrays of the related-news and huxing requests. Both are null until
	 * loaded, and the adapter builds one row per element.
	 */
	private JSONArray newsList;
	private JSONArray huxingList;
	private TextView error_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.building_detail);
		Intent intent = this.getIntent();
		String title = intent.getStringExtra("title");
		projectId = intent.getIntExtra("projectId", 0);
		// The favourite button is offered only when the caller passed the serialised project
		// object, since inserting a favourite needs listData.
		if (intent.hasExtra("objectString")) {
			String objectString = intent.getStringExtra("objectString");
			try {
				listData = new JSONObject(objectString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setTitleBar(getString(R.string.title_back), title, getString(R.string.title_fav));
		} else {
			setTitleBar(getString(R.string.title_back), title, null);
		}
		detail_bottom_view = findViewById(R.id.detail_bottom_view);
		tv_telnum = (TextView) findViewById(R.id.tv_telnum);
		btn_tel = (Button) findViewById(R.id.btn_tel);
		btn_tel.setOnClickListener(this);
		error_tv = (TextView) findViewById(R.id.error_tv);
		// The checkbox starts checked if this project id is already saved as a building favourite.
		boolean isExist = FavoriteDAO.getInstance(this).isExistFav(projectId, FavoriteDAO.TYPE_BUILDING);
		ly.cb_title_fav.setChecked(isExist);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		mPullDownView = new PullDownView(this);
		mPullDownView.setOnPullDownListener(this);
		mPullDownView.setHideFooter();
		listView = mPullDownView.getListView();
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setDivider(getResources().getDrawable(R.drawable.grid_line));
		listView.setDividerHeight(1);
		listView.setScrollbarFadingEnabled(true);
		viewFlipper.addView(mPullDownView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		refreshData();
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		super.handleTitleBarEvent(buttonId);
		// The checkbox has already toggled when this runs, so checked means add and unchecked
		// means remove.
		if (buttonId == FAV_BUTTON) {
			if (ly.cb_title_fav.isChecked()) {
				try {
					FavoriteDAO.getInstance(this).insertFav(listData, FavoriteDAO.TYPE_BUILDING);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showToast("收藏成功！");
			} else {
				FavoriteDAO.getInstance(this).deleteFav(projectId, FavoriteDAO.TYPE_BUILDING);
				showToast("取消收藏！");
			}
		}
	}

	/**
	 * Shows the loading view, then starts the load; onRefresh skips the loading view and loads
	 * directly.
	 */
	private void refreshData() {
		this.mPullDownView.showLoadingView();
		loadData();
	}

	@Override
	public void onRefresh() {
		this.loadData();
	}

	@Override
	public void onMore() {

	}

	private void loadData() {
		// The three requests run one after another on the background task, each in its own try. A
		// failure in one, whether network or JSON, leaves only its field untouched while the
		// others still load, and on a refresh a failed request keeps the previous value. The
		// config list is returned so the callback can pass it to the adapter.
		doAsync(null, null, new Callable<List<Map<String, String>>>() {

			@Override
			public List<Map<String, String>> call() throws Exception {
				List<Map<String, String>> config = GlobleVar.openConfig(BuildingDetailActivity.this,
						"BuildingDetail.xml");
				try {
					String baseUrl = "Module=Project&ProjectID=" + projectId;
					String strResult = connServerForResult(baseUrl);
					JSONObject jsonObj = new JSONObject(strResult);
					data = jsonObj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String baseUrl = "Type=Show&Module=ProjRelated&ProjID=" + projectId;
					String strResult = connServerForResult(baseUrl);
					JSONObject jsonObj = new JSONObject(strResult);
					newsList = jsonObj.getJSONArray("List");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String baseUrl = "Module=ListHuxing&ProjID=" + projectId;
					String strResult = connServerForResult(baseUrl);
					JSONObject jsonObj = new JSONObject(strResult);
					huxingList = jsonObj.getJSONArray("List");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return config;
			}
		}, new Callback<List<Map<String, String>>>() {

			@Override
			public void onCallback(List<Map<String, String>> result) {
				// If data is null, the NullPointerException is caught here and the phone label
				// keeps its previous text; the null check below then switches to the error view.
				try {
					tv_telnum.setText("销售电话：" + data.getString("SellPhone1"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (data != null) {
					detail_bottom_view.setVisibility(View.VISIBLE);
					listView.setAdapter(new BuildingDetailAdapter(BuildingDetailActivity.this, result, data, newsList,
							huxingList));
				} else {
					mPullDownView.setVisibility(View.GONE);
					error_tv.setVisibility(View.VISIBLE);
				}
				// Called on both paths so the pull-down view leaves its refreshing state.
				mPullDownView.RefreshComplete();
			}
		});
	}

	/**
	 * Collects the "NewsID" of each news item in array order. An element that is missing or has no
	 * integer id leaves 0 in its slot, so the result has array.length() entries.
	 */
	private int[] getIdArray(JSONArray array) {
		int rows[] = new int[array.length()];
		for (int i = 0; i < array.length(); i++) {
			try {
				rows[i] = array.getJSONObject(i).getInt("NewsID");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rows;
	}

	@Override
	protected void checkOtherClick(View sender) {
		// The head row's image in BuildingDetailAdapter is a WebImageView with this activity as
		// its click listener, so that click lands here.
		if (sender instanceof WebImageView) {
			Intent intent = new Intent(this, PhotoListActivity.class);
			intent.putExtra("projectId", projectId);
			startActivity(intent);
		} else if (sender == btn_tel) {
			// If data is null or lacks "SellPhone1", the dialog still opens, with an empty number.
			String tel = "";
			try {
				tel = data.getString("SellPhone1");
			} catch (Exception e) {
				e.printStackTrace();
			}
			final String finalTel = tel;
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
			alertbBuilder.setTitle("拨打电话").setMessage("拨打电话：" + tel)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + finalTel));
							startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
			alertbBuilder.show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When the list has header views it hands back a HeaderViewListAdapter. The code treats
		// that as one header ahead of the rows, so click position 1 maps to adapter row 0.
		ListAdapter listAdapter = listView.getAdapter();
		BuildingDetailAdapter adapter = null;
		if (listAdapter instanceof HeaderViewListAdapter) {
			position--;
			HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
			adapter = (BuildingDetailAdapter) hvla.getWrappedAdapter();

		} else {
			adapter = (BuildingDetailAdapter) listView.getAdapter();
		}
		@SuppressWarnings("unchecked")
		Map<String, String> config = (Map<String, String>) adapter.getItem(position);
		String type = config.get("type");
		// A news row's "row" is its index in newsList; the whole list and its id array are passed
		// so NewsDetailActivity opens at that index.
		if ("news_row".equals(type)) {
			int row = Integer.parseInt(config.get("row"));
			int rows[] = getIdArray(newsList);
			Intent intent = new Intent(this, NewsDetailActivity.class);
			intent.putExtra("rows", rows);
			intent.putExtra("arrayString", newsList.toString());
			intent.putExtra("index", row);
			startActivity(intent);
		} else if ("house_row".equals(type)) {
			int row = Integer.parseInt(config.get("row"));
			int huxingId = 0;
			JSONObject object = null;
			try {
				// If the element cannot be read, huxingId stays 0 and the objectString extra is
				// left out.
				object = huxingList.getJSONObject(row);
				huxingId = object.getInt("HuxingID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, HuxingActivity.class);
			if (object != null) {
				intent.putExtra("objectString", object.toString());
			}
			try {
				intent.putExtra("project", data.getString("Project"));
				intent.putExtra("projUrl", data.getString("ProjUrl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("huxingId", huxingId);
			startActivity(intent);
		}
	}

}
