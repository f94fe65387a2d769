/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus both in
 * memory and in private SharedPreferences, so other code can poll progress through the static
 * readStatus helpers without a service instance. A loaded or expanded playlist is kept in the
 * static currentPlaylist. Later expand and save requests work on that playlist, so it must first
 * be set by a load or by setCurrentPlaylist. Cancel requests skip the queue in onStartCommand and
 * flag the running loader or expander.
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

public class Audioplayer_1598930014_a211a4fb8d_PlaylistManager
extends IntentService
{
	private static final String ACTION_PREFIX = "com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.";
	/**
	 * Preferences file name shared by saveStatusToPrefs and readStatus, so both read and write the
	 * same STATUS entry.
	 */
	private static final String PLAYLIST_MANAGER_PREFS = "com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";

	private static final String ACTION_LOAD = "com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_SAVED = "com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String EXTRA_FILENAME = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Written on the worker thread and read on the main thread in onStartCommand and onDestroy,
	 * hence volatile; each load or save replaces the loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a service instance and is shared with getCurrentPlaylist callers; it
	 * is replaced after a successful load or expansion, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status;

	static Intent createLoadIntent (Context context, String filename)
	{
		// A max age of 0 makes loadPlaylist accept the file however old it is, unlike the one-day
		// default used when the extra is absent.
		Intent intent = new Intent (ACTION_LOAD, null, context, Audioplayer_1598930014_a211a4fb8d_PlaylistManager.class);
		intent.putExtra (EXTRA_FILENAME, filename);
		intent.putExtra (EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static Playlist getCurrentPlaylist ()
	{
		return currentPlaylist;
	}

	public Audioplayer_1598930014_a211a4fb8d_PlaylistManager ()
	{
		// IntentService uses this name for its worker thread; the UNKNOWN status set here is not
		// written to preferences.
		super ("Audioplayer_1598930014_a211a4fb8d_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Returns the full playlist only when the header's timestamp is within maxAgeMillis of now.
	 * Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or with status left
	 * at LOADING when the loader ends cancelled or failed.
	 */
	private Playlist loadPlaylist (String filename, long maxAgeMillis)
	{
		loader = new Playlist.PlaylistLoader ();
		Playlist playlist = null;
		if (loader == null)
		{
		}
		else
		{
			try
			{
				long now = System.currentTimeMillis ();
				loader.readHeader (this, filename);
				if (loader.isCancelled () || loader.isFailed ())
				{
					playlist = null;
				}
				else
				{
					// Example: maxAgeMillis 86,400,000 and a header stamped 90,000,000 ms before
					// now give age 90,000,000, so the result is STALE. A timestamp later than now
					// gives a negative age, which is also STALE unless maxAgeMillis is zero or
					// less.
					long age = now - loader.timestamp;
					// A non-positive maximum age accepts a file of any age
					if (maxAgeMillis <= 0 || age >= 0 && age <= maxAgeMillis)
					{
						playlist = loader.readPlaylist (this);
						setStatus (PlaylistStatus.FRESH);
						// The fresh playlist goes into AudioService's cache here; it becomes
						// currentPlaylist only later, in onHandleIntent.
						AudioService.cachePlaylist (playlist);
					}
					else
					{
						setStatus (PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException notFound)
			{
				setStatus (PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioException)
			{
				ioException.printStackTrace ();
				setStatus (PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Every status change is persisted before this returns, so readStatus in another component
	 * sees it right away.
	 */
	private void setStatus (PlaylistStatus status)
	{
		this.status = status;
		saveStatusToPrefs (PREFS_STATUS, status);
	}

	private void broadcastSaved (String filename)
	{
		Intent intent = new Intent ();
		intent.setAction (BROADCAST_PLAYLIST_SAVED);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra (EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast (intent);
	}

	/**
	 * commit() writes synchronously on the worker thread; the stored value is the enum name, which
	 * readStatus parses back with valueOf.
	 */
	private void saveStatusToPrefs (String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences (PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs == null)
		{
		}
		else
		{
			SharedPreferences.Editor editor = prefs.edit ();
			if (editor == null)
			{
			}
			else
			{
				editor.putString (key, status.name ());
				editor.commit ();
			}
		}
	}

	static void setCurrentPlaylist (Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Carries the current status name, so setStatus must run first for receivers to tell the
	 * causes apart; a null filename or id is left out of the intent.
	 */
	private void broadcastError (String filename, String playlistId)
	{
		Intent intent = new Intent ();
		intent.setAction (BROADCAST_ERROR);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra (EXTRA_STATUS, status.name ());
		if (filename != null)
		{
			intent.putExtra (EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra (EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast (intent);
	}

	/**
	 * Null or empty inputs skip the save and fall through to ERROR_SAVING. A successful save
	 * returns early after broadcasting, so only failures reach the last two lines.
	 */
	private void savePlaylist (Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals (filename))
		{
		}
		else
		{
			setStatus (PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader (playlist);
			if (loader == null)
			{
				return;
			}
			else
			{
				try
				{
					loader.save (this, filename);
					setStatus (PlaylistStatus.SAVED);
					broadcastSaved (filename);
					return;
				}
				catch (IOException ioException)
				{
					ioException.printStackTrace ();
				}
			}
		}
		setStatus (PlaylistStatus.ERROR_SAVING);
		broadcastError (filename, null);
	}

	/**
	 * Reads the persisted status, not the in-memory field, so it works from any context without a
	 * running service instance.
	 */
	static boolean isSavingOrExpanding (ContextWrapper context)
	{
		PlaylistStatus status = readStatus (context);
		return status != PlaylistStatus.SAVING && status != PlaylistStatus.EXPANDING ? false : true;
	}

	static boolean isExpanding (ContextWrapper context)
	{
		return readStatus (context) != PlaylistStatus.EXPANDING ? false : true;
	}

	static boolean isLoadingOrExpanding (ContextWrapper context)
	{
		PlaylistStatus status = readStatus (context);
		return status != PlaylistStatus.LOADING && status != PlaylistStatus.EXPANDING ? false : true;
	}

	public static String getActionPrefix ()
	{
		return ACTION_PREFIX;
	}

	@Override
	public void onCreate ()
	{
		super.onCreate ();
		// Obtained before any intent is handled; every broadcast goes through it and stays within
		// the app's process.
		broadcastManager = LocalBroadcastManager.getInstance (this);
	}

	@Override
	public void onDestroy ()
	{
		// A running save is left to finish. Only a pending or running load is cut short by forcing
		// its state to CANCELLED.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending () || loader.isRunning ()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending () || expander.isRunning ()))
		{
			expander.cancel ();
		}
		super.onDestroy ();
	}

	@Override
	protected void onHandleIntent (Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction ();
			if (ACTION_LOAD.equals (action))
			{
				// Set before the filename is checked, so pollers see LOADING for the whole
				// request.
				setStatus (PlaylistStatus.LOADING);
				String filename = intent.getStringExtra (EXTRA_FILENAME);
				// Defaults to one day
				long maxAgeMillis = intent.getLongExtra (EXTRA_MAX_AGE_MILLISECS, 24L * 60 * 60 * 1000);
				if (filename == null || "".equals (filename))
				{
					setStatus (PlaylistStatus.ERROR_LOADING);
					broadcastError (filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist (filename, maxAgeMillis);
					// Each of the three cancellation checks leaves its branch empty and falls
					// through to CANCELLED_LOADING below; only the two non-cancelled outcomes
					// return early.
					if (cancelled)
					{
					}
					else
					{
						boolean loaderCancelled = loader != null && loader.isCancelled ();
						if (loaderCancelled)
						{
						}
						else
						{
							boolean expanderCancelled = expander != null && expander.isCancelled ();
							if (expanderCancelled)
							{
							}
							else if (playlist == null)
							{
								// Status here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
								// if the loader failed without throwing.
								Intent notLoadedIntent = new Intent ();
								notLoadedIntent.setAction (BROADCAST_PLAYLIST_NOT_LOADED);
								notLoadedIntent.addCategory (Intent.CATEGORY_DEFAULT);
								notLoadedIntent.putExtra (EXTRA_STATUS, status.name ());
								notLoadedIntent.putExtra (EXTRA_FILENAME, filename);
								broadcastManager.sendBroadcast (notLoadedIntent);
								return;
							}
							else
							{
								if (playlist != null)
								{
									Intent loadedIntent = new Intent ();
									loadedIntent.setAction (BROADCAST_PLAYLIST_LOADED);
									loadedIntent.addCategory (Intent.CATEGORY_DEFAULT);
									// currentPlaylist is replaced before the broadcast, so a
									// receiver that calls getCurrentPlaylist gets the new
									// playlist.
									setCurrentPlaylist (playlist);
									loadedIntent.putExtra (EXTRA_FILENAME, filename);
									loadedIntent.putExtra (EXTRA_PLAYLIST_ID, playlist.id);
									broadcastManager.sendBroadcast (loadedIntent);
								}
								return;
							}
						}
					}
					setStatus (PlaylistStatus.CANCELLED_LOADING);
					broadcastError (filename, null);
				}
			}
			else
			{
				if (ACTION_EXPAND.equals (action))
				{
					setStatus (PlaylistStatus.EXPANDING);
					// Expansion works on whatever playlist was last loaded, expanded or set; with
					// none, the request ends as ERROR_EXPANDING.
					Playlist current = currentPlaylist;
					if (current == null)
					{
						setStatus (PlaylistStatus.ERROR_EXPANDING);
						broadcastError (null, null);
					}
					else
					{
						String playlistId = current.id;
						// Each extra is the resource id of a string array, and the four arrays are
						// passed together to expand.
						int filesResId = intent.getIntExtra (EXTRA_FILES_RES_ID, 0);
						int titlesResId = intent.getIntExtra (EXTRA_TITLES_RES_ID, 0);
						int descriptionsResId = intent.getIntExtra (EXTRA_DESCRIPTIONS_RES_ID, 0);
						int trackTypesResId = intent.getIntExtra (EXTRA_TRACK_TYPES_RES_ID, 0);
						String filename = intent.getStringExtra (EXTRA_FILENAME);
						// An empty filename turns the save off whatever the flag says; a null
						// filename is left to savePlaylist, which reports it as ERROR_SAVING.
						boolean saveAfterExpanding = "".equals (filename)? false: intent.getBooleanExtra (EXTRA_SAVE_AFTER_EXPANDING, false);
						Playlist expanded;
						if (cancelled)
						{
							setStatus (PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError (null, current.id);
							return;
						}
						else if (current == null)
						{
							expanded = null;
						}
						else
						{
							Resources resources = getResources ();
							if (resources == null)
							{
								expanded = null;
							}
							else
							{
								// The expander starts from the current playlist's id and name, and
								// the copied modes carry its playback settings over to the
								// expanded result.
								expander = new Playlist.PlaylistExpander (current.id, current.name);
								if (expander == null)
								{
									expanded = null;
								}
								else
								{
									String[] files = resources.getStringArray (filesResId);
									String[] titles = resources.getStringArray (titlesResId);
									String[] descriptions = resources.getStringArray (descriptionsResId);
									String[] trackTypes = resources.getStringArray (trackTypesResId);
									Playlist.PlaylistExpander currentExpander = expander;
									currentExpander.advanceMode = current.advanceMode;
									currentExpander.playMode = current.playMode;
									currentExpander.repeatMode = current.repeatMode;
									currentExpander.activityClassName = current.activityClassName;
									expanded = currentExpander.expand (files, titles, descriptions, trackTypes).build ();
								}
							}
						}
						// A cancel that arrives during expansion is reported as
						// CANCELLED_EXPANDING even if a result was built, and nothing is cached,
						// broadcast as expanded or saved.
						if (expander != null && expander.isCancelled ())
						{
							setStatus (PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError (null, playlistId);
							return;
						}
						if (expanded == null)
						{
							setStatus (PlaylistStatus.ERROR_EXPANDING);
							broadcastError (null, playlistId);
						}
						else
						{
							setStatus (PlaylistStatus.EXPANDED);
							// The cache is updated with the expanded playlist, which
							// currentPlaylist also becomes.
							AudioService.updateCachedPlaylist (expanded);
							if (expanded != null)
							{
								Intent expandedIntent = new Intent ();
								expandedIntent.setAction (BROADCAST_PLAYLIST_EXPANDED);
								expandedIntent.addCategory (Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist (expanded);
								expandedIntent.putExtra (EXTRA_PLAYLIST_ID, expanded.id);
								broadcastManager.sendBroadcast (expandedIntent);
							}
							if (saveAfterExpanding)
							{
								// The save runs inline in the same worker call, so status goes
								// from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
								savePlaylist (expanded, filename);
							}
						}
					}
				}
				else if (ACTION_SAVE.equals (action))
				{
					// SAVING is set here and again inside savePlaylist; the saved playlist is the
					// shared currentPlaylist, so a null one ends as ERROR_SAVING.
					setStatus (PlaylistStatus.SAVING);
					Playlist playlist = currentPlaylist;
					String filename = intent.getStringExtra (EXTRA_FILENAME);
					savePlaylist (playlist, filename);
				}
				else
				{
					// Cancelling is handled in onStartCommand()
					ACTION_CANCEL.equals (action);
				}
			}
		}
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		// IntentService hands intents to onHandleIntent one at a time, so a cancel has to act
		// here, on the main thread, to reach work already running.
		if (intent != null && ACTION_CANCEL.equals (intent.getAction ()))
		{
			cancelled = true;
			if (loader != null)
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel ();
			}
			// The cancel intent is still passed to super below and later reaches onHandleIntent,
			// where it does nothing.
			stopSelf ();
		}
		return super.onStartCommand (intent, flags, startId);
	}

	/**
	 * Gives UNKNOWN when the preferences or the STATUS key are missing.
	 */
	static PlaylistStatus readStatus (ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences (PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs == null)
		{
		}
		else if (!prefs.contains (PREFS_STATUS))
		{
		}
		else
		{
			status = PlaylistStatus.valueOf (prefs.getString (PREFS_STATUS, PlaylistStatus.UNKNOWN.name ()));
		}
		return status;
	}
}
