/*
 * Shows a project's photos in a pull-to-refresh list, filtered by one of four picture categories
 * picked through four title tabs. The first load fetches the project by "projectId" and caches its
 * "AllProjPhoto" array, name and URL in fields. Each load after that, including those after a tab
 * change, only filters the cached array by the current category off the main thread and gives the
 * result to PhotoListAdapter. A tab click animates a slider image under the chosen tab. A photo
 * click opens ImageViewerActivity on the filtered array at the tapped index.
 */
package com.melsaria.nanfang.activity.building;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.ImageViewerActivity;
import com.melsaria.nanfang.view.PullDownView;
import com.raptureinvenice.webimageview.image.WebImageView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListActivity extends BaseActivity implements PullDownView.OnPullDownListener {
	/**
	 * Position i is the category for tab i. It is compared with each photo's "PicType" and
	 * appended to the share text.
	 */
	private static final String[] PHOTO_TYPES = new String[]{"效果图","实景图","样板房","进度图"};
	private TextView[] photoTitles;
	private TextView photo_title1;
	private TextView photo_title2;
	private TextView photo_title3;
	private TextView photo_title4;
	private ListView listView;
	private int projectId;
	/**
	 * Index of the selected tab into both PHOTO_TYPES and photoTitles; starts at the first tab.
	 */
	private int currentIndex = 0;
	/**
	 * The slider's current animated offset from its laid-out position. 0 means it has not moved.
	 */
	private int fromX;
	private ImageView slider_image;
	private String project;
	private String projUrl;
	/**
	 * Cache that stays null until a fetch succeeds. Later loads then skip the network.
	 */
	private JSONArray allProjPhoto = null;
	/**
	 * Photos last shown, kept so a tap sends the viewer the same list the rows index into.
	 */
	private JSONArray array;
	private PullDownView mPullDownView;
	private ViewFlipper viewFlipper;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.photolist);
		setTitleBar(this.getString(R.string.title_back),"楼盘图片",null);
		projectId = getIntent().getIntExtra("projectId", 0);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		mPullDownView = new PullDownView(this);
		mPullDownView.setOnPullDownListener(this);
		mPullDownView.setHideFooter();
		listView = mPullDownView.getListView();
		listView.setScrollingCacheEnabled(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setDivider(null);
		listView.setScrollbarFadingEnabled(true);
		viewFlipper.addView(mPullDownView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		slider_image = (ImageView)findViewById(R.id.slider_image);
		
		photo_title1 = (TextView) findViewById(R.id.photo_title1);
		photo_title1.setOnClickListener(this);
		photo_title2 = (TextView) findViewById(R.id.photo_title2);
		photo_title2.setOnClickListener(this);
		photo_title3 = (TextView) findViewById(R.id.photo_title3);
		photo_title3.setOnClickListener(this);
		photo_title4 = (TextView) findViewById(R.id.photo_title4);
		photo_title4.setOnClickListener(this);
		// This order matches PHOTO_TYPES and the numeric tags read in checkOtherClick.
		photoTitles = new TextView[]{photo_title1,photo_title2,photo_title3,photo_title4};
		
		// Widths are zero before layout, so centring the slider waits for the first global layout.
		ViewTreeObserver viewTreeObserver = photo_title1.getViewTreeObserver();
		if(viewTreeObserver.isAlive()){
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
				public void onGlobalLayout() {
					// The listener is removed first, so the margin is set once and not on each
					// later layout.
					photo_title1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// For example, a 120 px tab and a 40 px slider give a 40 px left margin, which
					// centres the slider under the first tab.
					int initX = (photo_title1.getWidth() - slider_image.getWidth()) / 2;
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) slider_image.getLayoutParams();
					lp.setMargins(initX, 0, 0, 0);
					slider_image.setLayoutParams(lp);
				}});
		}
		refreshData();
	}
	
	private void refreshData() {
		mPullDownView.showLoadingView();
		loadData();
	}
	
	public void onRefresh() {
		loadData();
	}
	
	public void onMore() {
		
	}

	private void loadData() {
		doAsync(null, null, new Callable<JSONArray>() {
			@Override
			public JSONArray call() throws Exception {
				// The server is called only while nothing is cached. A failed fetch leaves null,
				// so the next refresh tries again.
				if(allProjPhoto == null){
					try {
						String baseUrl = "Module=Project&ProjectID=" + projectId;
						String strResult = connServerForResult(baseUrl);
						JSONObject jsonObj = new JSONObject(strResult);
						project = jsonObj.getString("Project");
						projUrl = jsonObj.getString("ProjUrl");
						allProjPhoto = jsonObj.getJSONArray("AllProjPhoto");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				JSONArray tmp = new JSONArray();
				// Checking for null in the loop condition turns a failed fetch into an empty list.
				for (int i=0; allProjPhoto != null && i<allProjPhoto.length(); i++) {
					JSONObject object = allProjPhoto.getJSONObject(i);
					try {
						String type = object.getString("PicType");
						// currentIndex is read when the background call runs, and the category
						// name must match exactly.
						if(type.equals(PHOTO_TYPES[currentIndex])){
							tmp.put(object);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return tmp;
			}
		}, new Callback<JSONArray>() {
			@Override
			public void onCallback(JSONArray result) {
				array = result;
				listView.setAdapter(new PhotoListAdapter(PhotoListActivity.this, result));
				mPullDownView.RefreshComplete();
			}
		});
	}

	@Override
	protected void checkOtherClick(View sender) {
		if(sender instanceof TextView){
			// Each tab's tag is expected to be a numeric string from "0" to "3" that matches its
			// position.
			int tag = Integer.parseInt((String) sender.getTag());
			// Tapping the selected tab again does nothing and does not reload.
			if(currentIndex == tag){
				return;
			}else{
				// The old tab gets the unselected colour before the index moves.
				photoTitles[currentIndex].setTextColor(getResources().getColor(R.color.blue_color1));
				currentIndex = tag;
			}
			
			int toX = sender.getLeft();
			// The deltas are relative to the slider's laid-out position, and fillAfter keeps it at
			// the end point. For example, moving from a tab at left 0 to one at left 240 animates
			// from 0 to 240, and 240 becomes the next fromX.
			TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0,0);
			animation.setDuration(200);
			animation.setFillAfter(true);
			slider_image.clearAnimation();
			slider_image.startAnimation(animation);
			fromX = toX;
			((TextView) sender).setTextColor(getResources().getColor(R.color.white_color));
			
			// Shows the loading view and reloads. With the cache filled, only the filtering runs
			// again.
			refreshData();
		}else if(sender instanceof WebImageView){
			try {
				Intent intent = new Intent(this, ImageViewerActivity.class);
				intent.putExtra("arrayString", array.toString());
				// The image's tag is expected to be an Integer index into array.
				intent.putExtra("index", (Integer)sender.getTag());
				intent.putExtra("imageUrl", projUrl);
				intent.putExtra("shareAppend", project + " " + PHOTO_TYPES[currentIndex]);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
