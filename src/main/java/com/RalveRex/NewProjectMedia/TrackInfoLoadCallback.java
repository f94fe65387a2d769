/*
 * Passes loaded metadata for one audio item to the owner's showTrackInfo, and on failure stores
 * the last response text for error codes -1 and -3.
 */
package com.RalveRex.NewProjectMedia;

final class TrackInfoLoadCallback implements MetadataTask.LoadCallback {
    private final Audioplayer_1598929954_caedefa001 owner;
    private final AudioItem item;

    TrackInfoLoadCallback(final Audioplayer_1598929954_caedefa001 owner,
                                    AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackMetadata2 metadata2) {
        Audioplayer_1598929954_caedefa001.showTrackInfo(this.owner, this.item, metadata2);
    }

    @Override
    public final void onLoadError(String lastResponse, int error) {
        // Any other error code is ignored and leaves the owner's lastResponse unchanged.
        switch (error) {
            case -1:
            case -3: {
                this.owner.lastResponse = lastResponse;
            }
        }
    }
}
