package com.RalveRex.NewProjectMedia;

/**
 * The values of a SHOUTCAST status page (7.html); empty() (compared by identity) when there are
 * none. status is 0 when the stream is offline.
 */
class TrackMetadata2 {
	/**
	 * A shared sentinel that callers test with ==, so its fields must stay unset.
	 */
	private static final TrackMetadata2 EMPTY = new TrackMetadata2();

	int currentListeners;
	int status;
	int peakListeners;
	int maxListeners;
	int uniqueListeners;
	int bitrate;
	String songTitle;

	static TrackMetadata2 empty() {

		return EMPTY;

	}
	String getSongTitle() {

		return songTitle;

	}
}
