package com.RalveRex.NewProjectMedia;

/**
 * Told of each change of a cache entry's state.
 */
interface StatusListener {
	/**
	 * Called for every change, with the entry's uri and the state it just entered.
	 */
	void onStatusChanged(String fromUri, CacheItem.CacheState state);
}
