/*
 * Fixed switches and one dialog for the set-as-wallpaper flow. Both switches return false.
 * showFallbackPrompt shows a dialog with the Set as title, the failure message and a single OK
 * button.
 */
package com.valnenia.Wallpaperhd;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/**
 * Switches of the set-as-wallpaper job. The "Set as" chooser is not forced on devices that set the
 * wallpaper directly, and with no fallback prompt a photo that no app takes from the chooser is set
 * directly through WallpaperManager.
 */
public final class WallpaperCompat {

	private WallpaperCompat() {
	}

	public static boolean forceChooser() {
		return false;
	}

	public static boolean hasFallbackPrompt() {
		return false;
	}

	public static void showFallbackPrompt(Activity activity) {
		// The OK button has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.set_as_chooser_title)
				.setMessage(R.string.failed_to_set_wallpaper)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
