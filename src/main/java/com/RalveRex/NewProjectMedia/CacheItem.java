package com.RalveRex.NewProjectMedia;

/**
 * One entry of the audio cache: the state of its download or playback, whether its file is
 * cached, the file path and the saved playback position.
 */
class CacheItem {
	enum CacheState { NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, STOPPED, PLAYING, STREAMING, PAUSED }

	/**
	 * One instance is shared by every caller of empty(); writing to its fields would change it for
	 * all of them.
	 */
	private static final CacheItem EMPTY = new CacheItem();

	CacheState state = CacheState.NONE;
	boolean cached;
	String path = "";
	int position;

	/** The shared item returned for an unknown URI. */
	static CacheItem empty() {

		return EMPTY;

	}
}
