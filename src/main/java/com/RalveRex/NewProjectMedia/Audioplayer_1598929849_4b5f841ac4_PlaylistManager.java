/*
 * Runs playlist loading, expanding and saving as queued background work in an IntentService, while
 * cancellation is taken on the main thread in onStartCommand. Each step records a PlaylistStatus
 * both in a field and in private SharedPreferences, so the static getStatus and is... helpers can
 * answer for other components. The static currentPlaylist links the steps: LOAD sets it, EXPAND
 * reads, rebuilds and replaces it, and SAVE writes it out. Outcomes go out as
 * LocalBroadcastManager broadcasts carrying the filename, playlist id or status name.
 */
package com.RalveRex.NewProjectMedia;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1598929849_4b5f841ac4_PlaylistManager extends IntentService {
	/**
	 * Action and broadcast names are built from getPrefix, so they share its dotted prefix; the
	 * extra keys are fixed strings instead.
	 */
	private static final String ACTION_LOAD = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix() + "action.LOAD";
	private static final String ACTION_SAVE = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix() + "action.SAVE";
	private static final String ACTION_EXPAND = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix() + "action.EXPAND";
	private static final String ACTION_CANCEL = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix() + "action.CANCEL";
	private static final String EXTRA_FILENAME = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS";
	private static final String BROADCAST_PLAYLIST_LOADED = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix() + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_EXPANDED = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a single service instance and can be read through getCurrentPlaylist;
	 * here only LOAD and EXPAND replace it, each before its success broadcast.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onHandleIntent writes these on the worker thread while onStartCommand and
	 * onDestroy read or change them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent and never cleared here, so later LOAD or EXPAND work in the same
	 * instance also reports as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	public Audioplayer_1598929849_4b5f841ac4_PlaylistManager() {

		super("Audioplayer_1598929849_4b5f841ac4_PlaylistManager");

	}
	static Intent createLoadIntent(Context context, String filename) {

		// A max age of 0 turns off the age check in loadFromFile, unlike the one-day default
		// onHandleIntent uses when the extra is missing.
		Intent intent = new Intent(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1598929849_4b5f841ac4_PlaylistManager.class);
		intent.putExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;

	}
	/**
	 * Returns a playlist only when the header and body read cleanly and the age check passes;
	 * other paths return null with the reason in status, or with status unchanged when the loader
	 * reports cancelled or failed.
	 */
	private Playlist loadFromFile(String filename, long maxAgeMillisecs) {

		Playlist playlist = null;

		if ((loader = new Playlist.PlaylistLoader()) != null) {

			try {

				long now = System.currentTimeMillis();

				loader.readHeader(this, filename);

				if (!loader.isCancelled() && !loader.isFailed()) {

					// A positive maximum age rejects files that are too old or dated in the future
					long fileAge = now - loader.timestamp;

					// Example: with a limit of 86400000 ms and a header timestamp 90000000 ms old,
					// fileAge exceeds the limit and status becomes STALE; a timestamp 1000 ms
					// ahead of now gives fileAge -1000, also STALE.
					if (maxAgeMillisecs > 0 && (fileAge < 0 || fileAge > maxAgeMillisecs))
						setStatus(PlaylistStatus.STALE);
					else {

						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Caching happens on every fresh read, before onHandleIntent decides
						// whether a cancellation overrides the result.
						AudioService.cachePlaylist(playlist);

					}
				}

			}
			catch (FileNotFoundException fnfe) {

				// Java requires this subclass catch to precede the IOException one; it gives a
				// missing file its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);

			}
			catch (IOException ioe) {

				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);

			}

		}

		return playlist;

	}

	/**
	 * Reads the persisted status rather than an instance field, so it works from any component
	 * holding a ContextWrapper; returns UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// The preferences file name is the prefix without its trailing dot; saveStatus uses the
		// same name so both meet the same file.
		SharedPreferences settings = context.getSharedPreferences(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix().substring(0, Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix().length() - 1), MODE_PRIVATE);

		// The stored string must be an enum constant name, as saveStatus writes it, since valueOf
		// throws on any other name.
		if ((settings != null) && (settings.contains("STATUS")))
			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;

	}

	public static String getPrefix() {

		// The trailing dot lets callers append suffixes such as action.LOAD directly.
		return "com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager" + '.';

	}
	static void setCurrentPlaylist(Playlist playlist) {

		currentPlaylist = playlist;

	}
	/**
	 * On success this reports SAVED and returns early; a null playlist, a null or empty filename,
	 * or an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if ((playlist != null) && (filename != null) && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			if ((loader = new Playlist.PlaylistLoader(playlist)) != null) {

				try {

					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;

				}
				catch (IOException ioe) {

					ioe.printStackTrace();

				}

			}

		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);


	}
	/**
	 * Every status change is persisted so the static query methods see it, not only this instance.
	 */
	private void setStatus(PlaylistStatus status) {

		this.status = status;
		saveStatus("STATUS", status);

	}
	private void broadcastSaved(String filename) {

		Intent intent = new Intent();
		intent.setAction(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);

	}
	private void saveStatus(String key, PlaylistStatus status) {

		SharedPreferences settings = getSharedPreferences(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix().substring(0, Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix().length() - 1), MODE_PRIVATE);

		if (settings != null) {

			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {

				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the caller goes on
				// to broadcast.
				editor.commit();

			}

		}

	}
	/**
	 * Sends the current status name, so callers must call setStatus first; filename and playlist
	 * id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent intent = new Intent();
		intent.setAction(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);

	}
	static Playlist getCurrentPlaylist() {

		return currentPlaylist;

	}
	/**
	 * These helpers see only the latest setStatus: after an EXPAND that then saves,
	 * isSavingOrExpanding is true during the save and false once SAVED is stored.
	 */
	static boolean isExpanding(ContextWrapper context) {

		return (getStatus(context) == PlaylistStatus.EXPANDING);

	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {

		PlaylistStatus status = getStatus(context);

		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));

	}
	static boolean isSavingOrExpanding(ContextWrapper context) {

		PlaylistStatus status = getStatus(context);

		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));

	}
	@Override
	public void onCreate() {

		super.onCreate();
		// Set before any intent is handled, since every broadcast path uses it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

	}
	@Override
	public void onDestroy() {

		// A pending or running loader is marked cancelled only when no save is in progress; the
		// expander is cancelled regardless of status.
		if (status != PlaylistStatus.SAVING)
			if ((loader != null) && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		if ((expander != null) && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();

	}
	@Override
	protected void onHandleIntent(Intent intent) {

		// Runs on the IntentService worker thread, one intent at a time in arrival order.
		if (intent != null) {

			String action = intent.getAction();

			if (Audioplayer_1598929849_4b5f841ac4_PlaylistManager.ACTION_LOAD.equals(action)) {

				// Status is set first so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_FILENAME);
				// Without the extra, files older than 86400000 ms (one day) are treated as stale.
				long maxAgeMillisecs = intent.getLongExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Playlist playlist = null;

				if ((filename != null) && !"".equals(filename)) {

					playlist = loadFromFile(filename, maxAgeMillisecs);

					// A cancel can arrive through onStartCommand or onDestroy while loadFromFile
					// runs, so all three sources are checked; cancellation wins even when a
					// playlist was read.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					}
					else if (playlist != null) {

						if (playlist != null) {

							Intent loadedIntent = new Intent();
							loadedIntent.setAction(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist becomes current before the broadcast, so receivers that
							// call getCurrentPlaylist get the new one.
							setCurrentPlaylist(playlist);
							loadedIntent.putExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_FILENAME, filename);
							loadedIntent.putExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(loadedIntent);

						}

					}
					else {

						// Covers stale, missing or unreadable files; the status extra tells
						// receivers which, for example STALE or NOT_FOUND.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);


					}

				}
				else {

					// A null or empty filename fails at once without touching any file.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

				}

			}
			else if (Audioplayer_1598929849_4b5f841ac4_PlaylistManager.ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on whatever LOAD or setCurrentPlaylist left here; with none it
				// reports ERROR_EXPANDING with no id.
				Playlist playlist = currentPlaylist;

				if (playlist != null) {

					// The id is kept before playlist is replaced, so error broadcasts still name
					// the original playlist.
					String playlistId = playlist.id;
					// Each id must name an existing string-array resource; a missing extra yields
					// 0, and getStringArray throws Resources.NotFoundException for an id it cannot
					// find.
					int filesResId = intent.getIntExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_FILENAME);
					// An empty filename disables the save, but a null one passes this test and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));
					String[] filesStringArray = null;
					String[] titlesStringArray = null;
					String[] descriptionsStringArray = null;
					String[] trackTypesStringArray = null;
					Resources resources = null;


					// A cancel that arrived before this point skips the expansion entirely.
					if (cancelled) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						playlist = null;

					}
					else if (playlist != null && (resources = getResources()) != null &&
							(expander = new Playlist.PlaylistExpander(playlist.id, playlist.name)) != null) {

						filesStringArray = resources.getStringArray(filesResId);
						titlesStringArray = resources.getStringArray(titlesResId);
						descriptionsStringArray = resources.getStringArray(descriptionsResId);
						trackTypesStringArray = resources.getStringArray(trackTypesResId);

						// Play settings are copied from the current playlist so the expanded one
						// keeps them.
						expander.advanceMode = playlist.advanceMode;
						expander.playMode = playlist.playMode;
						expander.repeatMode = playlist.repeatMode;
						expander.activityClassName = playlist.activityClassName;
						playlist = expander.expand(filesStringArray, titlesStringArray, descriptionsStringArray, trackTypesStringArray).build();

					}
					else
						playlist = null;

					

					if (status == PlaylistStatus.CANCELLED_EXPANDING) {

						// Already reported as cancelled before any expansion started

					}
					else if (expander != null && expander.isCancelled()) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

					}
					else if (playlist != null) {

						// EXPANDED is stored before the broadcast so receivers querying getStatus
						// see it.
						setStatus(PlaylistStatus.EXPANDED);

						// The cache update receives the expanded playlist, which is set as current
						// only below.
						AudioService.updateCachedPlaylist(playlist);

						if (playlist != null) {

							Intent expandedIntent = new Intent();

							expandedIntent.setAction(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the current playlist before broadcasting, as LOAD does.
							setCurrentPlaylist(playlist);

							expandedIntent.putExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);

							broadcastManager.sendBroadcast(expandedIntent);

						}
						// Saving comes after the expanded broadcast, so receivers get
						// PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);

					}
					else {

						// Reached when the expansion produced no playlist.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);

					}

				}
				else {

					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);

				}

			}
			else if (Audioplayer_1598929849_4b5f841ac4_PlaylistManager.ACTION_SAVE.equals(action)) {

				setStatus(PlaylistStatus.SAVING);
				// SAVE writes the current playlist; with none, savePlaylist reports ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(Audioplayer_1598929849_4b5f841ac4_PlaylistManager.EXTRA_FILENAME);

				savePlaylist(playlist, filename);

			}

			// Cancelling is handled in onStartCommand
			else if (Audioplayer_1598929849_4b5f841ac4_PlaylistManager.ACTION_CANCEL.equals(action)) {}

		}

	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			String action = intent.getAction();

			// Cancel is acted on here on the main thread, because onHandleIntent may be busy on
			// the worker thread and would reach a queued CANCEL only after the current work ends.
			if (Audioplayer_1598929849_4b5f841ac4_PlaylistManager.ACTION_CANCEL.equals(action)) {

				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// The CANCEL intent is still handed to super below; if onHandleIntent gets it,
				// that branch does nothing.
				stopSelf();

			}

		}

			return super.onStartCommand(intent, flags, startId);

	}
	
}
