package com.RalveRex.NewProjectMedia;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.RalveRex.NewProjectMedia.AudioItem.SourceType;
import com.RalveRex.NewProjectMedia.CacheItem.CacheState;
import com.RalveRex.NewProjectMedia.MediaPlayerWrapper.PlayerAction;
import com.RalveRex.NewProjectMedia.MediaPlayerWrapper.PlayerStatus;
import com.RalveRex.NewProjectMedia.Playlist.AdvanceMode;
import com.RalveRex.NewProjectMedia.Playlist.AdvanceReason;
import com.RalveRex.NewProjectMedia.Playlist.PlayMode;
import com.RalveRex.NewProjectMedia.Playlist.RepeatMode;
import com.RalveRex.NewProjectMedia.StreamUrlTask.StreamCallback;

import java.io.IOException;
import java.util.Map;

/**
 * Background service controlling audio playback and processing audio intents
 */
public class AudioService extends Service implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, FocusListener {

	/** Receive broadcasts from playlist manager */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts are only matched once a playlist manager receiver has been registered,
			// which sets this prefix; without it no action can be attributed to a manager.
			if (playlistManagerPrefix == null) {
				return;
			}

			String action = intent.getAction();
			// Actions are namespaced by the prefix passed in the start intent, so only the manager
			// that was asked to load the playlist is listened to.
			if (action != null && action.startsWith(playlistManagerPrefix)) {

				if (action.endsWith("broadcast.PLAYLIST_LOADED")) {

					// check service state
					if (pendingStartIntent == null) {
						return;
					}

					// update playlist
					String playlistId = intent.getStringExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.PLAYLIST_ID");
					// A loaded broadcast without an ID, or with an ID that is not in the static
					// cache, keeps the current playlist; the pending start intent is still handled
					// below.
					if (playlistId != null) {
						Playlist loadedPlaylist = getCachedPlaylist(playlistId);
						if (loadedPlaylist != null) {
							setPlaylist(loadedPlaylist);
						}
					}

					// start now unless the cache service is still binding;
					// the service connection starts it once bound
					if (cacheBound || !cacheBinding) {
						// While the cache service is binding, the intent stays pending and
						// onServiceConnected replays it, so that playback can pick up cached
						// files. That replay happens only if the intent's playlist ID matches the
						// playlist set here.
						handleStartIntent(pendingStartIntent);
						pendingStartIntent = null;
					}
				}
				else if (action.endsWith("broadcast.PLAYLIST_NOT_LOADED")) {
					// The load failed, so the waiting start request is dropped and nothing plays;
					// the receiver is still unregistered below.
					pendingStartIntent = null;
				}
				else if (action.endsWith("broadcast.PLAYLIST_EXPANDED")) {
					// nothing to handle here
					return;
				}
				else if (action.endsWith("broadcast.PLAYLIST_SAVED")) {
					// nothing to handle here
					return;
				}
				else if (action.endsWith("broadcast.ERROR")) {

					String errorName = intent
							.getStringExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS");
					if (errorName != null) {
						// valueOf throws IllegalArgumentException for a name that is not a
						// PlaylistStatus constant. Every listed case falls through to break, so
						// the status only has to parse.
						switch (PlaylistStatus.valueOf(errorName)) {
							case ERROR_SAVING:
							case ERROR_LOADING:
							case ERROR_EXPANDING:
							default:
								break;
						}
					}
					// Any manager error abandons the waiting start request, just like a failed
					// load.
					pendingStartIntent = null;
				}
				else {
					// Unknown actions that carry the prefix keep the receiver registered, because
					// the method returns before the unregister step.
					return;
				}

				// all done - unpair from the playlist manager
				unregisterPlaylistReceiver();
			}
		}
	}

	/** audio focus states */
	static final class FocusState {
		/** audio focus lost */
		static public final int LOST = 1;
		/** audio focus ducked */
		static public final int DUCKED = 2;
		/** audio focus gained */
		static public final int GAINED = 3;
	}

	/** playback states */
	enum PlaybackState {
		/** stopped */
		Stopped,
		/** preparing */
		Preparing,
		/** playing */
		Playing,
		/** paused */
		Paused
	}

	/** cached playlists */
	static private Map<String, Playlist> playlistCache;

	/** local broadcast manager used for the service broadcasts */
	private LocalBroadcastManager broadcastManager;
	/** receiver pausing playback when audio is becoming noisy */
	private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only the noisy action is registered for this receiver. Unplugging headphones pauses
			// playback instead of sending audio to the speaker.
			if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				// post intent to service
				Intent pauseIntent = new Intent(ACTION_PAUSE, null, context,
						AudioService.class);
				// When nothing is playing, the pause should not prepare the current item in a
				// paused state, which a plain pause on a stopped service does.
				pauseIntent.putExtra(EXTRA_IGNORE_PAUSE_IF_STOPPED, true);
				// The command is handled in-process by a direct call, without a round trip through
				// startService.
				onStartCommand(pauseIntent, 0, 0);
			}
		}
	};
	/** wifi lock to keep wifi radio active while playing */
	private WifiManager.WifiLock wifiLock;
	/** notification manager used for the playback notification */
	private NotificationManager notificationManager;
	/** notification builder used for the playback notification */
	private NotificationCompat.Builder notificationBuilder;

	/** audio player */
	protected MediaPlayerWrapper player;
	/** state playback is in */
	protected PlaybackState state;
	/** audio focus state */
	protected int focusState = FocusState.LOST;
	/** audio volume when ducking audio */
	private final float duckVolume = 0.1f;
	/** audio focus helper */
	protected AudioFocusHelper audioFocusHelper = null;
	/** audio attributes that describe where output audio will be played */
	protected AudioAttributes audioAttributes = null;
	/** audio focus request */
	protected AudioFocusRequest focusRequest = null;

	/** loaded playlist currently being played */
	protected Playlist playlist;
	/** last playlist ID loaded in this service instance */
	private String lastPlaylistId;
	/** current playback track */
	private AudioItem currentItem;
	/** audio item currently being prepared */
	private String preparingItemId;
	/** audio item that finished preparing */
	private String preparedItemId;
	/** position playback is seeking to */
	private int seekingPosition = -1;
	/** seek position to apply once playback starts */
	private int pendingSeekPosition = -1;
	/** current track index in the playlist */
	private int currentTrackIndex;
	/** current player type */
	int playerType;

	/** audio is paused because focus was lost */
	private boolean pausedByFocus;
	/** player will need a wifi lock because playing a remote item */
	private boolean isRemoteItem;
	/** player was reset after an IllegalStateException */
	private boolean resetPending;
	/** player encountered a MediaPlayer error */
	private boolean errorPending;
	/** retries preparing the current item */
	private Runnable retryRunnable;
	/** handler managing main thread */
	final Handler handler = new Handler();
	/** current number of stream fetch attempts for the same URL */
	private int retryCount;
	/** async tasks for resolving the stream, fetching stream info and loading metadata */
	private MetadataTask resolveTask;
	/**
	 * The pending fetch runnable is kept so that cancelScheduledFetch can remove it from the
	 * handler; only one scheduled fetch is tracked at a time.
	 */
	private Runnable pendingFetchRunnable;
	private StreamUrlTask streamUrlTask;
	private TrackInfoTask loadTask;
	/** last URL the service attempted to fetch */
	private String lastFetchedUrl;
	/** last URL the service failed to resolve */
	private volatile String failedUrl;
	/** runnable waiting to load the stream again */
	Runnable delayedTrackRunnable;
	/** playback advanced automatically after completing a track */
	private boolean autoAdvancing;

	/** audio service local broadcast messages */
	static final String ACTION_BROADCAST_STATE = "com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED";
	static final String ACTION_BROADCAST_TRACK = "com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED";
	static final String ACTION_BROADCAST_POSITION = "com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED";
	static final String ACTION_BROADCAST_ERROR = "com.RalveRex.NewProjectMedia.broadcast.ERROR";
	static final String ACTION_BROADCAST_NOW_PLAYING_CHANGED = "com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED";

	static final String EXTRA_STATE = "com.RalveRex.NewProjectMedia.extra.STATE";
	static final String EXTRA_TRACK_INDEX = "com.RalveRex.NewProjectMedia.extra.TRACK_INDEX";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.RalveRex.NewProjectMedia.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_SEEK_POSITION = "com.RalveRex.NewProjectMedia.extra.SEEK_POSITION";
	static final String EXTRA_FILE = "com.RalveRex.NewProjectMedia.extra.FILE";
	static final String EXTRA_ERROR_MESSAGE = "com.RalveRex.NewProjectMedia.extra.ERROR_MESSAGE";
	static final String EXTRA_PLAYER_TYPE = "com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE";
	static final String EXTRA_CURRENT_ITEM = "com.RalveRex.NewProjectMedia.extra.CURRENT_ITEM";

	/** audio service commands */
	static final String ACTION_PLAY = "com.RalveRex.NewProjectMedia.audio.action.PLAY";
	static final String ACTION_SKIP = "com.RalveRex.NewProjectMedia.audio.action.SKIP";
	static final String ACTION_URL = "com.RalveRex.NewProjectMedia.audio.action.URL";
	static final String ACTION_START = "com.RalveRex.NewProjectMedia.audio.action.START";
	static final String ACTION_PAUSE = "com.RalveRex.NewProjectMedia.audio.action.PAUSE";
	static final String ACTION_PAUSE_IF_PLAYING = "com.RalveRex.NewProjectMedia.audio.action.PAUSE_IF_PLAYING";
	static final String ACTION_PLAY_IF_PAUSED = "com.RalveRex.NewProjectMedia.audio.action.PLAY_IF_PAUSED";
	static final String ACTION_STOP = "com.RalveRex.NewProjectMedia.audio.action.STOP";
	static final String ACTION_REWIND = "com.RalveRex.NewProjectMedia.audio.action.REWIND";

	/** audio service intent extras received from start commands */
	static final String EXTRA_PLAYLIST_ID = "com.RalveRex.NewProjectMedia.extra.PLAYLIST_ID";
	static final String EXTRA_PLAYLIST_LOADER_PREFIX = "com.RalveRex.NewProjectMedia.extra.PLAYLIST_MANAGER_PREFIX";
	static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.RalveRex.NewProjectMedia.extra.PLAYLIST_LOAD_INTENT";
	static final String EXTRA_TITLE = "com.RalveRex.NewProjectMedia.extra.TITLE";
	static final String EXTRA_DESCRIPTION = "com.RalveRex.NewProjectMedia.extra.DESCRIPTION";

	static final String EXTRA_SEEK_TO = "com.RalveRex.NewProjectMedia.extra.SEEK_TO";

	static final String EXTRA_AUDIO_ITEM = "com.RalveRex.NewProjectMedia.extra.AUDIO_ITEM";
	static final String EXTRA_IGNORE_PAUSE_IF_STOPPED = "com.RalveRex.NewProjectMedia.extra.IGNORE_PAUSE_IF_STOPPED";

	/** currently pending service start intent */
	private Intent pendingStartIntent;
	/** filter prefix of current playlist manager receiver */
	private String playlistManagerPrefix;
	/** currently registered intent receiver for the playlist manager */
	private PlaylistManagerReceiver playlistReceiver;

	/** true if the cache service should be used */
	private boolean cacheEnabled;

	/**
	 * cacheBinding: a bind request was posted
	 * cacheBound: the cache service is bound and cacheService is set
	 */
	private boolean cacheBound;
	/**
	 * A bind is not requested twice while a connection is in progress; see bindCacheService.
	 */
	private boolean cacheBinding;
	private AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className,
				IBinder service) {
			// we've bound to the service, get service instance
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;

			// restart waiting command only if its for the current playlist
			if (pendingStartIntent != null && playlist != null) {
				String playlistId = pendingStartIntent
						.getStringExtra(EXTRA_PLAYLIST_ID);
				// A pending intent for another playlist is left waiting; the playlist manager
				// receiver handles it once that playlist has loaded.
				if (playlistId != null && playlistId.equals(playlist.id)) {
					handleStartIntent(pendingStartIntent);
					pendingStartIntent = null;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// The binding flag is not cleared here, so a later bindCacheService call returns early
			// until unbindCacheService runs. unbindCacheService acts only while cacheBound is
			// true.
			cacheBound = false;
			cacheService = null;
		}
	};

	/** number of stream fetch attempts before giving up */
	static private int MAX_RETRIES_UNMETERED = 3;
	/**
	 * Metered networks get more attempts than unmetered ones, though their delays are shorter; see
	 * the delay constants below.
	 */
	static private int MAX_RETRIES_METERED = 9;

	/** delay before the next stream fetch */
	static private long TIMEOUT_UNMETERED_MS = 20 * 1000;
	/**
	 * Between failed fetches the delay is three times the base timeout: 3 × 20 s = 60 s unmetered,
	 * and 3 × 10 s = 30 s metered.
	 */
	static private long MAX_DELAY_UNMETERED_MS = 3 * TIMEOUT_UNMETERED_MS;

	static private long TIMEOUT_METERED_MS = 10 * 1000;
	static private long MAX_DELAY_METERED_MS = 3 * TIMEOUT_METERED_MS;

	/** delay before loading the stream again */
	static private long RETRY_DELAY_UNMETERED_MS = 15 * 1000;
	/**
	 * This delay spaces out repeated resolve passes on the same stream URL, as opposed to the
	 * stream fetch delays above.
	 */
	static private long RETRY_DELAY_METERED_MS = 10 * 1000;

	/** called when the resolve task finishes */
	private TrackInfoListener resolveCallback = new TrackInfoListener() {

		@Override
		public final void onTrackInfoLoaded(TrackMetadata2 track) {

			// A delayed reload that is still queued would duplicate the one that may be scheduled
			// below, so it is removed first.
			cancelDelayedTrack();

			// The empty sentinel is compared by identity; an equal but distinct instance counts as
			// real track info.
			if (track != null && track != TrackMetadata2.empty()) {

				// The stream's song title becomes the item's title.
				String title = track.getSongTitle();
				if (title != null && !"".equals(title)) {

					// update title
					if (currentItem == null || !title.equals(currentItem.title)) {
						// The builder copies the current item; this runs even when currentItem is
						// null, so the builder has to accept a null source.
						AudioItem.Builder builder = new AudioItem.Builder(currentItem);
						builder.title = title;
						currentItem = builder.build();
						updateNotification(getCurrentDisplayName());
						broadcastNowPlayingChanged();
					}

					// release task
					resolveTask = null;

					// When the URL is not the last failed one, the stream is reloaded after a
					// delay, which keeps the title updated periodically.
					if (shouldTryUrl(currentItem.uri)) {

						long delay = NetworkUtils.isUnmetered(AudioService.this)
								? RETRY_DELAY_UNMETERED_MS
								: RETRY_DELAY_METERED_MS;

						final AudioService service = AudioService.this;
						final String streamUrl = service.currentItem.uri;
						// shouldTryUrl is checked again on the same URL. It also guards streamUrl
						// against null before the delayed load.
						if (streamUrl != null && delay > 0 && service.shouldTryUrl(streamUrl)) {

							// load the stream again after a delay
							service.delayedTrackRunnable = new Runnable() {
								@Override
								public final void run() {
									// loadStream starts a new resolve task, because resolveTask
									// was cleared above. Each pass therefore schedules the next
									// one, until a failure or a cancel ends the loop.
									service.loadStream(streamUrl);
								}
							};
							service.handler.postDelayed(service.delayedTrackRunnable, delay);
						}
					}
					return;
				}
			}

			// no information about this stream
			if (resolveTask != null) {
				// Without usable track info, the stream fetcher is tried on the same URL instead.
				fetchStreamUrl(resolveTask.getUrl());
				resolveTask = null;
			}
		}

		@Override
		public final void onTrackInfoFailed(String url, int statusCode) {

			// Only statuses -3 and -1 mark the URL as failed. shouldTryUrl then rejects it, and
			// later loads go directly to fetchStreamUrl.
			if (statusCode == -3 || statusCode == -1) {
				failedUrl = url;
				cancelDelayedTrack();
			}
		}
	};

	/** called when the stream URL task finishes */
	private StreamCallback streamCallback = new StreamCallback() {

		@Override
		public final void onStreamResolved(String title, String fallbackTitle) {

			boolean unmetered = NetworkUtils.isUnmetered(AudioService.this);
			long delay = unmetered ? TIMEOUT_UNMETERED_MS : TIMEOUT_METERED_MS;
			// This is a floor of 10 s; it only takes effect if a timeout constant is ever set
			// below it.
			if (delay < 10 * 1000) {
				delay = 10 * 1000;
			}

			// The literal "unspecified" is treated as having no title, whatever its letter case.
			if (title != null && !"".equals(title) && !"unspecified".equalsIgnoreCase(title)) {

				// update title if not the same as the current item
				if (currentItem == null || !title.equals(currentItem.title)) {
					AudioItem.Builder builder = new AudioItem.Builder(currentItem);
					builder.title = title;
					currentItem = builder.build();
					updateNotification(getCurrentDisplayName());
					broadcastNowPlayingChanged();
				}

				// reset retries
				retryCount = 0;
			}
			else {

				// use the fallback title if available
				if (fallbackTitle != null && !"".equals(fallbackTitle) && !"unspecified".equalsIgnoreCase(fallbackTitle)
						&& (currentItem == null || !fallbackTitle.equals(currentItem.title))) {
					AudioItem.Builder builder = new AudioItem.Builder(currentItem);
					builder.title = fallbackTitle;
					currentItem = builder.build();
					updateNotification(getCurrentDisplayName());
					broadcastNowPlayingChanged();
				}

				// retry after a while
				retryCount++;
				delay = unmetered
						? MAX_DELAY_UNMETERED_MS
						: MAX_DELAY_METERED_MS;
				// The failure delay is capped at 60 s. With the constants above it comes to 60 s
				// unmetered and 30 s metered.
				if (delay > 60 * 1000) {
					delay = 60 * 1000;
				}
			}

			// reset previously scheduled fetch
			cancelScheduledFetch();

			// try again later if there is room for more retries
			int maxRetries = unmetered ? MAX_RETRIES_UNMETERED : MAX_RETRIES_METERED;
			// Example on unmetered: after three title-less results retryCount reaches 3, which is
			// not below 3, so scheduling stops. A successful result resets the count and keeps the
			// 20 s refresh going.
			if (retryCount < maxRetries) {
				// This dereferences currentItem without a null check; it relies on the callback
				// only arriving while an item is set.
				scheduleStreamFetch(currentItem.uri, delay);
			}

			// clear task
			streamUrlTask = null;
		}
	};

	/** schedule a stream fetch */
	protected void scheduleStreamFetch(final String url, long delay) {
		// A null URL, or a delay of zero or less, schedules nothing. A runnable from an earlier
		// call stays scheduled unless the caller removed it.
		if (url != null && delay > 0) {
			pendingFetchRunnable = new Runnable() {
				@Override
				public final void run() {
					fetchStreamUrl(url);
				}
			};
			handler.postDelayed(pendingFetchRunnable, delay);
		}
	}

	/** notification channel ID required for Android 8+ */
	private final String channelId = "audio_playback";

	/**
	 * Get a cached playlist by ID
	 */
	static Playlist getCachedPlaylist(String id) {
		// This returns null until the first playlist has been cached.
		return playlistCache != null ? playlistCache.get(id) : null;
	}

	static void cachePlaylist(Playlist playlist) {
		if (playlist != null) {
			String id = playlist.id;
			if (id != null) {
				if (playlistCache == null) {
					// The cache is created lazily, on the first playlist that has an ID.
					playlistCache = PlaylistCache.create();
				}
				playlistCache.put(id, playlist);
			}
		}
	}

	static void updateCachedPlaylist(Playlist playlist) {
		if (playlist != null && playlistCache != null) {
			String id = playlist.id;
			if (id != null) {
				// Only playlists that are already cached get replaced; an unknown ID is ignored
				// instead of being added.
				if (playlistCache.containsKey(id)) {
					playlistCache.put(id, playlist);
				}
			}
		}
	}

	/**
	 * Construct a playback service
	 */
	public AudioService() {
		super();

		state = PlaybackState.Stopped;

		audioAttributes = null;
		audioFocusHelper = null;
		focusRequest = null;
		focusState = FocusState.LOST;

		// One shared runnable instance is used, so handler.removeCallbacks(retryRunnable) in
		// onDestroy cancels every posted retry.
		retryRunnable = new Runnable() {
			@Override
			public final void run() {
				prepareCurrentItem();
			}
		};
	}

	/**
	 * Convenience function to initialize media player
	 */
	private void ensurePlayer() {

		// allocate/reset media player
		if (player == null) {
			player = new MediaPlayerWrapper();

			// set wake mode for playing
			player.begin(PlayerAction.SET_WAKE_MODE);
			player.mediaPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);

			// set listeners
			player.completionListener = this;
			player.errorListener = this;
			player.preparedListener = this;
			player.seekCompleteListener = this;
			// Seek and info listeners are also set directly on the MediaPlayer, next to the
			// wrapper fields.
			player.mediaPlayer.setOnSeekCompleteListener(this);
			player.infoListener = this;
			player.mediaPlayer.setOnInfoListener(this);
		}
		else if (player.canPerform(PlayerAction.RESET)) {
			// Resetting reuses the existing player instance for a new data source.
			player.reset();
		}
		else {
			// reset unsuccessful, force release
			player.release();
		}
	}

	/** true if the current item is a stream */
	private boolean isCurrentItemStream() {
		// This is true for streamable source types, not for items in the cache
		// service. Callers use it to skip seeking and to jump tracks on rewind.
		return currentItem != null
				&& currentItem.sourceType != null
				&& currentItem.sourceType.isLiveStream();
	}

	/**
	 * Returns true when the player is currently playing or paused state
	 */
	private boolean isPlayerActive() {
		return player != null && (player.isPlaying() || player.isPaused());
	}

	/**
	 * Convenience function to safely get audio attributes
	 */
	final AudioAttributes getAudioAttributes() {
		if (audioAttributes == null) {
			// The attributes are built once and reused, so the focus request and the player share
			// the same instance.
			audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.setUsage(AudioAttributes.USAGE_MEDIA).build();
		}
		return audioAttributes;
	}

	@TargetApi(Build.VERSION_CODES.O)
	AudioFocusRequest getFocusRequest() {
		if (focusRequest == null) {
			// The request is built once. The listener is the focus helper as it was on the first
			// call, so this must not be called before onCreate sets that helper.
			focusRequest = new AudioFocusRequest.Builder(
					AudioManager.AUDIOFOCUS_GAIN)
					.setAudioAttributes(getAudioAttributes())
					.setAcceptsDelayedFocusGain(true).setWillPauseWhenDucked(true)
					.setOnAudioFocusChangeListener(audioFocusHelper).build();
		}
		return focusRequest;
	}

	private void ensureTrackSelected() {
		// An index of -1 means no track is selected, so the playlist is advanced once to pick one.
		if (playlist != null && playlist.getCurrentIndex() == -1) {
			playlist.advance(AdvanceReason.MANUAL);
		}
	}

	private void cancelResolve() {
		cancelDelayedTrack();
		if (resolveTask != null) {
			// Cancelling with interrupt; resolveTask is cleared so that loadStream and the
			// callbacks start a new task instead of reusing this one.
			resolveTask.cancel(true);
			resolveTask = null;
		}
	}

	/**
	 * Synchronize the player with the playback state
	 */
	private void syncAfterChange() {

		// URLs are compared after normalization, so small differences in form between the same
		// stream's URLs do not force a new prepare.
		final boolean preparingValid = isPreparingCurrent();

		final boolean preparedValid = currentItem != null
				&& preparedItemId != null
				&& preparedItemId.length() != 0
				&& AudioItem.normalizeUrl(preparedItemId).equals(
						AudioItem.normalizeUrl(currentItem.uri));

		// The player already plays the current item; only focus and the state broadcast need
		// refreshing.
		if (state == PlaybackState.Playing && isPlaying() && preparedValid) {
			requestAudioFocus();
			setPlaybackState(PlaybackState.Playing);
		}
		else if (state == PlaybackState.Paused && isPaused() && preparedValid) {
			// A paused player holding the current item is restarted in place, without preparing
			// the item again.
			resumeOrStart(false, true);
		}
		else if (state == PlaybackState.Preparing && player != null
				&& player.status == PlayerStatus.PREPARING && preparingValid) {
			requestAudioFocus();
		}
		else {
			// prepare item
			prepareCurrentItem();
			return;
		}

		syncTrackIndex();
	}

	/** Get max number of retries for streaming services */
	private static int getMaxRetries(Context context) {
		return NetworkUtils.isUnmetered(context) ? MAX_RETRIES_UNMETERED : MAX_RETRIES_METERED;
	}

	/**
	 * Initialize service state and request audio resources
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		try {
			// Registered on the application context, and unregistered from the same context in
			// onDestroy. Failures are ignored so that the service still starts.
			getApplicationContext().registerReceiver(noisyReceiver,
					new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		}
		catch (Exception ignored) {
		}

		broadcastManager = LocalBroadcastManager.getInstance(this);

		// The cast assumes WIFI_SERVICE exists on this device; a null system service would throw
		// here.
		wifiLock = ((WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL,
				"MediaApp-AudioService");
		if (wifiLock != null) {
			// Without reference counting, one release drops the lock no matter how many times
			// acquire ran. This matches the acquire calls made on every prepare of a remote item.
			wifiLock.setReferenceCounted(false);
		}

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// On Android 8 and later, notifications need a channel. Low importance keeps the playback
		// notification silent, with no lights, vibration or badge.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// create channel for Android 8+
			String channelTitle = getString(R.string.status_playing);
			NotificationChannel channel = new NotificationChannel(channelId,
					channelTitle, NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}

		// This is always true on any API level the rest of this class can run on; the else branch
		// only sets focus as gained when no helper exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			audioFocusHelper = new AudioFocusHelper(getApplicationContext(),
					AudioService.this);
		}
		else {
			// no audio focus on old devices, treat it as gained
			focusState = FocusState.GAINED;
		}

		// cacheEnabled is false on a new instance, so this only binds if it was set before
		// onCreate. Normally setCacheEnabled binds later, from a start command.
		if (cacheEnabled) {
			bindCacheService();
		}
	}

	/**
	 * Handle incoming commands
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent == null) {
			// Without a sticky restart, the service does not come back with a null intent after
			// the process is killed.
			return Service.START_NOT_STICKY;
		}

		// handle different actions from intent
		final String action = intent.getAction();
		if (ACTION_PLAY.equals(action)) {
			handleStartIntent(intent);
		}
		else if (ACTION_PAUSE.equals(action)) {
			boolean ignoreIfStopped = intent.getBooleanExtra(
					EXTRA_IGNORE_PAUSE_IF_STOPPED, false);
			pauseOrSuspend(ignoreIfStopped);
		}
		else if (ACTION_SKIP.equals(action)) {
			skip();
		}
		else if (ACTION_STOP.equals(action)) {
			stop();
		}
		else if (ACTION_REWIND.equals(action)) {
			rewind();
		}
		else if (ACTION_URL.equals(action)) {
			handleUrlIntent(intent);
		}
		else if (ACTION_START.equals(action)) {
			final int playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, -1);
			if (playerType != -1) {
				this.playerType = playerType;
				// Player type 2 is the only type that enables the cache service; any other value
				// given unbinds it.
				setCacheEnabled(playerType == 2);
			}
		}
		else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
			pauseIfPlaying();
		}
		else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
			resumeFromIntent(intent);
		}

		return Service.START_NOT_STICKY;
	}

	/** Start playing a playlist, loading it first if necessary */
	void handleStartIntent(Intent intent) {

		// change of playlist?
		final String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
		// A start intent for another playlist is parked while the playlist manager loads that
		// playlist; playback resumes from PlaylistManagerReceiver.
		if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {

			// intent to playlist manager
			final String prefix = intent.getStringExtra(EXTRA_PLAYLIST_LOADER_PREFIX);
			final PendingIntent loadIntent = (PendingIntent) intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);

			// Without a prefix and a load intent, a request for an unknown playlist is dropped;
			// the method still returns without playing.
			if (prefix != null && loadIntent != null) {

				// show playlist notification
				String notificationTitle = intent.getStringExtra(EXTRA_TITLE);
				if (notificationTitle != null) {
					notificationTitle += " (" + getString(R.string.audio_notification_loading) + ")";
				}
				else {
					notificationTitle = "(" + getString(R.string.audio_notification_loading) + ")";
				}
				// showForegroundNotification does nothing while no playlist is set, so the first
				// load shows no notification.
				showForegroundNotification(notificationTitle, null);

				// check if requested cache state type
				final int playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, -1);
				if (playerType != -1) {

					this.playerType = playerType;
					setCacheEnabled(playerType == 2);
				}

				// store original intent
				pendingStartIntent = intent;

				// create receiver to handle return from the playlist manager
				if (prefix != null) {

					// A receiver registered for another manager prefix is replaced, because its
					// filter would not match this manager's broadcasts.
					if (playlistReceiver != null && !prefix.equals(playlistManagerPrefix)) {
						unregisterPlaylistReceiver();
					}

					if (playlistReceiver == null) {
						IntentFilter intentFilter = new IntentFilter(prefix + "broadcast.PLAYLIST_LOADED");
						intentFilter.addAction(prefix + "broadcast.PLAYLIST_NOT_LOADED");
						intentFilter.addAction(prefix + "broadcast.PLAYLIST_SAVED");
						intentFilter.addAction(prefix + "broadcast.PLAYLIST_EXPANDED");
						intentFilter.addAction(prefix + "broadcast.ERROR");
						intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
						playlistReceiver = new PlaylistManagerReceiver();
						if (playlistReceiver != null) {
							broadcastManager.registerReceiver(playlistReceiver, intentFilter);
							playlistManagerPrefix = prefix;
						}
					}
				}

				// wait for response
				try {
					// A load intent that was cancelled is ignored, and pendingStartIntent stays
					// set with no reply to come.
					loadIntent.send();
				}
				catch (PendingIntent.CanceledException ignored) {
				}
			}

			return;
		}

		// store position
		if (cacheService != null && currentItem != null) {
			// The position is stored before switching tracks, but only for items the cache service
			// already tracks a position for.
			if (isPlayerActive() && player.canPerform(PlayerAction.GET_CURRENT_POSITION)
					&& cacheService.hasItem(currentItem.uri)) {
				cacheService.setProgress(currentItem.uri, player.getPosition());
			}
		}

		// recover which file to play
		final int trackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		// A missing seek extra reads as 0, which never sets a pending seek; a start at 0 needs no
		// seek.
		final int seekTo = intent.getIntExtra(AudioService.EXTRA_SEEK_TO, 0);

		// check if requested cache state type
		final int playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, -1);
		if (playerType != -1) {
			this.playerType = playerType;
			setCacheEnabled(playerType == 2);
		}

		if (seekTo > 0) {
			pendingSeekPosition = seekTo;
		}

		// need to ensure focus now
		requestAudioFocus();
		errorPending = false;
		resetPending = false;

		// drop a preparation that is not for the current item
		if (state == PlaybackState.Preparing && player != null) {
			final boolean sameFilePreparing = playlist != null
					&& playlist.getCurrentItem() != null
					&& preparingItemId != null
					&& preparingItemId.length() != 0
					&& AudioItem.normalizeUrl(preparingItemId).equals(
							AudioItem.normalizeUrl(playlist.getCurrentItem().uri));
			if (!sameFilePreparing) {
				player.release();
				// The state is set directly, without setPlaybackState, so no Stopped broadcast or
				// cache update is sent for this internal reset.
				state = PlaybackState.Stopped;
			}
		}

		// True when the requested index holds the item already loaded in the player, so no new
		// prepare is needed.
		final boolean playingSamePlaylist = trackIndex != -1 && playlist != null && AudioItem.isSame(currentItem, playlist.getItem(trackIndex));
		// A missing index (-1) counts as the same index. Because && binds tighter than ||, this
		// reads "-1, or the playlist is already on that index".
		final boolean playingSameIndex = trackIndex == -1
				|| playlist != null
				&& playlist.getCurrentIndex() == trackIndex;

		// update playlist
		if (playlist != null && trackIndex != -1) {
			// This is computed before the index changes, since playingSameIndex compares against
			// the previous current index.
			setTrackIndex(trackIndex);
		}

		// handle paused state
		if (state == PlaybackState.Paused && currentItem != null
				&& (trackIndex == -1 || playingSamePlaylist)) {

			// only if playing new track
			if (playingSamePlaylist && !playingSameIndex && !isCurrentItemStream()
					&& player != null
					&& player.canPerform(PlayerAction.SEEK_TO) && seekTo >= 0) {
				// The same item at another index can reuse the loaded player by seeking. Streams
				// cannot seek, so they are excluded.
				player.seekTo(seekTo);
				broadcastPosition(seekTo);
			}

			// resume from client start command
			resumeOrStart(trackIndex != -1, playingSamePlaylist);
			return;
		}

		// handle playing state
		if (state == PlaybackState.Playing) {

			if (trackIndex != -1) {

				// only if playing new track
				if (playingSamePlaylist && !playingSameIndex && !isCurrentItemStream()
						&& player != null
						&& player.canPerform(PlayerAction.SEEK_TO) && seekTo >= 0) {
					player.seekTo(seekTo);
					broadcastPosition(seekTo);
				}

				// A start without an index while playing changes nothing.
				refreshCurrent(playingSamePlaylist);

				if (state == PlaybackState.Playing) {
					// The state is broadcast again so that clients started by this intent receive
					// the current state.
					setPlaybackState(PlaybackState.Playing);
				}
			}
			return;
		}

		// paused on another item: restart only if something changed
		if (state != PlaybackState.Stopped && state != PlaybackState.Preparing) {

			boolean listModeResetPending = false;
			if (playlist != null && currentItem != null) {
				AudioItem filePlaying = playlist.getCurrentItem();
				boolean samePlaylist = lastPlaylistId == null
						|| lastPlaylistId.equals(playlist.id);
				if (!samePlaylist || !currentItem.equals(filePlaying)) {
					listModeResetPending = true;
				}
			}

			if (!listModeResetPending) {
				return;
			}
		}

		// ensure track is selected and prepare
		ensureTrackSelected();
		// Stopped, preparing, or paused on a changed item: a track is selected and the item is
		// loaded or synced.
		refreshPlaybackState();
	}

	/**
	 * Clean up resources and unregister broadcast receivers
	 */
	@Override
	public void onDestroy() {

		// release any receivers
		try {
			Context appContext = getApplicationContext();
			appContext.unregisterReceiver(noisyReceiver);
		}
		catch (Exception ignored) {
		}

		// cleanup ongoing tasks
		unbindCacheService();
		cancelStreamFetch();
		cancelScheduledFetch();
		cancelResolve();
		cancelDelayedTrack();
		cancelLoad();
		// Retries posted by onError or by the IllegalStateException path must not prepare a player
		// after destroy.
		handler.removeCallbacks(retryRunnable);

		// stop any playback and clean up
		setPlaybackState(PlaybackState.Stopped);
		stopPlayback(true);
		updateFocusState();

		super.onDestroy();
	}

	/** starts and binds the cache service if not bound or binding yet */
	private void bindCacheService() {
		if (cacheBound || cacheBinding) {
			return;
		}

		// mark binding before request goes through
		cacheBinding = true;

		Context appContext = getApplicationContext();
		Intent intent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.START", null, appContext,
				AudioCacheService.class);
		// The cache service is started as well as bound, so it outlives this binding and keeps
		// caching after unbind.
		startService(intent);
		bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbinds the cache service if bound
	 */
	private void unbindCacheService() {
		// While still binding, cacheBound is false, so a pending connection is not unbound, and
		// cacheBinding stays true.
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
	}

	/** Unregisters the playlist manager receiver */
	private void unregisterPlaylistReceiver() {
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
			playlistManagerPrefix = null;
		}
	}

	/**
	 * Player has buffered enough data to start playback
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

		// An empty ID marks that no preparation is in progress; the comparisons that use it
		// require a non-empty ID.
		preparingItemId = "";
		errorPending = false;
		resetPending = false;

		// A preparation paused in the meantime only sets the empty prepared ID and cancels the
		// notification. The player then stays prepared without starting, and syncAfterChange
		// prepares it again.
		if (state == PlaybackState.Paused) {
			cancelNotification();
			preparedItemId = "";
		}
		else {
			setPlaybackState(PlaybackState.Playing);

			// update prepared file
			preparedItemId = currentItem != null ? currentItem.uri : "";

			String notificationTitle = getCurrentDisplayName()
					+ " ("
					+ getString(R.string.audio_notification_playing)
					+ ")";

			// After an automatic advance the foreground notification is posted again with a
			// ticker, because onCompletion cancelled it.
			if (autoAdvancing) {
				cancelNotification();
				showForegroundNotification(notificationTitle, notificationTitle);
				autoAdvancing = false;
			}
			else {
				postNotificationText(notificationTitle);
			}

			resumePlayback();
		}

		broadcastNowPlayingChanged();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// retry once if the error happened while preparing
		if (player != null && player.lastAction == PlayerAction.PREPARE_ASYNC) {
			if (!errorPending) {
				// For streams, the stream is checked first, so that an offline stream fails with a
				// specific message instead of being retried blindly.
				if (isCurrentItemStream() && shouldTryUrl(currentItem.uri)) {

					// check the stream before retrying
					TrackInfoListener listener = new TrackInfoListener() {

						@Override
						public final void onTrackInfoLoaded(TrackMetadata2 track) {

							if (track == null || track == TrackMetadata2.empty()) {
								stopWithError(getString(R.string.error_accessing_audio_file));
							}
							else if (track.status == 0) {
								stopWithError(getString(R.string.shoutcast_stream_offline));
							}
							else if (!errorPending) {
								// The retry is posted before the release, so it runs on the
								// handler after this callback returns.
								handler.postDelayed(retryRunnable, 100);
								player.release();
								state = PlaybackState.Stopped;
								errorPending = true;
							}
							else {
								stopWithError(getString(R.string.error_accessing_audio_file));
							}

							resolveTask = null;
						}

						@Override
						public final void onTrackInfoFailed(String url, int statusCode) {
							if (statusCode == -3 || statusCode == -1) {
								failedUrl = url;
								cancelDelayedTrack();
							}
						}
					};

					resolveTask = new MetadataTask(listener);
					resolveTask.execute(new String[] { currentItem.uri });
					// Returning true tells MediaPlayer the error was handled, so onCompletion is
					// not called.
					return true;
				}

				// Non-stream items are retried after 10 ms with a new player; ensurePlayer resets
				// or recreates it.
				handler.postDelayed(retryRunnable, 10);
				player.release();
				state = PlaybackState.Stopped;
				errorPending = true;
				return true;
			}

			// A second error after a retry clears the flag so the next item gets its own retry,
			// then stops with an error.
			errorPending = false;
		}

		stopWithError(getString(R.string.error_accessing_audio_file));
		return true;
	}

	/** buffer information */
	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			Toast.makeText(this, R.string.buffering, Toast.LENGTH_LONG).show();
		}

		// Returning true marks every info event as handled.
		return true;
	}

	/** Clear the seeking position once seeking is completed */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// -1 means no seek is in progress; getCurrentPosition then falls back to the player
		// position.
		seekingPosition = -1;
	}

	/** Continue playback after completing file */
	@Override
	public void onCompletion(MediaPlayer mp) {

		// cleanup
		cancelLoad();
		cancelResolve();

		if (playlist != null) {

			if (cacheService != null && currentItem != null) {
				// A finished track's saved position is reset to the start.
				cacheService.setProgress(currentItem.uri, 0);
			}

			// continue playing after advancing?
			boolean resumeMode = playlist.advanceMode == AdvanceMode.AUTOMATIC
					|| playlist.repeatMode != RepeatMode.OFF;

			// current track
			int nextIndex = playlist.currentIndex;

			// index of the next track
			if (nextIndex != -1) {
				if (playlist.repeatMode != RepeatMode.ONE_TRACK) {
					// With repeat one track the index stays the same, so the end-of-list check
					// below only stops on a single-track loop at an out-of-range index.
					nextIndex++;
				}
			}

			// check if we are at the end of the playlist
			if (nextIndex >= playlist.tracks.size()) {
				if (playlist.repeatMode != RepeatMode.ALL_TRACKS) {
					resumeMode = false;
				}
			}

			// The advance happens even when stopping, so the playlist points at the next track, or
			// at -1 if it had none.
			playlist.advance(AdvanceReason.AUTOMATIC);

			if (resumeMode) {
				cancelNotification();
				// The flag makes onPrepared post a fresh foreground notification with a ticker for
				// the new track.
				autoAdvancing = true;
				refreshPlaybackState();
			}
			else {
				// stop() also stops the service; currentItem is reset afterward so clients read
				// the playlist's new position.
				stop();

				if (playlist.getCurrentIndex() == -1) {
					currentItem = null;
				}
				else {
					currentItem = playlist.getCurrentItem();
				}
			}
		}
	}

	/** prepare the player for the current item */
	protected final void prepareCurrentItem() {

		syncTrackIndex();

		// already preparing?
		final boolean sameItemPreparing = isPreparingCurrent();
		// A running preparation of this same item is left alone, unless a reset or an error retry
		// is forcing a new one.
		if (state == PlaybackState.Preparing && !resetPending && !errorPending
				&& sameItemPreparing
				&& isPreparing()) {
			return;
		}

		// reset prepared status
		preparingItemId = "";
		preparedItemId = "";

		// get current item
		if (currentItem == null) {
			stopWithError(getString(R.string.no_track));
			return;
		}

		requestAudioFocus();

		try {
			// error - missing file
			String uri = currentItem.uri;
			if (uri == null) {
				stopWithError(getString(R.string.error_current_item_has_no_file));
				return;
			}

			// Remote items need the Wi-Fi lock below, and stream-or-play cache state decisions
			// depend on them.
			isRemoteItem = currentItem.isRemote();

			// allocate/reset media player
			ensurePlayer();

			// set audio stream type
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				player.setAudioAttributes(getAudioAttributes());
			}
			else {
				player.setLegacyStreamType();
			}

			// set data source
			if (currentItem.isAsset()) {

				// get asset folder path
				String assetFolder = playlist != null ? playlist.assetFolder
						: "";

				// get asset path
				String assetPath = uri;
				if (assetFolder != null && !"".equals(assetFolder)) {
					// Asset paths are relative to the playlist's asset folder when one is set;
					// e.g. folder "a" and URI "b.mp3" give "a/b.mp3".
					assetPath = assetFolder + "/" + uri;
				}

				// get asset file
				AssetFileDescriptor afd = getAssets().openFd(assetPath);
				// The offset and length are passed because an asset descriptor can point into the
				// packaged APK, not to a standalone file.
				player.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				// The descriptor is closed right after setDataSource, which only needs it during
				// the call.
				afd.close();
			}
			else {
				// play the cached file if there is one
				if (cacheService != null && cacheService.isCached(uri)) {
					String cachedFile = cacheService.getCachedPath(uri);
					player.setDataSource(cachedFile);

					cacheService.setState(uri, CacheState.PLAYING);
				}
				else {
					// set as stream
					player.setDataSource(uri);

					if (cacheService != null) {
						cacheService.setState(uri, CacheState.STREAMING);
					}
				}

				// load stream in background
				if (currentItem.sourceType.isLiveStream()) {
					loadStream(uri);
				}
			}

			// set as preparing
			setPlaybackState(PlaybackState.Preparing);

			String notificationTitle = getCurrentDisplayName()
					+ " ("
					+ getString(R.string.audio_notification_loading)
					+ ")";

			showForegroundNotification(notificationTitle, null);

			// The preparing ID is set before prepareAsync, so an immediate onPrepared or onError
			// sees a consistent ID.
			preparingItemId = uri;

			player.prepareAsync();
			resetPending = false;

			// wifi lock for remote items only
			try {
				// The lock is held only for remote items and released for local ones, so Wi-Fi is
				// not kept on for local playback.
				if (isRemoteItem)
					wifiLock.acquire();
				else if (wifiLock.isHeld())
					wifiLock.release();
			}
			catch (UnsupportedOperationException e1) {
				// An unsupported lock operation is logged and playback continues.
				e1.printStackTrace();
			}
		}
		catch (IllegalStateException e1) {

			// reset the player and retry, but only once
			if (!resetPending) {
				resetPending = true;

				// The retry is posted first, so it still runs even if the reset below throws again
				// and forces a release.
				handler.postDelayed(retryRunnable, 100);

				if (player.canPerform(PlayerAction.RESET)) {
					try {
						player.reset();
					}
					catch (IllegalStateException e) {
						e.printStackTrace();
						player.release();
						// The state is set directly, without a broadcast, because the retry
						// immediately prepares again.
						state = PlaybackState.Stopped;
					}
				}
				else {
					player.release();
					state = PlaybackState.Stopped;
				}

				return;
			}

			// report and exit
			resetPending = false;
			e1.printStackTrace();
			stopWithError(getString(R.string.audio_stream_error));
			return;
		}
		catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			stopWithError(getString(R.string.error_accessing_audio_file));
			return;
		}
		catch (IOException e1) {
			e1.printStackTrace();
			stopWithError(getString(R.string.error_accessing_audio_file));
			return;
		}
	}

	/** play the URL of the intent */
	final void handleUrlIntent(Intent intent) {

		// While preparing, URL intents are ignored.
		if (state == PlaybackState.Playing || state == PlaybackState.Paused
				|| state == PlaybackState.Stopped) {

			requestAudioFocus();

			// getData is dereferenced without a check, so the intent must carry a data URI.
			playUri(intent.getData().toString(),
					intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_DESCRIPTION));
		}
	}

	/** Update the playback notification */
	final void postNotificationText(String contentText) {

		// Nothing is posted without a playlist, because the tap target comes from its activity
		// class name.
		if (playlist != null) {

			// return to original activity when tapping on notification
			String className = playlist.activityClassName;
			try {
				// The activity is looked up by its class name string; an unknown name logs and
				// skips the update.
				Class<?> activityClass = Class.forName(className);
				Intent resultIntent = new Intent(this, activityClass);

				resultIntent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// The track index is only passed to player type 2 or to activities whose class
				// name ends in "_Episode".
				if (playerType == 2
						|| className.endsWith("_Episode")) {
					resultIntent.putExtra("TRACK_INDEX",
							playlist.getCurrentIndex());
				}

				resultIntent.putExtra("fromNotification", true);

				PendingIntent outputIntent = TaskStackBuilder
						.create(this)
						.addNextIntentWithParentStack(resultIntent)
						.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

				// store builder for further updates
				if (notificationBuilder == null) {
					// The builder is kept between posts; cancelNotification clears it, so the next
					// post creates a fresh one.
					notificationBuilder = new NotificationCompat.Builder(this, channelId)
							.setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
							.setOngoing(true)
							.setCategory(Notification.CATEGORY_TRANSPORT)
							.setPriority(Notification.PRIORITY_LOW);
				}

				// configure notification UI
				notificationBuilder.setTicker(null);
				notificationBuilder.setContentTitle(getString(R.string.app_name));
				notificationBuilder.setContentText(contentText);
				notificationBuilder.setContentIntent(outputIntent);

				// The same ID as the foreground notification is used, so this updates it in place.
				notificationManager.notify(
						getNotificationId(),
						notificationBuilder.build());
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/** Show the notification for the foreground service */
	private void showForegroundNotification(String contentText, String tickerText) {

		if (playlist != null) {
			// return to original activity when tapping on notification
			String className = playlist.activityClassName;
			try {
				Class<?> activityClass = Class.forName(className);
				Intent resultIntent = new Intent(this, activityClass);
				resultIntent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				if (playerType == 2
						|| className.endsWith("_Episode")) {
					resultIntent.putExtra("TRACK_INDEX",
							playlist.getCurrentIndex());
				}

				resultIntent.putExtra("fromNotification", true);

				PendingIntent outputIntent = TaskStackBuilder
						.create(this)
						.addNextIntentWithParentStack(resultIntent)
						.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

				// store builder for further updates
				if (notificationBuilder == null) {
					notificationBuilder = new NotificationCompat.Builder(this, channelId)
							.setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
							.setOngoing(true)
							.setCategory(Notification.CATEGORY_TRANSPORT)
							.setPriority(Notification.PRIORITY_LOW);
				}

				// configure notification UI
				notificationBuilder.setTicker(tickerText);
				notificationBuilder.setContentTitle(getString(R.string.app_name));
				notificationBuilder.setContentText(contentText);
				notificationBuilder.setContentIntent(outputIntent);

				Notification notification = notificationBuilder.build();

				// Promoting to foreground keeps playback going after the client unbinds;
				// stopPlayback undoes it through stopForeground.
				startForeground(
						getNotificationId(),
						notification);
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/** bind to audio service */
	@Override
	public IBinder onBind(Intent intent) {
		// A new binder is returned on every bind; it holds a reference to this service.
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// allow rebind
		return true;
	}

	/** Set the playback state and update the cache state of the current item */
	protected final void setPlaybackState(PlaybackState playbackState) {

		this.state = playbackState;

		if (playlist != null) {
			// The playlist's copy of the state is kept in sync with every change made through this
			// method; direct assignments elsewhere skip it.
			playlist.playbackState = state;
		}

		if (currentItem != null && cacheService != null && currentItem.uri != null) {

			if (state == PlaybackState.Stopped) {
				cacheService.setState(currentItem.uri,
						CacheState.STOPPED);
			}
			else if (state == PlaybackState.Playing) {

				// With a player, the cache state follows whether data comes from the buffer or the
				// stream.
				if (player != null) {
					if (player.isBuffered()) {
						cacheService.setState(currentItem.uri,
								CacheState.PLAYING);
					}
					else {
						if (player.isStreaming()) {
							cacheService.setState(currentItem.uri,
									CacheState.STREAMING);
						}
						else {
							if (!player.hasBuffer()) {
								// A local player without buffered data seeks back to the position
								// the cache service saved.
								int position = cacheService.getCachedPosition(currentItem.uri);
								player.seekTo(position);
							}
							cacheService.setState(currentItem.uri,
									CacheState.PLAYING);
						}
					}
				}
				else {
					// Without a player, remote items not in the cache count as streaming.
					if (isRemoteItem
							&& !cacheService.isCached(currentItem.uri)) {
						cacheService.setState(currentItem.uri,
								CacheState.STREAMING);
					}
					else {
						cacheService.setState(currentItem.uri,
								CacheState.PLAYING);
					}
				}
			}
			else if (state == PlaybackState.Paused) {

				if (player != null
						&& player.canPerform(PlayerAction.GET_CURRENT_POSITION)) {
					int position = player.getPosition();
					// The pause position is saved together with the paused state, so playback can
					// resume at that point later.
					cacheService.setProgress(currentItem.uri, position,
							CacheState.PAUSED);
				}
				else {
					cacheService.setState(currentItem.uri,
							CacheState.PAUSED);
				}
			}
		}

		// The broadcast comes after the state and the cache were updated, so listeners see both as
		// consistent.
		broadcastState(playbackState);
	}

	/**
	 * Play a URI directly
	 */
	private void playUri(String file, String name, String subtitle) {

		AudioItem.Builder builder = new AudioItem.Builder();
		builder.uri = file;
		builder.title = name;
		builder.description = subtitle;
		builder.sourceType = SourceType.URI;
		this.currentItem = builder.build();
		// -2 marks a URI played outside any playlist; it differs from -1, which means no
		// selection.
		setTrackIndex(-2);
		requestAudioFocus();
		prepareCurrentItem();
	}

	/** Request audio focus */
	void requestAudioFocus() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (focusState != FocusState.GAINED && audioFocusHelper != null) {
				if (audioFocusHelper.request(getFocusRequest())) {
					// Focus counts as gained only when the request succeeds; a delayed grant
					// arrives later through onFocusGained.
					focusState = FocusState.GAINED;
				}
			}
		}
		else {
			if (focusState != FocusState.GAINED && audioFocusHelper != null) {
				if (audioFocusHelper
						.request(AudioManager.AUDIOFOCUS_GAIN)) {
					// This always sets GAINED.
					focusState = FocusState.LOST == FocusState.LOST ? FocusState.GAINED : FocusState.GAINED;
				}
			}
		}
	}

	/** Abandon audio focus */
	void updateFocusState() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (focusState == FocusState.GAINED && audioFocusHelper != null) {
				// Focus is abandoned only while held; a failed abandon keeps the state as gained.
				if (audioFocusHelper.abandon(getFocusRequest())) {
					focusState = FocusState.LOST;
				}
			}
		}
		else if (focusState == FocusState.GAINED && audioFocusHelper != null) {
			if (audioFocusHelper.abandon()) {
				focusState = FocusState.LOST;
			}
		}
	}

	/** audio focus was lost, ducking if allowed */
	@Override
	public final void onFocusLost(boolean canDuck) {

		// A transient loss that allows ducking keeps playback going at lower volume; any other
		// loss pauses it in resumePlayback.
		focusState = canDuck ? FocusState.DUCKED : FocusState.LOST;
		if (player != null && player.isPlaying()) {
			// This is the shared path that applies the focus state: it pauses on loss or ducks the
			// volume.
			resumePlayback();
		}
	}

	/** audio focus was gained */
	@Override
	public final void onFocusGained() {

		focusState = FocusState.GAINED;
		if (state == PlaybackState.Playing) {
			resumePlayback();
		}
	}

	/** Apply the focus state to the player and start playback if allowed */
	final void resumePlayback() {

		if (player == null) {
			return;
		}

		// pause playback when focus is lost
		if (focusState == FocusState.LOST) {
			// The item counts as paused by focus, so regaining focus restarts it and broadcasts
			// Playing again.
			if (player.isPlaying()) {
				player.pause();
				if (cacheService != null && currentItem != null
						&& player.canPerform(PlayerAction.GET_CURRENT_POSITION)) {
					cacheService.setProgress(currentItem.uri,
							player.getPosition());
				}
				pausedByFocus = true;
				setPlaybackState(PlaybackState.Paused);

				String notificationTitle = getCurrentDisplayName()
						+ " ("
						+ getString(R.string.audio_notification_paused)
						+ ")";
				postNotificationText(notificationTitle);
			}
			return;
		}

		if (focusState == FocusState.DUCKED) {
			if (player.canPerform(PlayerAction.SET_VOLUME)) {
				// Ducking plays at 10% volume.
				player.setVolume(duckVolume, duckVolume);
			}
		}
		else {
			if (player.canPerform(PlayerAction.SET_VOLUME)) {
				player.setVolume(1.0f, 1.0f);
			}
		}

		// repeat mode
		if (playlist != null && player.canPerform(PlayerAction.SET_LOOPING)) {
			// Looping of the player mirrors repeat one track, so the same track loops without a
			// completion event.
			player.setLooping(playlist.repeatMode == RepeatMode.ONE_TRACK);
		}

		// apply a seek requested before the player was ready
		if (pendingSeekPosition != -1) {
			// A seek saved before prepare is applied once, then cleared. seekingPosition keeps
			// getCurrentPosition steady until the seek completes.
			if (player.canPerform(PlayerAction.SEEK_TO)
					&& player.getPosition() != pendingSeekPosition) {
				seekingPosition = pendingSeekPosition;
				player.seekTo(pendingSeekPosition);
			}

			pendingSeekPosition = -1;
		}

		// start playback
		if (!player.isPlaying() && player.canPerform(PlayerAction.START)) {
			// Playing is only broadcast again after a focus resume; other callers set the state
			// before calling this method.
			player.start();
			if (pausedByFocus) {
				setPlaybackState(PlaybackState.Playing);
				String notificationTitle = getCurrentDisplayName()
						+ " ("
						+ getString(R.string.audio_notification_playing)
						+ ")";
				postNotificationText(notificationTitle);
				pausedByFocus = false;
			}
		}

		// load stream info or metadata
		if (currentItem != null) {
			if (currentItem.sourceType.isLiveStream()) {
				// Streams refresh their info on every resume, and never fetch file metadata.
				loadStream(currentItem.uri);
				return;
			}
			// Metadata is fetched only when the item has no title.
			if (currentItem.title == null || currentItem.title.length() == 0) {
				fetchMetadata();
			}
		}
	}

	/**
	 * Pause if playing or preparing
	 */
	final void pauseIfPlaying() {

		if (state == PlaybackState.Playing) {

			if (player != null && player.canPerform(PlayerAction.PAUSE)) {

				// The state is set before pausing, so the cache saves the PAUSED state before the
				// position is written.
				setPlaybackState(PlaybackState.Paused);
				player.pause();

				if (cacheService != null && currentItem != null
						&& player.canPerform(PlayerAction.GET_CURRENT_POSITION)) {
					cacheService.setProgress(currentItem.uri,
							player.getPosition());
				}

				// The player is kept for resume, but foreground status, fetch tasks and the Wi-Fi
				// lock are released.
				stopPlayback(false);
				updateFocusState();
			}
		}
		else if (state == PlaybackState.Preparing) {

			// A preparation is left to finish; onPrepared sees Paused and does not start playback.
			setPlaybackState(PlaybackState.Paused);

			stopPlayback(false);
			updateFocusState();
		}
	}

	/** Removes created notification */
	private void cancelNotification() {
		notificationManager.cancel(getNotificationId());
		// The builder is dropped so the next notification is built from scratch.
		notificationBuilder = null;
	}

	/** ID of the playback notification */
	int getNotificationId() {
		// Notifications and foreground promotion share one fixed ID, so every update replaces the
		// same notification.
		return 1;
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getSkipAction() {
		return ACTION_SKIP;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getRewindAction() {
		return ACTION_REWIND;
	}

	/** start or resume playback of the playlist */
	private void resumeOrStart(boolean launchedFromService,
			boolean sameItemAsPlayer) {

		if (playlist != null) {

			if (launchedFromService) {

				// load current item
				lastPlaylistId = playlist.id;
				currentItem = playlist.getCurrentItem();

				// A different item, or no item, at the new position is loaded from the start
				// instead of resuming.
				if (!sameItemAsPlayer || currentItem == null) {
					ensureTrackSelected();
					refreshPlaybackState();
					return;
				}

				if (currentItem.sourceType.isLiveStream()) {
					// A fetch running for another URL is cancelled, but only while retries remain.
					if (retryCount < getMaxRetries(this)
							&& streamUrlTask != null
							&& !streamUrlTask.getUrl().equals(currentItem.uri)) {
						cancelStreamFetch();
					}
				}
				else if (currentItem.title != null && currentItem.title.length() > 0) {
					broadcastNowPlayingChanged();
				}
			}

			requestAudioFocus();
			// Playing is set before resumePlayback, which starts the player only if focus allows
			// it.
			setPlaybackState(PlaybackState.Playing);

			String notificationTitle = getCurrentDisplayName()
					+ " ("
					+ getString(R.string.audio_notification_playing)
					+ ")";
			showForegroundNotification(notificationTitle, null);
			resumePlayback();
		}
		else {
			ensureTrackSelected();
			refreshPlaybackState();
		}
	}

	private void refreshPlaybackState() {
		// true when the loaded item is still the playlist's current item, so refreshCurrent can
		// sync instead of preparing again.
		refreshCurrent(playlist != null
				&& AudioItem.isSame(currentItem, playlist.getCurrentItem()));
	}

	/** advance to the next track, or report that there is nothing to play */
	private void playNextOrError() {
		if (playlist != null) {
			playlist.advance(AdvanceReason.MANUAL);
			refreshPlaybackState();
		}
		else {
			lastPlaylistId = null;
			stopWithError(getString(R.string.error_nothing_to_play));
		}
	}

	/** true if already preparing the current item */
	private boolean isPreparingCurrent() {
		return currentItem != null
				&& preparingItemId != null
				&& preparingItemId.length() != 0
				&& AudioItem.normalizeUrl(preparingItemId).equals(
						AudioItem.normalizeUrl(currentItem.uri));
	}

	/** returns true if media player is in preparing state */
	private boolean isPreparing() {
		return player != null && player.status == PlayerStatus.PREPARING;
	}

	private void syncTrackIndex() {
		if (playlist != null) {
			int index = playlist.getCurrentIndex();
			// A broadcast is sent only when the index actually changed, which avoids duplicate
			// track events.
			if (index != currentTrackIndex) {
				currentTrackIndex = index;
				broadcastTrackChanged(index);
			}
		}
	}

	/** set the track index of the playlist */
	private void setTrackIndex(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if (index != currentTrackIndex) {
			currentTrackIndex = index;
			broadcastTrackChanged(index);
		}
	}

	/** resolve the stream info, or fetch it if the URL failed before */
	protected final void loadStream(String url) {

		if (url == null) {
			return;
		}

		// A URL that failed resolve before goes straight to the stream fetcher.
		if (shouldTryUrl(url)) {
			// keep a task already resolving this URL
			if (resolveTask == null || !url.equals(resolveTask.getUrl())) {
				resolveTask = new MetadataTask(resolveCallback);

				if (resolveTask != null) {
					resolveTask.execute(new String[] { url });
				}
			}
		}
		else {
			fetchStreamUrl(url);
		}
	}

	/** fetch stream info for the URL */
	protected void fetchStreamUrl(String url) {

		if (url != null) {

			boolean executeTask = true;
			if (streamUrlTask != null) {

				// replace a task for another URL
				boolean startNewTask = !url.equalsIgnoreCase(streamUrlTask
						.getUrl());

				if (startNewTask) {
					// The callback is detached before cancelling, so a late result from the old
					// task cannot update the new item.
					streamUrlTask.callback = null;
					streamUrlTask.cancel(true);
					streamUrlTask = null;
					retryCount = 0;
				}

				executeTask = startNewTask;
			}

			if (executeTask) {

				// reset retries for a new URL
				if (!url.equalsIgnoreCase(lastFetchedUrl)) {
					retryCount = 0;
				}

				lastFetchedUrl = url;

				// cap number of attempts
				final int maxRetries = getMaxRetries(this);
				if (retryCount < maxRetries) {
					// The fetch timeout is 15 s on unmetered networks and 240 s on metered ones,
					// independent of the retry delays.
					long timeout = NetworkUtils.isUnmetered(this) ? 15 * 1000L : 240 * 1000L;
					streamUrlTask = new StreamUrlTask(streamCallback, timeout);
					streamUrlTask.execute(new String[] { url });
				}
			}
		}
	}

	/** broadcasting methods */
	private void broadcastState(PlaybackState playbackState) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_STATE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATE, playbackState.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, getPlayerType());
		// The item is attached as a parcelable extra and may be null.
		intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastTrackChanged(int index) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_TRACK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_TRACK_INDEX, index);
		broadcastManager.sendBroadcast(intent);
	}

	final void broadcastNowPlayingChanged() {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_NOW_PLAYING_CHANGED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPosition(int position) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_POSITION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_SEEK_POSITION, position);
		// The file extra is never null; an empty string stands for no item.
		intent.putExtra(EXTRA_FILE, currentItem != null ? currentItem.uri : "");
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String message) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		broadcastManager.sendBroadcast(intent);
	}

	/** Returns the title of the current item, or its URI if it has none */
	final String getCurrentDisplayName() {

		if (currentItem == null || currentItem.uri == null
				|| "".equals(currentItem.uri)) {
			return getString(R.string.no_track);
		}

		String name = currentItem.title;
		if (name == null || "".equals(name)) {
			name = currentItem.uri;
		}

		return name;
	}

	/**
	 * Returns the now playing text for the current item
	 */
	final String getNowPlayingText() {

		if (currentItem == null || currentItem.uri == null
				|| "".equals(currentItem.uri)) {
			return getString(R.string.no_track);
		}

		String trackName = currentItem.title;
		if (trackName == null || "".equals(trackName)) {
			trackName = currentItem.uri;
		}

		// append the subtitle except for player type 2
		if (playerType != 2
				&& currentItem.description != null
				&& !"".equals(currentItem.description)) {
			trackName = trackName + " (" + currentItem.description + ")";
		}

		// While buffering a non-asset item that is not resolved yet, the buffering text is shown
		// instead of the name.
		if (state == PlaybackState.Preparing && !currentItem.isAsset()
				&& !currentItem.isResolved()) {
			trackName = getString(R.string.buffering);
		}

		return trackName;
	}

	/** returns true unless the URL is the last one that failed */
	final boolean shouldTryUrl(String nextUrl) {
		// Only the most recent failure is remembered; a URL that failed earlier is allowed again
		// once another URL fails.
		return nextUrl != null && !nextUrl.equals(failedUrl);
	}

	int getPlayerType() {
		return playerType;
	}

	/**
	 * resume playback of the paused item if the intent names it
	 */
	final void resumeFromIntent(final Intent intent) {

		final boolean resumeOnPause = state == PlaybackState.Paused
				&& currentItem != null;
		if (!resumeOnPause) {
			return;
		}

		final AudioItem intentItem = intent
				.getParcelableExtra(AudioService.EXTRA_AUDIO_ITEM);
		// A resume is accepted only for the item named in the intent, so a stale control cannot
		// resume another track.
		final boolean sameFileInIntent = currentItem.equals(intentItem);
		if (!sameFileInIntent) {
			return;
		}

		if (cacheService != null && isPlayerActive()
				&& player.canPerform(PlayerAction.GET_CURRENT_POSITION)
				&& cacheService.hasItem(currentItem.uri)) {
			cacheService.setProgress(currentItem.uri, player.getPosition());
		}

		requestAudioFocus();
		errorPending = false;
		resetPending = false;

		setPlaybackState(PlaybackState.Playing);

		String notificationTitle = getCurrentDisplayName()
				+ " ("
				+ getString(R.string.audio_notification_playing)
				+ ")";
		showForegroundNotification(notificationTitle, null);

		resumePlayback();
	}

	protected void cancelLoad() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	protected void cancelStreamFetch() {
		cancelScheduledFetch();
		if (streamUrlTask != null) {
			streamUrlTask.cancel(true);
			streamUrlTask = null;
		}
	}

	public final AudioItem getCurrentItem() {
		return currentItem != null ? currentItem : AudioItem.empty();
	}

	/** returns the pending or seeking position if any, else the player position, -1 without player */
	public final int getCurrentPosition() {

		// A saved seek takes priority, then a seek in progress, so the UI never jumps back during
		// a seek.
		if (pendingSeekPosition >= 0) {
			return pendingSeekPosition;
		}

		if (seekingPosition >= 0) {
			return seekingPosition;
		}

		return player != null ? player.getPosition() : -1;
	}

	/** seek now if possible, else remember the position for when playback starts */
	public final void seekTo(int position) {
		if (player != null && player.canPerform(PlayerAction.SEEK_TO)
				&& (state == PlaybackState.Playing || state == PlaybackState.Paused)) {
			player.seekTo(position);
			return;
		}
		// The position is kept until resumePlayback applies it after the next prepare or start.
		pendingSeekPosition = position;
	}

	protected void cancelScheduledFetch() {
		if (pendingFetchRunnable != null) {
			handler.removeCallbacks(pendingFetchRunnable);
			pendingFetchRunnable = null;
		}
	}

	public final boolean isPlaying() {
		// With no player this is false, whatever the state field says.
		return player != null ? player.isPlaying() : false;
	}

	public final boolean isPaused() {
		return player != null && player.status == PlayerStatus.PAUSED;
	}

	public final boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	public final boolean isActive() {
		// Preparing does not count as active, because no audio plays yet.
		return state != PlaybackState.Stopped
				&& state != PlaybackState.Preparing;
	}

	/** Modify repeat status */
	public final void setRepeatMode(RepeatMode newValue) {

		if (playlist != null) {
			playlist.repeatMode = newValue;
		}

		// update player repeat state immediately
		if (player != null && player.canPerform(PlayerAction.SET_LOOPING)) {
			try {
				// A player in a bad state only logs the error; the repeat mode is still stored on
				// the playlist.
				player.setLooping(newValue == RepeatMode.ONE_TRACK);
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	protected final void cancelDelayedTrack() {
		if (delayedTrackRunnable != null) {
			handler.removeCallbacks(delayedTrackRunnable);
			delayedTrackRunnable = null;
		}
	}

	/** true if the player is streaming */
	public final boolean isReady() {
		// Despite the name, this reports the player's streaming flag, not readiness to play.
		return player != null && player.isStreaming();
	}

	public final int getDuration() {
		if (player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused)) {
			// The wrapper is told about the call, then asked whether it is allowed; 0 means not
			// allowed, -1 means not playing or paused.
			player.begin(PlayerAction.GET_DURATION);

			if (player.canPerform(PlayerAction.GET_DURATION)) {
				return player.mediaPlayer.getDuration();
			}
			return 0;
		}
		else {
			return -1;
		}
	}

	/**
	 * Set a new playlist, stopping playback if it differs from the current one
	 */
	final void setPlaylist(Playlist playlist) {
		// Switching to a different playlist stops the current one. Setting the same playlist keeps
		// playback running.
		if (this.playlist != null && !this.playlist.isSameAs(playlist)) {
			setPlaybackState(PlaybackState.Stopped);
			stopPlayback(true);
			updateFocusState();
		}

		this.playlist = playlist;
		if (this.playlist != null) {
			// The new playlist receives the current state at once; later changes reach it through
			// setPlaybackState.
			this.playlist.playbackState = state;
		}
	}

	final Playlist getPlaylist() {
		return this.playlist;
	}

	public final PlayMode getPlayMode() {
		return playlist != null ? playlist.playMode : PlayMode.SEQUENTIAL;
	}

	public final RepeatMode getRepeatMode() {
		return playlist != null ? playlist.repeatMode : RepeatMode.OFF;
	}

	public final PlaybackState getState() {
		return state;
	}

	/** enable or disable the cache service */
	public final void setCacheEnabled(boolean enabled) {

		cacheEnabled = enabled;

		// Enabling binds, and disabling unbinds, at once, so a start intent can switch cache use
		// per item.
		if (cacheEnabled) {
			bindCacheService();
		}
		else {
			unbindCacheService();
		}
	}

	/** stop playback and the service */
	final void stop() {
		// Stop only acts while playing, paused or preparing, so repeated stop commands do not stop
		// the service again.
		if (state == PlaybackState.Playing
				|| state == PlaybackState.Paused
				|| state == PlaybackState.Preparing) {

			setPlaybackState(PlaybackState.Stopped);
			cancelStreamFetch();
			cancelLoad();
			cancelResolve();

			if (cacheService != null && currentItem != null) {
				// An explicit stop resets the item's saved position to 0.
				cacheService.setProgress(currentItem.uri, 0);
			}

			stopPlayback(true);
			updateFocusState();

			// The service is stopped; focus and resources were released above, before onDestroy
			// runs.
			stopSelf();

			broadcastNowPlayingChanged();
		}
	}

	/** Stop playback tasks, optionally releasing the player */
	private void stopPlayback(boolean releasePlayer) {

		// Foreground status is dropped together with its notification on every stop or pause.
		stopForeground(true);
		cancelScheduledFetch();
		cancelStreamFetch();
		cancelDelayedTrack();
		cancelResolve();

		if (releasePlayer && player != null) {
			// The player is stopped and reset before destroy, and only where the wrapper allows
			// each step.
			if (player.isPlaying() && player.canPerform(PlayerAction.STOP)) {
				player.stop();
			}
			if (player.canPerform(PlayerAction.RESET)) {
				player.reset();
			}
			player.destroy();
			player = null;
		}

		// release wi-fi radio
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	/** updates the text of the playback notification */
	final void updateNotification(String contentText) {
		postNotificationText(contentText);
	}

	/**
	 * Load the current item of the playlist
	 */
	private void refreshCurrent(boolean sameItemAsPlayer) {

		if (playlist != null) {

			// A same-item change can reuse the loaded player, so it syncs instead of preparing
			// again.
			boolean samePreviousFile = sameItemAsPlayer
					&& currentItem != null
					&& currentItem.equals(playlist.getCurrentItem());

			// load current item
			currentItem = playlist.getCurrentItem();

			if (currentItem != null) {

				boolean samePlaylist = lastPlaylistId != null && lastPlaylistId.equals(playlist.id);

				lastPlaylistId = playlist.id;

				// update UI
				if (!samePlaylist) {
					String notificationTitle = getCurrentDisplayName()
							+ " ("
							+ getString(R.string.audio_notification_playing)
							+ ")";
					showForegroundNotification(notificationTitle, null);
				}

				if (samePreviousFile) {
					syncAfterChange();
				}
				else if (sameItemAsPlayer) {
					postNotificationText(getCurrentDisplayName());

					// load stream info or metadata
					if (currentItem.sourceType.isLiveStream()) {
						loadStream(currentItem.uri);
					}
					else if (currentItem.title != null && currentItem.title.length() != 0) {
						broadcastNowPlayingChanged();
					}
					else {
						fetchMetadata();
					}

					syncAfterChange();
				}
				else {

					// All tasks for the old item are cancelled, so their results do not change the
					// new item.
					cancelStreamFetch();
					cancelLoad();
					cancelResolve();

					prepareCurrentItem();
				}
			}
			else {

				lastPlaylistId = null;
				stopWithError(getString(R.string.no_current_track));
			}
		}
		else {
			lastPlaylistId = null;
			stopWithError(getString(R.string.error_nothing_to_play));
		}
	}

	/**
	 * Stop playback and report the error
	 */
	private void stopWithError(String message) {

		if (message != null && message.length() > 0) {
			// Only a non-empty message shows a toast; the error broadcast is sent either way.
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}

		setPlaybackState(PlaybackState.Stopped);
		stopPlayback(true);
		updateFocusState();

		broadcastError(message);
	}

	final void pauseOrSuspend(boolean ignoreIfStopped) {
		if (state == PlaybackState.Playing) {

			// Without a pausable player, the command is ignored and the state stays Playing.
			if (player == null
					|| !player.canPerform(PlayerAction.PAUSE)) {
				return;
			}

			setPlaybackState(PlaybackState.Paused);
			player.pause();

			if (cacheService != null && currentItem != null
					&& player.canPerform(PlayerAction.GET_CURRENT_POSITION)) {
				cacheService.setProgress(currentItem.uri,
						player.getPosition());
			}
		}
		else if (state == PlaybackState.Preparing) {
			// onPrepared will see Paused and not start playback.
			setPlaybackState(PlaybackState.Paused);
		}
		else {

			// when stopped, prepare the current item in paused state
			if (state == PlaybackState.Stopped && !ignoreIfStopped) {
				if (playlist != null) {
					lastPlaylistId = playlist.id;
					currentItem = playlist.getCurrentItem();
				}
				else {
					lastPlaylistId = null;
				}
				prepareCurrentItem();
				// Paused is set after prepare started, so onPrepared keeps the player paused.
				setPlaybackState(PlaybackState.Paused);
				stopPlayback(false);
				updateFocusState();
			}
			return;
		}

		stopPlayback(false);
		updateFocusState();
	}

	final void rewind() {

		// drop a preparation in progress
		if (state == PlaybackState.Preparing && player != null) {
			player.release();
			state = PlaybackState.Stopped;
		}

		if (state != PlaybackState.Playing && state != PlaybackState.Paused) {
			if (playlist != null) {
				playlist.previous();
				refreshPlaybackState();
			}
		}
		else {
			// go to the previous track for streams or near the start of a track
			if (playlist != null
					&& (isCurrentItemStream() || player == null || player
							.getPosition() < 2500)) {

				playlist.previous();
				boolean samePreviouusFile = AudioItem.isSame(currentItem,
						playlist.getCurrentItem());
				// Going back to the same item seeks to 0 instead of loading it again; streams
				// cannot seek.
				if (samePreviouusFile && !isCurrentItemStream() && player != null
						&& player.canPerform(PlayerAction.SEEK_TO)) {
					player.seekTo(0);
					broadcastPosition(0);
				}

				// true makes refreshCurrent sync the loaded player instead of preparing again.
				refreshCurrent(samePreviouusFile);
				return;
			}

			// restart the current track
			if (player != null && player.canPerform(PlayerAction.SEEK_TO)) {
				player.seekTo(0);
				broadcastPosition(0);
			}

			// A paused track restarts playing after the rewind; one that was playing just
			// continues.
			if (state == PlaybackState.Paused) {

				requestAudioFocus();
				setPlaybackState(PlaybackState.Playing);

				String notificationTitle = getCurrentDisplayName()
						+ " ("
						+ getString(R.string.audio_notification_playing)
						+ ")";
				showForegroundNotification(notificationTitle, null);

				resumePlayback();
			}
		}
	}

	final void skip() {

		// drop a preparation in progress
		if (state == PlaybackState.Preparing && player != null) {
			player.release();
			state = PlaybackState.Stopped;
		}

		if (playlist != null
				&& (state == PlaybackState.Playing || state == PlaybackState.Paused)) {

			// A skip onto the same item, such as with repeat one track, seeks to 0 instead of
			// reloading.
			playlist.advance(AdvanceReason.MANUAL);

			boolean samePreviouusFile = AudioItem.isSame(currentItem,
					playlist.getCurrentItem());
			if (samePreviouusFile && !isCurrentItemStream()
					&& player != null
					&& player.canPerform(PlayerAction.SEEK_TO)) {
				player.seekTo(0);
				broadcastPosition(0);
			}

			refreshCurrent(samePreviouusFile);
			return;
		}

		// Stopped or still preparing: the playlist advances and loads, or reports nothing to play.
		playNextOrError();
	}

	/** load the title of the current item in the background */
	protected void fetchMetadata() {
		FileMetadataListener listener = new FileMetadataListener() {
			@Override
			public final void onMetadataLoaded(FileMetadata metadata) {
				// The empty sentinel is compared by identity; only real metadata replaces the
				// title.
				if (metadata != null && metadata != FileMetadata.empty()) {
					AudioItem.Builder builder = new AudioItem.Builder(currentItem);
					builder.title = metadata.title;
					currentItem = builder.build();
					updateNotification(getCurrentDisplayName());
					broadcastNowPlayingChanged();
				}
				loadTask = null;
			}
		};

		// currentItem is dereferenced without a check, so callers must have an item set.
		if (currentItem.isAsset()) {
			AssetMetadataTask assetTask = new AssetMetadataTask(listener);
			loadTask = assetTask;
			try {
				String uri = currentItem.uri;
				String assetFolder = playlist != null ? playlist.assetFolder : "";
				String assetPath = assetFolder != null && !"".equals(assetFolder)
						? assetFolder + "/" + uri : uri;
				// The asset folder prefix follows the same rule as in prepareCurrentItem, so both
				// open the same file.
				assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
			}
			catch (IOException e) {
				e.printStackTrace();
				// A failed asset open clears the task, so cancelLoad has nothing to cancel.
				loadTask = null;
			}
			return;
		}

		AudioLoadTask urlTask = new AudioLoadTask(listener);
		loadTask = urlTask;
		urlTask.execute(new String[] { currentItem.uri });
	}
}
