/*
 * Fills the search screen's list, one row per JSONObject in the array. Each row shows a 1-based
 * rank badge and the object's "KeyWord" string. Views are recycled through a ViewHolder kept in
 * the row tag.
 */
package com.melsaria.nanfang.activity.building;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsaria.nanfang.MyBaseAdapter;
import com.melsaria.nanfang.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuildingSelectAdapter extends MyBaseAdapter {
	public BuildingSelectAdapter(Activity activity, JSONArray array) {
		this.activity = activity;
		this.array = array;
	}

	@Override
	public int getCount() {
		int size = array.length();
		return size;
	}

	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.building_select_row, null);
			holder = new ViewHolder();
			holder.textView1 = (TextView) convertView.findViewById(R.id.tv_1);
			holder.textView2 = (TextView) convertView.findViewById(R.id.tv_2);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// The rank is position + 1. Positions 0 to 2, ranks 1 to 3, get the dot1 background; later
		// ranks get dot2.
		holder.textView1.setText(Integer.toString(position + 1));
		if(position < 3)
			holder.textView1.setBackgroundResource(R.drawable.dot1);
		else
			holder.textView1.setBackgroundResource(R.drawable.dot2);
		try {
			JSONObject object = (JSONObject) getItem(position);
			// If "KeyWord" is missing, the exception is printed and the recycled view keeps its
			// previous text.
			holder.textView2.setText(object.getString("KeyWord"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}


	private class ViewHolder {
		TextView textView1;
		TextView textView2;
	}
}
