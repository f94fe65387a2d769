package com.RalveRex.NewProjectMedia;

import android.content.Context;

/**
 * The app's name as the screens fall back on it.
 */
public final class LayoutHelper {
	private LayoutHelper() {
	}

	/**
	 * The resource id of the app's label.
	 */
	public static int getDefaultId( final Context context ) {
		return context.getApplicationInfo().labelRes;
	}
}
