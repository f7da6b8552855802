/*
 * The settings screen: it wires each row to open a sub-screen or run a task, shows the current
 * version, restores the push checkbox and font label from the "com.melsaria.nanfang.config"
 * preferences, and asks the server for the unread message count. Every click reaches
 * checkOtherClick, which matches the clicked view by identity against the stored fields. Each
 * server call goes through doAsync, which pairs a Callable that builds the request and parses the
 * JSON reply with a Callback that gets that result. The push toggle saves "notification_user_set"
 * only after the server confirms it, and the font row comes back through onActivityResult with
 * request code 100 so the label is read again.
 */
package com.melsaria.nanfang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.more.AboutActivity;
import com.melsaria.nanfang.activity.more.FavActivity;
import com.melsaria.nanfang.activity.more.FeedBackActivity;
import com.melsaria.nanfang.activity.more.FontSetActivity;
import com.melsaria.nanfang.activity.more.JsqActivity;
import com.melsaria.nanfang.activity.more.TaxActivity;
import com.melsaria.nanfang.activity.msg.MsgActivity;
import com.melsaria.nanfang.common.GlobleVar;
import com.melsaria.nanfang.common.UpdateNewVer;
import com.raptureinvenice.webimageview.download.WebImageManagerRetriever;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity {
	private View rl_set_about;
	private View rl_set_checkver;//检查新版本
	private View rl_set_clean; //清除缓存
	private View rl_set_feedback; //发送意见反馈
	private View rl_set_font; //切换字体
	private View rl_set_fav; //收藏文章
	private View rl_set_jsq; //个税试算
	private View rl_set_msg;  //消息通知
	private CheckBox cb_set_push;
	private View rl_set_share; //设置分享工具
	private View rl_set_tax;

	private TextView text_set_curfont;
	/**
	 * Unread badge: shown by loadMsg when the count is not "0", hidden again when the message row
	 * is tapped.
	 */
	private TextView txt_unread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.more);
		setTitleBar(getString(R.string.title_back), "设置", null);
		
		txt_unread = (TextView) findViewById(R.id.more_txt_unread);
		
		rl_set_about = findViewById(R.id.rl_set_about);
		rl_set_about.setOnClickListener(this);
		
		rl_set_checkver = findViewById(R.id.rl_set_checkver);
		rl_set_checkver.setOnClickListener(this);
		
		rl_set_clean = findViewById(R.id.rl_set_clean);
		rl_set_clean.setOnClickListener(this);
		
		rl_set_feedback = findViewById(R.id.rl_set_feedback);
		rl_set_feedback.setOnClickListener(this);
		
		rl_set_font = findViewById(R.id.rl_set_font);
		rl_set_font.setOnClickListener(this);
		
		rl_set_fav = findViewById(R.id.rl_set_fav);
		rl_set_fav.setOnClickListener(this);
		
		rl_set_jsq = findViewById(R.id.rl_set_jsq);
		rl_set_jsq.setOnClickListener(this);
		
		rl_set_share = findViewById(R.id.rl_set_share);
		rl_set_share.setOnClickListener(this);
		
		rl_set_msg = findViewById(R.id.rl_set_msg);
		rl_set_msg.setOnClickListener(this);
		
		((TextView)findViewById(R.id.text_currentver)).setText("当前版本:" + GlobleVar.PUBLIC_VER);
		
		cb_set_push = (CheckBox)findViewById(R.id.cb_set_push);
		// A click listener, not a checked-change one, so by the time checkOtherClick runs the box
		// already shows its new state.
		cb_set_push.setOnClickListener(this);
		
		SharedPreferences sp = getSharedPreferences("com.melsaria.nanfang.config", Context.MODE_PRIVATE);
		// Defaults to true, so a user who never toggled push sees the box checked.
		boolean user_set = sp.getBoolean("notification_user_set", true);
		// Only ever checks the box; when the saved value is false the box keeps its layout state.
		if(user_set){
			cb_set_push.setChecked(true);
		}
		
		text_set_curfont = (TextView)findViewById(R.id.text_set_curfont);
		// Must run after text_set_curfont is found, since refreshFontSet writes into it.
		refreshFontSet();
		
		loadMsg();
	}
	
	private void loadMsg(){
		doAsync(null, null, new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				JSONObject jsonObj = null;
				// The push query carries the suffix from GlobleVar.getPushUrlAppend, the same
				// suffix the SetPush request uses.
				String baseUrl = "Type=Push&A=PushInfo" + GlobleVar.getPushUrlAppend();
				String strResult = connServerForResult(baseUrl);
				jsonObj = new JSONObject(strResult);	
				return jsonObj;
			}
        }, new Callback<JSONObject>() {
        	@Override
			public void onCallback(JSONObject result) {
        		// A reply without "NewPushNum" leaves the badge untouched.
        		if(result.has("NewPushNum")){
        			try{
        				String newPushNum = result.getString("NewPushNum");
        				// Compared as text: "3" shows the badge with 3, while "0" leaves it as it
        				// was.
        				if(!newPushNum.equals("0")){
        					txt_unread.setText(newPushNum);
        					txt_unread.setVisibility(View.VISIBLE);
        				}
        			}catch(Exception e){
        				
        			}
        		}
			} 
        });
	}
	
	private void refreshFontSet(){
		SharedPreferences sp = getSharedPreferences("com.melsaria.nanfang.config", Context.MODE_PRIVATE);
		// Maps the stored index to a label: 0 is large, 1 (also the default) is medium, and any
		// other value, e.g. 2, is small.
		int font_set = sp.getInt("font_set", 1);
		if(font_set == 0) {
			text_set_curfont.setText("大");
		}else if(font_set == 1){
			text_set_curfont.setText("中");
		}else{
			text_set_curfont.setText("小");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the request code used for FontSetActivity; resultCode is not checked, so the
		// label is re-read however that screen closes.
		if(requestCode==100){
			refreshFontSet();
		}
	}

	@Override
	protected void checkOtherClick(View sender) {
		// Views are compared by reference against the fields set in onCreate, so a clicked view
		// not stored there matches no branch.
		if(sender == rl_set_about){
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}else if(sender == rl_set_share){
			UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
			mController.openUserCenter(this, 16);
		}else if(sender == cb_set_push){
			doAsync(new Callable<JSONObject>() {
				@Override
				public JSONObject call() throws Exception {
					JSONObject jsonObj = null;
					int status = 0;
					// Sends 1 for checked and 0 for unchecked, read from the state the click has
					// just set.
					if(cb_set_push.isChecked()){
						status = 1;
					}
					String baseUrl = "Type=SetPush" + GlobleVar.getPushUrlAppend()+"&PushStatus="+status;
					String strResult = connServerForResult(baseUrl);
					jsonObj = new JSONObject(strResult);
					return jsonObj;
				}
	        }, new Callback<JSONObject>() {
	        	@Override
				public void onCallback(JSONObject result) {
	        		// A null result, a reply without "Re", or any value other than "1" all end in
	        		// the same failure toast.
	        		if(result != null){
	        			String re;
						try {
							re = result.getString("Re");
		        			// Only on success is the checkbox state written back, so the saved
		        			// setting follows what the server accepted.
		        			if("1".equals(re)){
		        				SharedPreferences sp = getSharedPreferences("com.melsaria.nanfang.config", Context.MODE_PRIVATE);
		        				SharedPreferences.Editor sharedata = sp.edit();
		        				if(cb_set_push.isChecked()){
		        					sharedata.putBoolean("notification_user_set", true);
		        				}else{
		        					sharedata.putBoolean("notification_user_set", false);
		        				}
		        				// commit writes the preference synchronously before the success
		        				// toast.
		        				sharedata.commit();
		        				showToast("操作成功");
		        			}else{
		        				showToast("操作失败");
		        			}
						} catch (Exception e) {
							showToast("操作失败");
						}
	        		}else{
	        			showToast("操作失败");
	        		}
				} 
	        });
		}else if(sender == rl_set_feedback){
			Intent intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
		}else if(sender == rl_set_jsq){
			Intent intent = new Intent(this, JsqActivity.class);
			startActivity(intent);
		}else if(sender == rl_set_tax){
			Intent intent = new Intent(this, TaxActivity.class);
			startActivity(intent);
		}else if(sender == rl_set_font){
			Intent intent = new Intent(this, FontSetActivity.class);
			startActivityForResult(intent, 100);
		}else if(sender == rl_set_fav){
			Intent intent = new Intent(this, FavActivity.class);
			startActivity(intent);
		}else if(sender == rl_set_msg){
			// Hides the badge before leaving, so it stays gone on return unless loadMsg runs
			// again.
			txt_unread.setVisibility(View.GONE);
			Intent intent = new Intent(this, MsgActivity.class);
			startActivity(intent);
		}else if(sender == rl_set_clean){
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(MoreActivity.this);  
			alertbBuilder.setTitle(null)
		        .setMessage("确定要清楚图片缓存吗？")  
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		            @Override
					public void onClick(DialogInterface dialog, int which) {
		            	// Unlike loadMsg, this call passes a title and message to doAsync along
		            	// with the cache cleanup.
		            	doAsync("清除缓存", "正在清除缓存...", new Callable<Object>() {
        					@Override
        					public Object call() throws Exception {
        						// The cleanup takes this activity as its context.
        						WebImageManagerRetriever.cleanCache(MoreActivity.this);
        						return null;
        					}
        		        }, new Callback<Object>() {
        		            @Override
        					public void onCallback(Object result) {
        		            	showToast("图片缓存清除成功");
        		            }
        		        });
		            }  
		        })  
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		            @Override
					public void onClick(DialogInterface dialog, int which) {
		                // Cancelling just closes the dialog; no cleanup runs.
		                dialog.cancel();  
		            }  
		        })  
		        .create();

			alertbBuilder.show();
		}else if(sender == rl_set_checkver){
			doAsync("检测版本", "正在检测版本...", new Callable<JSONObject>() {
				@Override
				public JSONObject call() throws Exception {
					JSONObject jsonObj = null;
					// Any request or parse error is caught here, so the callback gets null;
					// result.getString then throws inside its try and the user sees the failure
					// toast.
					try{
						String baseUrl = "Type=ChkVer";
						String strResult = connServerForResult(baseUrl);
						jsonObj = new JSONObject(strResult);
					}catch(Exception e){
						e.printStackTrace();
					}
					return jsonObj;
				}
	        }, new Callback<JSONObject>() {
	        	@Override
				public void onCallback(JSONObject result) {
	        		String newVer=null,DownAPK=null;
					int innerVer = 0;
	        		try {
	        			newVer = result.getString("NewVer");
	        			// InnerVer arrives as a string and is parsed to an int; a non-numeric
	        			// value also lands in the failure toast.
	        			innerVer = Integer.valueOf(result.getString("InnerVer"));
	        			DownAPK = result.getString("DownAPK");
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        			showToast("检测版本失败!");
	        			return;
	        		}
	        		// Compares build numbers, not the display name: InnerVer 12 against SOFT_VER
	        		// 11 offers the update, while 11 against 11 reports the app is current.
	        		if(innerVer > GlobleVar.SOFT_VER){
	        			// UpdateNewVer gets the display name and download address from the reply
	        			// and shows its own dialog.
	        			UpdateNewVer unv = new UpdateNewVer(MoreActivity.this,newVer,DownAPK);
	        			unv.showAlertDialog();
	        		}else{
	        			showToast("已经是最新版本");
	        		}
				} 
	        });
		}
	}
	
}
