/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. Each step records a PlaylistStatus both
 * in a field and in private SharedPreferences. The static helpers read that stored value, so other
 * components can check progress without a reference to the service. A successful load or expansion
 * replaces the static currentPlaylist and updates the AudioService cache, and an expansion can
 * chain into a save. A cancel intent is caught in onStartCommand on the main thread, which flags
 * the running loader or expander before the queued work checks for cancellation.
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

public class Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager extends IntentService {
    /**
     * Command actions share this prefix, and every broadcast action below extends it as well, so
     * getActionPrefix matches both kinds.
     */
    public static final String ACTION_BASE = "com.RalveRex.NewProjectMedia.Audioplayer_1598929884_fd8d6a6a4a.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

    public static final String BROADCAST_ACTION_BASE = ACTION_BASE + "broadcast.";
    public static final String BROADCAST_ACTION_LOADED = BROADCAST_ACTION_BASE + "PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_NOT_LOADED = BROADCAST_ACTION_BASE + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_EXPANDED = BROADCAST_ACTION_BASE + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_ACTION_SAVED = BROADCAST_ACTION_BASE + "PLAYLIST_SAVED";
    public static final String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_BASE + "ERROR";

    /**
     * Extra keys use their own prefix, separate from ACTION_BASE, so senders and receivers must
     * build keys from these constants.
     */
    protected static final String EXTRA_BASE = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.";
    protected static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
    protected static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
    protected static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    protected static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
    protected static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
    protected static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
    protected static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
    /**
     * The value is compared with an age measured in milliseconds; 0 or less turns the age check
     * off.
     */
    protected static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
    protected static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";

    /**
     * Key of the single preference entry that holds the name of the last recorded status.
     */
    protected static final String STATUS = "STATUS";
    private static final String PREFS_NAME = "com.RalveRex.NewProjectMedia.Audioplayer_1598929884_fd8d6a6a4a.PlaylistManager";

