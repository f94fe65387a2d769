/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.RalveRex.NewProjectMedia;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
	final AudioplayerActivity this$0;

	AudioplayerActivity$19(AudioplayerActivity activity) {
	    this$0 = activity;
	}

	@Override
	public final void run() {
	    this$0.removeDialog(3);
	    Toast.makeText(this$0, R.string.unable_to_get_track_info,
	            Toast.LENGTH_LONG).show();
	}
}
