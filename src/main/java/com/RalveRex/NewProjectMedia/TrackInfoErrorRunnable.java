/*
 * Removes dialog 3 and shows a toast saying the track info could not be fetched; a duration of 1
 * is Toast.LENGTH_LONG.
 */
package com.RalveRex.NewProjectMedia;

import android.widget.Toast;

final class TrackInfoErrorRunnable
implements Runnable
{
    final Audioplayer_1598930087_3816e8c507 activity;

    TrackInfoErrorRunnable(Audioplayer_1598930087_3816e8c507 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
