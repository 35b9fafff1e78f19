/*
 * Tests the set-as-wallpaper flow that starts from the grid's context menu. With storage
 * permission, the photo is copied into the public Pictures folder, announced to the media scanner
 * and offered to a Set as chooser. Without it, the app requests WRITE_EXTERNAL_STORAGE with
 * request code 2 and goes on only after a grant. Further tests cover the rationale dialog and the
 * case where no app answers the chooser. In that case the wallpaper is set directly, and a toast
 * follows only the app's own change.
 */
package com.valnenia.Wallpaperhd;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};

	/**
	 * The export is expected in a single subfolder of Pictures. When no subfolder exists, a bare
	 * relative name is returned, so exists() is false and reads fail.
	 */
	private static File exported(String name) {
		File[] folders = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		return folders.length == 0 ? new File(name) : new File(folders[0], name);
	}

	/**
	 * Compares the exported file with the asset byte for byte, so any re-encoding of the photo
	 * would fail the check.
	 */
	private static void assertExportedPhoto(Gallery127553 gallery, String name, int position) throws Exception {
		assertArrayEquals(GalleryRobot.read(gallery.getAssets().open(GalleryRobot.photo(gallery, position))),
				Files.readAllBytes(exported(name).toPath()));
	}

	@Test
	public void setAsWallpaperExportsThePhotoAndOffersItToTheSetAsChooser() throws Exception {
		Gallery127553 gallery = GalleryRobot.startGallery();
		// Granting up front takes the path that needs no permission request.
		shadowOf(gallery.getApplication()).grantPermissions(STORAGE);

		GalleryRobot.choose(gallery, 1, R.string.photo_context_menu_wallpaper);

		assertExportedPhoto(gallery, "wallpaper.jpg", 1);
		String file = exported("wallpaper.jpg").getPath();
		// The export must be announced to the media scanner with the exported file's own path.
		assertTrue(shadowOf(gallery.getApplication()).getBroadcastIntents().stream().anyMatch(
				i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && file.equals(i.getData().getPath())));
		Intent attach = GalleryRobot.chosen(gallery, R.string.set_as_chooser_title);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("image/*", attach.getType());
		// The chooser receives a MediaStore content URI, together with read and write grants for
		// the app that takes it.
		assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));
		int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		assertEquals(grants, attach.getFlags() & grants);

		// A second export of the same photo gets the numbered name wallpaper1.jpg and leaves the
		// first file unchanged.
		GalleryRobot.choose(gallery, 1, R.string.photo_context_menu_wallpaper);
		assertExportedPhoto(gallery, "wallpaper1.jpg", 1);
		assertExportedPhoto(gallery, "wallpaper.jpg", 1);
	}

	@Test
	public void withoutPermissionItAsksAndGoesOnOnlyWhenGranted() throws Exception {
		Gallery127553 gallery = GalleryRobot.startGallery();

		GalleryRobot.choose(gallery, 2, R.string.photo_context_menu_wallpaper);
		ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
		// Code 2 is the request code that onRequestPermissionsResult is called back with.
		assertEquals(2, request.requestCode);
		assertArrayEquals(STORAGE, request.requestedPermissions);
		// Cleared, so a null from getNextStartedActivity later on proves that nothing started
		// after the refusal.
		shadowOf(gallery).clearNextStartedActivities();

		// A denial and an empty result, which is what a cancelled request gives, must both stop
		// the flow.
		gallery.onRequestPermissionsResult(2, STORAGE, new int[]{PERMISSION_DENIED});
		gallery.onRequestPermissionsResult(2, STORAGE, new int[0]);
		assertFalse(exported("wallpaper.jpg").exists());
		assertNull(shadowOf(gallery).getNextStartedActivity());

		// The permission is also granted in the shadow, so any check the export makes on its own
		// passes as well.
		shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
		gallery.onRequestPermissionsResult(2, STORAGE, new int[]{PERMISSION_GRANTED});
		assertExportedPhoto(gallery, "wallpaper.jpg", 2);
		assertNotNull(shadowOf(gallery).getNextStartedActivity());
	}

	@Test
	public void rationaleDialogAsksOnOkAndNotOnCancel() {
		Gallery127553 gallery = GalleryRobot.startGallery();
		// The rationale is forced on, so choosing the menu item shows the explanation dialog
		// first.
		shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);

		GalleryRobot.choose(gallery, 0, R.string.photo_context_menu_wallpaper);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(gallery.getString(R.string.file_save_permission_request),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Cancel must close the dialog without requesting the permission.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(gallery).getLastRequestedPermission());

		GalleryRobot.choose(gallery, 0, R.string.photo_context_menu_wallpaper);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK requests the permission with the same code, 2.
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
	}

	@Test
	public void withNoAppForTheChooserItSetsTheWallpaperAndToastsOnlyForItsOwnChange() {
		Gallery127553 gallery = GalleryRobot.startGallery();
		shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
		// With checkActivities(true), Robolectric resolves started intents against the installed
		// apps, so with none able to answer Set as, the direct path is taken.
		shadowOf(gallery.getApplication()).checkActivities(true);

		// A wallpaper change that the app did not cause must not show a toast.
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		GalleryRobot.choose(gallery, 3, R.string.photo_context_menu_wallpaper);
		// The system wallpaper bitmap must have been set through WallpaperManager.
		assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		// Two broadcasts but only one toast: only the first change after the app's own set is
		// reported.
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}
}
