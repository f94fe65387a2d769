/*
 * Runnable that shows dialog 2 for one AudioItem using only its title and description, after
 * removing dialog 3; artist, album, year and shoutcast are blanked.
 */
package com.RalveRex.NewProjectMedia;

final class AudioplayerActivity$18 implements Runnable {
	final AudioItem val$item;
	final AudioplayerActivity this$0;

	AudioplayerActivity$18(AudioplayerActivity activity, AudioItem ai) {
	    this$0 = activity;
	    val$item = ai;
	}

	@Override
	public final void run() {
	    this$0.removeDialog(3);
	    AudioplayerActivity.clearTrackInfo(this$0);
	    // Unlike the metadata callback, this one prepares the dialog before the fields are
	    // assigned.
	    AudioplayerActivity.prepareTrackInfoDialog(this$0);
	    this$0.trackInfoTitle = val$item.title;
	    this$0.trackInfoArtist = "";
	    this$0.trackInfoAlbum = "";
	    this$0.trackInfoYear = "";
	    this$0.trackInfoShoutcast = "";
	    this$0.trackInfoDescription = val$item.description;
	    AudioplayerActivity.refreshTrackInfoViews(this$0);
	    this$0.showingTrackInfo = true;
	    this$0.showDialog(2);
	}
}
