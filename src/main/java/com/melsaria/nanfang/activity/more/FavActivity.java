/*
 * Lists the user's saved favorites in five tabbed categories read from FavoriteDAO, replacing the
 * list adapter whenever the tab changes. currentIndex is the shared state: loadData queries
 * category currentIndex + 1 and picks the matching adapter, checkOtherClick moves the slider and
 * changes the index, and onItemClick opens the detail screen for that category. The right title
 * button toggles editing on whichever adapter is current.
 */
package com.melsaria.nanfang.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.MyBaseAdapter;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.building.BuildingDetailActivity;
import com.melsaria.nanfang.activity.building.BuildingListAdapter;
import com.melsaria.nanfang.activity.building.HuxingActivity;
import com.melsaria.nanfang.activity.building.HuxingListAdapter;
import com.melsaria.nanfang.activity.fangyuan.FangyuanAdapter;
import com.melsaria.nanfang.activity.fangyuan.FangyuanDetailActivity;
import com.melsaria.nanfang.activity.news.NewsAdapter;
import com.melsaria.nanfang.activity.news.NewsDetailActivity;
import com.melsaria.nanfang.dao.FavoriteDAO;
import com.melsaria.nanfang.view.PullDownView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavActivity extends BaseActivity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {
	private PullDownView mPullDownView;
	private ListView listView;
	private ViewFlipper viewFlipper;
	private ImageView slider_image;
	private TextView fav_title1;
	private TextView fav_title2;
	private TextView fav_title3;
	private TextView fav_title4;
	private TextView fav_title5;
	/**
	 * Indexed by currentIndex, so slot i must hold the tab whose tag is i; fav_title5 sits at
	 * index 3 and fav_title4 at index 4.
	 */
	private TextView[] favTitles;
	/**
	 * Left edge the slider was last animated to; it starts at 0 for the first tab.
	 */
	private int fromX;
	private int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.more_fav);
		setTitleBar(getString(R.string.title_back), "我的收藏", "编辑");

		slider_image = (ImageView) findViewById(R.id.slider_image);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		mPullDownView = new PullDownView(this);
		mPullDownView.setOnPullDownListener(this);
		// onMore is empty, as each tab's favorites come from a single DAO query.
		mPullDownView.setHideFooter();

		listView = mPullDownView.getListView();
		listView.setScrollingCacheEnabled(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		listView.setScrollbarFadingEnabled(true);

		viewFlipper.addView(mPullDownView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		fav_title1 = (TextView) findViewById(R.id.fav_title1);
		fav_title1.setOnClickListener(this);
		fav_title2 = (TextView) findViewById(R.id.fav_title2);
		fav_title2.setOnClickListener(this);
		fav_title3 = (TextView) findViewById(R.id.fav_title3);
		fav_title3.setOnClickListener(this);
		fav_title4 = (TextView) findViewById(R.id.fav_title4);
		fav_title4.setOnClickListener(this);
		fav_title5 = (TextView) findViewById(R.id.fav_title5);
		fav_title5.setOnClickListener(this);

		favTitles = new TextView[] { fav_title1, fav_title2, fav_title3,
				fav_title5, fav_title4 };

		// Widths are zero until layout, so the slider is centred only after the first global
		// layout pass.
		ViewTreeObserver viewTreeObserver = fav_title1.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							// Removed at once so the margin is set on the first layout only.
							// Example: a 120 px tab and a 40 px slider give a left margin of 40.
							fav_title1.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							int initX = (fav_title1.getWidth() - slider_image
									.getWidth()) / 2;
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) slider_image
									.getLayoutParams();
							lp.setMargins(initX, 0, 0, 0);
							slider_image.setLayoutParams(lp);
						}
					});
		}

		refreshData();
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		super.handleTitleBarEvent(buttonId);

		if (buttonId == RIGHT_BUTTON) {
			// The pull-down list may wrap the adapter in a HeaderViewListAdapter, so it is
			// unwrapped before the cast to MyBaseAdapter.
			ListAdapter listAdapter = listView.getAdapter();
			MyBaseAdapter adapter;

			if (listAdapter instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
				adapter = (MyBaseAdapter) hvla.getWrappedAdapter();
			} else {
				adapter = (MyBaseAdapter) listView.getAdapter();
			}

			adapter.setEditing(!adapter.isEditing());
			boolean editing = adapter.isEditing();

			// The label follows the new state: "完成" while editing, "编辑" otherwise.
			if (editing) {
				ly.rightButton.setText("完成");
			} else {
				ly.rightButton.setText("编辑");
			}
		}
	}

	private void refreshData() {
		// Each load builds a fresh adapter, so the label is reset to the non-editing text.
		ly.rightButton.setText("编辑");
		// The tab at index 1 shows no divider; every other tab gets a 1 px grid line.
		if (currentIndex == 1) {
			listView.setDivider(null);
		} else {
			listView.setDivider(getResources().getDrawable(R.drawable.grid_line));
			listView.setDividerHeight(1);
		}

		mPullDownView.showLoadingView();
		loadData();
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onMore() {
	}

	private void loadData() {
		doAsync(null, null, new Callable<JSONArray>() {

			@Override
			public JSONArray call() throws Exception {
				FavoriteDAO favoriteDAO = FavoriteDAO.getInstance(FavActivity.this);
				// DAO categories are one-based: tab 3 queries category 4.
				JSONArray array = favoriteDAO.queryAllFav(currentIndex + 1);

				return array;
			}
		}, new Callback<JSONArray>() {

			@Override
			public void onCallback(JSONArray result) {
				// Tabs 3 and 4 share FangyuanAdapter with types 2 and 1, the same values
				// onItemClick passes on. Any other index keeps the old adapter.
				switch (currentIndex) {
				case 0:
					listView.setAdapter(new NewsAdapter(FavActivity.this,
							result));
					break;
				case 1:
					listView.setAdapter(new BuildingListAdapter(
							FavActivity.this, result));
					break;
				case 2:
					listView.setAdapter(new HuxingListAdapter(FavActivity.this,
							result));
					break;
				case 3:
					listView.setAdapter(new FangyuanAdapter(FavActivity.this,
							result, 2));
					break;
				case 4:
					listView.setAdapter(new FangyuanAdapter(FavActivity.this,
							result, 1));
					break;
				default:
					break;
				}

				mPullDownView.RefreshComplete();
			}
		});
	}

	@Override
	protected void checkOtherClick(View sender) {
		if (sender instanceof TextView) {
			// Tab views carry their index as a String tag, for example "2"; tapping the current
			// tab does nothing.
			int tag = Integer.parseInt((String) sender.getTag());

			if (currentIndex != tag) {
				favTitles[currentIndex].setTextColor(getResources().getColor(
						R.color.blue_color1));
				currentIndex = tag;

				// Example: moving from 0 to a tab whose left is 200 animates the slider 200 px;
				// setFillAfter keeps it there and fromX becomes 200 for the next move.
				int toX = sender.getLeft();
				TranslateAnimation am = new TranslateAnimation(fromX, toX, 0, 0);
				am.setDuration(200);
				am.setFillAfter(true);

				slider_image.clearAnimation();
				slider_image.startAnimation(am);
				fromX = toX;
				((TextView) sender).setTextColor(getResources().getColor(
						R.color.white_color));
				refreshData();
			}
		} else {
			// Any other clicked view must carry a JSONObject tag; if ProjectID or Project can't be
			// read, the detail screen still opens with id 0 and a null title.
			JSONObject object = (JSONObject) sender.getTag();

			int projectId = 0;
			String title = null;

			try {
				projectId = object.getInt("ProjectID");
				title = object.getString("Project");
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(this, BuildingDetailActivity.class);
			intent.putExtra("projectId", projectId);
			intent.putExtra("objectString", object.toString());
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}

	private int[] getIdArray(JSONArray array, int start) {
		// Copies "NewsID" from entries start to the end: a 5-item array with start 1 gives 4 ids.
		// An entry that fails to parse leaves 0 in its slot.
		int[] rows = new int[array.length() - start];

		for (int i = start; i < array.length(); i++) {
			try {
				JSONObject object = array.getJSONObject(i);
				rows[i - start] = object.getInt("NewsID");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rows;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Index 1 has no branch here, so row taps on that tab open nothing.
		if (currentIndex == 0) {
			NewsAdapter adapter;

			ListAdapter listAdapter = listView.getAdapter();

			if (listAdapter instanceof HeaderViewListAdapter) {
				// The header row takes list position 0, so the position shifts down one to index
				// the adapter.
				position--;

				HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
				adapter = (NewsAdapter) hvla.getWrappedAdapter();
			} else {
				adapter = (NewsAdapter) listView.getAdapter();
			}

			int type = adapter.getItemViewType(0);
			int start = 0;

			// view type 1 marks a header item at the top of the list
			if (type == 1) {
				// Example: a header wrapper plus a type-1 first item turn list position 3 into
				// index 1, which lines up with rows because rows also skips the first entry.
				position--;
				start = 1;
			}

			JSONArray array = adapter.getJSONArray();
			int[] rows = getIdArray(array, start);

			Intent intent = new Intent(this, NewsDetailActivity.class);
			intent.putExtra("rows", rows);
			intent.putExtra("arrayString", array.toString());
			intent.putExtra("index", position);
			startActivity(intent);
		} else if (currentIndex == 2) {
			HuxingListAdapter adapter;
			ListAdapter listAdapter = listView.getAdapter();

			if (listAdapter instanceof HeaderViewListAdapter) {
				position--;
				HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
				adapter = (HuxingListAdapter) hvla.getWrappedAdapter();
			} else {
				adapter = (HuxingListAdapter) listView.getAdapter();
			}

			int huxingId = 0;
			JSONObject object = null;
			try {
				// A JSONException from HuxingID leaves huxingId at 0, while the object is still
				// sent if it was read.
				object = (JSONObject) adapter.getItem(position);
				huxingId = object.getInt("HuxingID");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(this, HuxingActivity.class);
			if (object != null) {
				intent.putExtra("objectString", object.toString());
			}
			intent.putExtra("huxingId", huxingId);
			startActivity(intent);
		} else if (currentIndex == 3 || currentIndex == 4) {
			int type = 1;
			// Tab 3 maps to type 2 and tab 4 to type 1, matching the adapters built in loadData.
			if (currentIndex == 3) {
				type = 2;
			}

			FangyuanAdapter adapter;
			ListAdapter listAdapter = listView.getAdapter();

			if (listAdapter instanceof HeaderViewListAdapter) {
				position--;

				HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
				adapter = (FangyuanAdapter) hvla.getWrappedAdapter();
			} else {
				adapter = (FangyuanAdapter) listView.getAdapter();
			}

			JSONObject object = (JSONObject) adapter.getItem(position);

			Intent intent = new Intent(this, FangyuanDetailActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("objectString", object.toString());

			try {
				// If HouseID can't be read, that extra is left out and the screen still opens.
				intent.putExtra("houseId", object.getInt("HouseID"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(intent);
		}
	}
}
