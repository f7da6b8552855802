/*
 * Static store for screen size, density and context, filled by SplashActivity. getTitleDisplayMode
 * maps the size to 0 (800x480), 1 (480x320) or 2 (320x240).
 */
package com.melsaria.nanfang;

import android.content.Context;

public class MyApplication {
	public static int WIDTH, HEIGHT = 0, DENSITY_DPI = 0;
	public static Context context;
	public static void setDisplay(int width, int height, int density_dpi){
		HEIGHT = height;
		WIDTH = width;
		DENSITY_DPI = density_dpi;
	}
	public static int getTitleDisplayMode(){
		if(HEIGHT >= 800 || WIDTH >= 800)
			return 0;
		else{
			if(HEIGHT > 320 && WIDTH > 240)
				return 1;
			else
				return 2;
		}
	}
}
