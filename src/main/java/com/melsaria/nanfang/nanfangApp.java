package com.melsaria.nanfang;

import android.app.Application;
import android.content.Intent;

import com.melsaria.nanfang.service.TaskService;
import com.melsaria.utils.BitmapMemoryClass;

public class nanfangApp extends Application {
	/**
	 * One image cache for the whole process, created when this class loads.
	 */
	public static BitmapMemoryClass bmpMemory = new BitmapMemoryClass();

	@Override
	public void onCreate() {
		super.onCreate();
		// TaskService is started each time the process starts.
		startService(new Intent(this, TaskService.class));
	}
}
