package com.RalveRex.NewProjectMedia;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad settings: ads are off in this build, so no network is listed and nothing
 * changes the map.
 */
public final class AdSettings {
	private static final AdSettings instance = new AdSettings();
	/**
	 * A network with no entry reads as null from get, not false, so don't unbox it directly.
	 */
	public final Map<String, Boolean> enabledNetworks = new HashMap<>();

	public static AdSettings getInstance() {
		return instance;
	}
}
