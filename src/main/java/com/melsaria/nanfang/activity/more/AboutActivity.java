/*
 * Shows the about page. An HTML template is read from assets once in onCreate, then an async
 * request with "Type=About" returns JSON whose "About" value replaces the template's {{body}}
 * marker and whose optional "Des" value fills a text view. The template must be read before
 * loadData runs, since the callback starts from content_template.
 */
package com.melsaria.nanfang.activity.more;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
	private String content_template;
	private WebSettings mWebSettings;
	private WebView mWebView;
	private TextView about_des;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.more_about);
		setTitleBar(getString(R.string.title_back), "关于我们", null);

		about_des = (TextView) findViewById(R.id.about_des);

		mWebView = (WebView) findViewById(R.id.about_webView);
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setHapticFeedbackEnabled(false);

		try {
			InputStream is = getAssets().open("about_template.html");

			ByteArrayBuffer baf = new ByteArrayBuffer(500);
			int count;
			// read() returns one byte as 0..255, or -1 at the end; the buffer grows past its
			// starting 500 bytes as needed.
			while ((count = is.read()) != -1) {
				baf.append(count);
			}

			content_template = EncodingUtils.getString(baf.toByteArray(), "utf-8");
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		loadData();
	}

	private void loadData() {
		doAsync(null, null, new Callable<JSONObject>() {

			@Override
			public JSONObject call() throws Exception {
				JSONObject jsonObj = null;
				
				// Any failure is logged and null is returned, so the callback then runs with a
				// null result.
				try {
					String baseUrl = "Type=About";
					String strResult = connServerForResult(baseUrl);
					jsonObj = new JSONObject(strResult);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return jsonObj;
			}
		}, new Callback<JSONObject>() {

			@Override
			public void onCallback(JSONObject result) {
				String html = content_template;

				// With a null result or a missing "About" key, the exception is caught and the
				// template is shown with its placeholder unchanged.
				try {
					if (result.has("Des")) {
						about_des.setText(result.getString("Des"));
					}

					html = html.replace("{{body}}", result.getString("About"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The asset base URL lets relative links inside the template resolve to files
				// under assets.
				mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
			}
		});
	}
}
