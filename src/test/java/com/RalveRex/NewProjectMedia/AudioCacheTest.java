/*
 * Drives the file downloader and the audio cache services under Robolectric against a local HTTP
 * server that serves a three-byte song, an HTML page and a 404. Intent services are built, their
 * protected onHandleIntent is invoked reflectively on the test thread, and the main looper is then
 * idled so their broadcasts arrive. Broadcasts are recorded by action, so tests check both their
 * order and their extras. When one service starts another, runNextStarted runs the queued starts
 * one at a time in the order the test expects, which is how the cache service's downloader and
 * saver chain is followed.
 */
package com.RalveRex.NewProjectMedia;

import static com.RalveRex.NewProjectMedia.AudioTestSupport.actions;
import static com.RalveRex.NewProjectMedia.AudioTestSupport.idle;
import static com.RalveRex.NewProjectMedia.AudioTestSupport.record;
import static com.RalveRex.NewProjectMedia.AudioTestSupport.reply;
import static com.RalveRex.NewProjectMedia.AudioTestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	/**
	 * Prefix of every intent extra key the services read and write, e.g. X + "FROM_URI".
	 */
	private static final String X = "com.RalveRex.NewProjectMedia.extra.";
	/**
	 * Prefix of the downloader's broadcast actions; the assertions compare recorded actions by the
	 * part after it, such as DOWNLOADED.
	 */
	private static final String D = "com.RalveRex.NewProjectMedia.FileDownloader.broadcast.";
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Any AsyncTask the code starts runs on the calling thread, so its work is done before the
		// next line checks it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = AudioTestSupport.server();
		// Three bytes, so a finished download reports 3 progress bytes and leaves a 3-byte file.
		server.createContext("/song.mp3", e -> reply(e, 200, "audio/mpeg", "abc".getBytes(StandardCharsets.UTF_8)));
		// A 200 reply with a text/html type, which download() lists as unacceptable, so this one
		// fails on its type and not on its status.
		server.createContext("/page", e -> reply(e, 200, "text/html; charset=utf-8", "<html/>".getBytes(StandardCharsets.UTF_8)));
		// Status 404 with an empty body, so the failure can only come from the status.
		server.createContext("/missing", e -> reply(e, 404, "text/plain", new byte[0]));
	}

	@After
	public void tearDown() {
		// Stops the server without waiting for open exchanges to finish.
		server.stop(0);
	}

	private Intent download(final String path, final File to) {
		return new Intent(context, FileDownloader.class).putExtra(X + "FROM_URI", url(server, path)).putExtra(X + "TO_PATH", to.getPath())
				.putExtra(X + "ACCEPT_HEADER", "audio/*").putStringArrayListExtra(X + "UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Arrays.asList("text/html")));
	}

	/** Runs the next service a component started, as the system would. */
	private Intent runNextStarted(final Class<? extends IntentService> type) {
		// Takes the oldest start request still queued on the application; checking its class makes
		// a service started out of the expected order fail here.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		handle(type, intent);
		return intent;
	}

	private static <T extends IntentService> T handle(final Class<T> type, final Intent intent) {
		// create runs onCreate only, so the intent is not handled until the reflective call below.
		T service = Robolectric.buildIntentService(type, intent).create().get();
		try {
			// onHandleIntent is protected, so it is made accessible and called directly instead of
			// through the service's own worker thread.
			java.lang.reflect.Method m = type.getDeclaredMethod("onHandleIntent", Intent.class);
			m.setAccessible(true);
			m.invoke(service, intent);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing handler fails the test instead of being silently skipped.
			throw new AssertionError(e);
		}
		// Delivers the broadcasts the handler posted before the caller inspects them.
		idle();
		return service;
	}

	@Test
	public void downloaderFetchesAFileWithProgress() throws Exception {
		List<Intent> got = record(context, D + "DOWNLOADING", D + "PROGRESS", D + "DOWNLOADED", D + "ERROR");
		File to = new File(context.getFilesDir(), "song.mp3");
		handle(FileDownloader.class, download("/song.mp3", to));
		assertEquals("[DOWNLOADING, PROGRESS, DOWNLOADED]", actions(got).toString());
		// The PROGRESS broadcast is the second one recorded, and it counts all 3 bytes of the
		// body.
		assertEquals(3L, got.get(1).getLongExtra(X + "PROGRESS_BYTES", 0));
		assertEquals("abc", new String(Files.readAllBytes(to.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void downloaderRefusesHtmlAndHttpErrors() {
		List<Intent> got = record(context, D + "DOWNLOADED", D + "ERROR");
		File to = new File(context.getFilesDir(), "bad.mp3");
		// The HTML page is refused, and the error message names its type.
		handle(FileDownloader.class, download("/page", to));
		assertTrue(got.get(0).getStringExtra(X + "ERROR_MESSAGE").contains("text/html"));
		// The same target file is reused, so the check below covers both refusals.
		handle(FileDownloader.class, download("/missing", to));
		assertTrue(got.get(1).getStringExtra(X + "ERROR_MESSAGE").contains("404"));
		assertEquals("[ERROR, ERROR]", actions(got).toString());
		// Neither refused download leaves a file at the target.
		assertFalse(to.exists());
	}

	@Test
	public void downloaderCancelsARunningTransfer() throws Exception {
		// sent opens once the first megabyte has been flushed, and cancelled holds the handler
		// until the cancel has been issued, so the cancel lands mid-transfer.
		final CountDownLatch sent = new CountDownLatch(1);
		final CountDownLatch cancelled = new CountDownLatch(1);
		// sends 1 MB, waits for the cancel, then sends the rest
		server.createContext("/big", e -> {
			// Announces 3 << 20 = 3,145,728 bytes but sends only 1 << 20 before pausing.
			e.sendResponseHeaders(200, 3 << 20);
			try (OutputStream out = e.getResponseBody()) {
				out.write(new byte[1 << 20]);
				out.flush();
				sent.countDown();
				cancelled.await(10, java.util.concurrent.TimeUnit.SECONDS);
				// The remaining 2 << 20 bytes bring the body up to its declared length in case the
				// client is still reading.
				out.write(new byte[2 << 20]);
			} catch (java.io.IOException | InterruptedException ignored) {
			}
		});
		List<Intent> got = record(context, D + "DOWNLOADED", D + "CANCELLED");
		File to = new File(context.getFilesDir(), "big.mp3");
		final Intent intent = download("/big", to);
		// Built once and shared, so the worker thread and the cancel call below act on the same
		// service instance.
		final FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, intent).create().get();
		// The download runs on its own thread, leaving the test thread free to send the cancel
		// while the transfer is blocked.
		Thread worker = new Thread(() -> downloader.onHandleIntent(intent));
		worker.start();
		// Blocks until part of the body is on its way, so the cancel finds a transfer that is
		// running.
		sent.await();
		// The cancel reaches the live instance through onStartCommand, the way a second start of
		// the service would, and names the same URL.
		downloader.onStartCommand(new Intent("com.RalveRex.NewProjectMedia.FileDownloader.action.CANCEL").putExtra(X + "FROM_URI", url(server, "/big")), 0, 2);
		// The handler is released only after the cancel call has returned.
		cancelled.countDown();
		worker.join();
		idle();
		assertFalse(actions(got).contains("DOWNLOADED"));
		// CANCELLED comes first, and no DOWNLOADED follows it.
		assertEquals("CANCELLED", actions(got).get(0));
		assertFalse(to.exists());
		// a cancel with no extras cancels whatever is downloading
		downloader.onStartCommand(new Intent("com.RalveRex.NewProjectMedia.FileDownloader.action.CANCEL"), 0, 3);
		idle();
		// The broadcast that answers the cancel without extras names /big.
		assertEquals(url(server, "/big"), got.get(got.size() - 1).getStringExtra(X + "FROM_URI"));
	}

	@Test
	public void cacheServiceDownloadsSavesAndDeletes() throws Exception {
		String a = "com.RalveRex.NewProjectMedia.AudioCache.broadcast.";
		List<Intent> got = record(context, a + "DOWNLOADED", a + "SAVED", a + "DELETED");
		AudioCacheService created = Robolectric.buildService(AudioCacheService.class).create().get();
		// The service is reached through the binder's serviceRef, as a bound client would reach
		// it.
		AudioCacheService cache = (AudioCacheService) ((ServiceBinder) created.onBind(new Intent())).serviceRef.get();
		// what is recorded before a cache file is chosen goes into the chosen one
		cache.setProgress("http://127.0.0.1/played.mp3", 42);
		cache.setCurrentFile("test_cache.dat");
		assertEquals(42, cache.getCachedPosition("http://127.0.0.1/played.mp3"));
		// Choosing a cache file queued an AudioCacheLoader; running it now keeps its start apart
		// from the download chain below.
		runNextStarted(AudioCacheLoader.class);

		String uri = url(server, "/song.mp3");
		// A DOWNLOAD request starts the downloader, whose completion starts the saver, and they
		// are run in that order.
		cache.onStartCommand(new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD").putExtra(X + "FROM_URI", uri), 0, 1);
		runNextStarted(FileDownloader.class);
		runNextStarted(AudioCacheSaver.class);
		assertEquals("[DOWNLOADED, SAVED]", actions(got).toString());
		// The cached path points at the downloaded file, so its 3 bytes are checked there.
		File file = new File(cache.getCachedPath(uri));
		assertEquals(3, file.length());
		// asking again for the cached file answers at once and leaves the foreground
		cache.onStartCommand(new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD").putExtra(X + "FROM_URI", uri), 0, 2);
		assertTrue(shadowOf(cache).isForegroundStopped());

		// the saved map loads back with the entry
		AudioCacheService.registerCacheMap("test_cache.dat", null);
		// With the registered map for this name cleared to null, the loader has to rebuild it from
		// what the saver wrote.
		handle(AudioCacheLoader.class, new Intent(context, AudioCacheLoader.class).putExtra(X + "FILENAME", "test_cache.dat"));
		AudioCacheMap loaded = AudioCacheService.getCacheMap("test_cache.dat");
		assertTrue(loaded.isCached(uri));
		assertEquals(CacheItem.CacheState.DOWNLOADED, loaded.getState(uri));
		assertEquals(file.getPath(), loaded.getCachedPath(uri));

		// Start id 2 again; the DELETE is handled regardless of the id the earlier request used.
		cache.onStartCommand(new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DELETE").putExtra(X + "FROM_URI", uri), 0, 2);
		idle();
		// DELETED is the third broadcast, after DOWNLOADED and SAVED.
		assertEquals("DELETED", actions(got).get(2));
		assertFalse(file.exists());
		assertFalse(cache.isCached(uri));
	}

	@Test
	public void updaterMarksADownloadInAnotherCacheFile() throws Exception {
		List<Intent> got = record(context, "com.RalveRex.NewProjectMedia.AudioCacheUpdater.broadcast.SAVED");
		handle(AudioCacheUpdater.class, new Intent("com.RalveRex.NewProjectMedia.AudioCacheUpdater.action.SET_DOWNLOADED")
				.putExtra(X + "AUDIO_CACHE_FILENAME", "other_cache.dat").putExtra(X + "KEY", "http://127.0.0.1/x.mp3").putExtra(X + "PATH", "/x.mp3"));
		// Exactly one SAVED broadcast answers the request.
		assertEquals(1, got.size());
		// A fresh map loaded straight from other_cache.dat shows that the updater wrote to that
		// file and not only to a map in memory.
		AudioCacheMap map = new AudioCacheMap();
		map.load(context, "other_cache.dat", new CancellationToken());
		assertTrue(map.isCached("http://127.0.0.1/x.mp3"));
		assertEquals(CacheItem.CacheState.DOWNLOADED, map.getState("http://127.0.0.1/x.mp3"));
		assertEquals("/x.mp3", map.getCachedPath("http://127.0.0.1/x.mp3"));
	}
}
