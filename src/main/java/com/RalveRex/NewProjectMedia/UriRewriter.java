package com.RalveRex.NewProjectMedia;

import android.net.Uri;

/**
 * Stand-in for the link rewriter: its int arguments are opaque keys of values this build does not
 * carry, so every URI is kept as given.
 */
public final class UriRewriter {
	private UriRewriter() {
	}

	/**
	 * The dial URI of a phone number.
	 */
	public static Uri buildUri( final String number, final int flags ) {
		// fromParts encodes the number as the scheme-specific part, so a "#" stays in it rather
		// than starting a fragment.
		return Uri.fromParts( "tel", number, null );
	}

	public static Uri applyFlags( final Uri uri, final int flags ) {
		// This is the same instance that came in.
		return uri;
	}

	public static Uri toExternalUri( final Uri uri ) {
		return uri;
	}
}
