/*
 * A detail screen that shows one full-size photo from the gallery's asset folder. onCreate builds
 * the asset path from the position extra and the photo file list, tags the ImageView with that
 * path and asks BitmapLoader for the drawable. A cache hit is shown at once. Otherwise
 * ThumbnailTarget fills the view later, but only if the tag still matches.
 */
package com.valnenia.Wallpaperhd;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows the full photo at the "index_position" that the gallery hands on.
 */
public class Gallery127553_Content extends AndromoActivity {
	private static AndromoActivity.ParentNavigation activityHelper = new AndromoActivity.ParentNavigation();

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery127553_activity_title);

		// A missing extra opens the first photo; an index past the end of the array throws.
		int index = getIntent().getIntExtra("index_position", 0);
		String[] photoFiles = getResources().getStringArray(R.array.Gallery127553_photo_files);
		ImageView photo = findViewById(R.id.photo);
		String path = "Gallery127553/gallery_742224_578290_127553/" + photoFiles[index];
		// The tag is set before the load starts, so a later delivery can check that this view
		// still wants this path.
		photo.setTag(path);
		BitmapDrawable image = BitmapLoader.getInstance(this).loadDrawable(path, new ThumbnailTarget(photo, path));
		if (image != null) {
			photo.setImageDrawable(image);
			photo.setTag(null);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery127553_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Content";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// Up is offered only when one of the classes in activity_000_classes resolves to a class
		// other than this one.
		return activityHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_content_main);
	}
}
