/*
 * Sends the typed feedback through SiteSDK off the main thread when the right title button is
 * pressed. It then reads "Re" and "ReMSG" from the reply: "1" shows success and closes the screen
 * a second later, and any other value shows the server's message.
 */
package com.melsaria.nanfang.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.http.SiteSDK;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
	private EditText et_feedback;

	private SiteSDK siteSDK = new SiteSDK();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.more_feedback);
		setTitleBar(getString(R.string.title_back), "意见或建议", "发送");
		et_feedback = (EditText) findViewById(R.id.et_feedback);
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		super.handleTitleBarEvent(buttonId);

		if (buttonId == RIGHT_BUTTON) {
			doAsync("意见或建议", "正在发送，请稍候...", new Callable<JSONObject>() {

				@Override
				public JSONObject call() throws Exception {
					return siteSDK.postComment(et_feedback.getText().toString());
				}
			}, new Callback<JSONObject>() {

				@Override
				public void onCallback(JSONObject result) {
					String re = "";
					String remsg = "";

					// Both keys must be present; a reply without ReMSG is reported as a failure
					// whatever Re holds.
					try {
						re = result.getString("Re");
						remsg = result.getString("ReMSG");
					} catch (Exception e) {
						showToast("发送失败!");
						e.printStackTrace();
						return;
					}

					if (re.equals("1")) {
						showToast("发送成功！");
						// The Handler is bound to the calling thread's looper, so after 1000 ms it
						// calls FinishThread.run on that thread; no new thread is started.
						Handler handler = new Handler();
						handler.postDelayed(new FinishThread(FeedBackActivity.this), 1000);
					} else {
						showToast(remsg);
					}
				}
			});
		}
	}

	private class FinishThread extends Thread {
		private Activity activity;

		public FinishThread(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.finish();
		}
	}
}
