/*
 * Shows the detail of one house record fetched from the server, with a favourite toggle and a call
 * button. onCreate picks the config file, server module, title and favourite type from the 'type'
 * extra, builds a PullDownView inside the ViewFlipper and starts loadData. loadData fetches the
 * record into data, and its callback shows the contact bar and hands data and the config list to a
 * FangyuanDetailAdapter. The favourite checkbox stores listData, the list-row object passed in as
 * 'objectString', through FavoriteDAO, while the call button and photo taps read data.
 */
package com.melsaria.nanfang.activity.fangyuan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.ImageViewerActivity;
import com.melsaria.nanfang.common.GlobleVar;
import com.melsaria.nanfang.dao.FavoriteDAO;
import com.melsaria.nanfang.view.IPullDownDelegate;
import com.melsaria.nanfang.view.PullDownView;
import com.raptureinvenice.webimageview.image.WebImageView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FangyuanDetailActivity extends BaseActivity implements
		PullDownView.OnPullDownListener, IPullDownDelegate {
	private PullDownView mPullDownView;
	private ListView listView;
	private ViewFlipper viewFlipper;

	private TextView tv_linkman;
	private TextView tv_telnum;
	private Button btn_tel;
	private View detail_bottom_view;

	/**
	 * 1 means the ErshouDetail.xml config, the HouseCS module and TYPE_FANGYUAN_ERSHOU favourites.
	 * Any other value, including the default 0, selects the Chuzu counterparts.
	 */
	private int type;// 用以存储页面类型
	private int houseId;
	private String configName;
	private String moduleName;

	/**
	 * data is the full record from the server, set by loadData; listData is the list-row object
	 * from the intent and is what gets stored as a favourite.
	 */
	private JSONObject data;
	private JSONObject listData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.fangyuan_detail);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		houseId = intent.getIntExtra("houseId", 0);
		String title = "";
		int favType = FavoriteDAO.TYPE_FANGYUAN_ERSHOU;
		if (type == 1) {
			title = "二手房资料";
			configName = "ErshouDetail.xml";
			moduleName = "HouseCS";
			favType = FavoriteDAO.TYPE_FANGYUAN_ERSHOU;
		} else {
			title = "出租房资料";
			configName = "ChuzuDetail.xml";
			moduleName = "HouseCZ";
			favType = FavoriteDAO.TYPE_FANGYUAN_CHUZU;
		}

		// A parse failure leaves listData null while the favourite button is still shown.
		if (intent.hasExtra("objectString")) {
			String objectString = intent.getStringExtra("objectString");
			try {
				listData = new JSONObject(objectString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setTitleBar(getString(R.string.title_back), title,
					getString(R.string.title_fav));
		} else {// 如果没收藏数据就不显示收藏按钮
			setTitleBar(getString(R.string.title_back), title, null);
		}

		// The checkbox starts from whether a favourite with this houseId already exists for the
		// chosen type.
		boolean isExist = FavoriteDAO.getInstance(this).isExistFav(houseId,
				favType);
		ly.cb_title_fav.setChecked(isExist);

		detail_bottom_view = findViewById(R.id.detail_bottom_view);
		tv_linkman = (TextView) findViewById(R.id.tv_linkman);
		tv_telnum = (TextView) findViewById(R.id.tv_telnum);
		btn_tel = (Button) findViewById(R.id.btn_tel);
		btn_tel.setOnClickListener(this);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		// set up pull down view
		mPullDownView = new PullDownView(this);
		mPullDownView.setOnPullDownListener(this);
		// The footer is hidden because onMore loads nothing.
		mPullDownView.setHideFooter();

		// get listview
		listView = mPullDownView.getListView();
		listView.setScrollingCacheEnabled(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);// 取消按下的时候背景色
		listView.setDivider(null);
		listView.setScrollbarFadingEnabled(true);

		viewFlipper.addView(mPullDownView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		refreshData();
	}

	@Override
	public void setScrollEnable(boolean _scrollEnable) {
		mPullDownView.setScrollEnable(_scrollEnable);
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		super.handleTitleBarEvent(buttonId);

		switch (buttonId) {
		case FAV_BUTTON:// 收藏按钮
			int favType = FavoriteDAO.TYPE_FANGYUAN_ERSHOU;
			if (type != 1) {
				favType = FavoriteDAO.TYPE_FANGYUAN_CHUZU;
			}
			// The checkbox state at click time decides the action: checked inserts listData,
			// unchecked deletes by houseId and type. The success toast is shown even if insertFav
			// throws.
			if (ly.cb_title_fav.isChecked()) {// 收藏
				FavoriteDAO dao = FavoriteDAO.getInstance(this);
				try {
					dao.insertFav(listData, favType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showToast("收藏成功！");
			} else {// 取消收藏
				FavoriteDAO dao = FavoriteDAO.getInstance(this);
				dao.deleteFav(houseId, favType);
				showToast("取消收藏！");
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void checkOtherClick(View v) {
		if (v == btn_tel) {
			String tel = "";
			try {
				// If data is null or lacks Phone, tel stays empty and the dialog and the dial
				// intent both use an empty number.
				tel = data.getString("Phone");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 拨打电话
			final String finalTel = tel;
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
			alertbBuilder.setTitle("拨打电话").setMessage("拨打电话：" + tel)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent it = new Intent(
									Intent.ACTION_CALL,
									Uri.parse("tel:" + finalTel));
							startActivity(it);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();// 创建
			alertbBuilder.show();// 显示
		} else if (v instanceof WebImageView) {
			try {
				JSONArray array = data.getJSONArray("AllHousePhoto");
				Intent viewIntent = new Intent(this, ImageViewerActivity.class);
				viewIntent.putExtra("arrayString", array.toString());
				viewIntent.putExtra("shareAppend", data.getString("HouseADD"));
				viewIntent.putExtra("imageUrl", data.getString("HouseUrl"));
				viewIntent.putExtra("index", (Integer) v.getTag());
				startActivity(viewIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used on the first load to show the loading view; onRefresh calls loadData directly without
	 * it.
	 */
	private void refreshData() {
		mPullDownView.showLoadingView();
		// 加载数据
		loadData();
	}

	@Override
	public void onRefresh() {

		loadData();
	}

	@Override
	public void onMore() {
		// not supported
	}

	private void loadData() {
		// The Callable fetches the config rows and the record. Its return value, the config list,
		// is what the Callback receives, while the record travels through the data field.
		doAsync(null, null, new Callable<List<Map<String, String>>>() {
			public List<Map<String, String>> call() throws Exception {
				List<Map<String, String>> configs = GlobleVar
						.openConfig(FangyuanDetailActivity.this, configName);
				try {
					String urlParam = "Module=" + moduleName + "&HouseID="
							+ houseId;
					// A request or parse failure is only logged; data keeps whatever it held
					// before, and the config list is still returned.
					String strResult = connServerForResult(urlParam);

					JSONObject jsonObj = new JSONObject(strResult);
					data = jsonObj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return configs;
			}
		}, new Callback<List<Map<String, String>>>() {
			public void onCallback(List<Map<String, String>> result) {
				// A null data means no record was ever loaded, so the list and contact bar are
				// left untouched and only the refresh state is reset.
				if (data == null) { // 房源没有加载成功
					mPullDownView.RefreshComplete();
					return;
				}

				try {
					tv_telnum.setText("电话：" + data.getString("Phone"));
					tv_linkman.setText("联系人：" + data.getString("Contact"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				detail_bottom_view.setVisibility(View.VISIBLE);

				// A new adapter is built on each successful load, so refreshing re-filters the
				// config rows against the new record.
				listView.setAdapter(new FangyuanDetailAdapter(
						FangyuanDetailActivity.this, result, data));

				// call back when pull down view complete
				mPullDownView.RefreshComplete();
			}
		});
	}
}
