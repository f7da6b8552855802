/*
 * Drives the indicator and captions of a banner ViewPager from a JSONArray. The constructor adds
 * one dot image per array element and calls onPageSelected(0), so the first page's state appears
 * before any swipe. On each selection it highlights the matching dot, shows that element's
 * "PicName" and shows the fixed count text. While the pager is dragged it tells the host activity,
 * cast to IPullDownDelegate, to stop pull-down scrolling, so the activity must implement that
 * interface.
 */
package com.melsaria.nanfang.activity.building;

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

public class ShangyeBannerPageChangeListener implements ViewPager.OnPageChangeListener {
	
	private Activity activity;
	private JSONArray array;
	private TextView textView;
	private TextView textView2;
	private List<ImageView> dots;
	/**
	 * Count text shown unchanged for every page.
	 */
	private String num;
	
	public void hideTextView(){
		textView.setVisibility(View.GONE);
	}

	public ShangyeBannerPageChangeListener(Activity activity, JSONArray array, View bannerView, String num) {
		super();
		this.activity = activity;
		this.array = array;
		this.num = num;
		textView = (TextView) bannerView.findViewById(R.id.banner_title);
		textView2 = (TextView) bannerView.findViewById(R.id.banner_num);
		
		LinearLayout banner_dots = (LinearLayout) bannerView.findViewById(R.id.banner_dots);
		dots = new ArrayList<ImageView>();
		// Dots are added in array order, so dot i matches page i.
		for (int i = 0; i < array.length(); i++)
		{
			ImageView dot = new ImageView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dot.setLayoutParams(lp);
			dot.setPadding(2, 2, 2, 2);
			banner_dots.addView(dot);
			dots.add(dot);
		}
		// With an empty array there are no dots, and getJSONObject(0) throws. The exception is
		// caught, so the count text is never set.
		onPageSelected(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Dragging disables the pull-down scroll. Idle and settling re-enable it, so the outer
		// list stays still only while the user drags the pager.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			((IPullDownDelegate)activity).setScrollEnable(false);
		}
		else {
			((IPullDownDelegate)activity).setScrollEnable(true);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < dots.size(); i++)
		{
			ImageView dot = dots.get(i);
			if(i == position){
				dot.setImageDrawable(activity.getResources().getDrawable(R.drawable.selectedflag));
			}
			else{
				dot.setImageDrawable(activity.getResources().getDrawable(R.drawable.unselectedflag));
			}
		}
		
		try {
			JSONObject object = array.getJSONObject(position);
			// Without "PicName" the title keeps the previous page's text.
			if (object.has("PicName")) {
				textView.setText(object.getString("PicName"));
			}
			
			textView2.setText(num);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
	}

}
