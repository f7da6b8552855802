/*
 * Builds a fixed three-row detail list from one offer JSON. Row 0 is a header with the title,
 * picture, applicant count, sign-up button and a countdown; rows 1 and 2 are web views holding the
 * "Describe" and "Intro" HTML. Binding the header parses StartTime and EndTime into fields and
 * starts a Handler runnable. Every second that runnable calls setTimeText on the saved header
 * holder tv to recompute the state. The owner must call stopCountdown when it discards the
 * adapter, because the runnable reposts itself with no end. The sign-up button opens
 * TejiaJoinActivity with the CheapID read during binding.
 */
package com.melsaria.nanfang.activity.building;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsaria.nanfang.MyBaseAdapter;
import com.melsaria.nanfang.R;
import com.melsaria.utils.DateUtil;
import com.raptureinvenice.webimageview.image.WebImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TejiaDetailAdapter extends MyBaseAdapter implements View.OnClickListener{
	private JSONObject result;
	/**
	 * Holds the CheapID that is re-read on every row bind and used by onClick; it stays 0 until a
	 * row has been bound or if the field is missing.
	 */
	private int id;
	private TopView tv;//倒计时刷新的TopView
	/**
	 * Parsed while the header is bound and read again by every countdown tick.
	 */
	private Date begindate_input,enddate_input;
	private final static int TYPE_TOP=0;
	private final static int TYPE_CONTENT=1;
	public TejiaDetailAdapter(Activity a, JSONObject result) {
		super();
		activity=a;
		this.result=result;
	}
	
	/**
	 * Bound to the looper of the thread that creates the adapter, so each tick's view updates run
	 * on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Each run refreshes the header once and posts itself again 1000 ms later, so the chain
	 * continues until removeCallbacks breaks it.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// ****************** 倒计时 ********************
			setTimeText(tv,begindate_input,enddate_input);
			// ****************** 倒计时 ********************

			handler.postDelayed(this, 1000);// 每秒执行一次runnable.
		}
	};

	// 停止倒计时（重绘或页面关闭时）
	void stopCountdown() {
		handler.removeCallbacks(runnable);
	}
	
	@Override
	public int getCount() {
		// The count is always three whatever the data holds: the header, the detailed description
		// and the picture-and-text intro.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The two types let ListView recycle a header view only as a header and a content view
		// only as content; getViewTypeCount must match the number of types returned here.
		return position==0 ? TYPE_TOP : TYPE_CONTENT;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public View getContentView(int position, View convertView, ViewGroup parent) {
		int type=getItemViewType(position);
		if (convertView==null) {
			LayoutInflater inflater=activity.getLayoutInflater();
			switch(type){
			case TYPE_TOP:
				convertView=inflater.inflate(R.layout.building_tejia_top, null);
				TopView tv=new TopView();
				tv.text_title=(TextView) convertView.findViewById(R.id.text_title);
				tv.iv1=(WebImageView) convertView.findViewById(R.id.iv1);
				tv.text_tian=(TextView) convertView.findViewById(R.id.text_tian);
				tv.text_shi=(TextView) convertView.findViewById(R.id.text_shi);
				tv.text_fen=(TextView) convertView.findViewById(R.id.text_fen);
				tv.text_miao=(TextView) convertView.findViewById(R.id.text_miao);
				tv.text_ren=(TextView) convertView.findViewById(R.id.text_ren);
				tv.baoming_btn=(Button) convertView.findViewById(R.id.baoming_btn);
				// The adapter itself handles the button tap in onClick.
				tv.baoming_btn.setOnClickListener(this);
				tv.ll1=(LinearLayout) convertView.findViewById(R.id.ll1);
				tv.ygq=(TextView) convertView.findViewById(R.id.ygq);
				convertView.setTag(tv);
				break;
			case TYPE_CONTENT:
				convertView=inflater.inflate(R.layout.building_tejia_content, null);
				ContentView cv=new ContentView();
				cv.text=(TextView) convertView.findViewById(R.id.text);
				cv.mWebView=(WebView) convertView.findViewById(R.id.news_wv);
				convertView.setTag(cv);
				break;
			}
		}
		// A missing field or an unparsable date jumps to the catch block, which leaves the rest of
		// the header unset and starts no countdown.
		if (type==TYPE_TOP) {
			TopView tv=(TopView) convertView.getTag();
			try {
				tv.text_title.setText(result.getString("Title"));
				tv.iv1.setImageWithURL(activity, result.getString("DefaultPic"));
				String begin = result.getString("StartTime");
				String end = result.getString("EndTime");
				tv.text_ren.setText(result.getString("ApplyNum"));
				// Both times must match this pattern exactly, or parse throws.
				SimpleDateFormat sDate = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				begindate_input = sDate.parse(begin);
				enddate_input = sDate.parse(end);
				
				// time measures from now to the end and time2 from the start to now; a null time2
				// is treated as not started and a null time as ended, and not started is checked
				// first.
				String[] time = DateUtil.formatDuring(new Date(), enddate_input);
				String[] time2 = DateUtil.formatDuring(begindate_input,new Date());
				if (time2 == null) {// 秒杀未开始
					tv.baoming_btn.setBackgroundResource(R.drawable.btnbaoming1);// 设置秒杀按钮为不可点击
					tv.baoming_btn.setClickable(false);
					tv.ll1.setVisibility(View.GONE);
					tv.ygq.setText("未开始");
					tv.ygq.setVisibility(View.VISIBLE);
				} else if (time == null) {// 秒杀已结束
					tv.baoming_btn.setBackgroundResource(R.drawable.btnbaoming1);// 设置秒杀按钮为不可点击
					tv.baoming_btn.setClickable(false);
					tv.ll1.setVisibility(View.GONE);
					tv.ygq.setVisibility(View.VISIBLE);
				} else {
					// This path sets only the countdown digits; the button style, clickability and
					// box visibility for the started state come from setTimeText on the next tick.
					tv.text_tian.setText(time[0]);
					// Hours, minutes and seconds are padded to two digits, e.g. "7" becomes "07"
					// while "12" stays as it is; the day count is not padded.
					if (time[1].length() == 1) {
						tv.text_shi.setText("0" + time[1]);
					} else {
						tv.text_shi.setText(time[1]);
					}
					if (time[2].length() == 1) {
						tv.text_fen.setText("0" + time[2]);
					} else {
						tv.text_fen.setText(time[2]);
					}
					if (time[3].length() == 1) {
						tv.text_miao.setText("0" + time[3]);
					} else {
						tv.text_miao.setText(time[3]);
					}
				}
				
				//	保存TopView供倒计时使用
				this.tv=tv;
				// 倒计时：重绘时不再另起一个
				stopCountdown();
				handler.postDelayed(runnable, 1000);// 每秒执行一次runnable.
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(type==TYPE_CONTENT){
			ContentView cv=(ContentView) convertView.getTag();
			try {
				// Position 1 shows Describe under "详细介绍", and position 2 shows Intro under "图文介绍".
				// The asset base URL lets relative references in the HTML resolve against the
				// app's assets folder.
				if (position == 1) {
					cv.text.setText("详细介绍");
					cv.mWebView.loadDataWithBaseURL(
							"file:///android_asset/",
							result.getString("Describe"), "text/html",
							"utf-8", null);
				} else {
					cv.text.setText("图文介绍");
					cv.mWebView.loadDataWithBaseURL(
							"file:///android_asset/",
							result.getString("Intro"), "text/html",
							"utf-8", null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// Runs for every row, so id is set as soon as any row has been bound.
			id=result.getInt("CheapID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	class TopView{
		TextView text_title,text_tian,text_shi,text_fen,text_miao,text_ren,ygq;
		WebImageView iv1;
		Button baoming_btn;
		LinearLayout ll1;
	}
	class ContentView{
		TextView text;
		WebView mWebView;
	}
	/**
	 * Passes whatever id holds when the button is tapped to the sign-up screen under the same
	 * "cheapId" key.
	 */
	public void onClick(View v) {
		Intent intent=new Intent(activity,TejiaJoinActivity.class);
		try {
			intent.putExtra("cheapId", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.startActivity(intent);
	}
	
	/**
	 * 计时
	 */
	private void setTimeText(TopView holder,Date begindate,Date enddate) {
		// Makes the same three-way decision as header binding, rerun on each tick. Only this
		// started branch makes the button clickable again with its active background, shows the
		// countdown box ll1 and hides the ygq label.
		String[] time = DateUtil.formatDuring(new Date(), enddate);
		String[] time2 = DateUtil.formatDuring(begindate, new Date());

		if (time2 == null) {// 秒杀未开始
			// 设置秒杀按钮为不可点击
			holder.baoming_btn.setBackgroundResource(R.drawable.btnbaoming1);
			holder.baoming_btn.setClickable(false);
			holder.ll1.setVisibility(View.GONE);
			holder.ygq.setText("未开始");
			holder.ygq.setVisibility(View.VISIBLE);
		} else if (time == null) {// 秒杀已结束
			// 设置秒杀按钮为不可点击
			holder.baoming_btn.setBackgroundResource(R.drawable.btnbaoming1);
			holder.baoming_btn.setClickable(false);
			holder.ll1.setVisibility(View.GONE);
			holder.ygq.setVisibility(View.VISIBLE);
		} else {
			// 秒杀已开始：显示倒计时，按钮可点击
			holder.baoming_btn.setBackgroundResource(R.drawable.btnbaoming);
			holder.baoming_btn.setClickable(true);
			holder.ll1.setVisibility(View.VISIBLE);
			holder.ygq.setVisibility(View.GONE);
			holder.text_tian.setText(time[0]);
			if (time[1].length() == 1) {
				holder.text_shi.setText("0" + time[1]);
			} else {
				holder.text_shi.setText(time[1]);
			}
			if (time[2].length() == 1) {
				holder.text_fen.setText("0" + time[2]);
			} else {
				holder.text_fen.setText(time[2]);
			}
			if (time[3].length() == 1) {
				holder.text_miao.setText("0" + time[3]);
			} else {
				holder.text_miao.setText(time[3]);
			}
		}
	}
}
