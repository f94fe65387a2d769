/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.RalveRex.NewProjectMedia;

import android.widget.Toast;

final class UnableTrackInfoToast implements Runnable {

	final Audioplayer outer;

	UnableTrackInfoToast(Audioplayer outer) {

		this.outer = outer;

	}

	@Override
	public final void run() {

		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();

	}

}
