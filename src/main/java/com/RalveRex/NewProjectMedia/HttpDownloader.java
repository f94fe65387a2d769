package com.RalveRex.NewProjectMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads one URL to a file, reporting progress; an HTTP error or a refused MIME type fails
 * with an IOException, and a listener that returns true from onProgress stops the transfer. A
 * file that is not complete is deleted.
 */
final class HttpDownloader {
	interface ProgressListener {
		void setTotalBytes(long totalBytes);
		/** @return true to stop the download */
		boolean onProgress(long writtenBytes);
		/** Bytes between two progress reports. */
		int getProgressInterval();
	}

	private HttpDownloader() {
	}
	static void download(final String url, final File toFile, final String acceptHeader, final Collection<String> unacceptableMimeTypes,
			final ProgressListener listener) throws IOException {

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		boolean started = false, complete = false;
		try {

			if (acceptHeader != null)
				connection.setRequestProperty("Accept", acceptHeader);
			// getResponseCode sends the request, so the Accept header has to be set before it.
			int code = connection.getResponseCode();
			if (code >= 400)
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			String type = connection.getContentType();
			if (type != null && unacceptableMimeTypes != null) {

				// Parameters and case are dropped before matching: "Audio/MPEG; charset=x" becomes
				// "audio/mpeg", so the set must hold lower-case types.
				String mime = type.split(";")[0].trim().toLowerCase();
				if (unacceptableMimeTypes.contains(mime))
					throw new IOException("Refused MIME type " + mime);

			}
			// -1 when the server sends no length.
			listener.setTotalBytes(connection.getContentLengthLong());
			// Set only here, so a failure before the body is read leaves an existing file at
			// toFile untouched.
			started = true;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(toFile)) {

				byte[] buffer = new byte[8192];
				long written = 0;
				// Each 8 KiB read may pass the mark, and the next mark counts from the bytes
				// actually written: with an interval of 10000, reports come at 16384, then at
				// 32768.
				long nextReport = listener.getProgressInterval();
				for (int n; (n = in.read(buffer)) != -1; ) {

					out.write(buffer, 0, n);
					written += n;
					if (written >= nextReport) {

						// Returning without complete set makes the finally block delete the
						// partial file.
						if (listener.onProgress(written))
							return;
						nextReport = written + listener.getProgressInterval();

					}

				}
				complete = true;
				// A last report with the full count, even if no mark was reached; its return value
				// is ignored.
				listener.onProgress(written);

			}

		}
		finally {

			connection.disconnect();
			if (started && !complete)
				toFile.delete();

		}

	}
}
