/*
 * Passes loaded track metadata for one item to showTrackInfo on the activity, and keeps the error
 * message from selected failures.
 */
package com.RalveRex.NewProjectMedia;

final class TrackInfoLoadListener
implements TrackInfoFetcher.LoadCallback
{
    final AudioItem item;
    final Audioplayer_1598930087_3816e8c507 activity;

    TrackInfoLoadListener(Audioplayer_1598930087_3816e8c507 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 store the message in lastBadHtml; any other error code is ignored
        // here.
        if ((code == -3) || (code == -1))
        {
            this.activity.lastBadHtml = message;
        }
    }

    @Override
    public final void onLoaded(TrackMetadata2 metadata)
    {
        Audioplayer_1598930087_3816e8c507.showTrackInfo(this.activity, this.item, metadata);
    }
}
