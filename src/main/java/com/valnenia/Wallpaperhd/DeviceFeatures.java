/*
 * Reports that setting the wallpaper is unavailable when Build.MANUFACTURER matches one maker
 * name, ignoring case.
 */
package com.valnenia.Wallpaperhd;

import android.os.Build;

public final class DeviceFeatures {

	private DeviceFeatures() {
	}

	/**
	 * Amazon's Fire devices don't let apps set the wallpaper.
	 */
	public static boolean isWallpaperDisabled() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
