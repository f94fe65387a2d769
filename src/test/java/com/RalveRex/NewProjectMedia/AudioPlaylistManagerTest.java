/*
 * Drives the playlist manager service directly under Robolectric and checks the local broadcasts
 * and static state it leaves behind. setUp starts recording the manager's five broadcast actions
 * before each test. run builds a service, hands it the intent on the test thread and then drains
 * the main looper, so the posted broadcasts reach the recorder before any assertion. The current
 * playlist is held statically on the manager, so each test clears or sets it before acting rather
 * than relying on what an earlier test left.
 */
package com.RalveRex.NewProjectMedia;

import static com.RalveRex.NewProjectMedia.AudioTestSupport.actions;
import static com.RalveRex.NewProjectMedia.AudioTestSupport.idle;
import static com.RalveRex.NewProjectMedia.AudioTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlaylistManagerTest {
	/**
	 * P prefixes the manager's action and broadcast names and E its extra keys. FILE is the
	 * private-storage file name that saving, loading and write all share.
	 */
	private static final String P = "com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.";
	private static final String E = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.";
	private static final String FILE = "Audioplayer_1598929849_4b5f841ac4_playlist.json";
	/**
	 * getStatus is handed the wrapper rather than the application context itself.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContextWrapper wrapper = new ContextWrapper(context);
	/**
	 * Every recorded broadcast since setUp, in arrival order. lastStatus and the assertions read
	 * from its tail.
	 */
	private List<Intent> got;

	@Before
	public void setUp() {
		got = record(context, P + "broadcast.PLAYLIST_LOADED", P + "broadcast.PLAYLIST_NOT_LOADED", P + "broadcast.PLAYLIST_EXPANDED",
				P + "broadcast.PLAYLIST_SAVED", P + "broadcast.ERROR");
	}

	/**
	 * onHandleIntent is called directly instead of through the service's worker thread, so the
	 * work is done when it returns. idle then delivers the broadcasts, because
	 * LocalBroadcastManager posts them to the main looper.
	 */
	private void run(final Intent intent) {
		Audioplayer_1598929849_4b5f841ac4_PlaylistManager manager = Robolectric.buildIntentService(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.class, intent).create().get();
		manager.onHandleIntent(intent);
		idle();
	}

	/**
	 * Carries only the file name and no age extra, so the manager's default maximum age decides
	 * whether a file is stale.
	 */
	private Intent load(final String file) {
		return new Intent(P + "action.LOAD", null, context, Audioplayer_1598929849_4b5f841ac4_PlaylistManager.class).putExtra(E + "FILENAME", file);
	}

	/**
	 * Reads the STATUS extra of the newest broadcast. It throws if nothing has been recorded yet.
	 */
	private String lastStatus() {
		return got.get(got.size() - 1).getStringExtra(E + "STATUS");
	}

	/**
	 * MODE_PRIVATE replaces any earlier content, so each write in the stale test leaves only the
	 * given text in the file.
	 */
	private void write(final String text) throws IOException {
		try (FileOutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void expandsSavesAndLoadsThePlaylist() {
		// the activity hands over a prototype, then asks for expansion from its arrays
		Playlist.PlaylistExpander prototype = new Playlist.PlaylistExpander(context);
		prototype.name = "Audioplayer_1598929849_4b5f841ac4/playlist_1";
		prototype.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		prototype.activityClassName = "com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4";
		// The manager and the audio service each get their own build of the prototype. The
		// assertSame below then expects the service cache to hold the expanded instance, not the
		// prototype it was given.
		Audioplayer_1598929849_4b5f841ac4_PlaylistManager.setCurrentPlaylist(prototype.build());
		AudioService.cachePlaylist(prototype.build());
		run(new Intent(P + "action.EXPAND", null, context, Audioplayer_1598929849_4b5f841ac4_PlaylistManager.class)
				.putExtra(E + "FILES_RES_ID", R.array.Audioplayer_1598929849_4b5f841ac4_track_files)
				.putExtra(E + "TITLES_RES_ID", R.array.Audioplayer_1598929849_4b5f841ac4_track_titles)
				.putExtra(E + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1598929849_4b5f841ac4_track_descriptions)
				.putExtra(E + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1598929849_4b5f841ac4_track_types)
				.putExtra(E + "FILENAME", FILE).putExtra(E + "SAVE_AFTER_EXPANDING", true));
		// actions reduces each action to its last dotted segment. This one line therefore checks
		// the order of the broadcasts and that no ERROR broadcast came.
		assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED]", actions(got).toString());
		assertEquals(PlaylistStatus.SAVED, Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getStatus(wrapper));
		Playlist expanded = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getCurrentPlaylist();
		// Three tracks, one per entry of the resource arrays.
		assertEquals(3, expanded.size());
		assertEquals("Audioplayer_1598929849_4b5f841ac4/playlist_1", expanded.assetFolder);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, expanded.repeatMode);
		assertSame(expanded, AudioService.getCachedPlaylist(expanded.id));

		// a later start loads the saved file (createLoadIntent accepts any age)
		Audioplayer_1598929849_4b5f841ac4_PlaylistManager.setCurrentPlaylist(null);
		// The current playlist was cleared just before, so the playlist seen afterwards can only
		// have come from the saved file.
		run(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.createLoadIntent(context, FILE));
		Intent loaded = got.get(got.size() - 1);
		assertEquals(P + "broadcast.PLAYLIST_LOADED", loaded.getAction());
		Playlist playlist = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getCurrentPlaylist();
		// Tracks are compared with equals: the reloaded list is a new object read from JSON.
		assertEquals(expanded.tracks, playlist.tracks);
		assertEquals(expanded.activityClassName, playlist.activityClassName);
		// A playlist read back from the file is expected to report FRESH, where the one just
		// written reported SAVED.
		assertEquals(PlaylistStatus.FRESH, Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getStatus(wrapper));
		// The LOADED broadcast names the playlist by its PLAYLIST_ID extra. The cached entry under
		// that id must be the manager's current instance.
		assertSame(playlist, AudioService.getCachedPlaylist(loaded.getStringExtra(E + "PLAYLIST_ID")));
	}

	@Test
	public void loadReportsMissingStaleAndUnreadableFiles() throws IOException {
		// Starts without a current playlist, so the final assertNull shows that neither failed
		// load installed one.
		Audioplayer_1598929849_4b5f841ac4_PlaylistManager.setCurrentPlaylist(null);
		run(load(FILE));
		assertEquals("NOT_FOUND", lastStatus());

		// saved two days ago: older than the default maximum age of one day
		write("{\"timestamp\":" + (System.currentTimeMillis() - 2 * 86400000L) + ",\"playlist\":{\"id\":\"x\",\"tracks\":[]}}");
		run(load(FILE));
		assertEquals("STALE", lastStatus());
		// A stale file is reported on the NOT_LOADED action, not on ERROR.
		assertEquals(P + "broadcast.PLAYLIST_NOT_LOADED", got.get(got.size() - 1).getAction());

		// Text that is not JSON gives ERROR_LOADING rather than NOT_FOUND, since the file now
		// exists.
		write("not a playlist");
		run(load(FILE));
		assertEquals("ERROR_LOADING", lastStatus());
		assertNull(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void expandWithoutPrototypeAndCancelledLoadAreErrors() {
		Audioplayer_1598929849_4b5f841ac4_PlaylistManager.setCurrentPlaylist(null);
		// An EXPAND with no current prototype and no array extras.
		run(new Intent(P + "action.EXPAND", null, context, Audioplayer_1598929849_4b5f841ac4_PlaylistManager.class));
		assertEquals("ERROR_EXPANDING", lastStatus());

		// a CANCEL reaches the running service first; its later load is reported as cancelled
		Intent cancel = new Intent(P + "action.CANCEL", null, context, Audioplayer_1598929849_4b5f841ac4_PlaylistManager.class);
		// One manager instance is kept for the rest of the test, so the cancel it takes in
		// onStartCommand still applies to the intents handed to it afterwards.
		Audioplayer_1598929849_4b5f841ac4_PlaylistManager manager = Robolectric.buildIntentService(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.class, cancel).create().get();
		manager.onStartCommand(cancel, 0, 1);
		manager.onHandleIntent(load(FILE));
		idle();
		assertEquals("CANCELLED_LOADING", lastStatus());
		// Even a cancelled load names the file it was asked for.
		assertNotNull(got.get(got.size() - 1).getStringExtra(E + "FILENAME"));
		// and its later expand is reported once, as cancelled
		Audioplayer_1598929849_4b5f841ac4_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistExpander(context).build());
		int before = got.size();
		manager.onHandleIntent(new Intent(P + "action.EXPAND", null, context, Audioplayer_1598929849_4b5f841ac4_PlaylistManager.class));
		idle();
		assertEquals(before + 1, got.size());
		assertEquals("CANCELLED_EXPANDING", lastStatus());
	}
}
