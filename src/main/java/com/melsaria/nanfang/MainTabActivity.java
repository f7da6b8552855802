/*
 * Main screen with five tabs: five radio buttons select the TabHost tabs, which host NewsActivity,
 * BuildingActivityGroup, FangyuanActivity twice, and NfhActivityGroup. Tabs are added on the first
 * onResume, and the first radio button is then checked, which shows tab1 through onCheckedChanged.
 * onCreate also starts JPush and asks the server for a start image. The downloaded image is saved
 * as Default.jpg, which SplashActivity uses as its background on later launches. The back key
 * opens an exit dialog that ends the whole process.
 */
package com.melsaria.nanfang;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melsaria.async.ActivityUtils;
import com.melsaria.async.Callback;
import com.melsaria.nanfang.activity.BuildingActivityGroup;
import com.melsaria.nanfang.activity.FangyuanActivity;
import com.melsaria.nanfang.activity.NewsActivity;
import com.melsaria.nanfang.activity.nfh.NfhActivityGroup;
import com.melsaria.nanfang.common.GlobleVar;
import com.melsaria.utils.BitmapMemoryClass;
import com.raptureinvenice.webimageview.download.WebImageManagerRetriever;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener, TabHost.TabContentFactory, WebImageManagerRetriever.OnWebImageLoadListener {
	/**
	 * Radio button count; button index j selects the tab tagged "tab" + (j + 1).
	 */
	private static final int tabCount = 5;
	private boolean mJustStart = true;
	private TabHost mHost;
	private RadioButton[] mRadioButtons;
	/**
	 * Index of the selected tab, updated by switchMode and onCheckedChanged. It is static, so
	 * other classes can read it without an instance.
	 */
	public static int mMode;
	private BitmapMemoryClass bmc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bmc = nanfangApp.bmpMemory;
		//注册极光推送
		JPushInterface.init(getApplicationContext());
		setContentView(R.layout.maintabs);
		mHost = getTabHost();
        initRadios();
        // The request uses MyApplication.WIDTH and HEIGHT, which SplashActivity sets; if it has
        // not run, both are 0.
        loadDefaultImage();
	}
	/**
	 * Asks the launcher to install a shortcut to .SplashActivity with duplicates disallowed, then
	 * stores shortcut_installed = true in the config preferences.
	 */
	private void addShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);// 不允许重复创建
		ComponentName comp = new ComponentName(this.getPackageName(), ".SplashActivity");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));

		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		// 发送广播
		sendBroadcast(shortcut);
		SharedPreferences sp = getSharedPreferences("com.melsaria.nanfang.config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("shortcut_installed", true);
		editor.commit();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event other than ACTION_UP opens the exit dialog and is consumed by
        // returning true. Back-key ACTION_UP events and all other keys go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
                alertbBuilder.setTitle(null).setMessage("确定退出掌上南房吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After finishing, the process is killed, so the
                                        // activities in all tabs end with it.
                                        MainTabActivity.this.finish();
                                        int nPid = android.os.Process.myPid();
                                        android.os.Process.killProcess(nPid);
                                        System.exit(0);
                                    }
                                }).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
							}
						}).create();
			alertbBuilder.show();
		} else {
		return super.dispatchKeyEvent(event);
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    // mJustStart limits tab setup and the initial selection to the first resume.
	    if(mJustStart) {
	    	mJustStart = false;
	    	setupIntent();
	    	switchMode(0);
	    }
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	private void initRadios() {
		RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.main_radio);
        mRadioButtons = new RadioButton[tabCount];
        for(int j = 0; j < tabCount; j++) {
        	String tag = "radio_button" + j;
            // Buttons are found by the tags radio_button0 to radio_button4 inside main_radio. The
            // layout must define all five, or the listener call throws.
            mRadioButtons[j] = ((RadioButton)radioGroup.findViewWithTag(tag));
            mRadioButtons[j].setOnCheckedChangeListener(this);
        }
	}

	@Override
	public View createTabContent(String tag) {
		final TextView tv = new TextView(this);
       	tv.setText("Content for tab with tag " + tag);
       	return tv;
	}
	@SuppressWarnings("deprecation")
	private void setupIntent() {
		// Clearing first stops repeated calls from adding tabs twice. The tags tab1 to tab5 must
		// match those used in onCheckedChanged.
		mHost.clearAllTabs();
		mHost.addTab(mHost.newTabSpec("tab1").setIndicator("tab1").setContent(new Intent(this, NewsActivity.class)));
		mHost.addTab(mHost.newTabSpec("tab2").setIndicator("tab2").setContent(new Intent(this, BuildingActivityGroup.class)));
		Intent fy1 = new Intent(this, FangyuanActivity.class);
		// Tabs 3 and 4 both host FangyuanActivity and are told apart by the type extra (1 or 2)
		// and the title extra.
		fy1.putExtra("type", 1);
		fy1.putExtra("title", "二手房");
		mHost.addTab(mHost.newTabSpec("tab3").setIndicator("tab3").setContent(fy1));
		Intent fy2 = new Intent(this, FangyuanActivity.class);
		fy2.putExtra("type", 2);
		fy2.putExtra("title", "出租房");
		mHost.addTab(mHost.newTabSpec("tab4").setIndicator("tab4").setContent(fy2));
		mHost.addTab(mHost.newTabSpec("tab5").setIndicator("tab5").setContent(new Intent(this, NfhActivityGroup.class)));
	}
	private void switchMode(int mode) {
		mMode = mode;		
		// Toggling the unchecked button checks it, which fires onCheckedChanged and switches the
		// tab.
		mRadioButtons[mMode].toggle();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignores uncheck events, such as the previous button losing its check, and any change
		// made before mHost is set.
		if(!isChecked || mHost == null)return;
		for(int j = 0; j < tabCount; j++)
		{
			if(buttonView == mRadioButtons[j])
			{
				mMode = j;
				switch(j)
				{					
					case 0:
						mHost.setCurrentTabByTag("tab1");
						break;
					case 1:
						mHost.setCurrentTabByTag("tab2");
						break;
					case 2:
						mHost.setCurrentTabByTag("tab3");
						break;
					case 3:
						mHost.setCurrentTabByTag("tab4");
						break;
					case 4:
						mHost.setCurrentTabByTag("tab5");
						break;						
					default:						
						break;
				}
				return;
			}
		}
	}
	private void loadDefaultImage(){
		String strType = "Type=Start&Width=" + MyApplication.WIDTH + "&Height=" + MyApplication.HEIGHT;
		String DeviceId = "", Line1Number = "", Model="";
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		try{
			if(tm != null)
			{
				// Any exception here, such as a missing phone permission, leaves the remaining
				// values as empty strings.
				DeviceId = tm.getDeviceId();
				Line1Number = tm.getLine1Number();
				Model = Build.MODEL;
			}
		}catch(Exception e){
			
		}
		// The getters may return null; replacing null with empty strings keeps "null" out of the
		// query.
		if(DeviceId == null)DeviceId = "";
		if(Line1Number == null)Line1Number = "";
		if(Model == null)Model = "";
		try
		{
			// Model and Line1Number are URL-encoded (a model "A B" becomes "A+B"); DeviceId is
			// inserted as returned.
			Model = URLEncoder.encode(Model, "UTF-8");
			Line1Number = URLEncoder.encode(Line1Number, "UTF-8");
		}catch (Exception ex) {
		}
		final String strParams = strType + "&DeviceId=" + DeviceId + "&Line1Number=" + Line1Number + "&Model=" + Model;
		// The Callable performs the blocking request, and its string result is handed to the
		// Callback.
		ActivityUtils.doAsync(this, null, null, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return BaseActivity.connServerForResult(strParams);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String strResult) {
				try
				{
					// An empty result from a failed request makes the JSONObject constructor
					// throw; that exception is only printed.
					JSONObject jsonObj = new JSONObject(strResult);
					if(jsonObj.has("Img"))
					{
						// Passes this activity as the load listener, so a finished download
						// arrives in onWebImageLoad.
						WebImageManagerRetriever wimr = new WebImageManagerRetriever(MainTabActivity.this, jsonObj.getString("Img"), -1, MainTabActivity.this, bmc);
						wimr.execute();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Writes to ALBUM_PATH + Img by plain concatenation, so ALBUM_PATH must end with a separator
	 * to match the File(ALBUM_PATH, name) that SplashActivity reads. mkdir creates only the last
	 * missing directory level.
	 */
	public void saveFile(Bitmap bm, String Img) throws IOException {
    	File dirFile = new File(GlobleVar.ALBUM_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(GlobleVar.ALBUM_PATH + Img);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            // Saves as JPEG at quality 80; the finally block closes the stream even if compressing
            // or flushing throws.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
    }
	@Override
	public void onWebImageError() {

	}
	@Override
	public void onWebImageLoad(String url, Bitmap myBitmap) {
		try
		{
			// Each successful download overwrites the single Default.jpg, which SplashActivity
			// reads by this name on its next launch.
			saveFile(myBitmap, "Default.jpg");
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
