package com.RalveRex.NewProjectMedia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The map of playlists by id that AudioService shares with the playlist managers' worker
 * threads.
 */
final class PlaylistCache {
	private PlaylistCache() {
	}
	static Map<String, Playlist> create() {

		// A ConcurrentHashMap, so null keys and null values throw NullPointerException.
		return new ConcurrentHashMap<>();

	}
}
