/*
 * Hosts the new-house screens as an ActivityGroup and publishes itself in the static Buildinggroup
 * so children can swap its content. On first resume it starts BuildingActivity, and back presses
 * go to the current child.
 */
package com.melsaria.nanfang.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class BuildingActivityGroup extends ActivityGroup {

	public static ActivityGroup Buildinggroup;
	public Boolean ShowActivity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Buildinggroup = this;
		ShowActivity = false;
	}

	// 返回键交给当前子界面处理
	public void onBackPressed() {
		Buildinggroup.getLocalActivityManager().getCurrentActivity()
				.onBackPressed();
	}

	protected void onResume() {
		super.onResume();
		// ShowActivity stays true for this instance, so later resumes keep whatever child is
		// showing instead of restarting BuildingActivity.
		if (!ShowActivity) {
			ShowActivity = true;
			Intent intent = new Intent(this, BuildingActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w = Buildinggroup.getLocalActivityManager().startActivity(
					"BuildingActivity", intent);
			View view = w.getDecorView();
			Buildinggroup.setContentView(view);
		}
	}
}
