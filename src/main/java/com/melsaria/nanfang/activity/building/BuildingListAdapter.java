/*
 * Lays out a JSONArray of projects as list rows of three cells, each with an image, a project name
 * and a delete button. Cell taps go to the hosting activity, which reads the project JSONObject
 * kept in the cell's tag. When the base adapter reports editing mode, the delete buttons are shown
 * and tagged with the item's KeyId. A delete-button click is handled here: it removes that
 * building favourite, reloads the whole favourites list into the array and redraws.
 */
package com.melsaria.nanfang.activity.building;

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

//楼盘列表，每行三个楼盘
public class BuildingListAdapter extends MyBaseAdapter implements View.OnClickListener{

	public BuildingListAdapter(Activity activity, 
			JSONArray array) {
		// The array reference is kept as given; getCount calls length() on it, so it must not be
		// null.
		this.activity = activity;
		this.array = array;
	}
	
	@Override 
	public int getCount(){
		// Row count is the item count divided by three, rounded up. For example, 7 items give 7/3
		// = 2 with remainder 1, so 3 rows.
		int size = array.length();
		int rownum = size / 3;
		if (size % 3 != 0) rownum += 1;
		return rownum;
	}
	
	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;		
		if(convertView == null){
			convertView = activity.getLayoutInflater().inflate(R.layout.building_listrow, null);
			
			holder = new ViewHolder();
			holder.building_row[0] = convertView.findViewById(R.id.building_row1);
			// Cell clicks go to the activity, so the hosting activity must implement
			// View.OnClickListener or this cast throws ClassCastException. The delete buttons
			// below use this adapter instead.
			holder.building_row[0].setOnClickListener((View.OnClickListener)activity);
			holder.building_row_img[0] = (WebImageView) convertView.findViewById(R.id.building_row1_img);
			holder.building_row_img[0].setBorderColor(Color.GRAY);
			holder.building_row_img[0].setBorderWidth(1);
			holder.building_row_title[0] = (TextView) convertView.findViewById(R.id.building_row1_title);
			
			holder.building_row[1] = convertView.findViewById(R.id.building_row2);
			holder.building_row[1].setOnClickListener((View.OnClickListener)activity);
			holder.building_row_img[1] = (WebImageView) convertView.findViewById(R.id.building_row2_img);
			holder.building_row_img[1].setBorderColor(Color.GRAY);
			holder.building_row_img[1].setBorderWidth(1);
			holder.building_row_title[1] = (TextView) convertView.findViewById(R.id.building_row2_title);
			
			holder.building_row[2] = convertView.findViewById(R.id.building_row3);
			holder.building_row[2].setOnClickListener((View.OnClickListener)activity);
			holder.building_row_img[2] = (WebImageView) convertView.findViewById(R.id.building_row3_img);
			holder.building_row_img[2].setBorderColor(Color.GRAY);
			holder.building_row_img[2].setBorderWidth(1);
			holder.building_row_title[2] = (TextView) convertView.findViewById(R.id.building_row3_title);
			
			holder.btn_del[0] = (Button) convertView.findViewById(R.id.btn_del1);
			holder.btn_del[0].setOnClickListener(this);
			holder.btn_del[1] = (Button) convertView.findViewById(R.id.btn_del2);
			holder.btn_del[1].setOnClickListener(this);
			holder.btn_del[2] = (Button) convertView.findViewById(R.id.btn_del3);
			holder.btn_del[2].setOnClickListener(this);
			
			// The holder is cached in the row's tag so that recycled rows skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		for(int i = 0; i < 3; i++) {
			View building_row = holder.building_row[i];
			
			// k is the flat item index. With 7 items, row 2 gives k = 6, 7 and 8: only cell 0 is
			// filled, and the other two fall to the INVISIBLE branch.
			int k = position * 3 + i;
			if(k < array.length()) {
				building_row.setVisibility(View.VISIBLE);
				try {
					// getItem is given the flat index k, not the row position.
					JSONObject object = (JSONObject) getItem(k);
					// This tag is what the activities' checkOtherClick reads to open the detail
					// screen.
					holder.building_row[i].setTag(object);
					holder.building_row_img[i].setImageWithURL(activity, object.getString("Img"));
					holder.building_row_title[i].setText(object.getString("Project"));
					if(isEditing()){
						holder.btn_del[i].setVisibility(View.VISIBLE);
						// onClick unboxes this tag as an Integer, and the tag is only set while
						// editing.
						holder.btn_del[i].setTag(object.getInt("KeyId"));
					}else{
						holder.btn_del[i].setVisibility(View.GONE);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			} else
				building_row.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	@Override
	public void onClick(View sender) {
		// The tag is the KeyId Integer set in getContentView during editing mode.
		int keyId = (Integer)sender.getTag();
		FavoriteDAO favoriteDAO = FavoriteDAO.getInstance(activity);
		// 收藏类型 2：楼盘
		favoriteDAO.deleteFavByKeyId(keyId,FavoriteDAO.TYPE_BUILDING);
		//重新读取数据
		try {
			// The adapter's array is replaced with every stored building favourite. If the query
			// throws, the old array stays and the deleted item is still shown.
			array = favoriteDAO.queryAllFav(FavoriteDAO.TYPE_BUILDING);
		} catch (Exception e) {e.printStackTrace();}
		//刷新页面
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		View[] building_row = new View[3];
		WebImageView[] building_row_img = new WebImageView[3];
		TextView[] building_row_title =  new TextView[3];
		Button[] btn_del = new Button[3];
	}
}
