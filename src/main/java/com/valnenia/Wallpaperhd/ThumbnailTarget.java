/*
 * Pairs an ImageView with the asset path it asked for, so that a late delivery can be checked
 * against the view's current tag before it is shown.
 */
package com.valnenia.Wallpaperhd;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Receives a drawable from BitmapLoader for one view. The view's tag names the path it waits for;
 * a recycled view that now waits for another path keeps what it shows.
 */
public final class ThumbnailTarget {
	private final ImageView imageView;
	private final String tag;

	public ThumbnailTarget(ImageView imageView, String tag) {
		this.imageView = imageView;
		this.tag = tag;
	}

	public void onDrawableLoaded(BitmapDrawable drawable) {
		if (tag.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
			// Cleared, so a second delivery for the same path no longer matches.
			imageView.setTag(null);
		}
	}
}
