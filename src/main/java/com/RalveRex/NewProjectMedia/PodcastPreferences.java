package com.RalveRex.NewProjectMedia;

import android.content.Context;

/**
 * Stand-in for the podcast settings: this app has no podcast player and no setting for it, so
 * every player streams.
 */
final class PodcastPreferences {
	private PodcastPreferences() {
	}
	static PlayerType getPlayerType(final Context context) {

		// The context is not read; every caller gets STREAM.
		return PlayerType.STREAM;

	}
}
