package com.RalveRex.NewProjectMedia;

import android.app.Activity;

/**
 * Stand-in for the wallpaper choices of old platforms: every version this app runs on (API 16
 * and up) has the "set as" chooser and WallpaperManager.setStream, and no other picker to fall
 * back on, so the photo screens take the chooser and else set the stream themselves.
 */
public final class WallpaperCompat {
	private WallpaperCompat() {
	}

	public static boolean isChooserPreferred() {
		// Always false.
		return false;
	}

	public static boolean hasFallbackPicker() {
		// Always false.
		return false;
	}

	/**
	 * Does nothing, in line with hasFallbackPicker returning false.
	 */
	public static void openFallbackPicker( final Activity activity ) {
	}
}
