/*
 * Base for screens built on a BaseLayout title bar. setView creates the layout and makes this
 * activity the click listener for its title views. onClick maps each of those views to a button
 * code for handleTitleBarEvent, which subclasses extend, and passes every other view to
 * checkOtherClick. In this base class, the left button either finishes the activity or, depending
 * on BackActiveName, swaps an activity group back to its root screen. Toast helpers, a blocking
 * HTTP GET helper and doAsync/doProgressAsync wrappers around ActivityUtils make up the shared
 * toolkit.
 */
package com.melsaria.nanfang;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melsaria.async.ActivityUtils;
import com.melsaria.async.AsyncCallable;
import com.melsaria.async.Callback;
import com.melsaria.async.ProgressCallable;
import com.melsaria.nanfang.activity.BuildingActivity;
import com.melsaria.nanfang.activity.BuildingActivityGroup;
import com.melsaria.nanfang.activity.nfh.NfhActivity;
import com.melsaria.nanfang.activity.nfh.NfhActivityGroup;
import com.melsaria.nanfang.common.GlobleVar;
import com.melsaria.nanfang.view.BaseLayout;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class BaseActivity extends Activity implements OnClickListener {
	public static final String TAG = "panshisoft";
	public static final int LEFT_BUTTON = 1;
	public static final int RIGHT_BUTTON = 0;
	public static final int BG_BUTTON1 = 2;
	public static final int BG_BUTTON3 = 4;
	public static final int TITLE_BUTTON = 5;
	public static final int FAV_BUTTON = 6;
	public static final int SELECT_BUTTON = 7;
	/**
	 * Sets what the left title button does: null or blank finishes this activity,
	 * "BuildingActivity" or "NfhActivity" redisplays that group's root screen, and any other value
	 * makes the button do nothing.
	 */
	public String BackActiveName;
	protected BaseLayout ly;
	protected RelativeLayout titleBar;
	/**
	 * Like the other title setters, this does nothing until setView has created ly.
	 */
	protected void setTitleBar(String leftButton, String title, String rightButton) {
		if ( ly != null ) {
			ly.setButtonTypeAndInfo(leftButton, title, rightButton);
		}
	}
	public void hideTitleView(){
		if ( ly != null ) {
			ly.hideTitleView();
		}
	}
	protected void setTitleLabel(String title) {
		if ( ly != null ) {
			ly.setTitle(title);
		}
	}
	/**
	 * Handles only LEFT_BUTTON here; subclasses override it to handle the other codes that onClick
	 * produces.
	 */
	protected void handleTitleBarEvent(int id) {
		if ( id == LEFT_BUTTON ) {
			if(BackActiveName==null||BackActiveName.trim().length()==0){
				this.finish();
				return;
			}
			if("BuildingActivity".equals(BackActiveName)){
				// BuildingActivityGroup.Buildinggroup must already be set. The activity is started
				// in the group's local activity manager under a fixed id, and its window's decor
				// view replaces the group's whole content, so this screen is no longer shown
				// there.
				Intent intent = new Intent(this, BuildingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		           Window window =  BuildingActivityGroup.Buildinggroup.getLocalActivityManager().startActivity("BuildingActivity",intent);  
		           View view = window.getDecorView();  
		           BuildingActivityGroup.Buildinggroup.setContentView(view);  
			}else if("NfhActivity".equals(BackActiveName)){
				// Same swap as above, for NfhActivityGroup and its root NfhActivity.
				Intent intent = new Intent(this, NfhActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		           Window window =  NfhActivityGroup.Nfhgroup.getLocalActivityManager().startActivity("NfhActivity",intent);  
		           View view = window.getDecorView();  
		           NfhActivityGroup.Nfhgroup.setContentView(view);  
			}else{
				return;
			}
		}
	}
	@Override
	public void onClick(View v) {	
		if ( ly != null ) {
			// Compares references against the title views. The download view shares RIGHT_BUTTON
			// with the right button, and no view here produces BG_BUTTON1, BG_BUTTON3 or
			// TITLE_BUTTON.
			if ( v == ly.leftButton ) {
				handleTitleBarEvent(LEFT_BUTTON);
			} else if ( v == ly.rightButton || v == ly.titleDownLoad ) {
				handleTitleBarEvent(RIGHT_BUTTON);
			}  else if ( v == ly.cb_title_fav ) {
				handleTitleBarEvent(FAV_BUTTON);
			} else if ( v == ly.selectButton ) {
				handleTitleBarEvent(SELECT_BUTTON);
			} else {
				checkOtherClick(v);
			}
		} else {
			checkOtherClick(v);
		}
	}
	/**
	 * Hook for clicks on views that are not title-bar views; empty by default.
	 */
	protected void checkOtherClick(View v){
		
	}
	/**
	 * Call this instead of setContentView, and before using the title setters. It builds the
	 * layout around the given resource and wires all five title views to onClick.
	 */
	protected void setView(int rid) {
		ly = new BaseLayout(this, rid);
		setContentView(ly);
		ly.leftButton.setOnClickListener(this);
		ly.rightButton.setOnClickListener(this);
		ly.cb_title_fav.setOnClickListener(this);
		ly.titleDownLoad.setOnClickListener(this);
		ly.selectButton.setOnClickListener(this);
	}
	public void showToast(int nResID) {
		Toast toast = Toast.makeText(this, nResID, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	public void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * The toast shows for Toast.LENGTH_LONG; the short duration passed to makeText is overridden.
	 */
	public void showLongToast(String msg){
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * Runs a blocking GET on the calling thread, so callers run it off the UI thread, as
	 * MainTabActivity does through ActivityUtils.doAsync. strAction is turned into the URL by
	 * GlobleVar.createApiUrlAddress. The body is returned only for status 200. Any other status,
	 * or any exception (printed, not rethrown), returns an empty string, so callers cannot tell a
	 * failure from an empty body.
	 */
	public static String connServerForResult(String strAction){
		String strUrl = GlobleVar.createApiUrlAddress(strAction);
		Log.d("strUrl", strUrl);
		String strResult = "";
		HttpResponse httpResponse = null;
		try{
			HttpGet httpRequest = new HttpGet(strUrl);
			HttpClient httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == 200)
				strResult = EntityUtils.toString(httpResponse.getEntity());
		}catch (ClientProtocolException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		return strResult;
	}
	/**
	 * Shows no title and a fixed "submitting data, please wait" message, and passes no exception
	 * callback.
	 */
	protected <T> void doAsync(Callable<T> pCallable, Callback<T> pCallback) {
        ActivityUtils.doAsync(this, null, "正在提交数据，请稍候...", pCallable, pCallback, null, false);
    }
	public <T> void doAsync(CharSequence pTitle, CharSequence pMessage, Callable<T> pCallable, Callback<T> pCallback) {
        ActivityUtils.doAsync(this, pTitle, pMessage, pCallable, pCallback, null, false);
    }
	/**
     * 异步执行操作
     *
     * @param pTitleResID     标题
     * @param pMessageResID   提示信息
     * @param pCallable       异步回调接口
     * @param pCallback       回调接口
     * @param <T>             异步操作返回的数据类型
     */
	protected <T> void doAsync(int pTitleResID, int pMessageResID, Callable<T> pCallable, Callback<T> pCallback) {
        // Same as the five-argument overload, with a null exception callback.
        this.doAsync(pTitleResID, pMessageResID, pCallable, pCallback, null);
    }

	/**
     * 异步执行操作
     *
     * @param pTitleResID         标题
     * @param pMessageResID       提示信息
     * @param pCallable           异步回调接口
     * @param pCallback           回调接口
     * @param pExceptionCallback  失败时回调接口
     * @param <T>                 异步操作返回的数据类型
     */
	protected <T> void doAsync(int pTitleResID, int pMessageResID, Callable<T> pCallable, Callback<T> pCallback, Callback<Exception> pExceptionCallback) {
        ActivityUtils.doAsync(this, pTitleResID, pMessageResID, pCallable, pCallback, pExceptionCallback);
    }

    /**
	 * 带进度回调函数的异步操作
	 *
	 * @param pTitleResID         标题
	 * @param pCallable           异步回调接口
	 * @param pCallback           回调接口
	 * @param <T>                 异步操作返回的数据类型
	 */
	protected <T> void doProgressAsync(int pTitleResID, ProgressCallable<T> pCallable, Callback<T> pCallback) {
	    // Same as the four-argument overload, with a null exception callback.
	    this.doProgressAsync(pTitleResID, pCallable, pCallback, null);
	}

	/**
	 * 带进度回调函数的异步操作
	 *
	 * @param pTitleResID         标题
	 * @param pCallable           异步回调接口
	 * @param pCallback           回调接口
	 * @param pExceptionCallback  失败时回调接口
	 * @param <T>                 异步操作返回的数据类型
	 */
	protected <T> void doProgressAsync(int pTitleResID, ProgressCallable<T> pCallable, Callback<T> pCallback, Callback<Exception> pExceptionCallback) {
	    ActivityUtils.doProgressAsync(this, pTitleResID, pCallable, pCallback, pExceptionCallback);
	}
	/**
	 * 异步执行操作。
	 *
	 * @param pTitleResID        标题
	 * @param pMessageResID      提示信息
	 * @param pAsyncCallable     异步调用接口
	 * @param pCallback          回调接口
	 * @param pExceptionCallback 失败时回调接口
	 */
	protected <T> void doAsync(int pTitleResID, int pMessageResID, AsyncCallable<T> pAsyncCallable, Callback<T> pCallback, Callback<Exception> pExceptionCallback) {
	    // Unlike the Callable overloads, pAsyncCallable reports its own completion by calling one
	    // of the two callbacks it receives.
	    ActivityUtils.doAsync(this, pTitleResID, pMessageResID, pAsyncCallable, pCallback, pExceptionCallback);
	}
	
	
}
