/*
 * Callback for a track metadata load: success hands the item and metadata to outer.showTrackInfo,
 * while errors at most record a message.
 */
package com.RalveRex.NewProjectMedia;

final class TrackInfoHandler implements TrackMetadataLoader.LoadCallback {

	final AudioItem item;
	final Audioplayer outer;

	TrackInfoHandler(Audioplayer outer,
			final AudioItem item) {

		this.outer = outer;
		this.item = item;

	}

	@Override
	public final void onLoaded(TrackMetadata2 metadata) {

		outer.showTrackInfo(item, metadata);

	}

	@Override
	public final void onError(String message, int responseCode) {

		// Only the error codes -3 and -1 keep their message
		if (responseCode == -3 || responseCode == -1)
			outer.lastHtml = message;

	}

}
