/*
 * Drives each of the eight player screens the way a user would: it opens each from its dashboard
 * tile and checks playback controls, shuffle and repeat, track info, ringtone, notification and
 * alarm sounds, sharing and recreation against one bound AudioService. Robolectric's media player
 * shadow reports every source as 125 seconds long. Asset file descriptors become "asset@<offset>"
 * data sources so that tags can be attached to an asset track, and AsyncTasks run inline. After
 * each action, pump idles the main looper and runs every service the screen started until none is
 * queued, so replies, saves and broadcasts have landed before anything is asserted. A playlist
 * saved under the screen's name before open is what the screen loads, which lets a stream point at
 * a local HTTP server.
 */
package com.RalveRex.NewProjectMedia;

import static com.RalveRex.NewProjectMedia.AudioTestSupport.idle;
import static com.RalveRex.NewProjectMedia.AudioTestSupport.reply;
import static com.RalveRex.NewProjectMedia.AudioTestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The audio player screens as a user drives them, one parameter row per player activity: its
 * class name (also the prefix of its track arrays and playlist file), its dashboard tile and the
 * asset folder its playlist names.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioPlayerTest {
	/**
	 * Each row runs every test once, and the run is named by its first column.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> players() {
		return Arrays.asList(new Object[][] {
				{"Audioplayer_1598929849_4b5f841ac4", 1, "playlist_1"},
				{"Audioplayer_1598929884_fd8d6a6a4a", 2, "playlist_2"},
				{"Audioplayer_1598929954_caedefa001", 3, "playlist_3"},
				{"Audioplayer_1598929981_c90b707ae3", 4, "playlist_4"},
				{"Audioplayer_1598930014_a211a4fb8d", 5, "playlist_5"},
				{"Audioplayer_1598930026_06a1ba847b", 6, "playlist_6"},
				{"Audioplayer_1598930039_1dd43f90a0", 7, "playlist_7"},
				{"Audioplayer_1598930087_3816e8c507", 8, "playlist_8"},
		});
	}

	/** Players whose tag callback (a satellite class) shows the track's own title, not its title tag. */
	private static final List<String> TRACK_TITLE_KEPT = Arrays.asList("Audioplayer_1598929884_fd8d6a6a4a",
			"Audioplayer_1598929954_caedefa001", "Audioplayer_1598930014_a211a4fb8d",
			"Audioplayer_1598930026_06a1ba847b", "Audioplayer_1598930087_3816e8c507");

	private final String id;
	private final int tile;
	/**
	 * The asset path the playlist's tracks are opened under, for the first row
	 * "Audioplayer_1598929849_4b5f841ac4/playlist_1".
	 */
	private final String folder;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The one AudioService instance: the screen's bindService gets its binder, and pump sends it
	 * the screen's start commands, so what the test reads from it is what the screen sees.
	 */
	private AudioService service;
	/**
	 * Kept so a test can destroy or recreate the screen it opened.
	 */
	private ActivityController<? extends Activity> controller;
	private Activity activity;
	/**
	 * Started only by tests that serve stream status pages, and null otherwise, which tearDown
	 * checks.
	 */
	private HttpServer server;

	public AudioPlayerTest(final String id, final int tile, final String playlistFolder) {
		this.id = id;
		this.tile = tile;
		this.folder = id + "/" + playlistFolder;
	}

	@Before
	public void setUp() {
		// Every data source reports 125000 ms with no preparation delay, so a track is ready as
		// soon as the looper runs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Turns an asset file descriptor into a key built from its start offset, so metadata
		// registered under that key reaches the matching packed asset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		service = Robolectric.buildService(AudioService.class).create().get();
		// Bind requests for AudioService receive this instance's binder, created for ACTION_START.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent(AudioService.ACTION_START)));
		// added is static, so entries from an earlier test would otherwise shift the indexes
		// checked here.
		Media.added.clear();
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	/** Runs the services the screen started, as the system would, until none is left. */
	private void pump() throws Exception {
		idle();
		// Each pass idles first, so work that one service posts can queue the next service before
		// the loop looks again.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			// AudioService starts go to the shared instance; any other class must be an
			// IntentService, and it is built and its intent handled once.
			if (cls == AudioService.class)
				service.onStartCommand(intent, 0, 1);
			else
				Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
		}
	}

	/** Opens the screen from its dashboard tile and lets its playlist load. */
	private Activity open() throws Exception {
		Activity dashboard = DashboardTest.launch();
		// The tap only records the activity intent; the screen is built from that intent, so it
		// gets the same extras a real launch would.
		DashboardTest.tap(dashboard, tile);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		activity = controller.get();
		pump();
		// RecyclerView creates view holders only after a measure and layout, so rows cannot be
		// found until this runs.
		layout();
		return activity;
	}

	private RecyclerView list() {
		return activity.findViewById(R.id.recycler);
	}

	private void layout() {
		RecyclerView list = list();
		// A fixed 1080 by 1600 area, large enough here for the rows the tests reach to be laid
		// out.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1600);
	}

	private View row(final int position) {
		// Lays out again first, because adapter changes since the last pass leave holders stale,
		// and findViewHolderForAdapterPosition returns null for a row that is not laid out.
		layout();
		return list().findViewHolderForAdapterPosition(position).itemView;
	}

	private String rowText(final int position) {
		return ((TextView) row(position).findViewById(R.id.row_title)).getText().toString();
	}

	private String text(final int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	private String[] array(final String suffix) {
		// Per-screen arrays are named id_suffix, for example <id>_track_titles, and are looked up
		// by name because the id changes per row.
		return app.getResources().getStringArray(app.getResources().getIdentifier(id + "_" + suffix, "array", app.getPackageName()));
	}

	@Test
	public void tileOpensTheScreenWithItsTrackList() throws Exception {
		open();
		assertEquals(id, activity.getClass().getSimpleName());
		assertEquals(app.getString(app.getResources().getIdentifier(id + "_activity_title", "string", app.getPackageName())),
				((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
		String[] titles = array("track_titles");
		assertEquals(titles.length, list().getAdapter().getItemCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], rowText(i));
		// No track has been chosen yet, so the title shows the no-track string.
		assertEquals(app.getString(R.string.no_track), text(R.id.track_title));
	}

	private void click(final int viewId) throws Exception {
		activity.findViewById(viewId).performClick();
		pump();
	}

	private boolean shown(final int viewId) {
		return activity.findViewById(viewId).getVisibility() == View.VISIBLE;
	}

	private boolean marked(final int position) {
		return row(position).findViewById(R.id.row_indicator).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tappedTrackPlaysThroughTheServiceAndTheControlsFollowIt() throws Exception {
		open();
		row(0).performClick();
		pump();
		assertTrue(service.isPlaying());
		assertEquals(0, service.getPlaylist().getCurrentIndex());
		assertTrue(shown(R.id.pause));
		assertFalse(shown(R.id.play));
		assertTrue(marked(0));
		assertEquals("Track 1 (Silence)", text(R.id.track_title));
		// 2:05 is the 125000 ms every faked source reports.
		assertEquals("2:05", text(R.id.time_total));
		SeekBar seekBar = activity.findViewById(R.id.seekbar);
		assertEquals(125000, seekBar.getMax());

		// a drag of the seek bar seeks the player, and the service's position broadcast moves the labels
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
		// Delivers the service's position broadcast so the labels update.
		idle();
		// 65000 ms is shown as 1:05.
		assertEquals("1:05", text(R.id.time_current));
		assertEquals(65000, service.getCurrentPosition());

		// pause: the play button returns and the time label blinks
		click(R.id.pause);
		assertTrue(service.isPaused());
		assertTrue(shown(R.id.play));
		View time = activity.findViewById(R.id.time_current);
		List<Integer> seen = new ArrayList<>();
		// Each 500 ms step flips the paused time label, giving hidden, shown, hidden.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			seen.add(time.getVisibility());
		}
		assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), seen);
		// play again: the blinking stops with the label shown
		click(R.id.play);
		assertTrue(service.isPlaying());
		// 1500 ms spans three blink steps, and the label must still be visible after them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.VISIBLE, time.getVisibility());

		// next and previous move the service through the list; the list marks the current track
		click(R.id.next);
		assertEquals(1, service.getPlaylist().getCurrentIndex());
		assertTrue(marked(1));
		assertFalse(marked(0));
		assertEquals("Track 2 (Silence)", text(R.id.track_title));
		click(R.id.prev);
		assertEquals(0, service.getPlaylist().getCurrentIndex());

		// stop (menu) resets the controls
		select(R.id.stop);
		assertTrue(service.isStopped());
		assertTrue(shown(R.id.play));
		assertEquals("0:00", text(R.id.time_current));
	}

	/** Long-presses a row and picks the entry with that title from its context menu. */
	private void choose(final int position, final int titleRes) throws Exception {
		// true means the long press was handled and opened the context menu.
		assertTrue(row(position).performLongClick());
		idle();
		// The context menu appears as a platform AlertDialog that lists MenuItems, so an entry is
		// matched by its title text rather than by its position.
		android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItem(i)).getTitle().toString().equals(app.getString(titleRes))) {
				shadowOf(menu).clickOnItem(i);
				pump();
				return;
			}
		throw new AssertionError("no context menu entry " + app.getString(titleRes));
	}

	private MenuItem menuItem(final int itemId) {
		// Idles first so any pending menu update has run before the item is looked up.
		idle();
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
	}

	private void select(final int itemId) throws Exception {
		activity.onOptionsItemSelected(menuItem(itemId));
		pump();
	}

	private String dialogText(final int viewId) {
		TextView view = ShadowDialog.getLatestDialog().findViewById(viewId);
		// A hidden field returns null, so a test can assert that a line is left out.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** Saves the playlist the screen loads on its next start: its tracks, the stream served by the test. */
	private void savePlaylist(final String stream) throws Exception {
		// Each STREAM track gets the given server URL in place of its entry in track_files, while
		// the other tracks keep their file names.
		String[] files = array("track_files");
		String[] types = array("track_types");
		for (int i = 0; i < files.length; i++)
			if (types[i].equals("STREAM"))
				files[i] = stream;
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
		expander.name = folder;
		expander.activityClassName = "com.RalveRex.NewProjectMedia." + id;
		new Playlist.PlaylistLoader(expander.expand(files, array("track_titles"), array("track_descriptions"), types).build())
				.save(app, id + "_playlist.json");
	}

	private int streamRow() {
		// Index of the first STREAM track, or -1 when there is none.
		return Arrays.asList(array("track_types")).indexOf("STREAM");
	}

	@Test
	public void shuffleAndRepeatChangeThePlaylistAndAreKept() throws Exception {
		open();
		click(R.id.indicator_shuffle);
		assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.PlayMode.SHUFFLE, service.getPlaylist().playMode);
		String[] toasts = {app.getString(R.string.repeating_current_song), app.getString(R.string.repeating_all_songs), app.getString(R.string.repeat_is_off)};
		Playlist.RepeatMode[] modes = {Playlist.RepeatMode.ONE_TRACK, Playlist.RepeatMode.ALL_TRACKS, Playlist.RepeatMode.OFF};
		for (int i = 0; i < modes.length; i++) {
			// Three taps cycle repeat through one track, all tracks and off, each with its own
			// toast.
			click(R.id.indicator_repeat);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(modes[i], service.getRepeatMode());
		}
		select(R.id.repeat_mode_all);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
		// Both modes are stored as enum names under the same AudioActivity preferences for every
		// player row.
		SharedPreferences prefs = app.getSharedPreferences("com.RalveRex.NewProjectMedia.AudioActivity", 0);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));

		// the next visit starts with the kept modes, shown checked in the menu
		controller.pause().stop().destroy();
		// The reopened screen must show the kept modes as checked menu items.
		open();
		assertTrue(menuItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menuItem(R.id.repeat_mode_all).isChecked());
		select(R.id.shuffle_mode_off);
		assertEquals(Playlist.PlayMode.SEQUENTIAL, service.getPlaylist().playMode);
	}

	@Test
	public void trackInfoShowsTheTagsOfAnAssetTrackAndTheStatusOfAStream() throws Exception {
		server = AudioTestSupport.server();
		// The fields of this status page come back below as listeners 3 and 2, peak 9, maximum
		// 100, bitrate 128 and the song title.
		server.createContext("/7.html", e -> reply(e, 200, "text/html", "<body>3,1,9,100,2,128,Morning Show</body>".getBytes(StandardCharsets.UTF_8)));
		savePlaylist(url(server, "/stream"));
		// The first track's start offset inside the packed assets is the key the descriptor
		// transform produces, so the tags added below reach that track.
		long offset = app.getAssets().openFd(folder + "/" + array("track_files")[0]).getStartOffset();
		DataSource source = DataSource.toDataSource("asset@" + offset);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		open();

		choose(0, R.string.audio_context_menu_track_info);
		// Screens listed in TRACK_TITLE_KEPT show the playlist title, and the others show the
		// "Tagged" title tag.
		assertEquals(TRACK_TITLE_KEPT.contains(id) ? array("track_titles")[0] : "Tagged", dialogText(R.id.title_text));
		assertEquals("Artist", dialogText(R.id.artist_text));
		assertEquals("Album", dialogText(R.id.album_text));
		assertEquals("1999", dialogText(R.id.year_text));
		assertEquals(array("track_descriptions")[0], dialogText(R.id.description_text));
		// An asset track has no stream status, so that line stays hidden.
		assertNull(dialogText(R.id.shoutcast_text));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Robolectric's showDialog prepares a dialog only when it creates it
		activity.removeDialog(2);

		int stream = streamRow();
		choose(stream, R.string.audio_context_menu_track_info);
		String nl = System.getProperty("line.separator");
		// The stream title is the track title, a blank line, and then the song named by the status
		// page.
		assertEquals(array("track_titles")[stream] + nl + nl + "Morning Show", dialogText(R.id.title_text));
		assertEquals(app.getString(R.string.metadata_status_online) + nl + app.getString(R.string.metadata_current_listeners, 3, 2) + nl
				+ app.getString(R.string.metadata_peak_listeners, 9) + nl + app.getString(R.string.metadata_max_listeners, 100) + nl
				+ app.getString(R.string.metadata_bitrate, 128), dialogText(R.id.shoutcast_text));
		// The tag lines are hidden for a stream.
		assertNull(dialogText(R.id.artist_text));
	}

	private void writeSettings(final int mode) {
		// Write-settings access is checked through this app op, so setting its mode decides
		// whether the screen sees the access as granted.
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
	}

	@Test
	public void setAsRingtoneAsksForBothPermissionsAndIsRefusedOrDone() throws Exception {
		// The media authority is served by the Media provider below, so every insert is recorded.
		Robolectric.setupContentProvider(Media.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Starts with write-settings access not granted, so the screen has to send the user to
		// system settings.
		writeSettings(AppOpsManager.MODE_ERRORED);
		open();
		List<Intent> got = AudioTestSupport.record(app, SetRingtoneService.ACTION_RINGTONE_SET, SetRingtoneService.ACTION_ERROR);

		// the system settings screen is asked for first; the user allows it there
		choose(0, R.string.audio_context_menu_ringtone);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button sends the user to the write-settings page for this app; access is
		// granted before the result comes back, as if the user had allowed it there.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		writeSettings(AppOpsManager.MODE_ALLOWED);
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		// then storage; refused, nothing is set
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		pump();
		// A refused storage permission sends no broadcast.
		assertTrue(got.isEmpty());

		// asked again on a later visit and granted: the track becomes the ringtone
		controller.pause().stop().destroy();
		open();
		choose(0, R.string.audio_context_menu_ringtone);
		request = shadowOf(activity).getLastRequestedPermission();
		// The shadow grant is made before the callback reports it, so any later permission check
		// by the screen also passes.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		pump();
		assertEquals("[RINGTONE_SET]", AudioTestSupport.actions(got).toString());
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), array("track_files")[0]);
		// The ringtone is a copy of the asset in the public ringtones folder with exactly the
		// asset's length.
		assertEquals(app.getAssets().openFd(folder + "/" + array("track_files")[0]).getLength(), copy.length());
		ContentValues added = Media.added.get(0);
		assertEquals(copy.getAbsolutePath(), added.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(added.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		// The default ringtone points at row 1, the first insert Media recorded.
		assertEquals("1", RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).getLastPathSegment());
	}

	@Test
	public void notificationAndAlarmSoundsAreSetAndALiveStreamIsRefused() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		open();
		// The notification sound is set first and gets row id 1, and the alarm gets 2, from
		// Media's running count.
		choose(1, R.string.audio_context_menu_notification_sound);
		choose(0, R.string.audio_context_menu_alarm_sound);
		assertTrue(Media.added.get(0).getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
		assertTrue(Media.added.get(1).getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), array("track_files")[1]).exists());
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), array("track_files")[0]).exists());
		assertEquals("1", RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION).getLastPathSegment());
		assertEquals("2", RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM).getLastPathSegment());

		choose(streamRow(), R.string.audio_context_menu_alarm_sound);
		// A live stream cannot be copied, so a toast names the alarm sound instead.
		assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
		// No service is started for the refused stream.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void shareSendsWhatIsPlayingOrTheChosenTrack() throws Exception {
		open();
		// From the context menu, the chosen row's title is shared.
		choose(1, R.string.audio_context_menu_share);
		assertEquals(app.getString(R.string.listening_to, array("track_titles")[1]), shared());
		row(0).performClick();
		pump();
		// From the toolbar, what is playing is shared.
		select(R.id.share);
		assertEquals(app.getString(R.string.listening_to, text(R.id.track_title)), shared());
	}

	private String shared() {
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void recreationKeepsTheOpenTrackInfoAndTheStreamWithoutStatusPage() throws Exception {
		server = AudioTestSupport.server();
		// Counts requests for the status page, which answers 404.
		final int[] asked = {0};
		server.createContext("/7.html", e -> {
			asked[0]++;
			reply(e, 404, "text/html", new byte[0]);
		});
		savePlaylist(url(server, "/stream"));
		open();
		int stream = streamRow();
		choose(stream, R.string.audio_context_menu_track_info);
		// The 404 page was asked for once while the info was opened.
		assertEquals(1, asked[0]);
		assertEquals(array("track_titles")[stream], dialogText(R.id.title_text));

		Dialog before = ShadowDialog.getLatestDialog();
		// Recreation builds a new activity, so the reference is taken again from the controller.
		controller.recreate();
		activity = controller.get();
		pump();
		// Robolectric keeps shown dialogs itself and brings none back: show it as Android's restore does
		activity.showDialog(2);
		// The info dialog is a new object, yet it shows the same stream title.
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertEquals(array("track_titles")[stream], dialogText(R.id.title_text));
		// the stream that had no status page is not asked again
		choose(stream, R.string.audio_context_menu_track_info);
		// Still one request, so the stream without a status page was remembered across recreation.
		assertEquals(1, asked[0]);
		assertEquals(array("track_descriptions")[stream], dialogText(R.id.description_text));
	}

	@Test
	public void aStreamServerThatDropsTheRequestIsAskedAgainButByC90b() throws Exception {
		server = AudioTestSupport.server();
		final int[] asked = {0};
		server.createContext("/7.html", e -> {
			asked[0]++;
			// Closes the exchange without a response, so the fetch fails on the connection rather
			// than on the page.
			e.close();
		});
		savePlaylist(url(server, "/stream"));
		open();
		int stream = streamRow();
		choose(stream, R.string.audio_context_menu_track_info);
		assertEquals(array("track_titles")[stream], dialogText(R.id.title_text));
		// Whatever number of requests one info fetch makes is taken as the unit for the check
		// below.
		int once = asked[0];
		assertTrue(once > 0);
		// Dropping the dialog lets the next choose create and prepare it again.
		activity.removeDialog(2);
		choose(stream, R.string.audio_context_menu_track_info);
		// c90b marks a stream bad on any failed fetch; the others only on a bad page (codes -1, -3)
		assertEquals(id.equals("Audioplayer_1598929981_c90b707ae3") ? once : 2 * once, asked[0]);
	}

	/** Saves a playlist of one asset track titled "Old", which the screen loads on its next start. */
	private void saveOldPlaylist(final String file) throws Exception {
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
		expander.name = folder;
		// One asset track titled "Old" with an empty description.
		new Playlist.PlaylistLoader(expander.expand(new String[] {file}, new String[] {"Old"}, new String[] {""}, new String[] {"ASSET"}).build())
				.save(app, id + "_playlist.json");
	}

	@Test
	public void refreshExpandsTheExpandablePlaylistAgain() throws Exception {
		// A playlist titled "Old" on an asset that is not in the track arrays, so rows with the
		// packaged titles after refresh show the playlist was expanded again.
		saveOldPlaylist("old.wav");
		open();
		assertEquals("Old", rowText(0));
		MenuItem refresh = menuItem(R.id.refresh);
		assertTrue(refresh.isVisible());
		activity.onOptionsItemSelected(refresh);
		// The refresh item's action view stays expanded while the reload runs and collapses once
		// pump has let it finish.
		assertTrue(refresh.isActionViewExpanded());
		pump();
		assertFalse(refresh.isActionViewExpanded());
		assertEquals(array("track_titles").length, list().getAdapter().getItemCount());
		assertEquals(array("track_titles")[0], rowText(0));
		// The service's cached playlist for this folder now holds the full expanded list too.
		assertEquals(array("track_titles").length, AudioService.getCachedPlaylist(folder).size());
	}

	@Test
	public void recreationWhileAnAssetTrackInfoLoadsReopensItBeforeThePlaylistIsBack() throws Exception {
		saveOldPlaylist(array("track_files")[0]);
		open();
		assertTrue(row(0).performLongClick());
		idle();
		android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The first context entry starts loading the track info, and the screen is recreated
		// before pump lets that load finish.
		shadowOf(menu).clickOnItem(0);
		controller.recreate();
		activity = controller.get();
		// Robolectric brings no dialog back: show the progress dialog as Android's restore does
		activity.showDialog(3);
		pump();
		// Once the load ends, progress dialog 3 is gone from the recreated screen.
		assertNull(shadowOf(activity).getDialogById(3));
	}

	/** The media store: keeps what is added and reports audio for every entry. */
	public static class Media extends ContentProvider {
		/**
		 * Shared by every test and cleared in setUp; it holds the values of each insert in order.
		 */
		static final List<ContentValues> added = new ArrayList<>();

		@Override public boolean onCreate() {
			return true;
		}
		@Override public Uri insert(final Uri uri, final ContentValues values) {
			added.add(values);
			// Row ids count from 1 in insert order, so the second insert returns .../2.
			return ContentUris.withAppendedId(uri, added.size());
		}
		@Override public String getType(final Uri uri) {
			// Every entry reports a WAV audio type.
			return "audio/x-wav";
		}
		@Override public Cursor query(final Uri uri, final String[] p, final String s, final String[] a, final String o) {
			return null;
		}
		@Override public int update(final Uri uri, final ContentValues v, final String s, final String[] a) {
			return 0;
		}
		@Override public int delete(final Uri uri, final String s, final String[] a) {
			return 0;
		}
	}
}
