/*
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and leaves the ad area
 * empty.
 */
package com.valnenia.Wallpaperhd;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {

	private AdHelper() {
	}

	public static void setupAds(Activity activity, LinearLayout adLayout) {
	}
}
