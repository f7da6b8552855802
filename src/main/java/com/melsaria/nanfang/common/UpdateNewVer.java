package com.melsaria.nanfang.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Only asks; the download is left to whatever app opens the address.
 */
public class UpdateNewVer {
	private Context context;
	private String newVer;
	private String downApk;

	public UpdateNewVer(Context context, String newVer, String downApk) {
		this.context = context;
		this.newVer = newVer;
		this.downApk = downApk;
	}

	public void showAlertDialog() {
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(context);
		alertbBuilder.setTitle("软件更新").setMessage("发现新版本 " + newVer + "，是否下载更新？")
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The address is handed to the system as an ACTION_VIEW intent, so
								// the app that views it does the download.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downApk));
								context.startActivity(intent);
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create().show();
	}
}
