/*
 * Closes dialog 3 and shows the unable_to_get_track_info string to the user in a long toast.
 */
package com.RalveRex.NewProjectMedia;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable {
    private final Audioplayer_1598929954_caedefa001 owner;

    UnableToGetTrackInfoTask(final Audioplayer_1598929954_caedefa001 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
