/*
 * Listener for a track info request made for one AudioItem: info that arrives is handed back to
 * the player together with that item through access$3300, and a load error with code -3 or -1
 * keeps its text in the player's lastBadHtml.
 */
package com.RalveRex.NewProjectMedia;

final class Audioplayer_1598930014_a211a4fb8d$16 implements TrackInfoFetcher.TrackInfoListener
{			
	final Audioplayer_1598930014_a211a4fb8d this$0;	
	final AudioItem val$item;	
	
	Audioplayer_1598930014_a211a4fb8d$16(
		Audioplayer_1598930014_a211a4fb8d audioplayer,	
		AudioItem audioitem)
	{
		this$0 = audioplayer;
		val$item = audioitem;
	}		
	
	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		Audioplayer_1598930014_a211a4fb8d.access$3300(
			this$0,	
			val$item,	
			trackinfo);
	}

	@Override
	public final void onLoadError(String s, int i)
	{
		if(i == -3 || i == -1)
		{		
			this$0.lastBadHtml = s;
		}
	}
}
