package com.RalveRex.NewProjectMedia;

import android.os.AsyncTask;

/**
 * Common type of the background tasks that fetch stream status or file tags, so one field can
 * hold whichever is pending.
 */
abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {
}
