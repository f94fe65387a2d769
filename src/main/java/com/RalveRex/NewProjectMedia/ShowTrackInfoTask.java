/*
 * Shows dialog 2 with track info taken only from the audio item's title and url, after removing
 * dialog 3.
 */
package com.RalveRex.NewProjectMedia;

final class ShowTrackInfoTask implements Runnable {
    private final Audioplayer_1598929954_caedefa001 owner;
    private final AudioItem item;

    ShowTrackInfoTask(final Audioplayer_1598929954_caedefa001 owner,
                                AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1598929954_caedefa001.resetTrackInfo(owner);
        Audioplayer_1598929954_caedefa001.refreshTrackInfo(owner);
        this.owner.title = this.item.title;
        // Artist, album, year and comment are set to empty strings, so no values from a previously
        // shown track remain.
        this.owner.artist = "";
        this.owner.album = "";
        this.owner.year = "";
        this.owner.comment = "";
        this.owner.url = this.item.url;
        Audioplayer_1598929954_caedefa001.prepareTrackInfo(owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
