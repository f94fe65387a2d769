package com.RalveRex.NewProjectMedia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base of the interstitial ad helpers (ads are off in this build: nothing creates a helper).
 * While an ad shows, app audio is paused: the helper asks AudioService to PAUSE_IF_PLAYING and
 * listens for the Paused state broadcast to learn which item to resume when the ad closes.
 */
public abstract class InterstitialHelperBase {
	static Context adContext;
	static boolean audioServiceExists;
	static boolean audioPauseRequested;
	static AudioItem pausedAudioItem;
	static LocalBroadcastManager broadcastManager;
	private static BroadcastReceiver pauseReceiver;

	protected abstract void clearAd();
	protected abstract int getType();
	protected abstract boolean isEnabled();
	protected abstract boolean isReady();
	protected abstract boolean loadAd(Activity activity);
	protected abstract boolean showAd(Activity activity);

	public String getNetworkName() {

		return "";

	}
	protected void onAdDismissed() {
	}
	protected void onAdLoadFailed() {
	}
	static void startListeningForPause() {

		// Needs broadcastManager to be set first; a second call keeps the single receiver already
		// registered.
		if (broadcastManager == null || pauseReceiver != null)
			return;
		pauseReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {

				// Only a pause this class asked for is recorded, so a pause by the user leaves
				// pausedAudioItem as it was.
				if (audioPauseRequested && "Paused".equals(intent.getStringExtra(AudioService.EXTRA_STATE)))
					pausedAudioItem = intent.getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM);

			}
		};
		IntentFilter filter = new IntentFilter(AudioService.ACTION_BROADCAST_STATE);
		// A broadcast carrying CATEGORY_DEFAULT matches only a filter that lists that category as
		// well.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastManager.registerReceiver(pauseReceiver, filter);

	}
	static void stopListeningForPause() {

		if (broadcastManager != null && pauseReceiver != null)
			broadcastManager.unregisterReceiver(pauseReceiver);
		// Cleared even when nothing was unregistered, so the next start registers afresh.
		pauseReceiver = null;

	}
}
