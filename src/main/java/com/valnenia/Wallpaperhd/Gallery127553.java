/*
 * Shows the bundled photo assets as a grid of square thumbnails and lets the user open a photo,
 * share it, or set it as the wallpaper from a long-press context menu. The context menu stores the
 * action in the group id and the adapter position in the item id, and onContextItemSelected reads
 * both back. Setting a wallpaper first checks the write-storage permission, keeping the position
 * in selectedItemId across the permission request. applyWallpaper then exports the asset to the
 * public pictures folder and offers it to other apps, or writes it straight through
 * WallpaperManager. wallpaperSetPending links a direct set to the wallpaper-changed receiver,
 * which is registered in onCreate and unregistered in onDestroy.
 */
package com.valnenia.Wallpaperhd;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery127553 extends AndromoActivity {
	/**
	 * Static, so one helper is shared by every instance; isParentReachable delegates to it.
	 */
	private static AndromoActivity.ParentNavigation activityHelper = new AndromoActivity.ParentNavigation();
	/**
	 * Set to 2 before each request; onRequestPermissionsResult only acts on case 2, so the two
	 * values must stay equal.
	 */
	int permissionRequestCode;
	/**
	 * -1 means the theme color has not been looked up yet; onCreate fills it only in that case.
	 */
	int colorIndex = -1;
	private int selectedIndex = -1;
	/**
	 * Read once when the activity is constructed; when false, no wallpaper menu item is added and
	 * applyWallpaper does nothing.
	 */
	private boolean canSetWallpaper = !DeviceFeatures.isWallpaperDisabled();
	private boolean canShare = true;
	/**
	 * True only from the start of a direct WallpaperManager set until the next wallpaper-changed
	 * broadcast, so the success toast is not shown for changes made elsewhere.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Both values stay 0 until onCreate derives them from the display size.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;
	/**
	 * Adapter position of the photo chosen for the wallpaper, kept so it is still known when the
	 * asynchronous permission result arrives.
	 */
	private int selectedItemId;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * 1 gives a grid with spacing; 0 or any other value gives a single-column list.
	 */
	private int layoutMode = 1;
	ThumbnailAdapter adapter;

	private Uri exportPhoto(int id, boolean isWallpaper) {
		Uri outputUri = null;
		File outputFile = null;

		String assetFileSrc = getPhotoPath(id);

		if (assetFileSrc != "") {
			Uri inputUri = Uri.parse(assetFileSrc);

			if (inputUri != null) {
				String inputFilename = inputUri.getLastPathSegment();
				// The extension keeps its dot: "beach.png" gives ".png".
				String extension = inputFilename.substring(inputFilename.lastIndexOf("."));
				String filename;

				if (isWallpaper) {
					if (inputFilename == null || "".equals(inputFilename)) {
						filename = "wallpaper";
						extension = ".jpg";
					} else {
						extension = inputFilename.substring(inputFilename.lastIndexOf("."));
						filename = "wallpaper";
					}
				} else {
					if (inputFilename == null || "".equals(inputFilename)) {
						filename = "image";
						extension = ".jpg";
					} else {
						filename = inputFilename;
					}
				}

				File wallpaperDir;
				// From API 8 the public pictures directory comes from the platform; older builds
				// assemble the same path from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					wallpaperDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Anubis Wallpaper HD");
				} else {
					wallpaperDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Anubis Wallpaper HD");
				}

				// Creates the folder, with any missing parents, on the first export.
				if (!wallpaperDir.exists()) {
					wallpaperDir.mkdirs();
				}

				String parentPath = wallpaperDir.getAbsolutePath();
				if (parentPath != null) {
					parentPath = buildUniqueFilePath(parentPath, filename, extension);
				}

				if (parentPath != null) {
					outputUri = Uri.parse(parentPath);
					if (outputUri != null) {
						outputFile = new File(outputUri.getPath());
					}
				}

				if (outputFile != null) {
					try {
						AssetFileDescriptor assetFile = getResources().getAssets().openFd(assetFileSrc);
						copyAssetToFile(assetFile, outputFile);

						// Asks the media scanner to index the new file so gallery apps, and the
						// MediaStore query in applyWallpaper, can find it.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
						sendBroadcast(intent);

					} catch (IOException e) {
						e.printStackTrace();
						// Returning null makes applyWallpaper show its failure toast and stop.
						outputUri = null;
					}
				}
			}
		}

		return outputUri;
	}

	/**
	 * id must be a valid index into the photo_files array. An empty entry yields "", which every
	 * caller treats as "nothing to do". Callers pass adapter positions, which index the thumbnail
	 * array, so both arrays must list the photos in the same order.
	 */
	private String getPhotoPath(int id) {
		String filename = "";
		Resources resources = this.getResources();
		String[] photoFiles = resources.getStringArray(R.array.Gallery127553_photo_files);

		if (!"".equals(photoFiles[id])) {
			filename = "Gallery127553/gallery_742224_578290_127553/" + photoFiles[id];
		}
		return filename;
	}

	private static String buildUniqueFilePath(String parentPath, String filename, String extension) {
		String outputFilename;
		String finalPath;
		File file;

		outputFilename = filename + extension;
		file = new File(parentPath, outputFilename);

		int index = 0;
		while (file.exists()) {
			index++;
			outputFilename = filename + index + extension;
			file = new File(parentPath, outputFilename);
		}

		finalPath = "file://" + parentPath + File.separator + outputFilename;

		return finalPath;
	}

	/**
	 * Streams the asset in 8 KB chunks and closes both streams in finally. Errors are printed and
	 * rethrown, so exportPhoto can discard its Uri.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFile, File outputFile) throws IOException {
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;

		try {
			byte[] buffer = new byte[8192];
			int read;

			inputStream = new BufferedInputStream(assetFile.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

			while ((read = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * On API 9 and later, or when WallpaperCompat forces it, this exports the photo and offers a
	 * MediaStore content Uri to a "set as" chooser. If no activity can take the chooser, it shows
	 * WallpaperCompat's prompt or sets the wallpaper directly. On older devices it always writes
	 * the asset stream straight to WallpaperManager.
	 */
	private void applyWallpaper(int id) {
		Uri outputUri = null;

		if (canSetWallpaper) {
			// Older devices set the wallpaper directly unless the chooser is forced
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.forceChooser()) {
				if (canSetWallpaper) {
					String assetFilename = getPhotoPath(id);
					if (assetFilename != "") {
						// canSetWallpaper is true here, so the export uses the "wallpaper" file
						// name.
						Uri exportedUri = exportPhoto(id, canSetWallpaper);
						if (exportedUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File exportedFile = new File(exportedUri.getPath());
						String imageFilePath = exportedFile.getAbsolutePath();

						Cursor imageCursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{MediaStore.Images.Media._ID},
								MediaStore.Images.Media.DATA + "=? ",
								new String[]{imageFilePath}, null);
						if (imageCursor != null && imageCursor.moveToFirst()) {
							int imageId = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
							outputUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
						} else if (exportedFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, imageFilePath);
							outputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (imageCursor != null) {
							imageCursor.close();
						}

						if (outputUri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(outputUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// Lets whichever app handles the chooser open the content Uri.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();
							try {
								startActivity(chooserIntent);
							} catch (ActivityNotFoundException e) {
								if (WallpaperCompat.hasFallbackPrompt()) {
									WallpaperCompat.showFallbackPrompt(Gallery127553.this);
								} else {
									try {
										if (assetFilename != "") {
											try {
												// Set before setStream so the change broadcast that
												// follows shows the success toast; cleared again on
												// failure so a later unrelated change does not.
												wallpaperSetPending = true;
												InputStream inputStream = this.getResources().getAssets().open(assetFilename);
												try {
													WallpaperManager.getInstance(this).setStream(inputStream);
												} finally {
													inputStream.close();
												}
												getActivityTitleForAnalytics();
											} catch (IOException e2) {
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e2) {
									}
								}
							}
						}
					}
				}
			} else {
				// Pre-Gingerbread path: no export or chooser; the asset stream goes straight to
				// WallpaperManager.
				String assetPath = getPhotoPath(id);
				if (assetPath != "") {
					try {
						wallpaperSetPending = true;
						InputStream inputStream = this.getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(this).setStream(inputStream);
						} finally {
							inputStream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e3) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

    @Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery127553_activity_title);
	}

    @Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
    }

	/**
	 * Receives ACTION_WALLPAPER_CHANGED for the activity's lifetime; it shows one success toast
	 * per direct set and then clears the flag.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id holds the adapter position and the group id holds the action (1 wallpaper, 3
		// share), as added in onCreateContextMenu.
		int index = item.getItemId();

		boolean consumed = true;

		if (index != -1) {
			switch (item.getGroupId()) {
				case 1: // Set as wallpaper
					if (canSetWallpaper) {
						permissionRequestCode = 2;
						selectedItemId = index;
						// With the permission already granted, the wallpaper is applied
						// immediately; otherwise a request is made and onRequestPermissionsResult
						// continues.
						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							// After an earlier refusal, a rationale dialog comes first: OK sends
							// the request, Cancel drops the action.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);

								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery127553.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
											default:
												break;
										}
									}
								};

								new AlertDialog.Builder(this)
										.setMessage(message)
										.setPositiveButton(android.R.string.ok, listener)
										.setNegativeButton(android.R.string.cancel, listener)
										.create()
										.show();
							} else {
								// permissionRequestCode must match the case in
								// onRequestPermissionsResult.
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
							}
						} else {
							applyWallpaper(selectedItemId);
						}
					}

					break;
				case 2:
					break;
				case 3: // Share
					if (canShare) {
						Intent intent;

						if (canShare) {
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/jpeg");

							String filename = getPhotoPath(index);

							if (filename != "") {
								// Shares a content Uri under the app's provider authority with the
								// asset path appended, so nothing is exported for sharing.
								Uri assetUri = Uri.parse("content://com.valnenia.Wallpaperhd.provider.FileAssetProvider/" + filename);
								intent.putExtra(Intent.EXTRA_STREAM, assetUri);

								intent = Intent.createChooser(intent, getString(R.string.share_using));
							} else {
								intent = null;
							}
						} else {
							intent = null;
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				default:
					// Groups other than 1, 2 and 3 are left to the superclass.
					consumed = super.onContextItemSelected(item);
					break;
			}
		} else {
			consumed = super.onContextItemSelected(item);
		}

		return consumed;
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; the pair keeps the receiver from
		// outliving the activity.
		registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

		if (colorIndex == -1) {
			colorIndex = ThemeColors.getColorIndex(this);
		}

		setToolbarTitle(R.string.Gallery127553_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The grid is sized so the columns fill the width exactly. For a 1000x1920 display:
			// min(333, 640) = 333, and 1000/333 = 3.003 truncates to 3. Since 3 < 3.003, spanCount
			// becomes 4 and thumbnailSize becomes 1000/4 = 250. For 1080x1920 the division is
			// exact: 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = (int) (((double) display.getWidth()) / thumbnailSize);
			if (spanCount < (double) display.getWidth() / thumbnailSize) {
				spanCount++;
			}
			thumbnailSize = display.getWidth() / spanCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutMode) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			// Created after thumbnailSize is final, because each holder sizes its image from it.
			adapter = new ThumbnailAdapter(this);

			if (layoutMode == 1) {
				// Spacing is only added in grid mode.
				recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		AdHelper.setupAds(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Case 2 resumes the wallpaper action for the saved position only when the first result is
        // a grant; a denial ends silently.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(selectedItemId);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Supplies one cell per entry of the thumbnail array and loads each image through the shared
     * BitmapLoader.
     */
    public final class ThumbnailAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
		private Context context;
        private BitmapLoader imageLoader = null;
        int photoArrayRes = R.array.Gallery127553_photo_index_files;

        Resources resources = Gallery127553.this.getResources();
        String[] photoFiles = resources.getStringArray(photoArrayRes);

        public ThumbnailAdapter(Context context) {
			this.context = context;
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapLoader.getInstance(context);
        }

        @Override
        public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
            if (holder != null) {
                ImageView thumbnail = holder.thumbnail;
                if (thumbnail != null) {
                    String path = "Gallery127553/gallery_742224_578290_127553/" + photoFiles[position];
                    // The target keeps the view and path so a later asynchronous load can be
                    // delivered to the right view.
                    ThumbnailTarget imageReceiver = new ThumbnailTarget(holder.thumbnail, path);
                    // The path, as the view's tag, ties the view to the load. A non-null result
                    // means the drawable was available at once, and then the tag is cleared.
                    holder.thumbnail.setTag(path);
					BitmapDrawable image = imageLoader.loadDrawable(path, imageReceiver);

					if (image != null) {
						holder.thumbnail.setImageDrawable(image);
						holder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // attachToRoot is false because the RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view);
		}

        public final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The long-press menu is only hooked up when at least one of its two actions is
                // available.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Fixes each thumbnail to a square of the size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
			}

			/**
			 * Opens the content activity, looked up by class name, with the tapped position under
			 * "index_position". If that class cannot be found, the tap does nothing.
			 */
			public final void onClick(View view) {
                int index = getAdapterPosition();

				try {
					Class activityClass = Class.forName("com.valnenia.Wallpaperhd.Gallery127553_Content");
					Intent intent = new Intent(Gallery127553.this, activityClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", index);
                    ActivityStarter.start(Gallery127553.this, intent);
                } catch (ClassNotFoundException e) {
					// Class not found
				}
			}

			/**
			 * Each action goes in its own group, and the item id carries the position, which
			 * onContextItemSelected uses to pick the photo.
			 */
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int index = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (canSetWallpaper) {
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
