/*
 * Runnable that opens managed dialog 2 for the captured item, setting only its title and
 * description and leaving artist, album, year and shoutcast empty.
 */
package com.RalveRex.NewProjectMedia;

final class AudioplayerActivity$18 implements Runnable
{
	final com.RalveRex.NewProjectMedia.AudioplayerActivity outer;
	
	final AudioItem item;
	
	AudioplayerActivity$18(final com.RalveRex.NewProjectMedia.AudioplayerActivity activity, final AudioItem audioitem)
	{
		outer = activity;
		item = audioitem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		AudioplayerActivity.access$5300(outer);
		AudioplayerActivity.access$5500(outer);
		outer.trackInfoTitle = item.title;
		// These fields are cleared explicitly so values from a previously shown track do not
		// remain.
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		AudioplayerActivity.access$5100(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
