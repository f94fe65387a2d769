/*
 * Fills the activity's track-info fields from the item alone, leaving artist, album, year and
 * shoutcast empty. The fields are set after cancelPendingLoad and syncTrackInfoViews and before
 * refreshTrackInfoFields, and then dialog 3 is replaced by dialog 2.
 */
package com.RalveRex.NewProjectMedia;

final class NoMetadataRunnable
implements Runnable
{
    final AudioItem item;
    final Audioplayer_1598930087_3816e8c507 activity;

    NoMetadataRunnable(Audioplayer_1598930087_3816e8c507 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        Audioplayer_1598930087_3816e8c507.cancelPendingLoad(this.activity);
        Audioplayer_1598930087_3816e8c507.syncTrackInfoViews(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Audioplayer_1598930087_3816e8c507.refreshTrackInfoFields(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
