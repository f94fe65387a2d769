package com.RalveRex.NewProjectMedia;

import static com.RalveRex.NewProjectMedia.AudioTestSupport.idle;
import static com.RalveRex.NewProjectMedia.AudioTestSupport.reply;
import static com.RalveRex.NewProjectMedia.AudioTestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The audio player screens as a user drives them, one parameter row per player activity: its
 * class, its dashboard tile, its row layout, its playlist manager and its asset folder.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioPlayerTest {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> players() {
		return Arrays.asList(new Object[][] {
				{"Audioplayer_1598929849_4b5f841ac4", 1, R.layout.audio_list_row_audioplayer_1598929849_4b5f841ac4, "playlist_1"},
				{"Audioplayer_1598929884_fd8d6a6a4a", 2, R.layout.audio_list_row_audioplayer_1598929884_fd8d6a6a4a, "playlist_2"},
				{"Audioplayer_1598929954_caedefa001", 3, R.layout.audio_list_row_audioplayer_1598929954_caedefa001, "playlist_3"},
				{"Audioplayer_1598929981_c90b707ae3", 4, R.layout.audio_list_row_audioplayer_1598929981_c90b707ae3, "playlist_4"},
		});
	}

	private final String id;
	private final int tile;
	private final int rowLayout;
	private final String folder;
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private ActivityController<? extends Activity> controller;
	private Activity activity;
	private HttpServer server;

	public AudioPlayerTest(final String id, final int tile, final int rowLayout, final String playlistFolder) {
		this.id = id;
		this.tile = tile;
		this.rowLayout = rowLayout;
		this.folder = id + "/" + playlistFolder;
	}

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		AudioService created = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				created.onBind(new Intent(AudioService.ACTION_START)));
		service = created;
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	/** Runs the services the screen started, as the system would, until none is left. */
	private void pump() throws Exception {
		idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			if (cls == AudioService.class)
				service.onStartCommand(intent, 0, 1);
			else
				Robolectric.buildIntentService(cls.asSubclass(android.app.IntentService.class), intent).create().handleIntent();
		}
	}

	/** Opens the screen from its dashboard tile and lets its playlist load. */
	private Activity open() throws Exception {
		Activity dashboard = DashboardTest.launch();
		DashboardTest.tap(dashboard, tile);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		activity = controller.get();
		pump();
		layout();
		return activity;
	}

	private RecyclerView list() {
		return activity.findViewById(R.id.recycler);
	}

	private void layout() {
		RecyclerView list = list();
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1600);
	}

	private View row(final int position) {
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
		return app.getResources().getStringArray(app.getResources().getIdentifier(id + "_" + suffix, "array", app.getPackageName()));
	}

	@Test
	public void tileOpensTheScreenWithItsTrackList() throws Exception {
		open();
		assertEquals(id, activity.getClass().getSimpleName());
		String[] titles = array("track_titles");
		assertEquals(titles.length, list().getAdapter().getItemCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], rowText(i));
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
		assertEquals("2:05", text(R.id.time_total));
		SeekBar seekBar = activity.findViewById(R.id.seekbar);
		assertEquals(125000, seekBar.getMax());

		// a drag of the seek bar seeks the player, and the service's position broadcast moves the labels
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
		idle();
		assertEquals("1:05", text(R.id.time_current));
		assertEquals(65000, service.getCurrentPosition());

		// pause: the play button returns and the time label blinks
		click(R.id.pause);
		assertTrue(service.isPaused());
		assertTrue(shown(R.id.play));
		View time = activity.findViewById(R.id.time_current);
		List<Integer> seen = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			seen.add(time.getVisibility());
		}
		assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), seen);
		// play again: the blinking stops with the label shown
		click(R.id.play);
		assertTrue(service.isPlaying());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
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
		activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.stop));
		pump();
		assertTrue(service.isStopped());
		assertTrue(shown(R.id.play));
		assertEquals("0:00", text(R.id.time_current));
	}
}
