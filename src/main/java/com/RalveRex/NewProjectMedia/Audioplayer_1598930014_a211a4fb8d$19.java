/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be
 * obtained.
 */
package com.RalveRex.NewProjectMedia;

import android.widget.Toast;

final class Audioplayer_1598930014_a211a4fb8d$19 implements Runnable
{		
	final Audioplayer_1598930014_a211a4fb8d this$0;	

	Audioplayer_1598930014_a211a4fb8d$19(
		Audioplayer_1598930014_a211a4fb8d audioplayer)
	{
		this$0 = audioplayer;
	}	

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Toast.makeText(
			this$0,	
			R.string.unable_to_get_track_info,	
			Toast.LENGTH_LONG).show();
	}
}
