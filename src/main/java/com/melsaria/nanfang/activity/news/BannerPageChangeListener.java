/*
 * Keeps a banner's page dots and caption in step with the ViewPager's selected page, and stops the
 * hosting activity's pull-down scrolling while the user drags the banner. The constructor builds
 * one dot per banner entry and then selects page 0, so the dots and caption are right before any
 * page change.
 */
package com.melsaria.nanfang.activity.news;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsaria.nanfang.R;
import com.melsaria.nanfang.view.IPullDownDelegate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
	private Activity activity;
	private JSONArray array;
	private List<ImageView> dots;
	private TextView textView;
	public void hideTextView(){
		textView.setVisibility(View.GONE);
	}
	public BannerPageChangeListener(Activity act, JSONArray arr, View bannerView) {
		this.activity = act;
		this.array = arr;
		textView = (TextView) bannerView.findViewById(R.id.banner_title);
		LinearLayout banner_dots = (LinearLayout) bannerView.findViewById(R.id.banner_dots);
		dots = new ArrayList<ImageView>();
		for (int i = 0; i < arr.length(); i++) {
			ImageView dot = new ImageView(act);
			dot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			dot.setPadding(2, 2, 2, 2);
			banner_dots.addView(dot);
			dots.add(dot);
		}
		// Must come after the dot loop, because onPageSelected walks the dots list; with an empty
		// array no dots exist and getJSONObject(0) throws, which is caught.
		this.onPageSelected(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The activity must implement IPullDownDelegate or this cast fails; scrolling is turned
		// back on for every state other than dragging, that is, for idle and settling.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			((IPullDownDelegate) activity).setScrollEnable(false);
		} else {
			((IPullDownDelegate) activity).setScrollEnable(true);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < dots.size(); i++) {
			ImageView dot = dots.get(i);
			if (i == position) {
				dot.setImageDrawable(activity.getResources().getDrawable(R.drawable.selectedflag));
			} else {
				dot.setImageDrawable(activity.getResources().getDrawable(R.drawable.unselectedflag));
			}
		}
		try {
			JSONObject object = array.getJSONObject(position);
			// NewsTitle takes precedence over PicTitle; an entry with neither leaves the caption
			// from the previous page.
			if(object.has("NewsTitle")){
				this.textView.setText(object.getString("NewsTitle"));
			}else if(object.has("PicTitle")){
				this.textView.setText(object.getString("PicTitle"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
