/*
 * Shows the info dialog for one item using only its title and description, with the other track
 * fields blank.
 */
package com.RalveRex.NewProjectMedia;

final class Audioplayer_1598930026_06a1ba847b$18
implements Runnable
{
	final AudioItem item;
	final Audioplayer_1598930026_06a1ba847b player;

	Audioplayer_1598930026_06a1ba847b$18 (Audioplayer_1598930026_06a1ba847b player, final AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public void run ()
	{
		// Dialog 3 is the waiting dialog, dialog 2 the info dialog
		player.removeDialog (3);
		player.exitInFlipper ();
		player.refreshInfoViewWidth ();
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		// Runs after the fields are set, so the HTML is built from the blanked values.
		player.fillTrackInfoHtml ();
		player.showingTrackInfo = true;
		player.showDialog (2);
	}
}
