/*
 * Empty test-only stand-in for an API 36 class that Robolectric's wallpaper shadow names and
 * android-all 15 lacks; without it WallpaperManager.setStream fails under Robolectric.
 */
package android.app.wallpaper;

/**
 * Declares no members; having a class of this name present is all it provides.
 */
public final class WallpaperDescription {
}
