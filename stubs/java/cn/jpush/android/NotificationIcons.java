/*
 * Stand-in for the JPush SDK's notification icon holder (cn.jpush.android): the small icon of
 * its notifications, the system's "download done" icon.
 */
package cn.jpush.android;

public class NotificationIcons {
	public static int iconId = android.R.drawable.stat_sys_download_done;
}
