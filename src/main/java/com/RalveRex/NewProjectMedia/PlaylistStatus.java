package com.RalveRex.NewProjectMedia;

/**
 * Status of a playlist manager; the names are stored in its preferences and sent in its
 * broadcasts.
 */
enum PlaylistStatus {
	/**
	 * Renaming a constant breaks names already stored in preferences.
	 */
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING, EXPANDING, EXPANDED,
	ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
