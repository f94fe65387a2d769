/*
 * Track info listener bound to one AudioItem. A result goes with that item to showTrackInfo, while
 * failure types -3 and -1 store the failing stream URL in lastBadHtml and every other type is
 * ignored.
 */
package com.RalveRex.NewProjectMedia;

final class AudioplayerActivity$16 implements TrackInfoTask.Listener {
	final AudioItem val$item;
	final AudioplayerActivity this$0;

	AudioplayerActivity$16(AudioplayerActivity activity, AudioItem ai) {
	    this$0 = activity;
	    val$item = ai;
	}

	@Override
	public final void onTrackInfo(TrackInfoResult result) {
	    AudioplayerActivity.showTrackInfo(this$0, val$item, result);
	}

	@Override
	public final void onError(String taskStreamUrl, int failureType) {
	    // only these failure types record the failing source
	    switch (failureType) {
	    case -3:
	    case -1:
	        this$0.lastBadHtml = taskStreamUrl;
	        break;
	    }
	}
}
