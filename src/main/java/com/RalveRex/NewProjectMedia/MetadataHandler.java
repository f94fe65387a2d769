package com.RalveRex.NewProjectMedia;

/**
 * Callback that fills the track info fields from loaded metadata and opens the info dialog.
 */
final class MetadataHandler implements MetadataCallback {

	final AudioItem item;
	final Audioplayer outer;

	MetadataHandler(Audioplayer outer,
			final AudioItem item) {

		this.outer = outer;
		this.item = item;

	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {

		// Dialog 3 is closed before dialog 2 is shown with the new details.
		outer.removeDialog(3);
		outer.clearTrackInfo();
		outer.trackInfoTitle = item.title;

		if (metadata != null) {

		outer.trackInfoArtist = metadata.artist;
		outer.trackInfoAlbum = metadata.album;
		outer.trackInfoYear = metadata.year;

		}
		else {

		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";

		}

		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.updateTrackInfoView();
		outer.showingTrackInfo = true;

		outer.refreshTrackInfo();
		outer.showDialog(2);

	}

}
