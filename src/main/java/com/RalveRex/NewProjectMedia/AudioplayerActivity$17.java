/*
 * Metadata callback bound to one AudioItem. It removes dialog 3, fills the activity's trackInfo
 * fields from the item and the metadata, prepares the dialog, and then shows dialog 2.
 */
package com.RalveRex.NewProjectMedia;

final class AudioplayerActivity$17 implements TrackMetadataCallback {
	final AudioItem val$item;
	final AudioplayerActivity this$0;

	AudioplayerActivity$17(AudioplayerActivity activity, AudioItem ai) {
	    this$0 = activity;
	    val$item = ai;
	}

	@Override
	public final void onTrackMetadata(TrackMetadata result) {
	    this$0.removeDialog(3);
	    AudioplayerActivity.clearTrackInfo(this$0);
	    this$0.trackInfoTitle = val$item.title;
	    // With a null result, artist, album and year are set to empty strings, so the views show
	    // blanks rather than older values.
	    if (result != null) {
	        this$0.trackInfoArtist = result.artist;
	        this$0.trackInfoAlbum = result.album;
	        this$0.trackInfoYear = result.year;
	    } else {
	        this$0.trackInfoArtist = "";
	        this$0.trackInfoAlbum = "";
	        this$0.trackInfoYear = "";
	    }
	    this$0.trackInfoShoutcast = "";
	    this$0.trackInfoDescription = val$item.description;
	    // The views are refreshed before showingTrackInfo is set and the dialog is shown, so they
	    // already hold the new values.
	    AudioplayerActivity.refreshTrackInfoViews(this$0);
	    this$0.showingTrackInfo = true;
	    AudioplayerActivity.prepareTrackInfoDialog(this$0);
	    this$0.showDialog(2);
	}
}
