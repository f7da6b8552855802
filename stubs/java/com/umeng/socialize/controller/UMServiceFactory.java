/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): sharing goes to the phone's own
 * share sheet; nothing is posted to any social service.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
