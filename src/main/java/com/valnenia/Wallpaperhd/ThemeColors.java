/*
 * Reads the app's theme colour index from the integer resource theme_color_index.
 */
package com.valnenia.Wallpaperhd;

import android.content.Context;

public final class ThemeColors {

	private ThemeColors() {
	}

	/**
	 * The index of the app's theme colour, as its resources set it.
	 */
	public static int getColorIndex(Context context) {
		return context.getResources().getInteger(R.integer.theme_color_index);
	}
}
