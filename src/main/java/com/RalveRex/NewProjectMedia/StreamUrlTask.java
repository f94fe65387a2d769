package com.RalveRex.NewProjectMedia;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a stream asking for ICY metadata and reads the title of what is playing (StreamTitle)
 * and the station name (icy-name, the fallback title).
 */
class StreamUrlTask extends AsyncTask<String, Void, String[]> {
	interface StreamCallback {
		void onStreamResolved(String title, String fallbackTitle);
	}

	/** Set to null to drop the result of a cancelled task. */
	StreamCallback callback;
	private final long timeoutMs;
	private volatile String url;

	StreamUrlTask(final StreamCallback callback, final long timeoutMs) {

		this.callback = callback;
		this.timeoutMs = timeoutMs;

	}
	String getUrl() {

		return url;

	}
	@Override
	protected String[] doInBackground(final String... params) {

		url = params[0];
		String title = null;
		String name = null;
		HttpURLConnection connection = null;
		try {

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("Icy-MetaData", "1");
			// The timeout is cast to int milliseconds and used for both connecting and reading.
			connection.setConnectTimeout((int) timeoutMs);
			connection.setReadTimeout((int) timeoutMs);
			// Reading a header opens the connection; the value is null when the server sends no
			// icy-name.
			name = connection.getHeaderField("icy-name");
			// 0 when the header is absent or not a number, in which case only the name is
			// returned.
			int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
			if (metaInt > 0) {

				try (InputStream in = connection.getInputStream()) {

					// The metadata block follows metaInt bytes of audio; its first byte is its
					// length in units of 16 bytes.
					for (long skipped = 0; skipped < metaInt && !isCancelled(); ) {

						long n = in.skip(metaInt - skipped);
						// If the stream ends before the block, only the name is returned.
						if (n <= 0)
							return new String[] { null, name };
						skipped += n;

					}
					// At the end of the stream read() gives -1, so the length is -16 and the array
					// empty. A length byte of 2 means 32 bytes.
					int length = in.read() * 16;
					byte[] meta = new byte[Math.max(length, 0)];
					for (int read = 0, n; read < meta.length && (n = in.read(meta, read, meta.length - read)) > 0; )
						read += n;
					String text = new String(meta, "UTF-8");
					int start = text.indexOf("StreamTitle='");
					if (start >= 0) {

						start += "StreamTitle='".length();
						int end = text.indexOf("';", start);
						// Example: "StreamTitle='A - B';" gives "A - B". Without the closing "';",
						// trim drops the block's zero padding.
						title = end >= 0 ? text.substring(start, end) : text.substring(start).trim();

					}

				}

			}

		}
		catch (IOException e) {

			// Any name found before the error is still returned.
			e.printStackTrace();

		}
		finally {

			if (connection != null)
				connection.disconnect();

		}
		return new String[] { title, name };

	}
	@Override
	protected void onPostExecute(final String[] result) {

		if (callback != null)
			callback.onStreamResolved(result[0], result[1]);

	}
}
