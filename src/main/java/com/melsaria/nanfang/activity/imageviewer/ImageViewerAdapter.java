/*
 * Pages through a JSON array of pictures, creating one image view per page and loading it from the
 * entry's URL. instantiateItem builds and adds each view, destroyItem removes it, and
 * isViewFromObject compares by identity because the view itself is returned as the page key. The
 * activity passed in must implement View.OnClickListener, since every page forwards its clicks
 * there.
 */
package com.melsaria.nanfang.activity.imageviewer;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.raptureinvenice.webimageview.image.WebImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageViewerAdapter extends PagerAdapter {
	protected Activity activity;
	protected JSONArray array;

	public ImageViewerAdapter(Activity activity, JSONArray array) {
		this.activity = activity;
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		WebImageView imageView = new WebImageView(activity);

		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setClickable(true);
		// The position tag lets the one shared click listener tell which page was tapped.
		imageView.setTag(position);
		imageView.setOnClickListener((View.OnClickListener) activity);

		try {
			JSONObject object = this.array.getJSONObject(position);
			String url = null;

			// "Img" wins when both keys exist; any failure in this block is only logged, and the
			// view is still added, without a picture.
			if (object.has("Img")) {
				url = object.getString("Img");
			} else if (object.has("PicUrl")) {
				url = object.getString("PicUrl");
			}

			// replaceAll takes a regex, but "_S" has no special characters, so every literal "_S"
			// in the URL is removed.
			url = url.replaceAll("_S", "");
			imageView.setImageWithURL(activity, url);

		} catch (Exception e) {
			e.printStackTrace();
		}

		((ViewPager) container).addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
