/*
 * Exercises the audio service's playback commands, its end-of-list handling and its title lookup
 * for streams and untagged files, with Robolectric shadows standing in for real media. setUp gives
 * every data source a one-second length, runs async tasks inline, registers an activity for the
 * notification to open, and takes the service instance from its binder. It then records the
 * service's five broadcast actions. Commands go in through onStartCommand and the main looper is
 * drained after each one. Stream tests start an HTTP server on a free loopback port, and tearDown
 * stops it.
 */
package com.RalveRex.NewProjectMedia;

import static com.RalveRex.NewProjectMedia.AudioTestSupport.idle;
import static com.RalveRex.NewProjectMedia.AudioTestSupport.record;
import static com.RalveRex.NewProjectMedia.AudioTestSupport.reply;
import static com.RalveRex.NewProjectMedia.AudioTestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String ID = "Audioplayer_1598929849_4b5f841ac4";
	private final Context context = RuntimeEnvironment.getApplication();
	private AudioService service;
	private List<Intent> got;
	private HttpServer server;

	@Before
	public void setUp() {
		// MediaInfo(1000, 0) gives every source a duration of 1000 ms and no preparation delay, so
		// playback reaches Playing within one looper drain.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Async tasks run on the calling thread, so a task's result is applied before the command
		// that started it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// asset descriptors are told apart by their offset
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// the notification opens the playlist's activity
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName(context, Activity.class));
		// The instance used by the tests is the one the binder's serviceRef hands back, not the
		// one built here.
		AudioService created = Robolectric.buildService(AudioService.class).create().get();
		service = (AudioService) ((ServiceBinder) created.onBind(new Intent(AudioService.ACTION_START))).serviceRef.get();
		got = record(context, AudioService.ACTION_BROADCAST_STATE, AudioService.ACTION_BROADCAST_TRACK,
				AudioService.ACTION_BROADCAST_POSITION, AudioService.ACTION_BROADCAST_NOW_PLAYING_CHANGED, AudioService.ACTION_BROADCAST_ERROR);
	}

	@After
	public void tearDown() {
		// Only the stream tests create a server.
		if (server != null)
			server.stop(0);
	}

	/**
	 * Two asset tracks in the ID/playlist_1 folder. The four arrays are files, titles,
	 * descriptions and source types, in that order.
	 */
	private Playlist assetPlaylist() {
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
		expander.name = ID + "/playlist_1";
		expander.activityClassName = Activity.class.getName();
		return expander.expand(new String[] {"track1.wav", "track2.wav"}, new String[] {"Track 1", "Track 2"},
				new String[] {"Silence", "Silence"}, new String[] {"ASSET", "ASSET"}).build();
	}

	/**
	 * Builds a one-track playlist outside the asset folders; the item is appended to tracks after
	 * build.
	 */
	private Playlist playlistOf(final AudioItem.SourceType type, final String uri, final String title) {
		AudioItem.Builder item = new AudioItem.Builder();
		item.uri = uri;
		item.title = title;
		item.sourceType = type;
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("remote", "remote");
		expander.activityClassName = Activity.class.getName();
		Playlist playlist = expander.build();
		playlist.tracks.add(item.build());
		return playlist;
	}

	/**
	 * Commands that do not pick a track pass -1 as the index.
	 */
	private void command(final String action, final int trackIndex) {
		service.onStartCommand(new Intent(action).putExtra(AudioService.EXTRA_TRACK_INDEX, trackIndex), 0, 1);
		idle();
	}

	/**
	 * Returns the given extra of the last broadcast with that action, as a string, so ints compare
	 * as text such as "1". It gives null when there is none, and throws when a matching broadcast
	 * lacks the extra.
	 */
	private String lastOf(final String action, final String extra) {
		String value = null;
		for (Intent i : got)
			if (i.getAction().equals(action))
				value = i.getExtras().get(extra).toString();
		return value;
	}

	@Test
	public void playsPausesSkipsAndStopsAnAssetPlaylist() {
		Playlist playlist = assetPlaylist();
		service.setPlaylist(playlist);
		command(AudioService.ACTION_PLAY, 0);
		assertEquals(AudioService.PlaybackState.Playing, service.getState());
		assertTrue(service.isPlaying());
		// The state broadcasts in order. Preparing comes before Playing, with nothing in between.
		assertEquals("[Preparing, Playing]", String.valueOf(statesSent()));
		// The now-playing text is the title with the description in parentheses.
		assertEquals("Track 1 (Silence)", lastOf(AudioService.ACTION_BROADCAST_NOW_PLAYING_CHANGED, AudioService.EXTRA_NOW_PLAYING_TEXT));

		command(AudioService.ACTION_PAUSE, -1);
		assertTrue(service.isPaused());
		command(AudioService.ACTION_REWIND, -1);
		// Rewind broadcasts position 0, and the next assertion expects a paused track to be
		// playing again afterwards.
		assertEquals("0", lastOf(AudioService.ACTION_BROADCAST_POSITION, AudioService.EXTRA_SEEK_POSITION));
		assertEquals(AudioService.PlaybackState.Playing, service.getState());

		command(AudioService.ACTION_SKIP, -1);
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals("Track 2", service.getCurrentItem().title);
		assertEquals("1", lastOf(AudioService.ACTION_BROADCAST_TRACK, AudioService.EXTRA_TRACK_INDEX));

		// the track ends: with repeat all the list wraps and plays on
		service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
		// Simulates the end of track 2 at index 1. With ALL_TRACKS set, the index wraps to 0 and
		// playback goes on.
		shadowOf(service.player.mediaPlayer).invokeCompletionListener();
		idle();
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(AudioService.PlaybackState.Playing, service.getState());

		command(AudioService.ACTION_STOP, -1);
		assertTrue(service.isStopped());
		assertEquals("Stopped", lastOf(AudioService.ACTION_BROADCAST_STATE, AudioService.EXTRA_STATE));
	}

	/**
	 * Every state broadcast, in order; used to check the sequence rather than only the last state.
	 */
	private List<String> statesSent() {
		List<String> states = new java.util.ArrayList<>();
		for (Intent i : got)
			if (i.getAction().equals(AudioService.ACTION_BROADCAST_STATE))
				states.add(i.getStringExtra(AudioService.EXTRA_STATE));
		return states;
	}

	@Test
	public void endOfListFollowsRepeatMode() {
		Playlist playlist = assetPlaylist();
		service.setPlaylist(playlist);
		// Starts on the last track, at index 1 of the two.
		command(AudioService.ACTION_PLAY, 1);
		// repeat off: a skip past the last track leaves nothing to play
		command(AudioService.ACTION_SKIP, -1);
		// With repeat off, a skip past the last track leaves index -1, the service stopped and an
		// error broadcast with no_current_track.
		assertEquals(-1, playlist.getCurrentIndex());
		assertTrue(service.isStopped());
		assertEquals(context.getString(R.string.no_current_track), lastOf(AudioService.ACTION_BROADCAST_ERROR, AudioService.EXTRA_ERROR_MESSAGE));

		// repeat one track: the track that ends plays again
		command(AudioService.ACTION_PLAY, 1);
		service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
		shadowOf(service.player.mediaPlayer).invokeCompletionListener();
		idle();
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals(AudioService.PlaybackState.Playing, service.getState());
		// a manual skip still moves on, wrapping with repeat all
		service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
		// With ALL_TRACKS, a manual skip from index 1 wraps to 0, although ONE_TRACK had kept the
		// same track on completion.
		command(AudioService.ACTION_SKIP, -1);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(AudioService.PlaybackState.Playing, service.getState());
	}

	@Test
	public void streamTitleComesFromTheShoutcastStatusPage() throws Exception {
		server = AudioTestSupport.server();
		// The service is expected to fetch /7.html from the stream's host. The test expects the
		// last comma-separated field of the body to become the title.
		server.createContext("/7.html", e -> reply(e, 200, "text/html",
				"<html><body>3,1,9,100,2,128,Morning Show</body></html>".getBytes(StandardCharsets.UTF_8)));
		service.setPlaylist(playlistOf(AudioItem.SourceType.STREAM, url(server, "/stream"), "Radio"));
		command(AudioService.ACTION_PLAY, 0);
		// A second drain lets anything queued during the first one run too, before the title is
		// checked.
		idle();
		assertEquals("Morning Show", service.getCurrentItem().title);
		assertEquals("Morning Show", lastOf(AudioService.ACTION_BROADCAST_NOW_PLAYING_CHANGED, AudioService.EXTRA_NOW_PLAYING_TEXT));
	}

	@Test
	public void streamWithoutStatusPageTakesItsIcyTitle() throws Exception {
		server = AudioTestSupport.server();
		// A 404 for the status page makes the service fall back to the stream's in-band metadata.
		server.createContext("/7.html", e -> reply(e, 404, "text/html", new byte[0]));
		// The metadata text is padded on the right with spaces to 32 bytes.
		byte[] meta = String.format("%-32s", "StreamTitle='Live Song';").getBytes(StandardCharsets.UTF_8);
		// ICY layout: 16 audio bytes (the icy-metaint value), then one length byte, then the
		// metadata. The length byte counts 16-byte blocks.
		byte[] body = new byte[16 + 1 + 32];
		// 2 blocks of 16 bytes cover the 32-byte metadata that starts at offset 17.
		body[16] = 2;
		System.arraycopy(meta, 0, body, 17, 32);
		server.createContext("/stream", e -> {
			e.getResponseHeaders().add("icy-metaint", "16");
			e.getResponseHeaders().add("icy-name", "Station");
			reply(e, 200, "audio/mpeg", body);
		});
		service.setPlaylist(playlistOf(AudioItem.SourceType.STREAM, url(server, "/stream"), "Radio"));
		command(AudioService.ACTION_PLAY, 0);
		idle();
		assertEquals("Live Song", service.getCurrentItem().title);
	}

	@Test
	public void untitledFileTakesItsTitleTag() throws Exception {
		server = AudioTestSupport.server();
		String uri = url(server, "/song.mp3");
		ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged Title");
		// An empty title makes the service look the track up. The shadow retriever answers by the
		// uri string, so the tag is stored under the same uri.
		service.setPlaylist(playlistOf(AudioItem.SourceType.URI, uri, ""));
		command(AudioService.ACTION_PLAY, 0);
		assertEquals("Tagged Title", service.getCurrentItem().title);
		assertEquals("Tagged Title", lastOf(AudioService.ACTION_BROADCAST_NOW_PLAYING_CHANGED, AudioService.EXTRA_NOW_PLAYING_TEXT));
	}
}
