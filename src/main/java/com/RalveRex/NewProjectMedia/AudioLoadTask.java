/*
 * Reads tags in the background from a local path or from an http(s) URL, and hands the result to
 * the listener on the main thread. read is also used by AssetMetadataTask, and release comes from
 * that class.
 */
package com.RalveRex.NewProjectMedia;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the title, artist, album and year tags of a file given by its path or http(s) URL.
 */
class AudioLoadTask extends TrackInfoTask<String, FileMetadata> {
	private final FileMetadataListener listener;

	AudioLoadTask(final FileMetadataListener listener) {

		this.listener = listener;

	}
	/** The tags of the retriever's source, or FileMetadata.empty() when it has none. */
	static FileMetadata read(final MediaMetadataRetriever retriever) {

		String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		// When all four tags are missing, the result is the shared empty metadata rather than a
		// new object with only nulls.
		if (title == null && artist == null && album == null && year == null)
			return FileMetadata.empty();
		return new FileMetadata(title, artist, album, year);

	}
	@Override
	protected FileMetadata doInBackground(final String... params) {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {

			String uri = params[0];
			// http(s) sources go through the overload that takes request headers, here an empty
			// map. Any other string is taken as a local file path.
			if (uri.startsWith("http://") || uri.startsWith("https://"))
				retriever.setDataSource(uri, new HashMap<String, String>());
			else
				retriever.setDataSource(uri);
			return read(retriever);

		}
		catch (RuntimeException e) {

			// Failures such as a bad path or an unreachable URL give empty metadata, so the
			// listener is always called.
			return FileMetadata.empty();

		}
		finally {

			AssetMetadataTask.release(retriever);

		}

	}
	@Override
	protected void onPostExecute(final FileMetadata metadata) {

		listener.onMetadataLoaded(metadata);

	}
}
