package com.RalveRex.NewProjectMedia;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.RalveRex.NewProjectMedia.Playlist.PlaylistExpander;
import com.RalveRex.NewProjectMedia.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, saves and expands the shared current playlist one request at a time,
 * mirroring each step's status into shared preferences so other components can poll it without
 * binding.
 */
public class Audioplayer_1598930026_06a1ba847b_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names carry this class's id, but the extra keys do not, so senders and
	 * receivers must use these exact constants.
	 */
	public static final String ACTION_LOAD = "com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.action.CANCEL";

	public static final String EXTRA_STATUS = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.ERROR";

	/**
	 * persistStatus and readStatus share this preferences file name; getPrefsName adds a trailing
	 * dot to it.
	 */
	private static final String PREFS_NAME = "com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";


	/**
	 * Assigned in onCreate, before any intent is handled, so every broadcast method can use it.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Static so the playlist outlives each service instance; the service stops itself once its
	 * queue empties, which would otherwise drop it.
	 */
	private static Playlist currentPlaylist = null;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}



	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * reads and writes these fields on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Each load and each save replaces this. Cancel and onDestroy act on the last one stored.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Only a cancel request sets this, and nothing clears it for this instance.
	 */
	private volatile boolean cancelled;

	static Intent createLoadIntent(Context context, String filename) {
		// This is an explicit intent: the class selects this service and the action picks the
		// branch in onHandleIntent.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598930026_06a1ba847b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 accepts a saved playlist of any age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns UNKNOWN when no status was ever persisted. A stored name that is not a
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String statusKey = STATUS_KEY;
		if (sharedPrefs != null && sharedPrefs.contains(statusKey)) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString(statusKey, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getPrefsName() {
		// Carries a trailing dot, so callers get the name as a prefix, e.g. the prefs name
		// followed by ".".
		return PREFS_NAME + '.';
	}

	/**
	 * @return true if the status is EXPANDING
	 */
	static boolean isExpanding(ContextWrapper context) {
		// These checks read the persisted status, which keeps its last value after the service
		// stops. A process killed mid-operation leaves LOADING, EXPANDING or SAVING stored until
		// the next setStatus.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * @return true if the status is LOADING or EXPANDING
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * @return true if the status is SAVING or EXPANDING
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * The name given to the superclass is the name of the worker thread.
	 */
	public Audioplayer_1598930026_06a1ba847b_PlaylistManager() {
		super("Audioplayer_1598930026_06a1ba847b_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Get a LocalBroadcastManager instance
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// Trigger cancellation of any loading operation  in progress.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			// A save in progress is left to finish; only a load loader is marked cancelled.
			loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			// The expander is cancelled whatever the status.
			expander.cancel();
		}

		// Call through
		super.onDestroy();
	}

	@Override
	/**
	 * Handles {@link #ACTION_CANCEL} as soon as it arrives instead of in queue order: flags the
	 * service as cancelled, cancels any running load or expansion and stops the service.
	 *
	 * @param intent The Intent supplied to startService(Intent)
	 * @param flags The flags associated with this Intent
	 * @param startId A number representing the unique startup request ID.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
	// Cancel must act here because onHandleIntent would only see it after the current request
	// finishes. The intent is still passed on, and it does nothing once it reaches onHandleIntent.
	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
		// Nothing clears this, so every later load or expand intent handled by this instance
		// reports as cancelled.
		cancelled = true;
		if (loader != null) {
			// The loader is cancelled by setting its state field directly, as onDestroy does.
			loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null) {
			expander.cancel();
		}
		// stopSelf without a start id stops the service even while requests are still queued.
		stopSelf();
	}
	return super.onStartCommand(intent, flags, startId);
}

	@Override
	/**
	 * This method is invoked on the worker thread with a request to process. Only
	 * one Intent is processed at a time, but the processing happens on a worker
	 * thread that runs independently from other application logic. So, if this code
	 * takes a long time, it will hold up other requests to the same Service, but it
	 * will not hold up anything else. When all requests have been handled, the
	 * Service stops itself,so you should not call {@link #stopSelf()}.
	 *
	 * @param intent Intent The value passed to {@link
	 *               android.content.Context#startService(android.content.Intent)}.
	 *               This may be null if the Service is being restarted after its
	 *               process has gone away; see {@link
	 *               android.app.Service#onStartCommand}
	 *               for details.
	 */
	protected void onHandleIntent(Intent intent) {

		// A null intent comes from a restart after the process was killed; there is no request to
		// serve.
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before the filename check, so an empty name goes from LOADING to
			// ERROR_LOADING.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				Playlist playlist = loadPlaylist(filename, maxAge);
				// Checked after loading because a cancel can arrive on the main thread while the
				// loader is still reading.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					// Cancellation wins even when a playlist was read, so that playlist is
					// discarded and never becomes current.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					if (playlist != null) {
						playlistLoaded(playlist, filename);
					} else {
						playlistNotLoaded(filename);
					}
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion always builds on whatever playlist is current; with none there is nothing
			// to expand.
			Playlist basePlaylist = getCurrentPlaylist();
			if (basePlaylist != null) {
				String basePlaylistId = basePlaylist.id;
				Playlist expandedPlaylist = null;
				// A resource id of 0 is not a valid resource, so getStringArray throws
				// Resources.NotFoundException if the extra is missing.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing filename is not rejected here, but savePlaylist rejects null as well
				// as empty names.
				boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				// The flag is checked once before expanding; a cancel during expansion shows up
				// through expander.isCancelled below.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylist.id);
				} else if (basePlaylist != null) {
					final Resources res = getResources();
					if (res != null) {
						// Storing the expander in the field lets a cancel on the main thread reach
						// it while it expands.
						expander = new PlaylistExpander(basePlaylist.id, basePlaylist.name);
						if (expander != null) {
							// Get the resource lists and expand the base playlist
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							// The expanded playlist keeps the base playlist's modes and activity
							// class name.
							expander.advanceMode = basePlaylist.advanceMode;
							expander.playMode = basePlaylist.playMode;
							expander.repeatMode = basePlaylist.repeatMode;
							expander.activityClassName = basePlaylist.activityClassName;
							expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// Cancellation takes priority over a null result, so receivers see
				// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
				if (status == PlaylistStatus.CANCELLED_EXPANDING) {
					// Already reported as cancelled before any expansion started
				} else if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylistId);
				} else if (expandedPlaylist == null) {
					// A null result means expansion built nothing, or resources could not be
					// obtained.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, basePlaylistId);
				} else {
					// Expansion is broadcast before saving, so receivers get EXPANDED even if the
					// save that follows fails.
					playlistExpanded(expandedPlaylist, basePlaylist);
					if (save) {
						savePlaylist(expandedPlaylist, filename);
					}
				}
			} else {
				// No earlier load or expansion has left a current playlist.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves the static current playlist, which may be null; in that case savePlaylist
			// reports ERROR_SAVING.
			savePlaylist(currentPlaylist, playlistFilename);
		}
	}

	/**
	 * Loads a Playlist from persistent storage.
	 *
	 * @param filename The filename of a saved Playlist
	 * @param maxAge The maxium age of a saved Playlist in milliseconds, or 0 for any age
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		// The loader is stored before reading, so a cancel from the main thread can mark it while
		// it reads.
		loader = new PlaylistLoader();
		Playlist playlist = null;

		if (loader != null) {
			try {
				// The time is taken before reading the header so the file's read time does not
				// count toward its age.
				long now = System.currentTimeMillis();
				loader.readHeader(this, filename);
				// A cancelled or failed header read leaves the status at LOADING and returns null.
				// The caller then reports cancellation, or NOT_LOADED with status LOADING.
				if (!(loader.isCancelled() || loader.isFailed())) {
					long age = now - loader.timestamp;
					// A timestamp in the future gives a negative age and is treated as stale.
					// Example: maxAge 86400000 with age 90000000 gives STALE.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = loader.readPlaylist(this);
						// FRESH is set even if readPlaylist returned null; the caller then
						// broadcasts NOT_LOADED.
						setStatus(PlaylistStatus.FRESH);
						AudioService.cachePlaylist(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is an IOException, so this catch must come first for a
				// missing file to report NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Method that should be called after the playlist has been loaded successfully. It makes the loaded
	 * playlist the current one and sends {@link #BROADCAST_PLAYLIST_LOADED} to registered receivers.
	 */
	private void playlistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {

			// Send a broadcast indicating that the playlist was loaded successfully
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist becomes current before the broadcast goes out, so receivers that read
			// getCurrentPlaylist see the new one.
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
		
	/**
	 * Method that should be called after Playlist loading fails. Sends
	 * {@link #BROADCAST_PLAYLIST_NOT_LOADED} with the current status.
	 */
	private void playlistNotLoaded(String filename) {
			// Send a broadcast indicating that the playlist was not loaded
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The status extra tells receivers why loading failed: STALE, NOT_FOUND,
			// ERROR_LOADING, or FRESH with a null playlist.
			intent.putExtra(EXTRA_STATUS, status.name());
			intent.putExtra(EXTRA_FILENAME, filename);
			broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Does nothing for a null playlist; its only caller passes a non-null one.
	 */
	private void playlistExpanded(Playlist playlist, Playlist basePlaylist) {
		if (playlist != null) {
			// EXPANDED is stored before the cache update and the broadcast, so receivers that call
			// readStatus see it.
			setStatus(PlaylistStatus.EXPANDED);
			// The cache gets the expanded playlist before that playlist becomes current below.
			AudioService.updateCachedPlaylist(playlist);

			// Send a broadcast indicating that the playlist was expanded successfully
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// After an expansion this changes EXPANDED to SAVING; for ACTION_SAVE it repeats the
			// status already set.
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field means a later onDestroy checks this save loader, which it
			// skips while the status is SAVING.
			loader = new PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached for a null playlist, a null or empty filename, or an IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		// A null filename is left out of the error broadcast.
		broadcastError(filename, null);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read at send time, so setStatus must run before every broadcastError call.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void setStatus(PlaylistStatus status) {
		// The field feeds broadcasts from this instance, and the persisted copy feeds readStatus
		// from other components.
		this.status = status;
		persistStatus(STATUS_KEY, status);
	}

	/**
	 * tag is the preferences key, and setStatus always passes STATUS_KEY.
	 */
	private void persistStatus(String tag, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			// Get an editor and write back the updated preferences
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(tag, status.name());
				// commit writes synchronously, so readStatus from another component sees the value
				// as soon as setStatus returns.
				prefsEditor.commit();
			}
		}
	}
}
