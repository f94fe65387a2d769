/*
 * Dismisses dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.RalveRex.NewProjectMedia;

import android.widget.Toast;

final class Audioplayer_1598930026_06a1ba847b$19
implements Runnable
{
	final Audioplayer_1598930026_06a1ba847b player;

	Audioplayer_1598930026_06a1ba847b$19 (Audioplayer_1598930026_06a1ba847b player)
	{
		this.player = player;
	}

	@Override
	public void run ()
	{
		player.removeDialog (3);
		Toast.makeText (player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show ();
	}
}
