package com.RalveRex.NewProjectMedia;

final class TrackMetadataCallback implements FileMetadataListener {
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
     * artist, album and year are set to empty strings. The pending load is cleared first, and dialog 2
     * replaces dialog 3.
     */
    @Override
    public final void onMetadataLoaded(FileMetadata metadata) {
            this.owner.removeDialog(3);
            this.owner.trackInfoTask = null;
            this.owner.trackInfoItem = null;
            this.owner.trackInfoTitle = this.item.title;
            if(metadata != null) {
                this.owner.trackInfoArtist = metadata.artist;
                this.owner.trackInfoAlbum = metadata.album;
                this.owner.trackInfoYear = metadata.year;
            }
            else {
                this.owner.trackInfoArtist = "";
                this.owner.trackInfoAlbum = "";
                this.owner.trackInfoYear = "";
            }
            this.owner.trackInfoShoutcast = "";
            this.owner.trackInfoDescription = this.item.description;
            this.owner.trackInfoScrollY = 0;
            this.owner.showingTrackInfo = true;
            this.owner.showDialog(2);
    }
}
