/*
 * Listener for one item's file metadata that closes dialog 3, clears the player's pending info
 * task and track, fills its track info fields from the item and the metadata, and then shows
 * dialog 2.
 */
package com.RalveRex.NewProjectMedia;

final class Audioplayer_1598930014_a211a4fb8d$17 implements FileMetadataListener
{			
	final Audioplayer_1598930014_a211a4fb8d this$0;	
	final AudioItem val$item;	
	
	Audioplayer_1598930014_a211a4fb8d$17(
		Audioplayer_1598930014_a211a4fb8d audioplayer,	
		AudioItem audioitem)
	{
		this$0 = audioplayer;
		val$item = audioitem;
	}		
	
	@Override
	public final void onMetadataLoaded(FileMetadata trackdetails)
	{
		this$0.removeDialog(3);
		this$0.infoTask = null;
		this$0.pendingTrack = null;
		this$0.trackInfoTitle = val$item.title;
		// Without metadata the artist, album and year are blanked, so values from an earlier track
		// are not shown.
		if(trackdetails != null)
		{
			this$0.trackInfoArtist = trackdetails.artist;
			this$0.trackInfoAlbum = trackdetails.album;
			this$0.trackInfoYear = trackdetails.year;
		} else
		{
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		// Scroll resets so the new info opens at the top.
		this$0.trackInfoScrollY = 0;
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
