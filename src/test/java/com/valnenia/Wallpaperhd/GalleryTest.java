/*
 * Checks the gallery's first screen from end to end. It covers the toolbar title, one grid item
 * per thumbnail, a span count derived from the display, and that each cell shows the decoded
 * thumbnail asset at the expected width. It ends by drawing the window into target/gallery.png.
 */
package com.valnenia.Wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Native graphics mode decodes and draws real bitmaps, so sameAs compares actual pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	@Test
	public void opensGridOfThumbnailsUnderTheTitle() throws Exception {
		Gallery127553 gallery = GalleryRobot.startGallery();

		Toolbar toolbar = gallery.findViewById(R.id.toolbar);
		assertEquals("Wallpapers", toolbar.getTitle().toString());

		String[] thumbnails = gallery.getResources().getStringArray(R.array.Gallery127553_photo_index_files);
		// Every full photo needs a thumbnail, so the two arrays must be the same length.
		assertEquals(gallery.getResources().getStringArray(R.array.Gallery127553_photo_files).length, thumbnails.length);
		assertEquals(thumbnails.length, gallery.recyclerView.getAdapter().getItemCount());

		DisplayMetrics display = gallery.getResources().getDisplayMetrics();
		// Cells aim at a third of the shorter side; e.g. on a 320x470 px display the size is 106,
		// ceil(320/106) gives 4 columns, and each column is 80 px wide.
		int size = Math.min(display.widthPixels, display.heightPixels) / 3;
		int spanCount = (int) Math.ceil((double) display.widthPixels / size);
		assertEquals(spanCount, ((GridLayoutManager) gallery.recyclerView.getLayoutManager()).getSpanCount());

		for (int i = 0; i < thumbnails.length; i++) {
			final ImageView thumbnail = GalleryRobot.cell(gallery, i).itemView.findViewById(R.id.thumbnail);
			// Thumbnails arrive from the loader's thread, so the test waits for each cell before
			// comparing it.
			GalleryRobot.idleUntil(() -> thumbnail.getDrawable() != null);
			Bitmap expected = BitmapFactory.decodeStream(gallery.getAssets().open(GalleryRobot.FOLDER + thumbnails[i]));
			assertTrue(expected.sameAs(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()));
			assertEquals(display.widthPixels / spanCount, thumbnail.getLayoutParams().width);
		}

		// A picture of the screen, for a person to look at.
		View screen = gallery.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the directory the tests run in.
		try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
