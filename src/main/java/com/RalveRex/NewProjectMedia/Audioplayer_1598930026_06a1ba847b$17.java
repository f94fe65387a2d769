package com.RalveRex.NewProjectMedia;

/**
 * Fills the track info fields from the loaded details and shows the info dialog.
 */
final class Audioplayer_1598930026_06a1ba847b$17
implements FileMetadataListener
{
	final AudioItem item;
	final Audioplayer_1598930026_06a1ba847b player;

	Audioplayer_1598930026_06a1ba847b$17 (Audioplayer_1598930026_06a1ba847b player, final AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded (FileMetadata details)
	{
		// Dialog 3 is the waiting dialog, dialog 2 the info dialog
		player.removeDialog (3);
		player.trackInfoTask = null;
		player.selectedItem = null;
		player.trackInfoTitle = item.title;
		// With no details, the artist, album and year are blanked so values from an earlier track
		// do not show.
		if (details != null)
		{
			player.trackInfoArtist = details.artist;
			player.trackInfoAlbum = details.album;
			player.trackInfoYear = details.year;
		}
		else
		{
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		// The Shoutcast field is always cleared on this path.
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog (2);
	}
}
