package com.melsaria.nanfang.activity.more;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;

public class MyWebActivity extends BaseActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.webview);
		// Title and address come from the intent extras "title" and "url".
		setTitleBar(getString(R.string.title_back), getIntent().getStringExtra("title"), null);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		// A plain WebViewClient keeps followed links inside this WebView instead of passing them
		// to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
