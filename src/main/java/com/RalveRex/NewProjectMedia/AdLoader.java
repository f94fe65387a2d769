package com.RalveRex.NewProjectMedia;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the banner ad loader: ads are off in this build (the ad unit is an unfilled
 * template), so banners go through the disabled helper and the container stays empty.
 */
public final class AdLoader {
	private AdLoader() {
	}

	public static void loadContentAd( final Activity activity, final LinearLayout contentAdLayout ) {
		// A screen without an ad container passes null, and nothing is shown.
		if( contentAdLayout != null ) {
			// The container's current width, which is zero before its first layout pass.
			new DisabledBannerAd().showInContainer( activity, contentAdLayout, contentAdLayout.getWidth() );
		}
	}

	/**
	 * Lets the next banner load anew; with ads off there is nothing to reset.
	 */
	public static void reset() {
	}
}
