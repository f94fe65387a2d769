/*
 * Runnable that removes dialog 3, then shows a long toast of the unable_to_get_track_info string
 * resource, using the activity as context.
 */
package com.RalveRex.NewProjectMedia;

import android.widget.Toast;

final class Audioplayer_1598929981_c90b707ae3$19 implements Runnable {
    final /* synthetic */ Audioplayer_1598929981_c90b707ae3 activity;

    Audioplayer_1598929981_c90b707ae3$19(Audioplayer_1598929981_c90b707ae3 audioplayer_1598929981_c90b707ae3) {
        this.activity = audioplayer_1598929981_c90b707ae3;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
