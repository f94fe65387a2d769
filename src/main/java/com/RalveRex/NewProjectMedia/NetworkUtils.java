package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.net.ConnectivityManagerCompat;

final class NetworkUtils {
	private NetworkUtils() {
	}
	/** True when the active network is not metered (e.g. Wi-Fi). */
	static boolean isUnmetered(final Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no ConnectivityManager this returns false, as if the network were metered.
		return cm != null && !ConnectivityManagerCompat.isActiveNetworkMetered(cm);

	}
}
