/*
 * Fills the activity's track-info fields from the captured item and the returned metadata, sets
 * showingTrackInfo, then opens managed dialog 2.
 */
package com.RalveRex.NewProjectMedia;

final class AudioplayerActivity$17 implements MetadataCallback
{
	final com.RalveRex.NewProjectMedia.AudioplayerActivity outer;
	
	final AudioItem item;
	
	AudioplayerActivity$17(final com.RalveRex.NewProjectMedia.AudioplayerActivity activity, final AudioItem audioitem)
	{
		outer = activity;
		item = audioitem;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		outer.removeDialog(3);
		AudioplayerActivity.access$5300(outer);
		outer.trackInfoTitle = item.title;
		// A null result still opens the dialog. Artist, album and year are set to empty strings so
		// values from an earlier track are not left showing.
		if (metadata != null) {
			outer.trackInfoArtist = metadata.artist;
			outer.trackInfoAlbum = metadata.album;
			outer.trackInfoYear = metadata.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;		
		AudioplayerActivity.access$5100(outer);
		outer.showingTrackInfo = true;		
		AudioplayerActivity.access$5500(outer);
		outer.showDialog(2);
	}
}
