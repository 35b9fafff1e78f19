/*
 * Test helpers that drive the gallery under Robolectric. They launch it the way the launcher
 * would, find grid cells, pick context menu entries, read the chooser intent the gallery starts,
 * wait for the loader's background thread and read streams fully. Each helper asserts what it
 * expects, so a test fails at the step that went wrong.
 */
package com.valnenia.Wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/** Drives the gallery as a user does, for the tests. */
final class GalleryRobot {
	/**
	 * The same folder prefix that Gallery127553_Content uses to build photo paths.
	 */
	static final String FOLDER = "Gallery127553/gallery_742224_578290_127553/";

	private GalleryRobot() {
	}

	/** Starts the screen that the manifest names as the launcher. */
	static Gallery127553 startGallery() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.valnenia.Wallpaperhd");
		// setup() runs the lifecycle through resume and makes the screen visible, so the grid has
		// laid out its cells.
		return Robolectric.buildActivity(Gallery127553.class, launch).setup().get();
	}

	/** The asset path of the photo at that position. */
	static String photo(Gallery127553 gallery, int position) {
		return FOLDER + gallery.getResources().getStringArray(R.array.Gallery127553_photo_files)[position];
	}

	/** Checks that the gallery started a chooser with that title, and returns the intent it offers. */
	static Intent chosen(Gallery127553 gallery, int titleRes) {
		// Takes the next started intent off the shadow's queue, so each call consumes one intent.
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(gallery.getString(titleRes), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		// The wrapped intent is what the chooser would hand to the app the user picks.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static RecyclerView.ViewHolder cell(Gallery127553 gallery, int position) {
		// Null when the cell at that position has not been laid out, e.g. when it is scrolled off
		// screen.
		return gallery.recyclerView.findViewHolderForAdapterPosition(position);
	}

	/** Long-presses the cell and picks the context menu item with that title. */
	static void choose(Gallery127553 gallery, int position, int titleRes) {
		assertTrue(cell(gallery, position).itemView.performLongClick());
		// The long press is expected to open the context menu as an AlertDialog that holds a list.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = menu.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((MenuItem) list.getAdapter().getItem(i)).getTitle().equals(gallery.getString(titleRes))) {
				shadowOf(menu).clickOnItem(i);
				// Idling runs the work that the click posted to the main looper before the test
				// checks any results.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + gallery.getString(titleRes));
	}

	/** Runs the main looper until the condition holds, as the loader delivers from its thread. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls for at most 500 rounds of 10 ms, about five seconds, and idles the main looper
		// each round so that posted deliveries run.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails when the condition still does not hold after the last round.
		assertTrue(condition.getAsBoolean());
	}

	static byte[] read(InputStream in) throws IOException {
		// The try closes the given stream even when reading fails.
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			stream.transferTo(out);
			return out.toByteArray();
		}
	}
}
