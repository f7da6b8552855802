/*
 * Builds the new-house home screen: a banner, nine district tiles and two more banners, whose
 * picture URLs are fetched in one background call, with taps opening list screens inside
 * BuildingActivityGroup. onCreate wires the click listeners and collects the nine tiles in imgs
 * before loadData runs. The background callable stores list0 and the banner URLs in fields. The
 * callback then reads those fields along with the returned district array. checkOtherClick routes
 * by each view's tag and swaps the group's content view. It relies on the static
 * BuildingActivityGroup.Buildinggroup having been set by the hosting group.
 */
package com.melsaria.nanfang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.building.BuildingListActivity;
import com.melsaria.nanfang.activity.building.BuildingSelectActivity;
import com.melsaria.nanfang.activity.building.ShangyeActivity;
import com.melsaria.nanfang.activity.building.TejiaActivity;
import com.raptureinvenice.webimageview.image.WebImageView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingActivity extends BaseActivity {
	
	private WebImageView building_xf0, building_xf_sy, building_xf_tj;
	/**
	 * Tiles in display order; index i here receives the picture of district i, so district 0 fills
	 * building_xf1 and district 8 fills building_xf9.
	 */
	private View[] imgs;
	/**
	 * Filled asynchronously; districts stays null until the callback runs, which is what
	 * checkOtherClick tests before opening a district list.
	 */
	private JSONArray list0, districts;
	private String shangyeImg,tejiaImg,tuijianImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.building);
		setTitleBar(getString(R.string.title_logo), "新房", getString(R.string.title_select));
		building_xf0 = (WebImageView) findViewById(R.id.building_xf0);
		building_xf0.setOnClickListener(this);
		
		View building_xf1 = findViewById(R.id.building_xf1);
		building_xf1.setOnClickListener(this);
		View building_xf2 = findViewById(R.id.building_xf2);
		building_xf2.setOnClickListener(this);
		View building_xf3 = findViewById(R.id.building_xf3);
		building_xf3.setOnClickListener(this);
		View building_xf4 = findViewById(R.id.building_xf4);
		building_xf4.setOnClickListener(this);
		View building_xf5 = findViewById(R.id.building_xf5);
		building_xf5.setOnClickListener(this);
		View building_xf6 = findViewById(R.id.building_xf6);
		building_xf6.setOnClickListener(this);
		View building_xf7 = findViewById(R.id.building_xf7);
		building_xf7.setOnClickListener(this);
		View building_xf8 = findViewById(R.id.building_xf8);
		building_xf8.setOnClickListener(this);
		View building_xf9 = findViewById(R.id.building_xf9);
		building_xf9.setOnClickListener(this);
		
		building_xf_sy = (WebImageView) findViewById(R.id.building_xf_sy);
		building_xf_sy.setOnClickListener(this);
		building_xf_tj = (WebImageView) findViewById(R.id.building_xf_tj);
		building_xf_tj.setOnClickListener(this);

		imgs = new View[]{
				building_xf1, building_xf2, building_xf3,
				building_xf4, building_xf5, building_xf6,
				building_xf7, building_xf8, building_xf9
		};
		
		loadData();
	}

	private void loadData() {
		// The callable runs first and writes list0, tuijianImg, shangyeImg and tejiaImg as side
		// effects. The callback reads those fields after it, so the fields must be assigned in the
		// callable before it returns the district array.
		doAsync(null, null, new Callable<JSONArray>() {
			@Override
			public JSONArray call() throws Exception {
				// The first request fetches page 1 of the Cheap list; only whether it has rows is
				// used later, to decide if the tj banner is shown.
				String baseUrl0 = "Module=Cheap&T=List&Page=1";
				String strResult0 = BuildingActivity.connServerForResult(baseUrl0);
				JSONObject jsonObj0 = new JSONObject(strResult0);
				list0 = jsonObj0.getJSONArray("ArrDate");
				String baseUrl = "Type=ProjDistrict";
				String strResult = BuildingActivity.connServerForResult(baseUrl);
				JSONObject jsonObj = new JSONObject(strResult);
				tuijianImg = jsonObj.getString("EliteProjPic");
				shangyeImg = jsonObj.getString("CREPic");
				JSONArray array2 = jsonObj.getJSONArray("Cheap");
				if(array2 != null){
					// Only the first entry of the Cheap array supplies the tj banner picture.
					JSONObject jsonObj2 = array2.getJSONObject(0);
					if(jsonObj2 != null){
						tejiaImg = jsonObj2.getString("DistrictPic");
					}
				}
				JSONArray array = jsonObj.getJSONArray("District");
				return array;
			}
		}, new Callback<JSONArray>() {
			@Override
			public void onCallback(JSONArray result) {
				districts = result;
				// A district whose entry or DistrictPic cannot be read is logged and skipped, so
				// the remaining tiles still load.
				for(int i=0; i<districts.length(); i++) {
					try {
						JSONObject jsonObj = districts.getJSONObject(i);
						WebImageView iv = (WebImageView) imgs[i];
						iv.setImageWithURL(BuildingActivity.this, jsonObj.getString("DistrictPic"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				building_xf0.setImageWithURL(BuildingActivity.this, tuijianImg);
				building_xf_sy.setImageWithURL(BuildingActivity.this, shangyeImg);
				// The tj banner is made visible only when the Cheap list returned at least one
				// row. Its image URL is assigned either way.
				if (list0 != null && list0.length() != 0) {
					building_xf_tj.setVisibility(View.VISIBLE);
				}
				building_xf_tj.setImageWithURL(BuildingActivity.this, tejiaImg);
			}
		});
	}

	@Override
	protected void checkOtherClick(View sender) {
		// Tags come from the layout and are read as Strings; "sy", "tj" and "0" have their own
		// branches, and any other tag is parsed as a district number.
		String tag = (String) sender.getTag();
		Intent intent;
		Window w;
		View view;
		if ("sy".equals(tag)) {
			// Each branch starts the child through the group's LocalActivityManager under a fixed
			// id, then replaces the group's content with the child's decor view, so the child
			// appears in place of this screen rather than as a separate activity.
			intent = new Intent(this, ShangyeActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			w = BuildingActivityGroup.Buildinggroup.getLocalActivityManager()
					.startActivity("ShangyeActivity", intent);
			view = w.getDecorView();
			BuildingActivityGroup.Buildinggroup.setContentView(view);
		} else if ("tj".equals(tag)) {
			intent = new Intent(this, TejiaActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			w = BuildingActivityGroup.Buildinggroup.getLocalActivityManager()
					.startActivity("TejiaActivity", intent);
			view = w.getDecorView();
			BuildingActivityGroup.Buildinggroup.setContentView(view);
		} else if("0".equals(tag)){
			intent = new Intent(this, BuildingListActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The recommended list passes type as the String "0", while district lists below pass
			// an int DistrictID.
			intent.putExtra("type","0");
			intent.putExtra("title","推荐新房");
			w = BuildingActivityGroup.Buildinggroup.getLocalActivityManager()
					.startActivity("BuildingListActivity", intent);
			view = w.getDecorView();
			BuildingActivityGroup.Buildinggroup.setContentView(view);
		} else {
			// Tags are 1-based, so tag "3" selects districts entry 2. A tap before loading has
			// finished does nothing, because districts is still null.
			int type = Integer.parseInt(tag);
			if (districts != null) {
				try {
					JSONObject jsonObj = districts.getJSONObject(type-1);
					intent = new Intent(this, BuildingListActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("type", jsonObj.getInt("DistrictID"));
					intent.putExtra("title", jsonObj.getString("District"));
					w = BuildingActivityGroup.Buildinggroup
							.getLocalActivityManager().startActivity(
									"BuildingListActivity", intent);
					view = w.getDecorView();
					BuildingActivityGroup.Buildinggroup.setContentView(view);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		Intent intent = new Intent(this, BuildingSelectActivity.class);
		startActivity(intent);
	}
}
