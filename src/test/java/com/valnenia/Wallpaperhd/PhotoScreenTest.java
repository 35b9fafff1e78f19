/*
 * Covers opening a photo from the grid and going back with Up. openPhoto taps a cell and checks
 * the intent the gallery started: its target class, its index_position extra and its CLEAR_TOP
 * flag. It then builds the photo screen from that same intent, since Robolectric does not launch
 * started activities by itself.
 */
package com.valnenia.Wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreenTest {

	private static Gallery127553_Content openPhoto(Gallery127553 gallery, int position) {
		GalleryRobot.cell(gallery, position).itemView.performClick();
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery127553_Content.class.getName(), intent.getComponent().getClassName());
		// A default of -1 makes a missing extra fail, where it would otherwise match position 0.
		assertEquals(position, intent.getIntExtra("index_position", -1));
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		return Robolectric.buildActivity(Gallery127553_Content.class, intent).setup().get();
	}

	@Test
	public void tapOpensThePhotoAtThatPosition() throws Exception {
		Gallery127553 gallery = GalleryRobot.startGallery();
		// Position 3 differs from 0, the position that a missing extra would also give.
		Gallery127553_Content screen = openPhoto(gallery, 3);

		assertEquals(gallery.getString(R.string.Gallery127553_activity_title),
				((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
		ImageView photo = screen.findViewById(R.id.photo);
		// The photo decodes on the loader's thread, so the test waits for it before comparing
		// pixels.
		GalleryRobot.idleUntil(() -> photo.getDrawable() != null);
		assertTrue(BitmapFactory.decodeStream(gallery.getAssets().open(GalleryRobot.photo(gallery, 3)))
				.sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()));
	}

	@Test
	public void upGoesFromThePhotoBackToTheGalleryWhichHasNoUp() {
		Gallery127553 gallery = GalleryRobot.startGallery();
		// The gallery is the top screen, so its action bar must not show Up.
		assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		Gallery127553_Content screen = openPhoto(gallery, 0);
		assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		// Returns true only when a parent class resolved, was started and this screen was
		// finished.
		assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));

		Intent up = shadowOf(screen).getNextStartedActivity();
		assertEquals(Gallery127553.class.getName(), up.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
