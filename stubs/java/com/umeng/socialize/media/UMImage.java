/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): sharing goes to the phone's own
 * share sheet; nothing is posted to any social service.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private String mUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
	}

	public String toUrl() {
		return mUrl;
	}
}
