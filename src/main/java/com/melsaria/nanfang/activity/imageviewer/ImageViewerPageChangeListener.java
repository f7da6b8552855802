/*
 * Keeps the banner title and page counter in step with the pager. On each selection it reads the
 * matching JSON entry's name and reports the position to the owning activity, which must be an
 * ImageViewerActivity for the cast to succeed.
 */
package com.melsaria.nanfang.activity.imageviewer;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.ImageViewerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageViewerPageChangeListener implements ViewPager.OnPageChangeListener {
	private Activity activity;
	private JSONArray array;
	private TextView textView;

	public void hideTextView() {
		this.textView.setVisibility(View.GONE);
	}

	public ImageViewerPageChangeListener(Activity activity, JSONArray array) {
		this.activity = activity;
		this.array = array;

		// Looked up once from the activity's layout, so the constructor must run after the content
		// view is set.
		this.textView = (TextView) this.activity.findViewById(R.id.banner_title);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		try {
			JSONObject object = array.getJSONObject(position);
			// If neither key exists, the title keeps the previous page's text.
			if (object.has("PicName")) {
				textView.setText(object.getString("PicName"));
			} else if (object.has("PicTitle")) {
				textView.setText(object.getString("PicTitle"));
			}

			((ImageViewerActivity) this.activity).updatePager((position + 1) + "/" + array.length(), position);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
