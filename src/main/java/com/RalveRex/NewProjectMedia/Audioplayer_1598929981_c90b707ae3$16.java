/*
 * Receives the outcome of a MetadataTask load for one AudioItem of the activity; on success it
 * hands the item and metadata to the activity through access$3300.
 */
package com.RalveRex.NewProjectMedia;

final class Audioplayer_1598929981_c90b707ae3$16 implements MetadataTask.LoadCallback {
    final /* synthetic */ Audioplayer_1598929981_c90b707ae3 activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1598929981_c90b707ae3$16(Audioplayer_1598929981_c90b707ae3 audioplayer_1598929981_c90b707ae3, AudioItem audioItem) {
        this.activity = audioplayer_1598929981_c90b707ae3;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackMetadata2 metadata) {
        Audioplayer_1598929981_c90b707ae3.access$3300(this.activity, this.item, metadata);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // Only error codes -3 and -1 keep the returned html in lastBadHtml; other codes are
        // ignored.
        if (errorCode == -3 || errorCode == -1) {
            this.activity.lastBadHtml = html;
        }
    }
}