    /**
     * Static, so the playlist outlives any one service instance and is visible through
     * getCurrentPlaylist in the same process; only a successful load or expansion, or
     * setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Used for loading and also to wrap the playlist during a save; onStartCommand and onDestroy
     * may cancel it on the main thread while the worker runs it, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * Set by a cancel intent and never reset in this class, so every later load or expand handled
     * by the same instance reports cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the stored preference; the error and not-loaded broadcasts copy its name, so it must
     * be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager() {
        super("Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager");
    }

    /**
     * Builds a load request with max age 0, which skips the staleness check, so a stored playlist
     * of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String playlist) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlist);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the header read fails or is cancelled, when the file is missing or
     * unreadable, or when it is too old; only the last three cases change the status, so otherwise
     * it keeps the value the caller set.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeSecs) {
        Playlist datasource = null;
        this.loadTask = new Playlist.PlaylistLoader();
        if (this.loadTask != null) {
            try {
                // The time is taken before reading, so the header read itself does not count
                // toward the age.
                long now = System.currentTimeMillis();
                this.loadTask.readHeader(this, fileName);
                if (!this.loadTask.isCancelled() && !this.loadTask.isFailed()) {
                    long age = now - this.loadTask.timestamp;
                    // Example: with a limit of 86400000 and a header stamped 90000000 ms ago, age
                    // exceeds the limit and the result is STALE; a timestamp in the future gives a
                    // negative age and is also stale.
                    if (maxAgeSecs > 0 && (age < 0 || age > maxAgeSecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    datasource = this.loadTask.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // The cache is filled here, before the caller checks for cancellation, so a
                    // load cancelled after this point can still leave its playlist cached.
                    AudioService.cachePlaylist(datasource);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return datasource;
    }

    /**
     * Reads the persisted status, so it works from any context even when the service is not
     * running; it returns UNKNOWN if nothing was stored yet, and Enum.valueOf throws
     * IllegalArgumentException if the stored string names no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs == null || !prefs.contains(STATUS)) {
            return status;
        }
        return PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    public static String getActionPrefix() {
        return ACTION_BASE;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or empty name fails at once with ERROR_SAVING; otherwise the status goes
     * SAVING, then SAVED or ERROR_SAVING, each with its broadcast. While the status is SAVING,
     * onDestroy does not cancel the loader created here, so this write can finish.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            this.loadTask = new Playlist.PlaylistLoader(playlist);
            if (this.loadTask == null) {
                return;
            }
            try {
                this.loadTask.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(fileName, null);
            }
        }
    }

    /**
     * Keeps the field and the stored preference in step; call it before any broadcast that carries
     * the status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref(STATUS, status);
    }

    private void sendSavedBroadcast(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(this.EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so a receiver that calls getStatus after the following
     * broadcast already reads the new value.
     */
    private void saveStatusPref(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name, plus the file name and playlist id only when they are
     * given; it needs broadcastManager, which onCreate sets.
     */
    private void sendErrorBroadcast(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(this.EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(this.EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(this.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Like the two helpers below, this reads the stored status, so it reflects the last step
     * recorded by any service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager delivers only inside this app's process, so receivers must
        // register with the same manager to get the outcome broadcasts.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the loader is left alone; otherwise a running or pending
        // load or expansion is cancelled as the service goes away.
        if (this.status != PlaylistStatus.SAVING && this.loadTask != null && (this.loadTask.isRunning() || this.loadTask.isPending())) {
            this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expandTask != null && (this.expandTask.isRunning() || this.expandTask.isPending())) {
            this.expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isSave;
        Playlist playlist;
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(this.EXTRA_FILENAME);
                // When the extra is missing the limit defaults to 86400000, while createLoadIntent
                // passes 0 to disable the age check.
                long maxAgeSecs = intent.getLongExtra(this.EXTRA_MAX_AGE_MILLISECS, 86400000);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(fileName, null);
                    return;
                }
                Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeSecs);
                // Cancellation wins over a result: a flag from onStartCommand, or a cancelled
                // loader or expander, turns even a loaded playlist into CANCELLED_LOADING.
                if (this.cancelled || ((this.loadTask != null && this.loadTask.isCancelled()) || (this.expandTask != null && this.expandTask.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(fileName, null);
                    return;
                } else if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_ACTION_LOADED);
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The static playlist is replaced only after the cancel check, so a
                        // cancelled load leaves the previous playlist current.
                        currentPlaylist = loadedPlaylist;
                        loadedIntent.putExtra(this.EXTRA_FILENAME, fileName);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                        return;
                    }
                    return;
                } else {
                    // Covers the missing, stale, unreadable and failed-header cases, which the
                    // STATUS extra tells apart; it still reads LOADING when the header read failed
                    // without an exception.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_ACTION_NOT_LOADED);
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    notLoadedIntent.putExtra(this.EXTRA_STATUS, this.status.name());
                    notLoadedIntent.putExtra(this.EXTRA_FILENAME, fileName);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the current playlist, so a load or setCurrentPlaylist must
                // come first.
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                String playlistId = currentPlaylist.id;
                // Missing resource ids default to 0, and getStringArray throws
                // Resources.NotFoundException for an id that names no string array, so callers
                // must pass all four.
                int filesResId = intent.getIntExtra(this.EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(this.EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(this.EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(this.EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(this.EXTRA_FILENAME);
                // A null file name does not equal the empty string, so a save can still be
                // requested with no name; savePlaylist then reports ERROR_SAVING.
                if (!"".equals(fileName) && intent.getBooleanExtra(this.EXTRA_SAVE_AFTER_EXPANDING, false)) {
                    isSave = true;
                } else {
                    isSave = false;
                }
                // A cancel that arrived before this point is reported once here, with the id of
                // the playlist being expanded, and the status check below then skips it.
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylist.id);
                    playlist = null;
                } else if (currentPlaylist == null) {
                    playlist = null;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        this.expandTask = new Playlist.PlaylistExpander(playlistId, currentPlaylist.name);
                        if (this.expandTask != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The expanded playlist copies the advance, play and repeat modes and the
                            // activity of the current playlist, then adds the tracks built from the
                            // parallel resource arrays.
                            Playlist.PlaylistExpander expander = this.expandTask;
                            expander.advanceMode = currentPlaylist.advanceMode;
                            expander.playMode = currentPlaylist.playMode;
                            expander.repeatMode = currentPlaylist.repeatMode;
                            expander.activityClassName = currentPlaylist.activityClassName;
                            playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                }
                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    // Already reported as cancelled before any expansion started
                } else if (this.expandTask != null && this.expandTask.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The cache update and the broadcast happen before the optional save, so
                    // receivers get the expanded playlist even if the save then fails.
                    AudioService.updateCachedPlaylist(playlist);
                    if (playlist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_ACTION_EXPANDED);
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = playlist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                    }
                    // savePlaylist sets SAVING itself, so a chained save moves the status from
                    // EXPANDED to SAVING just as ACTION_SAVE does.
                    if (isSave) {
                        savePlaylist(playlist, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(this.EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the loader and
        // expander while the worker is still busy with an earlier request. The cancel intent
        // itself is still queued, and onHandleIntent then does nothing with it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loadTask != null) {
                this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expandTask != null) {
                this.expandTask.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
