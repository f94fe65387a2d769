package com.RalveRex.NewProjectMedia;

/**
 * Stand-in for the analytics service: no analytics run in this build.
 */
public final class AnalyticsUtils {
	private AnalyticsUtils() {
	}

	public static boolean isAnalyticsEnabled() {
		// Fixed at false, so any branch guarded by this never runs.
		return false;
	}
}
