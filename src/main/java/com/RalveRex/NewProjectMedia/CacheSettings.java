package com.RalveRex.NewProjectMedia;

/**
 * Stand-in for the audio cache settings, which this project does not configure: the cache
 * service may download when asked (its own DOWNLOAD intent), and nothing is downloaded
 * automatically.
 */
final class CacheSettings {
	private CacheSettings() {
	}
	static boolean isCacheEnabled() {

		return true;

	}
	/**
	 * False, so nothing is fetched until the cache service gets a DOWNLOAD intent.
	 */
	static boolean isAutoDownloadEnabled() {

		return false;

	}
}
