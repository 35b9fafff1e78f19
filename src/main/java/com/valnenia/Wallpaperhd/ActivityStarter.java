/*
 * Starts the activity that an intent names, using the given activity as the launching context.
 */
package com.valnenia.Wallpaperhd;

import android.app.Activity;
import android.content.Intent;

public final class ActivityStarter {

	private ActivityStarter() {
	}

	public static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
