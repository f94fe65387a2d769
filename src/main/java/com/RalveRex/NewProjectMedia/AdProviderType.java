package com.RalveRex.NewProjectMedia;

/**
 * Ad networks an interstitial helper reports from getType().
 */
final class AdProviderType {
	/**
	 * Plain int codes, compared by value with what getType() returns.
	 */
	static final int NONE = 0;
	static final int ADMOB = 1;

	private AdProviderType() {
	}
}
