/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): sharing goes to the phone's own
 * share sheet; nothing is posted to any social service.
 */
package com.umeng.socialize.bean;

// 手机的分享面板本身就列出邮件和短信
public class SocializeConfig {
	private boolean mShareMail, mShareSms;

	public void setShareMail(boolean shareMail) {
		mShareMail = shareMail;
	}

	public void setShareSms(boolean shareSms) {
		mShareSms = shareSms;
	}
}
