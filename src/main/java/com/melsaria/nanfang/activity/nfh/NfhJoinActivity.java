/*
 * Collects a name and a phone number and posts them to the NFH module as a join request. The right
 * title-bar button copies the fields into nameStr and phoneStr, rejects the request if either is
 * empty, and calls loadData. loadData's background Callable reads those two fields, so they must
 * be set first. The left button, and a reply whose Re is "1", both replace the group's content
 * with NfhActivity. Any other reply only shows ReMSG and leaves the form open.
 */
package com.melsaria.nanfang.activity.nfh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class NfhJoinActivity extends BaseActivity {
	private EditText name;
	private EditText phone;

	private String nameStr = "";
	private String phoneStr = "";
	private String reStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.nfh_join);
		BackActiveName = "NfhActivity";
		setTitleBar(getString(R.string.title_back),"加入南房会", "发送");

		name = (EditText) findViewById(R.id.join_name);
		phone = (EditText) findViewById(R.id.join_phone);
		name.setText("");
		phone.setText("");

	}


	private void loadData() {
		
		doAsync(null, null, new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
				String devId = tm.getDeviceId();
				// Name and phone are URL-encoded as UTF-8, while the device ID from
				// TelephonyManager is appended exactly as returned.
				String baseUrl = "Module=NFH&T=Post&UserName=" + URLEncoder.encode(nameStr, "UTF-8") + "&Tel="
				+ URLEncoder.encode(phoneStr, "UTF-8") + "&DevID=" + devId;
				String strResult = connServerForResult(baseUrl);
				JSONObject jsonObj = new JSONObject(strResult);
				return jsonObj;
			}
			
		}, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				try {
					// A missing Re or ReMSG key, a null result or a failed parse goes to the catch
					// and is only logged, so the user sees no message.
					reStr = result.getString("Re");

					if ("1".equals(reStr)) {
						String str = result.getString("ReMSG");
						Toast toast = Toast.makeText(NfhJoinActivity.this, str,
								Toast.LENGTH_SHORT);
						toast.show();
						
						// On success a new NfhActivity child is started under the id
						// "NfhActivity", so its onCreate loads the list again.
						Intent intent = new Intent(NfhJoinActivity.this, NfhActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    Window w= NfhActivityGroup.Nfhgroup.getLocalActivityManager().startActivity("NfhActivity", intent);
					    View view= w.getDecorView();
					    NfhActivityGroup.Nfhgroup.setContentView(view);
						
					} else {
						String str = result.getString("ReMSG");
						Toast toast = Toast.makeText(NfhJoinActivity.this, str,
								Toast.LENGTH_SHORT);
						toast.show();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			});

	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		if (buttonId == LEFT_BUTTON) {
			Intent intent = new Intent(NfhJoinActivity.this, NfhActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    Window w= NfhActivityGroup.Nfhgroup.getLocalActivityManager().startActivity("NfhActivity", intent);
		    View view= w.getDecorView();
		    NfhActivityGroup.Nfhgroup.setContentView(view);

		} else if (buttonId == RIGHT_BUTTON) {
			nameStr = name.getText().toString();
			phoneStr = phone.getText().toString();
			// Only empty strings are rejected, so input made only of spaces is still sent.
			if ("".equals(nameStr) || "".equals(phoneStr)) {
				Toast toast = Toast.makeText(NfhJoinActivity.this, "姓名和电话不能为空!",
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
			
				loadData();
	
			}

		}
	}
}
