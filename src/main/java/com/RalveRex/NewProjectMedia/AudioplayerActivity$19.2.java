/*
 * Runnable that removes managed dialog 3 and shows a long toast saying the track info could not be
 * obtained.
 */
package com.RalveRex.NewProjectMedia;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable
{
	final com.RalveRex.NewProjectMedia.AudioplayerActivity outer;
	
	AudioplayerActivity$19(final com.RalveRex.NewProjectMedia.AudioplayerActivity activity)
	{
		outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
