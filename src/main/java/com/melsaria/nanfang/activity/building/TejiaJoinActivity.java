/*
 * Lets the user sign up for an offer with a name and a phone number. The title bar's right button
 * reads both fields, and when neither is empty, loadData sends the offer id, the URL-encoded name
 * and phone, and the device id to the server off the UI thread. A reply whose "Re" is "1" shows
 * the server message and opens the detail screen for the same id; any other value only shows the
 * message. The left button finishes the activity.
 */
package com.melsaria.nanfang.activity.building;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class TejiaJoinActivity extends BaseActivity {
	private EditText name, phone;
	/**
	 * nameStr and phoneStr are set on the UI thread just before loadData and read later by the
	 * background call.
	 */
	private String nameStr = "", phoneStr = "", reStr="";
	private int id;
	private TextView shuoming_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.nfh_join);
		setTitleBar(getString(R.string.title_back), "特价房报名", "发送");
		// Uses the same extra key that the detail adapter writes; the value is 0 if the extra is
		// absent.
		id = getIntent().getIntExtra("cheapId", 0);
		name = (EditText) findViewById(R.id.join_name);
		phone = (EditText) findViewById(R.id.join_phone);
		shuoming_tv=(TextView) findViewById(R.id.shuoming_tv);
		shuoming_tv.setText("为了保证您成功报名，请填写您的真实姓名和手机号码，我们将尽快与您取得联系。咨询电话：0000-1234567");
	}
	private void loadData() {
		doAsync(null, null, new Callable<JSONObject>() {
			public JSONObject call() throws Exception {
				TelephonyManager tm = (TelephonyManager) getBaseContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				// getDeviceId needs the READ_PHONE_STATE permission.
				String devId = tm.getDeviceId();
				// Encoding stops characters such as & or = in the input from splitting the query,
				// e.g. "A&B" is sent as "A%26B".
				String baseUrl = "Module=Cheap&T=Post&ID=" + id + "&Name="
						+ URLEncoder.encode(nameStr, "UTF-8") + "&Tel=" + URLEncoder.encode(phoneStr, "UTF-8") + "&DevID=" + devId;
				String strResult = connServerForResult(baseUrl);
				JSONObject jsonObj = new JSONObject(strResult);
				return jsonObj;
			}
		}, new Callback<JSONObject>() {
			public void onCallback(JSONObject result) {
				try {
					reStr=result.getString("Re");
					// Only "1" counts as success; the detail screen is started on top of this one,
					// which is not finished.
					if("1".equals(reStr)){
						String str = result.getString("ReMSG");
						Toast toast = Toast.makeText(TejiaJoinActivity.this, str,
								Toast.LENGTH_SHORT);
						toast.show();
						Intent i=new Intent(TejiaJoinActivity.this,TejiaDetailActivity.class);
						i.putExtra("cheapId", id);
						startActivity(i);
					}else{
						String str = result.getString("ReMSG");
						Toast toast = Toast.makeText(TejiaJoinActivity.this, str,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}catch(Exception e){
					// A missing Re or ReMSG ends up here, and no toast is shown.
					e.printStackTrace();
				}

			}
		});
	}
	protected void handleTitleBarEvent(int buttonId) {
		if (buttonId == LEFT_BUTTON) {
			finish();
		} else if (buttonId == RIGHT_BUTTON) {
			nameStr = name.getText().toString();
			phoneStr = phone.getText().toString();
			// Only exactly empty input is rejected, so a name made only of spaces still passes.
			if (!"".equals(nameStr) && !"".equals(phoneStr)) {
				loadData();
			} else {
				Toast toast = Toast.makeText(TejiaJoinActivity.this, "姓名和电话不能为空!",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
}
