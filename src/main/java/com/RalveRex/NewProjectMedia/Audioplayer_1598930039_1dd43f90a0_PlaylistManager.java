/*
 * Runs playlist work as an IntentService: LOAD, EXPAND and SAVE intents are handled one at a time
 * on the worker thread, and CANCEL is acted on at once on the main thread. Each step writes a
 * PlaylistStatus both to a volatile field and to SharedPreferences, so other components can query
 * it through the static is* helpers without binding to the service. Results go out as local
 * broadcasts that carry the status name, the filename and the playlist id. The static
 * currentPlaylist is filled by LOAD and read by EXPAND and SAVE, so those two need an earlier LOAD
 * or setCurrentPlaylist call.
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

public class Audioplayer_1598930039_1dd43f90a0_PlaylistManager extends IntentService
{
	/**
	 * Returns the shared start of the action and broadcast strings matched below, so callers can
	 * build or filter those names from one value.
	 */
	public static String getActionPrefix()
	{
		return "com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.";	
	}	
	
	/**
	 * Builds an explicit LOAD intent for this service. Passing 0 as the maximum age makes
	 * loadPlaylist skip its staleness test, because that test only applies when the maximum age is
	 * above 0.
	 */
	static Intent buildLoadIntent(Context context, String filename) 
	{
		Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.action.LOAD", null,	context, Audioplayer_1598930039_1dd43f90a0_PlaylistManager.class);
		intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L); // ignore age of cached copy

		return intent;
	}	

	/**
	 * Written by setStatus on the worker thread and read on the main thread by onDestroy. It is
	 * volatile so each thread sees the latest value, and sendError reports its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent on the main thread and read by onHandleIntent on the worker thread.
	 * Nothing resets it, so it holds for the rest of this service instance.
	 */
	private volatile boolean cancelled = false;	

	/**
	 * Static, so the last loaded or expanded playlist outlives a single service instance and can
	 * be reached through the static accessors below.
	 */
	private static Playlist currentPlaylist;
		
	/**
	 * Volatile because the worker thread creates these objects while onStartCommand and onDestroy
	 * cancel them from the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1598930039_1dd43f90a0_PlaylistManager() 
	{
		super("Audioplayer_1598930039_1dd43f90a0_PlaylistManager");
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		// Every result and error broadcast goes through this manager, so it must be set before the
		// first intent is handled.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);		
	}	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// onStartCommand runs on the main thread before the intent is queued. This lets CANCEL
		// stop a LOAD or EXPAND that is still running on the worker thread. The CANCEL intent is
		// still passed to super, so it is also queued and later reaches the empty branch in
		// onHandleIntent.
		if (intent != null) 
		{
			String action = intent.getAction();
			if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.action.CANCEL".equals(action)) 
			{
				this.cancelled = true;
				if(this.playlistLoader != null)
				{					
		    		this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; 
				}
				if(this.playlistExpander != null)
				{					
		    		this.playlistExpander.cancel(); 
				}
				
				// force immediate shutdown of this service	
				stopSelf();				
			}
		}
		
		return super.onStartCommand(intent,flags, startId);
	}	
	
	@Override
	public void onDestroy() 
	{
		// A loader in use for a save is left running so the file write is not cut off. A loading
		// loader is cancelled only while it is running or pending.
		if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) && (this.playlistLoader.isRunning() || this.playlistLoader.isPending())) 
		{
			this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((this.playlistExpander != null) && (this.playlistExpander.isRunning() || this.playlistExpander.isPending())) 
		{
			this.playlistExpander.cancel();
		}
		
		super.onDestroy();
	}	

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
			String action = intent.getAction();
			if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.action.LOAD".equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME");
				// The default of 86400000 ms is 24 × 60 × 60 × 1000, one day. It applies only when
				// the extra is absent; buildLoadIntent always passes 0.
				long maxAgeMillisecs = intent.getLongExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS",	86400000L);
				
				// A null or empty filename fails at once. sendError leaves out a null filename but
				// includes an empty one.
				if ((filename == null) || "".equals(filename)) 
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
					return;
				}
				
				// Returns null when the load is cancelled, fails, is stale, is not found or throws
				// an IOException. In each of those cases except a cancel or a failure reported
				// without an exception, loadPlaylist has already set a matching status.
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// A loader cancelled at this point was stopped before reading, so this is
				// reported as a cancel and not as a normal empty result.
				if (this.cancelled || ((this.playlistLoader != null) && this.playlistLoader.isCancelled()) || ((this.playlistExpander != null) && this.playlistExpander.isCancelled())) 
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendError(filename, null);
					return;
				}
				
				// On success the status stays FRESH, as set in loadPlaylist, and the playlist
				// becomes current before the broadcast goes out, so receivers can read it through
				// getCurrentPlaylist.
				if (playlist != null) 
				{											
					if (playlist != null)
					{
						Intent resultIntent = new Intent();
						resultIntent.setAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.PLAYLIST_LOADED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						setCurrentPlaylist(playlist);
						resultIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", filename);
						resultIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						this.broadcastManager.sendBroadcast(resultIntent);								
					}
					
					return;	
				}
				
				// For a null result that was not cancelled, the status name tells receivers the
				// reason, for example STALE, NOT_FOUND or ERROR_LOADING. It stays LOADING if the
				// loader reported failure without throwing.
				Intent resultIntent = new Intent();
				resultIntent.setAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
				resultIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS", this.status.name());
				resultIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", filename);
				this.broadcastManager.sendBroadcast(resultIntent);					
				return;
			} 
			else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// EXPAND works on the current playlist, so a LOAD or setCurrentPlaylist must come
				// first.
				Playlist playlist = getCurrentPlaylist();
				if (playlist == null) 
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
					return;
				}
				
				String playlistId = playlist.id;
				// Each of the four ids is passed to getStringArray below, so the caller must
				// supply all four as array resources; the default of 0 does not name a resource.
				int filesId = intent.getIntExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesId = intent.getIntExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsId = intent.getIntExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesId = intent.getIntExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename = intent.getStringExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME");
				// True only when the flag is set and the filename is not "". A null filename
				// passes this test, but savePlaylist then rejects it and reports ERROR_SAVING.
				boolean saveAfterExpand = (false == "".equals(filename)) && intent.getBooleanExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				
				Playlist expanded = null;
				// A CANCEL that arrived before expansion began stops here, before any expander is
				// created.
				if (this.cancelled) 
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendError(null, playlist.id);
					return;
				}
				else if (playlist != null) 
				{					
					Resources resources = getResources();
					if (resources != null) 
					{					
						// The new expander takes the source playlist's id and name, and the modes
						// and activity class name are copied next, so the expanded playlist keeps
						// these settings.
						this.playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name); 
						if (this.playlistExpander != null) 
						{
							String[] files = resources.getStringArray(filesId);
							String[] titles = resources.getStringArray(titlesId);
							String[] descriptions = resources.getStringArray(descriptionsId);
							String[] trackTypes = resources.getStringArray(trackTypesId);			
							
							this.playlistExpander.advanceMode = playlist.advanceMode;
							this.playlistExpander.playMode = playlist.playMode;
							this.playlistExpander.repeatMode = playlist.repeatMode;
							this.playlistExpander.activityClassName = playlist.activityClassName;
							expanded = this.playlistExpander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
					
				// Catches a cancel that came in while expand or build was running on this thread.
				if ((this.playlistExpander != null) && this.playlistExpander.isCancelled()) 
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendError(null, playlistId);
					return;
				}
				
				if (expanded != null) 
				{
					setStatus(PlaylistStatus.EXPANDED);
					// The cache is refreshed with the expanded playlist, which is also made
					// current here.
					AudioService.updateCachedPlaylist(expanded);
					if (expanded != null) 
					{
						Intent resultIntent = new Intent();
						resultIntent.setAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						setCurrentPlaylist(expanded);
						resultIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
						this.broadcastManager.sendBroadcast(resultIntent);							
					}
									
					// The save runs after the EXPANDED broadcast on the same worker thread, so the
					// stored status then moves on to SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpand) 
					{
						savePlaylist(expanded, filename);
					}					
				} 
				else 
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, playlistId);
				}
				
				return;
			} 
			else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.action.SAVE".equals(action)) 
			{
				// SAVING is set before the call so that onDestroy does not cancel the loader that
				// savePlaylist creates. A null current playlist or a missing filename ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME"));
			} 
			else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.action.CANCEL".equals(action)) 
			{
				// handled in onStartCommand					
			}
		}
	}

	static void setCurrentPlaylist(Playlist playlist) 
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() 
	{
		return currentPlaylist;
	}

	/**
	 * Reads the persisted status and returns UNKNOWN when no status has been stored yet.
	 * Enum.valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
	 * name.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) 
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences settings = context.getSharedPreferences("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager", Context.MODE_PRIVATE);
		if ((settings != null) && settings.contains("STATUS")) 
		{
			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}	
		
		return status;
	}	
	
	/**
	 * Updates the in-memory field and the stored copy together, so getStoredStatus in other
	 * components reflects each step.
	 */
	private void setStatus(PlaylistStatus status) 
	{
		this.status = status;
		storeStatus("STATUS", status);
	}

	private void sendPlaylistSaved(String filename) 
	{
		Intent resultIntent = new Intent();
		resultIntent.setAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.PLAYLIST_SAVED");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", filename);
		
		this.broadcastManager.sendBroadcast(resultIntent);		
	}
	
	/**
	 * Sends a single ERROR broadcast for every failure. The current status name shows which step
	 * failed, and the filename and playlist id are added only when they are not null.
	 */
	private void sendError(String filename, String playlistId) 
	{
		Intent resultIntent = new Intent();
		resultIntent.setAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.ERROR");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) 
		{
			resultIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) 
		{
			resultIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		this.broadcastManager.sendBroadcast(resultIntent);		
	}

	/**
	 * commit writes synchronously, so the stored status has been written by the time the next step
	 * starts.
	 */
	private void storeStatus(String key, PlaylistStatus status) 
	{
		SharedPreferences settings = getSharedPreferences("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) 
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) 
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}		
	}
	
	/**
	 * Reads the header first so the age check can run before the body is read. For example, with a
	 * timestamp of 1000, a loadTime of 5000 and a maxAge of 3000, the age is 4000, which is above
	 * 3000, so the result is STALE. A negative age, where the timestamp is later than now, is
	 * STALE as well. A maxAge of 0 or less skips this check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) 
	{
		Playlist playlist = null;
		this.playlistLoader = new Playlist.PlaylistLoader();
		if (this.playlistLoader != null)
		{
			try 
			{
				// Taken before readHeader, so time spent reading counts in the playlist's favour.
				long loadTime = System.currentTimeMillis();				
	    		this.playlistLoader.readHeader(this, filename);	    			    		
				
				if (this.playlistLoader.isCancelled() || this.playlistLoader.isFailed()) 
				{
					return playlist;
				}
				
				long age = loadTime - this.playlistLoader.timestamp;
				if ((maxAgeMillisecs > 0L) && ((age < 0L) || (age > maxAgeMillisecs))) 
				{
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}

				playlist = this.playlistLoader.readPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// Only a fully read playlist reaches the cache; stale, failed and cancelled loads
				// return earlier.
				AudioService.cachePlaylist(playlist);
			} 
			catch (FileNotFoundException e) 
			{
				setStatus(PlaylistStatus.NOT_FOUND);				
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);				
			}
		}
		
		return playlist;
	}
	
	/**
	 * Answers from the stored status, so callers on other components can check for work in
	 * progress without binding to the service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) 
	{
		PlaylistStatus status = getStoredStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}	
	
	static boolean isSavingOrExpanding(ContextWrapper context) 
	{
		PlaylistStatus status = getStoredStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)); 
	}
	
	static boolean isExpanding(ContextWrapper context) 
	{
		return ((getStoredStatus(context) == PlaylistStatus.EXPANDING)); 
	}
	
	/**
	 * Wraps the playlist in a loader to write it. Invalid arguments and an IOException both fall
	 * through to the shared ERROR_SAVING path at the end.
	 */
	private void savePlaylist(Playlist playlist, String filename) 
	{
		if ((playlist != null) && (filename != null) && !("".equals(filename))) 
		{
			setStatus(PlaylistStatus.SAVING);
			
			// Stored in playlistLoader while the status is SAVING, which is the condition
			// onDestroy checks so that it leaves this loader running.
			this.playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (this.playlistLoader != null) 
			{
				try 
				{
					this.playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSaved(filename);
					return;
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}				
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendError(filename, null);
	}	
}
