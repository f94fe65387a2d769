/*
 * Reads the tags of one asset descriptor in the background and hands the result to the listener on
 * the main thread. Tag extraction is shared with AudioLoadTask.read, and that task reuses release
 * here.
 */
package com.RalveRex.NewProjectMedia;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the title, artist, album and year tags of an asset file.
 */
class AssetMetadataTask extends TrackInfoTask<AssetFileDescriptor, FileMetadata> {
	private final FileMetadataListener listener;

	AssetMetadataTask(final FileMetadataListener listener) {

		this.listener = listener;

	}
	@Override
	protected FileMetadata doInBackground(final AssetFileDescriptor... params) {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// Try-with-resources closes the descriptor once the tags are read, whether reading
		// succeeds or fails.
		try (AssetFileDescriptor afd = params[0]) {

			retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			return AudioLoadTask.read(retriever);

		}
		catch (IOException | RuntimeException e) {

			// Read failures give empty metadata, so the listener gets a call on every path.
			return FileMetadata.empty();

		}
		finally {

			release(retriever);

		}

	}
	/**
	 * Swallows release failures, so a failure in the finally block cannot replace the metadata
	 * that was already returned.
	 */
	static void release(final MediaMetadataRetriever retriever) {

		try {

			retriever.release();

		}
		catch (IOException | RuntimeException ignored) {
		}

	}
	@Override
	protected void onPostExecute(final FileMetadata metadata) {

		listener.onMetadataLoaded(metadata);

	}
}
