package com.RalveRex.NewProjectMedia;

/**
 * Guards against a second tap while the first one is still being handled; the dashboard resets it
 * after navigating.
 */
public final class ClickState {
	/**
	 * Static, so one pending tap blocks taps on every dashboard until it is reset.
	 */
	public static boolean	clickPending	= false;
	public static int		clickCount		= 0;
}
