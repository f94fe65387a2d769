package com.RalveRex.NewProjectMedia;

final class TrackMetadataCallback implements MetadataCallback {
    private final Audioplayer_1598929954_caedefa001 owner;
    private final AudioItem item;

    TrackMetadataCallback(final Audioplayer_1598929954_caedefa001 owner,
                                    AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    /**
     * The dialog is filled from the item and the loaded metadata. When metadata is null, the
     * artist, album and year are set to empty strings. The fields are set before prepareTrackInfo,
     * and the flag before the refresh, then dialog 2 replaces dialog 3.
     */
    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
            this.owner.removeDialog(3);
            Audioplayer_1598929954_caedefa001.resetTrackInfo(owner);
            this.owner.title = this.item.title;
            if(metadata != null) {
                this.owner.artist = metadata.artist;
                this.owner.album = metadata.album;
                this.owner.year = metadata.year;
            }
            else {
                this.owner.artist = "";
                this.owner.album = "";
                this.owner.year = "";
            }
            this.owner.comment = "";
            this.owner.url = this.item.url;
            Audioplayer_1598929954_caedefa001.prepareTrackInfo(owner);
            this.owner.showingTrackInfo = true;
            Audioplayer_1598929954_caedefa001.refreshTrackInfo(owner);
            this.owner.showDialog(2);
    }
}
