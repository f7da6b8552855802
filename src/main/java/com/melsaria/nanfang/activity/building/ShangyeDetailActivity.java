/*
 * Shows one entry, whose ID comes from the "CreID" extra, using the "CreNew" Show request. The
 * background call packs the response's picture array and the whole response into a two-element
 * JSONArray. The callback reads the phone number and picture count from it and hands both the
 * array and the count to ShangyeDetailAdapter. The activity is the phone button's click listener,
 * and checkOtherClick turns that click into a confirmation dialog and then a call intent. A
 * WebImageView sender opens ShangyePhotoListActivity for the same ID. The activity also implements
 * IPullDownDelegate so a banner listener can switch off PullDownView scrolling during a swipe.
 */
package com.melsaria.nanfang.activity.building;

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
import com.melsaria.nanfang.view.IPullDownDelegate;
import com.melsaria.nanfang.view.PullDownView;
import com.raptureinvenice.webimageview.image.WebImageView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangyeDetailActivity extends BaseActivity implements
		PullDownView.OnPullDownListener, IPullDownDelegate {

	private ViewFlipper viewFlipper;
	private PullDownView mPullDownView;
	private ListView listView;
	/**
	 * Holds the picture array from the latest response; it is assigned on the background thread.
	 */
	private JSONArray banners;
	private int id;
	
	private Button btn_tel;
	private TextView tv_telnum;
	/**
	 * Stays empty until a response supplies "Telephone"; the dialog and the call intent use
	 * whatever value is here at click time.
	 */
	private String tel = "";
	private LinearLayout detail_bottom_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.building_detail);
		setTitleBar(getString(R.string.title_back), "商业地产", null);

		Intent intent = this.getIntent();
		// Falls back to 0 when the extra is absent.
		id = intent.getIntExtra("CreID", 0);
		
		detail_bottom_view = (LinearLayout) findViewById(R.id.detail_bottom_view);
		tv_telnum = (TextView) findViewById(R.id.tv_telnum);
		
		btn_tel = (Button) findViewById(R.id.btn_tel);
		btn_tel.setOnClickListener(this);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		mPullDownView = new PullDownView(this);
		mPullDownView.setOnPullDownListener(this);
		// A single record has no further pages, so the footer is hidden and onMore does nothing.
		mPullDownView.setHideFooter();
		listView = mPullDownView.getListView();
		listView.setScrollingCacheEnabled(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setDivider(this.getResources().getDrawable(R.drawable.grid_line));
		listView.setDividerHeight(1);
		listView.setScrollbarFadingEnabled(true);
		
		viewFlipper.addView(mPullDownView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		refreshData();
	}
	
	/**
	 * Shows the loading view first; onRefresh reloads without it.
	 */
	private void refreshData() {
		mPullDownView.showLoadingView();
		loadData();
	}

	@Override
	public void setScrollEnable(boolean _scrollEnable) {
		mPullDownView.setScrollEnable(_scrollEnable);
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
			public JSONArray call() throws Exception {
				
				String _url = "Module=CreNew&T=Show&ID=" + id;
				String resultStr = connServerForResult(_url);
				JSONObject jsonObj = new JSONObject(resultStr);
				JSONArray jsonarray = jsonObj.getJSONArray("AllPicArr");
				banners = jsonarray;
				// first element: picture list, second: detail object
				JSONArray tmp = new JSONArray();
				if (jsonarray != null) {
					tmp.put(jsonarray);
					tmp.put(jsonObj);
				}

				return tmp;
			}
		}, new Callback<JSONArray>() {
			@Override
			public void onCallback(JSONArray result) {
				String num = "";
				try {
					// Inside the try, a missing element or field leaves the phone text and tel
					// unchanged and num as "", so the adapter gets an empty count.
					JSONObject jsonObj2 = (JSONObject) result.get(1);
					tv_telnum.setText("销售电话：" + jsonObj2.getString("Telephone"));
					tel = jsonObj2.getString("Telephone");
					num = "共" + jsonObj2.getString("AllPicNum") + "张";
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The bottom bar is shown even when parsing above failed.
				detail_bottom_view.setVisibility(View.VISIBLE);
				listView.setAdapter(new ShangyeDetailAdapter(
						ShangyeDetailActivity.this, result, num));
				
				mPullDownView.RefreshComplete();
			}
		});
	}

	@Override
	protected void checkOtherClick(View sender) {
		if (sender == btn_tel) {
			// Copied into a final local because the anonymous dialog listener can only capture
			// final variables.
			final String tel2 = tel;
			AlertDialog.Builder alertbBuilder=new AlertDialog.Builder(this);
			alertbBuilder.setTitle("拨打电话")
			.setMessage("拨打电话：" + tel)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tel2));
					ShangyeDetailActivity.this.startActivity(intent);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
			.create();
			alertbBuilder.show();
		}
		else if(sender instanceof WebImageView) {
            Intent intent = new Intent(this, ShangyePhotoListActivity.class);
            try {
				intent.putExtra("CreID", id);
			} catch (Exception e) {
				e.printStackTrace();
			}
            startActivity(intent);
        }
	}
}
