package com.RalveRex.NewProjectMedia;

import android.content.Context;

/**
 * The app's label, the default title of a screen.
 */
public final class LayoutHelper {
	private LayoutHelper() {
	}

	public static int getDefaultId( final Context context ) {
		return context.getApplicationInfo().labelRes;
	}
}
