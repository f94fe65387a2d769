/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A load reads a saved playlist's header, checks
 * its age against a maximum, then reads and caches the full playlist. An expand rebuilds the
 * current playlist from four resource string arrays and can then save it; a save writes the
 * current playlist to a file. The loaded or expanded playlist sits in a static field shared with
 * callers, and each status change is kept in memory and written to shared preferences so other
 * components can poll it through readStatus. A cancel intent is acted on at once in
 * onStartCommand, marking the live loader or expander cancelled before the worker checks for it.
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

public class Audioplayer_1598929981_c90b707ae3_PlaylistManager
	extends IntentService
{	
	/**
	 * Actions of the broadcasts sent back to listeners; LOADED carries the file name and playlist
	 * id, NOT_LOADED and ERROR carry EXTRA_STATUS with the status name, SAVED carries the file
	 * name and EXPANDED the playlist id.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED =
		"com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3"
		+ ".PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3"
		+ ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED =
		"com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3"
		+ ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3"
		+ ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR =
		"com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3"
		+ ".PlaylistManager.broadcast.ERROR";
	/**
	 * Every request action starts with this prefix, which getActionPrefix exposes so callers can
	 * match it.
	 */
	private static final String ACTION_PREFIX =
		"com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3"
		+ ".PlaylistManager.";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";	
	/**
	 * Extras use a different prefix from the actions, so senders and receivers must use these
	 * constants rather than rebuild the keys.
	 */
	private static final String EXTRA_PREFIX = 
		"com.RalveRex.NewProjectMedia.PlaylistManager.extra.";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	/**
	 * Maximum playlist age in milliseconds; zero or less accepts any age, and a missing extra
	 * falls back to one day in onHandleIntent.
	 */
	public static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	/**
	 * Resource ids of the string arrays an expand reads; a missing extra reads as 0.
	 */
	private static final String EXTRA_FILES_RES_ID =
		EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
		EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
		EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
		EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
		EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	/**
	 * Preference key under which setStatus stores the status name in the PREFS_NAME file.
	 */
	private static final String STATUS_KEY = "STATUS";
	private static final String PREFS_NAME =
		"com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3"
		+ ".PlaylistManager";
	
	/**
	 * Static, so the last loaded or expanded playlist outlives this service instance and is what
	 * expand and save requests and getCurrentPlaylist use.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set only by a cancel intent and not cleared afterwards, so later load and expand requests in
	 * this instance also report cancellation.
	 */
	private volatile boolean cancelled;	
	/**
	 * Set in onCreate before any intent is handled, since every broadcast goes through it and is
	 * delivered only within this process.
	 */
	private LocalBroadcastManager localBroadcastManager;
	
	public Audioplayer_1598929981_c90b707ae3_PlaylistManager()
	{		
		// IntentService uses this name for its worker thread.
		super(Audioplayer_1598929981_c90b707ae3_PlaylistManager.class.getSimpleName());
	}
	
	public static String getActionPrefix() { return ACTION_PREFIX; }

	/**
	 * Builds an explicit load intent for this service; because it sets the max age to 0, the
	 * one-day default in onHandleIntent does not apply to loads started this way.
	 */
	static Intent buildLoadIntent(
		Context context,
		String fileName
	) {
		Intent intent = new Intent(
			ACTION_LOAD,
			null,
			context,
			Audioplayer_1598929981_c90b707ae3_PlaylistManager.class
		);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of zero accepts a saved playlist of any age
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		return intent;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// Marks an unfinished loader cancelled when the service is destroyed, except while saving,
		// because savePlaylist puts the saving loader in playlistLoader and it is left to finish.
		if (
			status != PlaylistStatus.SAVING &&
			playlistLoader != null && 
			(playlistLoader.isPending() || playlistLoader.isRunning())
		) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// A pending or running expander is cancelled whatever the status.
		if (
			playlistExpander != null &&
			(playlistExpander.isRunning() || playlistExpander.isPending())
		) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override	
	public int onStartCommand(
		Intent intent,
		int flags,
		int startId
	) {
		// Cancel is handled here on the main thread instead of waiting in the queue, so it can
		// reach a load or expand already running; the worker checks the flag and the cancelled
		// states after its step.
		if (
			intent != null && ACTION_CANCEL.equals(intent.getAction())
		) {
			cancelled = true;
			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// Asks the service to stop, after which onDestroy also cancels anything still
			// unfinished.
			stopSelf();
		}
		// The cancel intent is still passed on and queued, so it also reaches onHandleIntent,
		// where its branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				final long maxAgeMillis = intent.getLongExtra(
					EXTRA_MAX_AGE,
					86400000L
				);
				// A missing or empty file name fails at once with ERROR_LOADING; the error
				// broadcast omits the file name key when it is null.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
					// Cancellation is checked before the result, so a playlist read before the
					// cancel arrived is dropped and reported as CANCELLED_LOADING.
					if (
						cancelled ||
						(playlistLoader != null && playlistLoader.isCancelled()) ||
						(playlistExpander != null && playlistExpander.isCancelled())
					) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist changes only on a successful load, so a failed load
							// keeps the previous playlist.
							currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, fileName);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(loadedIntent);
						}
					} else {
						// The playlist is null when the file was missing, stale or unreadable, or
						// the loader reported failure; EXTRA_STATUS carries whatever status
						// loadPlaylist left, such as NOT_FOUND or STALE, or LOADING when the
						// loader only reported failure.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
						localBroadcastManager.sendBroadcast(notLoadedIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expansion starts from currentPlaylist, so a load or setCurrentPlaylist must come
				// first; otherwise the request ends with ERROR_EXPANDING.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = currentPlaylist;
				Playlist newPlaylist = null;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);				
				} else {
					final String playlistId = playlist.id;
					final int filesResId =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId =
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionResId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId =
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveFileName =
						intent.getStringExtra(EXTRA_FILENAME);
					// Saving after expanding needs the flag; an empty file name turns it off,
					// while a missing one is passed on and rejected by savePlaylist with
					// ERROR_SAVING.
					final boolean savePlaylist =
						!"".equals(saveFileName) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);				
					} else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Kept in the field rather than a local so a cancel from
							// onStartCommand or onDestroy can reach it while expand runs.
							playlistExpander = new Playlist.PlaylistExpander(
								playlist.id,
								playlist.name
							);
							if (playlistExpander != null) {
								String[] files =
										resources.getStringArray(filesResId);
								String[] titles =
										resources.getStringArray(titlesResId);
								String[] descriptions =
										resources.getStringArray(descriptionResId);
								String[] trackTypes =
										resources.getStringArray(trackTypesResId);
								// The expander takes the current id and name and copies the
								// advance, play and repeat modes and the activity class name, so
								// the rebuilt playlist keeps these settings while its tracks come
								// from the four arrays.
								Playlist.PlaylistExpander expander = playlistExpander;
								expander.advanceMode = playlist.advanceMode;
								expander.playMode = playlist.playMode;
								expander.repeatMode = playlist.repeatMode;
								expander.activityClassName = playlist.activityClassName;
								newPlaylist = expander.expand(
									files,
									titles,
									descriptions,
									trackTypes
								).build();
							}
						}
					}
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Cancellation before expanding has already been reported
					} else if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The expanded playlist is passed to the cache, not the original one.
						AudioService.updateCachedPlaylist(newPlaylist);
						if (newPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced before the broadcast is sent, so a
							// receiver calling getCurrentPlaylist gets the expanded playlist.
							currentPlaylist = newPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							localBroadcastManager.sendBroadcast(expandedIntent);
						}
						// The save runs after the EXPANDED broadcast, so listeners get EXPANDED
						// first and then SAVED or ERROR.
						if (savePlaylist) {
							savePlaylist(newPlaylist, saveFileName);
						}
					} else {
						// Reached when resources were null or the expander returned no playlist.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// A save always writes currentPlaylist; the intent supplies only the file name.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
					currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME)
				);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns the full playlist only when the header reads without cancellation or failure and its
	 * saved timestamp is within maxAgeMillis, otherwise null with the reason left in status.
	 * Example: with a max of 86400000 and a header timestamp 90000000 ms before now, loadTime is
	 * 90000000 and the result is STALE; a timestamp in the future gives a negative loadTime and is
	 * also STALE unless maxAgeMillis is 0 or less.
	 */
	private Playlist loadPlaylist(
		String fileName,
		long maxAgeMillis
	) {
		Playlist playlist = null;
		// Kept in the field so a cancel can reach it during readHeader and readPlaylist.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before reading, so the age is measured from when this load started.
				final long timestamp = System.currentTimeMillis();
				playlistLoader.readHeader(this, fileName);
				if (!playlistLoader.isCancelled()) {
					if (!playlistLoader.isFailed()) {
						final long loadTime =
							timestamp - playlistLoader.timestamp;
						if (maxAgeMillis <= 0 || (loadTime >= 0 && loadTime <= maxAgeMillis)) {
							playlist = playlistLoader.readPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
							// Only a playlist that passed the age check is cached in AudioService.
							AudioService.cachePlaylist(playlist);
						} else {
							setStatus(PlaylistStatus.STALE);
						}
					}
				}
			} catch (IOException ioe) {
				// A missing file is reported as NOT_FOUND instead of an error, and is not logged.
				if (ioe instanceof FileNotFoundException) {
					setStatus(PlaylistStatus.NOT_FOUND);
				} else {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		}
		return playlist;
	}
	
	/**
	 * Rejects a null playlist or a null or empty file name with ERROR_SAVING; otherwise saves
	 * through a new loader and ends with SAVED and a saved broadcast, or ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(
		Playlist playlist,
		String fileName
	) {
		if (
			playlist == null || fileName == null || "".equals(fileName)
		) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Putting the saving loader in playlistLoader is why onDestroy leaves the loader alone
			// while the status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}
	
	private void broadcastPlaylistSaved(String fileName)
	{
		Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, fileName);
		localBroadcastManager.sendBroadcast(savedIntent);
	}
	
	/**
	 * Sends the status held at the moment of the call, so each caller runs setStatus first.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			errorIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(errorIntent);
	}

	/**
	 * Each change goes both to the field and to preferences; the static checks below read only the
	 * preference copy.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	/**
	 * Returns UNKNOWN until a status has been stored; valueOf throws IllegalArgumentException for
	 * a stored name that matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
			PREFS_NAME,
			Context.MODE_PRIVATE
		);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * commit writes synchronously, so the status is stored before the worker thread takes its next
	 * step.
	 */
	private void saveStatus(
		String key,
		PlaylistStatus status
	) {
		SharedPreferences prefs = getSharedPreferences(
			PREFS_NAME,
			Context.MODE_PRIVATE
		);
		if (prefs != null) {
			SharedPreferences.Editor prefEditor = prefs.edit();
			if (prefEditor != null) {
				prefEditor.putString(key, status.name());
				prefEditor.commit();
			}
		}
	}

	/**
	 * Reads the stored status, so it reflects the last status set even after the service has
	 * stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.LOADING ||
				playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.SAVING ||
				playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Lets callers supply the playlist that later expand and save requests work on.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
}
