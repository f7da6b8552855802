/*
 * Binds each JSON object in a special-price listing array to one list row showing a picture,
 * title, floor area, layout, district and price. getContentView reads the item at the given
 * position through the inherited getItem and fills a recycled row through a ViewHolder kept as the
 * row's tag.
 */
package com.melsaria.nanfang.activity.building;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsaria.nanfang.MyBaseAdapter;
import com.melsaria.nanfang.R;
import com.raptureinvenice.webimageview.image.WebImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TejiaAdapter extends MyBaseAdapter {
	/**
	 * Stores the activity used to inflate rows and load images, and the array whose elements
	 * become rows; both fields are inherited from MyBaseAdapter.
	 */
	public TejiaAdapter(Activity a, JSONArray array) {
		super();
		activity = a;
		this.array = array;
	}

	public View getContentView(int position, View convertView, ViewGroup parent) {
		ViewHolder v;
		// Only a new row inflates the layout, looks up its views and sets the image border; a
		// recycled row reuses the holder from its tag and keeps those settings.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.building_tejia_row, null);
			v = new ViewHolder();
			v.img_icon = (WebImageView) convertView.findViewById(R.id.img_icon);
			v.img_icon.setBorderColor(Color.GRAY);
			v.img_icon.setBorderWidth(1);
			v.tejia_title = (TextView) convertView.findViewById(R.id.tejia_title);
			v.tejia_mianji = (TextView) convertView.findViewById(R.id.tejia_mianji);
			v.tejia_huxing = (TextView) convertView.findViewById(R.id.tejia_huxing);
			v.tejia_area = (TextView) convertView.findViewById(R.id.tejia_area);
			v.tejia_jiage = (TextView) convertView.findViewById(R.id.tejia_jiage);
			convertView.setTag(v);
		} else
			v = (ViewHolder) convertView.getTag();
		
		JSONObject json = (JSONObject) getItem(position);
		// Empty defaults mean a missing field shows as blank text, and an empty price falls
		// through to the call-for-details text below.
		String price = "", img = "", title = "", mj = "", hx = "", area="";
		try {
			img = json.optString("DefaultPic");
			title = json.optString("Title");
			// Replaces the HTML entity for a superscript two with the unit character, e.g.
			// "89M&sup2;" becomes "89平".
			mj = json.optString("Area").replaceAll("M&sup2;", "平");
			hx = json.optString("Layout");
			area = json.optString("District");
			// On a JSON null, optString would return the text "null", so isNull keeps price empty
			// and the placeholder is shown instead.
			if (!json.isNull("Price")) {
				price = json.optString("Price");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		v.img_icon.setImageWithURL(activity, img);
		v.tejia_title.setText(title);
		v.tejia_mianji.setText(mj);
		v.tejia_huxing.setText(hx);
		v.tejia_area.setText(area);
		if ("".equals(price)) {
			v.tejia_jiage.setText("请致电详谈");
		} else{
			v.tejia_jiage.setText(price);
		}
		return convertView;
	}

	/**
	 * Caches the row's views so that rebinding a recycled row needs no further findViewById calls.
	 */
	class ViewHolder {
		WebImageView img_icon;
		TextView tejia_title;
		TextView tejia_mianji;
		TextView tejia_huxing;
		TextView tejia_area;
		TextView tejia_jiage;
	}

}
