/*
 * Receives the metadata load result for one AudioItem and copies it into the activity's track-info
 * fields. It then removes dialog 3 and shows dialog 2, and clears the activity's infoLoadTask and
 * pendingItem references.
 */
package com.RalveRex.NewProjectMedia;

final class MetadataLoadCallback
implements FileMetadataListener
{
    final AudioItem item;
    final Audioplayer_1598930087_3816e8c507 activity;

    MetadataLoadCallback(Audioplayer_1598930087_3816e8c507 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(FileMetadata metadata)
    {
        this.activity.removeDialog(3);
        this.activity.infoLoadTask = null;
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.title;
        // When metadata is null, artist, album and year become empty strings, so the dialog never
        // reads null values; the title and description always come from the item.
        if (metadata != null)
        {
            this.activity.trackInfoArtist = metadata.artist;
            this.activity.trackInfoAlbum = metadata.album;
            this.activity.trackInfoYear = metadata.year;
        }
        else
        {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // The scroll position is reset before showingTrackInfo is set and the dialog opens.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
