/*
 * Runs one download per request on the IntentService worker thread. onHandleIntent reads the
 * source URI, destination path and options from the intent extras. downloadFile works out the
 * target file, holds a WiFi lock and hands the transfer to HttpDownloader with a
 * DownloadProgressListener. Outcomes go out as local broadcasts (DOWNLOADING, PROGRESS,
 * DOWNLOADED, CANCELLED, ERROR) that carry the request's extras. Cancel requests are read in
 * onStartCommand, which runs on the main thread while a download may be running. They are matched
 * against the volatile fromUri and timestamp of the current request, then set the cancelled flags
 * on the service and on the current listener.
 */
package com.RalveRex.NewProjectMedia;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FileDownloader extends IntentService {
	/**
	 * An IntentService must always have a constructor that calls the super constructor
	 * passing the name of the worker thread.
	 */
	public FileDownloader() {
		// Names the worker thread that runs the queued onHandleIntent calls one at a time.
		super("FileDownloader");
	}

	LocalBroadcastManager broadcastManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here because the service context is ready only from onCreate on; every broadcast in
		// this class goes through this manager, so it stays within the app process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Volatile because onHandleIntent writes this and timestamp on the worker thread, while
	 * onStartCommand reads them on the main thread to match cancel requests.
	 */
	private volatile String fromUri;
	private volatile long timestamp;

	@Override
	protected void onHandleIntent(Intent intent) {
		// Gets data from the intent's extras.
		fromUri = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI");
		// A missing timestamp reads as 0, which the cancel matching in onStartCommand treats as
		// matching any time.
		timestamp = intent.getLongExtra("com.RalveRex.NewProjectMedia.extra.TIMESTAMP", 0);
		String toPath = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.RalveRex.NewProjectMedia.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwriting is the default when the extra is absent.
		boolean overwrite = intent.getBooleanExtra("com.RalveRex.NewProjectMedia.extra.OVERWRITE", true);

		// All of these params are required.
		if (fromUri == null || toPath == null) {
			// fromUri may itself be null here, so the ERROR broadcast can carry a null FROM_URI.
			broadcastError(fromUri, this.getString(R.string.error_invalid_parameters), intent);
			return;
		}
	
		// Download the file
		File downloadedFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
	
		// Checked before the result, so a download that was cancelled reports CANCELLED here even
		// when downloadFile returned a file.
		if (cancelled) {
			broadcastCancelled(fromUri, intent);
			return;
		}
	
		// A null result on this path means downloadFile caught an IOException and has already
		// broadcast ERROR.
		if (downloadedFile != null) {
			broadcastDownloaded(fromUri, downloadedFile.getAbsolutePath(), intent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("com.RalveRex.NewProjectMedia.FileDownloader.action.CANCEL")) {
				// Extract the parameters
				String fromUri = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI");
				long timestamp = intent.getLongExtra("com.RalveRex.NewProjectMedia.extra.TIMESTAMP", 0);
				// Only an older cancel fails to match: a cancel stamped 100 against a running
				// request stamped 200 is ignored, while a 0 on either side matches anything.
				boolean matchesTimestamp = !(timestamp != 0 && this.timestamp != 0 && timestamp < this.timestamp);
				// A cancel request without a URI cancels whatever is currently downloading
				if (fromUri == null || fromUri.length() > 0 && fromUri.equals(this.fromUri) && matchesTimestamp) {
					// Both flags are set: the service flag decides what onHandleIntent reports,
					// and the listener flag is what onProgress hands back to HttpDownloader.
					this.cancelled = true;
					if (this.listener != null) {
						this.listener.cancelled = true;
					}
					broadcastCancelled(this.fromUri, intent);
					stopSelf();
				}
			}
		}
	
		return super.onStartCommand(intent, flags, startId);
	}

	private volatile boolean cancelled;

	@Override
	public void onDestroy() {
		// Marks any running download as cancelled so the listener reports cancellation once the
		// service is being torn down.
		this.cancelled = true;
		if (this.listener != null) {
			this.listener.cancelled = true;
		}
		super.onDestroy();
	}

	private void broadcastError(String fromUri, String errorMessage, Intent intent) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (intent != null) {
			// The request's extras are copied first, so the FROM_URI and ERROR_MESSAGE put next
			// replace any values of the same name.
			broadcastIntent.putExtras(intent);
		}
		broadcastIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", fromUri);
		broadcastIntent.putExtra("com.RalveRex.NewProjectMedia.extra.ERROR_MESSAGE", errorMessage);
		broadcastManager.sendBroadcast(broadcastIntent);	
	}

	private void broadcastCancelled(String fromUri, Intent intent) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.CANCELLED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (intent != null) {
			broadcastIntent.putExtras(intent);
		}
		broadcastIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", fromUri);
		broadcastManager.sendBroadcast(broadcastIntent);	
	}

	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent intent) {
		if (fromUri == null || toPath == null) return null;
		File toFile = new File(toPath);
	
		// If the destination is a folder, try to determine the file name from the url
		if (toFile.isDirectory()) {
			// With no content disposition or MIME type given, the name is derived from the URL
			// alone.
			String filename = URLUtil.guessFileName(fromUri, null, null);
			if (filename == null) {
				throw new IllegalArgumentException(this.getString(R.string.unable_to_determine_filename));
			}
			toFile = new File(toFile, filename);
		}
	
		// Return the file immediately if it already exists and we aren't allowed to overwrite it
		if (!overwrite && toFile.exists()) {
			return toFile;
		}
	
		// Also acquire a WiFi lock for the duration of the download
		WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

		try {
			if (wifiLock != null) {
				// Not reference counted, so the one release in the finally block undoes this
				// acquire however often acquire ran.
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				} catch (UnsupportedOperationException throwable) {
					// A failed acquire is only logged; the download carries on without the lock.
					throwable.printStackTrace();
				}
			}

			// Broadcast a message that the file is being downloaded
			{
				String downloadPath = toFile.getAbsolutePath();
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.DOWNLOADING");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				if (intent != null) {
					broadcastIntent.putExtras(intent.getExtras());
				}
				broadcastIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", fromUri);
				broadcastIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TO_PATH", downloadPath);
				broadcastManager.sendBroadcast(broadcastIntent);
			}

			// Kept in a field so onStartCommand and onDestroy can set its cancelled flag from the
			// main thread; the intent copy supplies the extras for PROGRESS broadcasts.
			listener = new DownloadProgressListener(fromUri, new Intent(intent));
			// Blocks the worker thread until the transfer ends, reporting through the listener at
			// intervals it asks for.
			HttpDownloader.download(fromUri, toFile, acceptHeader, unacceptableMimeTypes, listener);

			return toFile;
		} catch (IOException throwable) {
			throwable.printStackTrace();
			broadcastError(fromUri, throwable.getMessage(), intent);
		} finally {
			// Runs on every exit path, including the IOException case, so the lock never outlives
			// this call.
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
		// Reached only after an IOException was caught and broadcast.
		return null;
	}

	DownloadProgressListener listener;

	private void broadcastDownloaded(String fromUri, String downloadPath, Intent intent) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.DOWNLOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (intent != null) {
			broadcastIntent.putExtras(intent.getExtras());
		}
		broadcastIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", fromUri);
		broadcastIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TO_PATH", downloadPath);
		broadcastManager.sendBroadcast(broadcastIntent);	
	}

	/**
	 * Callback given to HttpDownloader: it keeps the total size from setTotalBytes and turns each
	 * progress report into a PROGRESS broadcast until it is cancelled.
	 */
	final class DownloadProgressListener implements HttpDownloader.ProgressListener {
		private String sourceUri;
		private long totalBytes;
		private Intent requestIntent;
		/**
		 * Set by onStartCommand and onDestroy through the service's listener field.
		 */
		boolean cancelled;

		DownloadProgressListener(String sourceUri, Intent requestIntent) {
			this.sourceUri = sourceUri;
			this.requestIntent = requestIntent;
		}

		@Override
		public final void setTotalBytes(long totalBytes) {
			this.totalBytes = totalBytes;
		}

		@Override
		public final boolean onProgress(long writtenBytes) {
			if (!cancelled) {
				FileDownloader.this.broadcastProgress(sourceUri, writtenBytes, totalBytes, requestIntent);
			}
			// Returning true tells HttpDownloader the download was cancelled; once cancelled, no
			// more PROGRESS broadcasts are sent.
			return cancelled;
		}

		// Report progress every 5% of the total size, but at most once per 2 MB
		@Override
		public final int getProgressInterval() {
			// A 100 MB total gives 5 MB steps, since 5% is above the floor; a 10 MB total gives
			// 0.5 MB, so the 2 MB floor applies; an unknown total of 0 also gives 2 MB.
			return Math.max((int)(0.05 * this.totalBytes), 2 * 1024 * 1024);
		}
	}

	private void broadcastProgress(String fromUri, long progressBytes, long totalBytes, Intent intent) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.PROGRESS");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (intent != null) {
			broadcastIntent.putExtras(intent.getExtras());
		}
		broadcastIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", fromUri);
		broadcastIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PROGRESS_BYTES", progressBytes);
		broadcastIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TOTAL_BYTES", totalBytes);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
