/*
 * Shows the track-info dialog for an item using only its title and description, blanking artist,
 * album, year and shoutcast. It follows the same steps as the metadata callback, except that
 * access$5500 runs before the fields are set.
 */
package com.RalveRex.NewProjectMedia;

final class Audioplayer_1598929981_c90b707ae3$18 implements Runnable {
    final /* synthetic */ Audioplayer_1598929981_c90b707ae3 activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1598929981_c90b707ae3$18(Audioplayer_1598929981_c90b707ae3 audioplayer_1598929981_c90b707ae3, AudioItem audioItem) {
        this.activity = audioplayer_1598929981_c90b707ae3;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1598929981_c90b707ae3.access$5300(this.activity);
        Audioplayer_1598929981_c90b707ae3.access$5500(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Audioplayer_1598929981_c90b707ae3.access$5100(this.activity);
        this.activity.showingTrackInfo = true;
        // The fields are filled before showDialog(2), so the dialog reads this item's values.
        this.activity.showDialog(2);
    }
}
