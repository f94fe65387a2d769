/*
 * Callback that fills the track-info fields of outer from loaded file metadata for one AudioItem,
 * then swaps dialog 3 for dialog 2.
 */
package com.RalveRex.NewProjectMedia;

final class MetadataHandler implements FileMetadataListener {

	final AudioItem item;
	final Audioplayer_1598929884_fd8d6a6a4a outer;

	MetadataHandler(Audioplayer_1598929884_fd8d6a6a4a outer,
			final AudioItem item) {

		this.outer = outer;
		this.item = item;

	}

	@Override
	public final void onMetadataLoaded(FileMetadata metadata) {

		// Clearing infoTask and selectedItem marks the lookup finished before the info dialog
		// opens.
		outer.removeDialog(3);
		outer.infoTask = null;
		outer.selectedItem = null;
		outer.trackInfoTitle = item.title;

		// With no metadata, artist, album and year are blank; title and description always come
		// from the item.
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
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;

		outer.showDialog(2);

	}

}
