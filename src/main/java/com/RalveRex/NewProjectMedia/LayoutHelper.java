package com.RalveRex.NewProjectMedia;

import android.content.Context;

/**
 * The app label, as a string resource id and as text.
 */
final class LayoutHelper {
	private LayoutHelper() {
	}
	/** The string resource id of the app label, 0 when the label is no resource. */
	static int getDefaultId(final Context context) {

		return context.getApplicationInfo().labelRes;

	}
	/** The string with that id; the app label when the id is 0 or -1. */
	static String getSourceName(final Context context, final int id) {

		if (id == 0 || id == -1)
			return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		return context.getString(id);

	}
}
