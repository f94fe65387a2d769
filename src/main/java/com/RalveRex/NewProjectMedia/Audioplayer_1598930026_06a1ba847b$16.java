/*
 * Receives track info lookup results for one item, shows them in the player's dialog, and keeps
 * the returned text for two status codes.
 */
package com.RalveRex.NewProjectMedia;

final class Audioplayer_1598930026_06a1ba847b$16
implements TrackInfoLoader.TrackInfoListener
{
	final AudioItem item;
	final Audioplayer_1598930026_06a1ba847b player;

	Audioplayer_1598930026_06a1ba847b$16 (Audioplayer_1598930026_06a1ba847b player, final AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public void onTrackInfo (TrackInfo trackInfo)
	{
		// The item captured at construction is paired with the result.
		player.showTrackInfoDialog (item, trackInfo);
	}

	@Override
	public void onStatus (String html, int statusCode)
	{
		// The returned text is kept only for status codes -3 and -1
		if (statusCode == -3 || statusCode == -1)
		{
			player.lastSeenHtml = html;
		}
	}
}
