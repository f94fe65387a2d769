package com.RalveRex.NewProjectMedia;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and reports on the main thread whether it succeeded.
 */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	interface DeleteListener {
		void onDeleted(boolean success);
	}

	private final DeleteListener listener;

	FileDeleteTask(final DeleteListener listener) {

		this.listener = listener;

	}
	@Override
	protected Boolean doInBackground(final String... paths) {

		// Only the first path is used; delete() returns false when the file is missing or cannot
		// be removed, without throwing.
		return new File(paths[0]).delete();

	}
	@Override
	protected void onPostExecute(final Boolean success) {

		listener.onDeleted(success);

	}
}
