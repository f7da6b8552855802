/*
 * Shows favourite listings, held as a JSONArray of JSON objects, with one fangyuan_row per object,
 * and removes a favourite when its delete button is tapped. getContentView fills a row from an
 * object's fields and, while isEditing() is true, shows the delete button tagged with the object's
 * KeyId. onClick reads that tag, deletes the record through FavoriteDAO, reloads the array from
 * the DAO for the same favourite type and redraws the list.
 */
package com.melsaria.nanfang.activity.fangyuan;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsaria.nanfang.MyBaseAdapter;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.dao.FavoriteDAO;
import com.raptureinvenice.webimageview.image.WebImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FangyuanAdapter extends MyBaseAdapter implements View.OnClickListener {

	/**
	 * 1 selects TYPE_FANGYUAN_ERSHOU records in onClick; any other value selects
	 * TYPE_FANGYUAN_CHUZU.
	 */
	private int type;// 用以存储页面类型

	public FangyuanAdapter(Activity activity, JSONArray array, int type) {
		this.activity = activity;
		this.array = array;
		this.type = type;
	}

	@Override
	public View getContentView(int position, View convertView,
			ViewGroup parent) {

		ViewHolder viewHolder;

		// New rows are inflated once and their views cached in a ViewHolder on the tag. Border and
		// click listener are set only here, because recycled rows keep them.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.fangyuan_row, null);

			viewHolder = new ViewHolder();
			viewHolder.img_icon = (WebImageView) convertView
					.findViewById(R.id.img_icon);
			viewHolder.img_icon
					.setBorderColor(Color.GRAY);
			viewHolder.img_icon
					.setBorderWidth(1);

			viewHolder.fangyuan_title = (TextView) convertView
					.findViewById(R.id.fangyuan_title);
			viewHolder.fangyuan_huxing = (TextView) convertView
					.findViewById(R.id.fangyuan_huxing);
			viewHolder.fangyuan_buildArea = (TextView) convertView
					.findViewById(R.id.fangyuan_buildArea);
			viewHolder.fangyuan_totalPrice = (TextView) convertView
					.findViewById(R.id.fangyuan_totalPrice);
			viewHolder.fangyuan_floor = (TextView) convertView
					.findViewById(R.id.fangyuan_floor);
			viewHolder.fangyuan_wuye = (TextView) convertView
					.findViewById(R.id.fangyuan_wuye);
			viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
			viewHolder.btn_del.setOnClickListener(this);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject node = (JSONObject) getItem(position);

		try {
			viewHolder.img_icon.setImageWithURL(activity, node.getString("Img"));

			viewHolder.fangyuan_title.setText(node.getString("Title"));
			viewHolder.fangyuan_huxing.setText(node.getString("Huxing"));
			viewHolder.fangyuan_buildArea.setText(node.getString("BuildArea"));

			// Objects without TotalPrice fill the same price field from RentPrice instead.
			if (node.has("TotalPrice")) {
				viewHolder.fangyuan_totalPrice.setText(node.getString("TotalPrice"));
			} else {
				viewHolder.fangyuan_totalPrice.setText(node.getString("RentPrice"));
			}
			viewHolder.fangyuan_floor.setText(node.getString("Floor"));
			viewHolder.fangyuan_wuye.setText(node.getString("WuyeType"));
			
			// The tag is set only in editing mode, and onClick relies on it holding an Integer
			// KeyId.
			if(isEditing()){
				viewHolder.btn_del.setVisibility(View.VISIBLE);
				viewHolder.btn_del.setTag(node.getInt("KeyId"));
			}else{
				viewHolder.btn_del.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		WebImageView img_icon;

		TextView fangyuan_title;
		TextView fangyuan_huxing;
		TextView fangyuan_buildArea;
		TextView fangyuan_totalPrice;
		TextView fangyuan_floor;
		TextView fangyuan_wuye;

		Button btn_del;
	}

	@Override
	public void onClick(View v) {
		// Unboxes the KeyId that getContentView put on the button.
		int keyId = (Integer)v.getTag();
		
		FavoriteDAO dao = FavoriteDAO.getInstance(activity);
		
		int favType = type == 1?FavoriteDAO.TYPE_FANGYUAN_ERSHOU:FavoriteDAO.TYPE_FANGYUAN_CHUZU;
		dao.deleteFavByKeyId(keyId,favType);

		// The array is replaced by a fresh query so the removed record disappears; if the query
		// throws, the old array stays and the list is still redrawn from it.
		try {
			array = dao.queryAllFav(favType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}
}
