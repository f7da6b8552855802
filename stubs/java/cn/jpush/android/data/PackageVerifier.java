/*
 * Stand-in for the JPush SDK's package check (cn.jpush.android.data): is that package installed
 * at that version code.
 */
package cn.jpush.android.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageVerifier {
	public static boolean verify(String packageName, int versionCode, Context context) {
		if (TextUtils.isEmpty(packageName))
			return false;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode == versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
