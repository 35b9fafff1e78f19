/*
 * Checks sharing a photo from the grid's context menu. The chooser must wrap an ACTION_SEND of
 * type image/jpeg whose stream URI points at FileAssetProvider, and reading that URI must yield
 * the asset's exact bytes. A second test checks that a path naming no asset fails with
 * FileNotFoundException.
 */
package com.valnenia.Wallpaperhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareStreamsThePhotoFromTheAssets() throws Exception {
		Gallery127553 gallery = GalleryRobot.startGallery();

		GalleryRobot.choose(gallery, 2, R.string.photo_context_menu_share);

		Intent send = GalleryRobot.chosen(gallery, R.string.share_using);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		String photo = GalleryRobot.photo(gallery, 2);
		assertEquals("content://com.valnenia.Wallpaperhd.provider.FileAssetProvider/" + photo, stream.toString());
		// The provider guesses image/jpeg from the .jpg name, which matches the type the send
		// intent declares.
		assertEquals("image/jpeg", gallery.getContentResolver().getType(stream));
		assertArrayEquals(GalleryRobot.read(gallery.getAssets().open(photo)),
				GalleryRobot.read(gallery.getContentResolver().openInputStream(stream)));
	}

	@Test(expected = FileNotFoundException.class)
	public void aPathThatNamesNoAssetIsAMissingFile() throws Exception {
		// The provider turns the failed openFd into FileNotFoundException, and the test expects
		// exactly that exception.
		GalleryRobot.startGallery().getContentResolver().openInputStream(
				Uri.parse("content://com.valnenia.Wallpaperhd.provider.FileAssetProvider/" + GalleryRobot.FOLDER + "missing.jpg"));
	}
}
