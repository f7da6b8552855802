/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): sharing goes to the phone's own
 * share sheet; nothing is posted to any social service.
 */
package com.umeng.socialize.bean;

// 应用只用到这个类型名（分享回调的参数）
public enum SHARE_MEDIA {
}
