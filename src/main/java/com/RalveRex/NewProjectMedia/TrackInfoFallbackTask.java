/*
 * Runnable that shows the info dialog for an AudioItem using only its title and description, after
 * closing dialog 3 and resetting outer's track info.
 */
package com.RalveRex.NewProjectMedia;

final class TrackInfoFallbackTask implements Runnable {

	final AudioItem item;
	final Audioplayer outer;

	TrackInfoFallbackTask(Audioplayer outer,
			final AudioItem item) {

		this.outer = outer;
		this.item = item;

	}

	@Override
	public final void run() {

		outer.removeDialog(3);
		outer.clearTrackInfo();
		outer.refreshTrackInfo();
		outer.trackInfoTitle = item.title;

		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";

		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		// The view is updated after the fields are set and before dialog 2 opens.
		outer.updateTrackInfoView();
		outer.showingTrackInfo = true;

		outer.showDialog(2);

	}

}
