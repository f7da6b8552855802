/*
 * Turns one NFH JSON response into a single list that uses three row layouts. getCount reads the
 * DynamicMSG and Merchants arrays and computes lmsh, the position of the merchants header, which
 * getItemViewType and getContentView rely on, so getCount must run before any row is built.
 * Positions 0 and 1 are text rows and position 2 is a header bar. Dynamic items run from 3 to
 * lmsh-1, the merchants header sits at lmsh, and merchant items follow it. Tapping an item row
 * opens NewsDetailActivity with the whole source array, its NewsID values and the tapped index.
 */
package com.melsaria.nanfang.activity.nfh;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsaria.nanfang.MyBaseAdapter;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.news.NewsDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NfhAdapter extends MyBaseAdapter implements View.OnClickListener{
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_BAR = 1;
	private static final int TYPE_LIST = 2;
	private JSONObject result;
	private JSONArray jgdtlist;
	private JSONArray lmshlist;
	/**
	 * Position of the merchants header bar; it stays 0 until getCount runs.
	 */
	private int lmsh = 0;	
	
	public NfhAdapter(Activity activity, JSONObject result) {
		this.activity =activity;
		this.result = result;
	}
	
	@Override 
	public int getCount() {
		try {
			jgdtlist=result.has("DynamicMSG") ? result.getJSONArray("DynamicMSG") : new JSONArray();
			lmshlist=result.has("Merchants") ? result.getJSONArray("Merchants") : new JSONArray();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Four rows have no array entry: the two text rows and the two headers. With 2 dynamic and
		// 3 merchant entries, size is 9 and lmsh is 5, so dynamic items sit at 3 and 4 and
		// merchants at 6 to 8.
		int size = jgdtlist.length()+lmshlist.length() + 4;
		
		// position of the merchants header row
		lmsh = jgdtlist.length()+3;
		return size;
	}
	

	@Override
	public int getItemViewType(int position) {
		if(position==0||position==1){
			return TYPE_TEXT;
		}else if(position==2||position==lmsh){
			return TYPE_BAR;
		} else {
			return TYPE_LIST;
		}
	}
	

	@Override
	public int getViewTypeCount() {
		// Must match the three TYPE_ constants, so that ListView only recycles a layout into rows
		// of the same type.
		return 3;
	}

	@Override
	public View getContentView(int position, View convertView,
			ViewGroup parent) {
		
		int type = getItemViewType(position);
		
	
		// Only a newly inflated view gets a holder. A recycled convertView already carries the
		// holder for its type, because getViewTypeCount keeps the layouts apart.
		if(convertView ==null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			if(type==TYPE_TEXT) {//加框类
				convertView=inflater.inflate(R.layout.nfh_about, null);
				NfhTitle nt = new NfhTitle();
				nt.img=(ImageView) convertView.findViewById(R.id.iv_nfh_jiao);
				nt.title=(TextView) convertView.findViewById(R.id.text_nfh_title);
				nt.content=(TextView) convertView.findViewById(R.id.text_nfh);
				convertView.setTag(nt); 
			}else if(type==TYPE_BAR) {//导航栏目类
				convertView = inflater.inflate(R.layout.nfh_bar, null);
				NfhBar nt=new NfhBar();
				nt.img=(ImageView) convertView.findViewById(R.id.iv_left);
				nt.title=(TextView) convertView.findViewById(R.id.text_bar);
				convertView.setTag(nt); 	
			}else if(type==TYPE_LIST) {//列表类
				convertView = inflater.inflate(R.layout.nfh_row, null);
				ViewHolder holder = new ViewHolder();
				holder.relativeL = (RelativeLayout) convertView.findViewById(R.id.rl);
				// The listener sits on the row's RelativeLayout, whose tag (set below) tells
				// onClick which array and which entry was tapped.
				holder.relativeL.setOnClickListener(this);
				holder.textView1 = (TextView) convertView.findViewById(R.id.tv_1);				
				holder.textView2 = (TextView) convertView.findViewById(R.id.tv_2);
				
				convertView.setTag(holder); 
			}
		}
		
		
		if(type==TYPE_TEXT) {
			NfhTitle nt = (NfhTitle) convertView.getTag();    //局部更新，主要提高性能
			if(position==0){//关于南房
				nt.img.setImageResource(R.drawable.nfh_about);
				nt.title.setVisibility(View.GONE);
				try {
					nt.content=(TextView) convertView.findViewById(R.id.text_nfh);
					nt.content.setText(result.getString("Abouts"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if(position==1){//南房活动
				nt.img=(ImageView) convertView.findViewById(R.id.iv_nfh_jiao);
				nt.img.setImageResource(R.drawable.nfh_huodong);
				try {
					nt.title=(TextView) convertView.findViewById(R.id.text_nfh_title);
					nt.content=(TextView) convertView.findViewById(R.id.text_nfh);
					nt.title.setText(result.getString("Previews"));
					nt.content.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(type==TYPE_BAR) {
			NfhBar nt = (NfhBar) convertView.getTag(); //局部更新，主要提高性能
			if(position==2) {
				nt.img=(ImageView) convertView.findViewById(R.id.iv_left);
				nt.title=(TextView) convertView.findViewById(R.id.text_bar);
				nt.img.setImageResource(R.drawable.nfh_icon_dongtai);
				nt.title.setText("南房会动态");
			}else  if(position==lmsh){
				nt.img=(ImageView) convertView.findViewById(R.id.iv_left);
				nt.title=(TextView) convertView.findViewById(R.id.text_bar);
				nt.img.setImageResource(R.drawable.nfh_icon_shanghu);
				nt.title.setText("联盟商户动态");
			}
		} else if(type==TYPE_LIST) {	
			ViewHolder holder = (ViewHolder) convertView.getTag(); //局部更新，主要提高性能
			
			if(position>=3&&position<lmsh){
				// Taking away the three leading rows gives the DynamicMSG index, so position 4
				// maps to entry 1.
				int i=position-3;
				try {
					JSONObject object = jgdtlist.getJSONObject(i);
					holder.textView1.setText(object.getString("NewsTitle"));
					holder.relativeL.setTag("jgdt-"+String.valueOf(i));
					String time=object.getString("UpdateTime");
					// Shows characters 5 through 9 of UpdateTime. A shorter string throws, and the
					// exception is only logged, so the row keeps its previous text.
					holder.textView2.setText(time.substring(5, 10));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(position>=lmsh+1) {	
				
				try {
					// Skips every row up to and including the merchants header, so with lmsh at 5,
					// position 6 is Merchants entry 0.
					int i=position-lmsh-1;
					JSONObject object = lmshlist.getJSONObject(i);
					holder.textView1.setText(object.getString("NewsTitle"));
					holder.relativeL.setTag("lmsh-"+String.valueOf(i));
					String time=object.getString("UpdateTime");
					holder.textView2.setText(time.substring(5, 10));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
		
	}
	
	class NfhTitle {
		public ImageView img;
		public TextView title;
		public TextView content;
		
	}
	
	class NfhBar {
		public ImageView img;
		public TextView  title;
	}
	
	class ViewHolder{
		public RelativeLayout relativeL;
		public TextView textView1;
		public TextView textView2;
	}

	@Override
	public void onClick(View v) {
		// The tag has the form prefix-index, so "lmsh-2" gives type "lmsh" and index "2"; the
		// prefix must be exactly four characters.
		RelativeLayout rl = (RelativeLayout) v;
		String tag = (String)rl.getTag();
		String type = tag.substring(0,4); 
		String index = tag.substring(5);
		
		Intent intent = new Intent(activity,NewsDetailActivity.class);
		if("jgdt".equals(type)) {
			intent.putExtra("arrayString", jgdtlist.toString());
			int[] rows = this.getIdArray(jgdtlist);
			intent.putExtra("rows", rows);
		}else if("lmsh".equals(type)) {
			intent.putExtra("arrayString", lmshlist.toString());
			int[] rows = this.getIdArray(lmshlist);
			intent.putExtra("rows", rows);
		}
		
		intent.putExtra("index", Integer.parseInt(index));
		activity.startActivity(intent);	
}
	
	/**
	 * Collects each entry's NewsID in array order, so rows[i] lines up with the index sent to
	 * NewsDetailActivity. An entry without a NewsID leaves 0 in its slot.
	 */
	private int[] getIdArray(JSONArray array) {
		int[] rows = new int[array.length()];
		for(int i=0;i<array.length();i++) {
			try {
				rows[i] = array.getJSONObject(i).getInt("NewsID");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rows;
	}

}
