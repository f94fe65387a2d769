package com.RalveRex.NewProjectMedia;

import android.net.Uri;

/**
 * What the HTML archive makes of the links its pages hold.
 */
public final class UriUtils {
	private static final String ASSET_PREFIX = "file:///android_asset/";

	private UriUtils() {
	}

	/**
	 * Links of the app's own scheme are not loaded within the app; the screen hands them on.
	 */
	public static boolean isExcluded( final Uri uri ) {
		// A case-sensitive match. A URI without a scheme gives false.
		return "andromo".equals( uri.getScheme() );
	}

	public static String toDisplayString( final Uri uri ) {
		// For display only: decoding can change what the string would parse to.
		return Uri.decode( uri.toString() );
	}

	/**
	 * The number of a "tel:" link.
	 */
	public static String getPhoneNumber( final Uri uri ) {
		// The decoded part after "tel:", e.g. "tel:555%201" gives "555 1".
		return uri.getSchemeSpecificPart();
	}

	/**
	 * The app's own pages and blank pages stay in the WebView; other URLs may go to the browser.
	 */
	public static boolean shouldLoadInWebView( final Uri uri ) {
		// A URI with no scheme matches neither and gives false.
		return "file".equals( uri.getScheme() ) || "about".equals( uri.getScheme() );
	}

	/**
	 * Shows a bundled page by its path within the assets.
	 */
	public static String formatUrl( final String url ) {
		return url.startsWith( ASSET_PREFIX ) ? url.substring( ASSET_PREFIX.length() ) : url;
	}
}
