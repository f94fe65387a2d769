/*
 * Runnable that shows track info for one item from its title and description only: it closes
 * dialog 3, calls the player's access$5300 and access$5500, blanks the other fields, calls
 * access$5100 and then shows dialog 2.
 */
package com.RalveRex.NewProjectMedia;

final class Audioplayer_1598930014_a211a4fb8d$18 implements Runnable
{		
	final Audioplayer_1598930014_a211a4fb8d this$0;	
	final AudioItem val$item;	
	
	Audioplayer_1598930014_a211a4fb8d$18(
		Audioplayer_1598930014_a211a4fb8d audioplayer,	
		AudioItem audioitem)
	{
		this$0 = audioplayer;
		val$item = audioitem;
	}		
	
	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audioplayer_1598930014_a211a4fb8d.access$5300(this$0);	
		Audioplayer_1598930014_a211a4fb8d.access$5500(this$0);	
		this$0.trackInfoTitle = val$item.title;
		// Blanked so nothing from the previous track remains.
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Audioplayer_1598930014_a211a4fb8d.access$5100(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
