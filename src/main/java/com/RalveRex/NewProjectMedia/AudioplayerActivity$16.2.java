/*
 * Passes the result of a track-info fetch back to the activity. On success, the loaded metadata
 * and the captured item go to showTrackInfo.
 */
package com.RalveRex.NewProjectMedia;

final class AudioplayerActivity$16 implements TrackInfoFetcher.LoadCallback
{
	final com.RalveRex.NewProjectMedia.AudioplayerActivity outer;
	
	final AudioItem item;
	
	AudioplayerActivity$16(final com.RalveRex.NewProjectMedia.AudioplayerActivity activity, final AudioItem audioitem)
	{
		outer = activity;
		item = audioitem;
	}

	@Override
	public final void onLoaded(TrackMetadata2 metadata) {
		AudioplayerActivity.showTrackInfo(outer, item, metadata);
	}

	@Override
	public final void onError(String html, int statusCode) {
		// Only error codes -3 and -1 store the returned HTML on the activity. Any other code is
		// ignored.
		if (statusCode == -3 || statusCode == -1) {
			outer.lastErrorHtml = html;
		}
	}
}
