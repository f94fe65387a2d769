package com.RalveRex.NewProjectMedia;

/**
 * Receives the result of a MetadataTask. onTrackInfoFailed comes first when the fetch failed;
 * codes -1 and -3 mean the URL is no SHOUTCAST stream. onTrackInfoLoaded then gets null.
 */
interface TrackInfoListener {
	/**
	 * track is null after onTrackInfoFailed, so read it only after a null check.
	 */
	void onTrackInfoLoaded(TrackMetadata2 track);
	void onTrackInfoFailed(String url, int code);
}
