package com.RalveRex.NewProjectMedia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Stand-in for the build's flavour flags: the Google Play flavour (no Amazon, no custom market,
 * wallpapers allowed), and the links that depend on it.
 */
public final class BuildFlags {
	private BuildFlags() {
	}

	public static boolean isAmazonBuild() {
		return false;
	}

	public static boolean usesCustomMarket() {
		return false;
	}

	/**
	 * The app id of a store link such as "details?id=com.example"; empty when it has none.
	 */
	public static String extractAppId( final String link ) {
		// A scheme is prefixed so Uri can read the query of a bare relative link;
		// getQueryParameter gives null when there is no id.
		final String id = Uri.parse( "market://" + link ).getQueryParameter( "id" );
		return id != null ? id : "";
	}

	/**
	 * No custom market is set for this build.
	 */
	public static String getCustomMarketLink( final Context context, final String link ) {
		// Callers get null here and must fall back to the store link themselves.
		return null;
	}

	/**
	 * Opens the store app on the link, else the web page of the fallback URL.
	 */
	public static void openMarketLink( final Context context, final String uri, final String fallbackUrl ) {
		try {
			// FLAG_ACTIVITY_NEW_TASK is required because the context may be no Activity.
			context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( uri ) ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
		} catch( ActivityNotFoundException e ) {
			try {
				context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( fallbackUrl ) ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
			} catch( ActivityNotFoundException e2 ) {
				// Neither a store app nor a browser answered, so a short notice is all that is
				// left.
				Toast.makeText( context, R.string.no_app_found_to_open_market_link, Toast.LENGTH_SHORT ).show();
			}
		}
	}

	/**
	 * Hands a link of the app's own scheme, which the screens do not load, to the app that answers
	 * it; false when none does.
	 */
	public static boolean handleUri( final Activity activity, final Uri uri ) {
		try {
			// No NEW_TASK flag is needed, since an activity starts the view.
			activity.startActivity( new Intent( Intent.ACTION_VIEW, uri ) );
			return true;
		} catch( ActivityNotFoundException e ) {
			return false;
		}
	}

	/**
	 * Opens a URL in the device browser; throws ActivityNotFoundException when there is none.
	 */
	public static void openInBrowser( final Context context, final String url ) {
		// Unlike openMarketLink, nothing catches a missing browser here; the caller must.
		context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
	}

	/**
	 * The messaging intent of an "sms:" (view) or "smsto:" (compose) link.
	 */
	public static Intent createSmsIntent( final Uri uri, final String scheme ) {
		// Any scheme other than "smsto" is treated as a view link.
		return new Intent( "smsto".equals( scheme ) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri );
	}

	/**
	 * This build lets the photo screens set the wallpaper.
	 */
	public static boolean isWallpaperDisabled() {
		return false;
	}
}
