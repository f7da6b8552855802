/*
 * Renders each push message as a row with title, content, date and icon, marking unread ones, and
 * deletes a message when its row's delete button is tapped in editing mode. The adapter is the
 * click listener for every delete button and finds the message through the position that
 * getContentView stores in the button's tag.
 */
package com.melsaria.nanfang.activity.msg;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsaria.async.ActivityUtils;
import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.MyBaseAdapter;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.common.GlobleVar;
import com.raptureinvenice.webimageview.image.WebImageView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgAdapter extends MyBaseAdapter implements View.OnClickListener{

	public MsgAdapter(Activity act,JSONArray arr){
		this.activity=act;
		this.array=arr;
	}
	@Override
	public View getContentView(int position, View conertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated and its holder built only when none is recycled; the delete listener
		// is attached here once, since this adapter handles every button.
		if (conertView == null) {
			conertView =activity.getLayoutInflater().inflate(R.layout.msg_row, null);
			holder = new ViewHolder();
			holder.tv_label = (TextView)conertView.findViewById(R.id.tv_label);
			holder.tv_label.getPaint().setFakeBoldText(true);
			holder.tv_value = (TextView)conertView.findViewById(R.id.tv_value);
			holder.tv_date = (TextView)conertView.findViewById(R.id.tv_date);
			holder.img_icon = (WebImageView)conertView.findViewById(R.id.img_icon);
			holder.btn_del= (Button)conertView.findViewById(R.id.btn_del);
			holder.btn_del.setOnClickListener(this);
			
			conertView.setTag(holder);
		} else {
			holder = (ViewHolder)conertView.getTag();
		}
		JSONObject object = (JSONObject) getItem(position);
		try {
			if (isEditing()) {
				holder.btn_del.setVisibility(View.VISIBLE);
				// The tag holds the row position that onClick reads; it is set on every bind
				// because recycled views move between positions.
				holder.btn_del.setTag(position);
			} else {
				holder.btn_del.setVisibility(View.GONE);
			}
			// Only State 2 counts as read; any other value gets the unread prefix and the blue
			// title.
			if(object.getString("State").equals("2")){//已读
				holder.tv_label.setText(object.getString("Title"));
				holder.tv_label.setTextColor(activity.getResources().getColor(R.color.black));
			}else{
				holder.tv_label.setText("[未读]"+object.getString("Title"));
				holder.tv_label.setTextColor(activity.getResources().getColor(R.color.blue_color1));
			}
			
			holder.img_icon.setImageWithURL(activity, object.getString("Icon"));
			holder.tv_value.setText(object.getString("Content"));
			holder.tv_date.setText(object.getString("UpdateTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conertView;
	}
	@Override
	public void onClick(View sender) {
		final int position=(Integer)sender.getTag();
		final JSONObject object=(JSONObject) this.getItem(position);
		try {
			// The local copy is marked deleted first, but the row leaves the list only after the
			// server call returns a non-null result.
			object.put("State", "3");//3,删除
			ActivityUtils.doAsync(activity, null,"正在删除，请稍候...", new Callable<JSONObject>() {
				@Override
				public JSONObject call() throws Exception {
					String baseUrl =  "Type=Push&A=UpdateMSG&SetState=3"+GlobleVar.getPushUrlAppend()+"&MsgID="+object.getString("ID");
					String strResult = BaseActivity.connServerForResult(baseUrl);
					JSONObject jsonObj = new JSONObject(strResult);
					return jsonObj;
				}
			}, new Callback<JSONObject>(){
				@Override
				public void onCallback(JSONObject result) {
					if(result!=null){
						// The array is rebuilt by copying every entry except the captured
						// position; for example, deleting position 1 of [a, b, c] leaves [a, c].
						// The new array then replaces the inherited one before the list refreshes.
						JSONArray newArrays=new JSONArray();
						for(int i=0;i<array.length();i++){
							if(i!=position){
								try {
									newArrays.put(array.get(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						array=newArrays;
						notifyDataSetChanged();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	class ViewHolder {
		TextView tv_label,tv_value,tv_date;
		WebImageView img_icon;
		Button btn_del;
	}
	
}
