/*
 * Fills the activity's track-info fields from an item and its loaded metadata, then shows dialog 2
 * after removing dialog 3, with the access$ calls run in between.
 */
package com.RalveRex.NewProjectMedia;

final class Audioplayer_1598929981_c90b707ae3$17 implements MetadataCallback {
    final /* synthetic */ Audioplayer_1598929981_c90b707ae3 activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1598929981_c90b707ae3$17(Audioplayer_1598929981_c90b707ae3 audioplayer_1598929981_c90b707ae3, AudioItem audioItem) {
        this.activity = audioplayer_1598929981_c90b707ae3;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        this.activity.removeDialog(3);
        Audioplayer_1598929981_c90b707ae3.access$5300(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // Null metadata blanks artist, album and year, so values from an earlier item never
        // remain.
        if (metadata != null) {
            this.activity.trackInfoArtist = metadata.artist;
            this.activity.trackInfoAlbum = metadata.album;
            this.activity.trackInfoYear = metadata.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Audioplayer_1598929981_c90b707ae3.access$5100(this.activity);
        // All fields and the showingTrackInfo flag are set before showDialog(2), so the dialog
        // sees them when it is created or prepared.
        this.activity.showingTrackInfo = true;
        Audioplayer_1598929981_c90b707ae3.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
