package com.RalveRex.NewProjectMedia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the SHOUTCAST status page (7.html) of a stream's server: the comma separated current
 * listeners, status, peak listeners, max listeners, unique listeners, bitrate and song title.
 */
class MetadataTask extends TrackInfoTask<String, TrackMetadata2> {
	/** The server answered with no status page. */
	static final int NOT_A_STATUS_PAGE = -1;
	/** The server could not be reached (may pass). */
	static final int NETWORK_ERROR = -2;
	/** The server answered with an HTTP error. */
	static final int HTTP_ERROR = -3;

	private final TrackInfoListener listener;
	/**
	 * Written on the worker thread and read through getUrl from other threads, hence volatile.
	 */
	private volatile String url;
	private int failure;

	MetadataTask(final TrackInfoListener listener) {

		this.listener = listener;

	}
	String getUrl() {

		return url;

	}
	@Override
	protected TrackMetadata2 doInBackground(final String... params) {

		url = params[0];
		HttpURLConnection connection = null;
		try {

			URL stream = new URL(url);
			// Only the stream's protocol, host and port are kept. A URL without a port (-1) gets
			// the protocol's default port.
			connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
			// SHOUTCAST servers give the status page only to browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// A bad URL or an unreachable host throws an IOException here or above, which ends as
			// NETWORK_ERROR.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

				failure = HTTP_ERROR;
				return null;

			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {

				byte[] buffer = new byte[1024];
				// Stops once 64 KiB are held; the last chunk may add up to 1023 bytes more.
				for (int n; (n = in.read(buffer)) != -1 && bytes.size() < 65536; )
					bytes.write(buffer, 0, n);

			}
			// Tags are stripped and the text split into at most 7 values, so commas stay in the
			// title: "12,1,40,100,30,128,A, B" gives songTitle "A, B".
			String[] values = bytes.toString("UTF-8").replaceAll("<[^>]*>", "").trim().split(",", 7);
			if (values.length < 7) {

				failure = NOT_A_STATUS_PAGE;
				return null;

			}
			TrackMetadata2 track = new TrackMetadata2();
			// A non-numeric field throws NumberFormatException, which is reported as
			// NOT_A_STATUS_PAGE.
			track.currentListeners = Integer.parseInt(values[0].trim());
			track.status = Integer.parseInt(values[1].trim());
			track.peakListeners = Integer.parseInt(values[2].trim());
			track.maxListeners = Integer.parseInt(values[3].trim());
			track.uniqueListeners = Integer.parseInt(values[4].trim());
			track.bitrate = Integer.parseInt(values[5].trim());
			track.songTitle = values[6].trim();
			return track;

		}
		catch (NumberFormatException e) {

			failure = NOT_A_STATUS_PAGE;
			return null;

		}
		catch (IOException e) {

			failure = NETWORK_ERROR;
			return null;

		}
		finally {

			if (connection != null)
				connection.disconnect();

		}

	}
	@Override
	protected void onPostExecute(final TrackMetadata2 track) {

		if (track == null)
			listener.onTrackInfoFailed(url, failure);
		listener.onTrackInfoLoaded(track);

	}
}
