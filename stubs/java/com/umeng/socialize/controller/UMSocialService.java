/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): sharing goes to the phone's own
 * share sheet; nothing is posted to any social service.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent = "";
	private UMImage mShareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	// 不向任何平台发布，所以没有结果可以回调
	public void registerListener(CallbackConfig.ICallbackListener listener) {
	}

	public void unregisterListener(CallbackConfig.ICallbackListener listener) {
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setShareMedia(UMImage image) {
		mShareMedia = image;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		String text = mShareContent;
		if (mShareMedia != null)
			text = text + " " + mShareMedia.toUrl();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}

	// 没有社交账号服务：分享用的是手机上各应用自己的账号，用户中心就是手机的账号设置
	public void openUserCenter(Context context, int config) {
		context.startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
	}
}
