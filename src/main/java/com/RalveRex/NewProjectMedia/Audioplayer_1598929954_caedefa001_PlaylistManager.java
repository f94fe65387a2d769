/*
 * Runs playlist load, expand and save requests one by one on the IntentService worker thread,
 * chosen by the intent's action, and reports outcomes through local broadcasts carrying the
 * filename, playlist id or status name. The last loaded or expanded playlist sits in a static
 * field that getCurrentPlaylist and setCurrentPlaylist expose, and expand works on whatever that
 * field holds. Each status change goes both to a volatile field and to shared preferences, so the
 * static query methods can answer from any context. Cancel intents are caught in onStartCommand,
 * which flags the running loader or expander that the worker checks afterwards.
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

public class Audioplayer_1598929954_caedefa001_PlaylistManager extends IntentService {
    /**
     * Prefix of the four request actions. BROADCAST_BASE starts with the same text, so the
     * broadcast actions share it, while EXTRA_BASE uses a shorter prefix.
     */
    private static final String ACTION_BASE =
            "com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.";
    private static final String BROADCAST_BASE =
            "com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.broadcast.";
    private static final String EXTRA_BASE = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.";
    /**
     * Name of the preferences file that holds the persisted status under the key "STATUS".
     */
    private static final String PREFS_NAME =
            "com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager";

    /**
     * Intent action variables
     */
    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

    /**
     * NOT_LOADED and ERROR carry the status name under EXTRA_STATUS, so receivers can tell which
     * failure occurred.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";

    private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
    /**
     * Zero or a negative value turns off the freshness check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";

    /**
     * Static, so it outlives each service instance and is shared between the worker thread and
     * callers of getCurrentPlaylist. It is written only after a load or expand succeeds, or
     * through setCurrentPlaylist.
     */
    private static Playlist loadedPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * In-memory copy of the current status. broadcastError, the NOT_LOADED broadcast and onDestroy
     * read this field, while other components read the persisted copy through getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Sets the age limit to zero, which skips the staleness check, so the saved playlist loads
     * however old its header timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598929954_caedefa001_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1598929954_caedefa001_PlaylistManager() {
        super("Audioplayer_1598929954_caedefa001_PlaylistManager");
    }

    /**
     * Set and save the latest status
     * @param newStatus The latest status
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is set before the preferences write, so a broadcast sent right after reports
        // the new status.
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    /**
     * Save the latest status
     * @param key The key
     * @param newStatus The latest status
     */
    private void saveStatus(String key, PlaylistStatus newStatus) {
        // commit() writes synchronously, so the stored status is current by the time setStatus
        // returns.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted status rather than the service field, so it works whether or not the
     * service is running. It returns UNKNOWN when nothing is stored yet, and valueOf throws
     * IllegalArgumentException if the stored text names no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus loadingStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            loadingStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return loadingStatus;
    }

    /**
     * For example, a stored FRESH or EXPANDED gives false; only LOADING or EXPANDING gives true.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Expanding counts here too, since an expand request can go on to save when
     * EXTRA_SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Because BROADCAST_BASE begins with this text, a prefix match on it covers both request
     * actions and broadcast actions.
     */
    public static String getActionPrefix() {
        return ACTION_BASE;
    }

    /**
     * These are fields rather than locals so that onStartCommand and onDestroy, on the main
     * thread, can reach the one currently working. Being volatile makes the latest reference
     * visible across threads.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent. Nothing here resets it, so later requests handled by this same
     * instance also see it as true.
     */
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        loadedPlaylist = newPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast below is sent through this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; loading and expanding are cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            // Same direct state write as in onStartCommand; the worker sees it through
            // loader.isCancelled().
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread for each queued intent in arrival order, so loads, expands and
     * saves never overlap. A cancel intent also arrives here after onStartCommand has acted on it,
     * and nothing further happens.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Playlist newPlaylist;
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before validation, so even a rejected request leaves a stored
                // outcome (ERROR_LOADING).
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the limit is 86400000 ms, that is 24 hours.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (null == filename || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // loadPlaylist sets the status itself and returns null for a stale, missing,
                // unreadable, cancelled or failed file.
                newPlaylist = loadPlaylist(filename, maxAge);
                // Checked after the load returns, so a cancel raised mid-read overrides whatever
                // the load produced. The expander check also picks up an expand that was cancelled
                // earlier in this instance.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null result is reported as NOT_LOADED with the status loadPlaylist left
                // behind: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the header read
                // failed without throwing.
                if (newPlaylist != null) {
                    if (newPlaylist != null) {
                        Intent response = new Intent();
                        response.setAction(BROADCAST_PLAYLIST_LOADED);
                        response.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced before sending, so receivers that call
                        // getCurrentPlaylist get the playlist named in the broadcast.
                        loadedPlaylist = newPlaylist;
                        response.putExtra(EXTRA_FILENAME, filename);
                        response.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(response);
                    }
                } else {
                    Intent response = new Intent();
                    response.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    response.addCategory(Intent.CATEGORY_DEFAULT);
                    response.putExtra(EXTRA_STATUS, status.name());
                    response.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(response);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so that a concurrent setCurrentPlaylist cannot change the
                // source midway.
                Playlist playlist = loadedPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String currentPlaylistId = playlist.id;
                // A missing extra gives 0, which names no resource. getStringArray then throws
                // Resources.NotFoundException, which is not caught here, so callers must supply
                // all four ids.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off. A null filename still lets the flag through,
                // and savePlaylist then ends in ERROR_SAVING.
                boolean saveAfterExpand = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                newPlaylist = null;
                // A cancel that arrived before this point skips the expansion altogether.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Stored in the field before expanding, so a cancel that arrives meanwhile
                        // reaches this expander.
                        this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (expander != null) {
                            String[] filePaths = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Copying the source's modes and activity class name keeps them on the
                            // expanded playlist.
                            Playlist.PlaylistExpander currentExpander = this.expander;
                            currentExpander.advanceMode = playlist.advanceMode;
                            currentExpander.playMode = playlist.playMode;
                            currentExpander.repeatMode = playlist.repeatMode;
                            currentExpander.activityClassName = playlist.activityClassName;
                            // The source playlist stays in loadedPlaylist; it is replaced only
                            // when the built result succeeds below.
                            newPlaylist = currentExpander.expand(filePaths, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    // Already reported as cancelled before any expansion started
                } else if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                } else {
                    if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The cache is updated with the new expanded playlist before the shared
                        // playlist is replaced below.
                        AudioService.updateCachedPlaylist(newPlaylist);

                        if (newPlaylist != null) {
                            Intent response = new Intent();
                            response.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            response.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, as in the load branch.
                            loadedPlaylist = newPlaylist;
                            response.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            broadcastManager.sendBroadcast(response);
                        }

                        // The save runs in the same worker call after the expanded broadcast, so
                        // the final stored status becomes SAVED or ERROR_SAVING instead of
                        // EXPANDED.
                        if (saveAfterExpand) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        // Reached when build returned null or resources were unavailable.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the shared playlist holds when this intent runs. A null playlist,
                // or a null or empty filename, gives ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, so a cancel
     * can reach the loader or expander of the request the worker is busy with. The cancel intent
     * is still handed to super, which queues it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Get a playlist
     * @param filename The playlist filename
     * @param maxAge The max age that it can be
     * @return The playlist if it was loaded
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Each load puts a new loader in the shared field so that a cancel reaches the current
        // one.
        loader = new Playlist.PlaylistLoader();
        Playlist newPlaylist = null;
        if (loader != null) {
            try {
                // Taken before the header is read, so a slow read does not add to the measured
                // age.
                long now = System.currentTimeMillis();
                loader.readHeader(this, filename);

                if (loader.isCancelled() || loader.isFailed()) {
                    return newPlaylist;
                }

                // Example: with maxAge 86400000 and a header timestamp 90000000 ms old, diff
                // exceeds the limit, so the result is STALE and no body is read. A timestamp in
                // the future gives a negative diff and is stale too.
                long diff = now - loader.timestamp;

                if (maxAge > 0 && (diff < 0 || diff > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return newPlaylist;
                }

                // The body is read only once the header has passed the age check.
                newPlaylist = loader.readPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                // Store as cached playlist
                AudioService.cachePlaylist(newPlaylist);

            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to give NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }

    /**
     * Used by both the save action and save-after-expand. It reports only through the status and a
     * saved or error broadcast, and never passes an IOException to its caller.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader field now holds a saving loader, which onDestroy leaves alone while the
        // status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Just broadcast that a certain playlist was saved
     * @param filename The playlist filename
     */
    private void broadcastSaved(String filename) {
        Intent response = new Intent();
        response.setAction(BROADCAST_PLAYLIST_SAVED);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(response);
    }

    /**
     * Reads the status field, so each caller sets the failure status first. The filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent response = new Intent();
        response.setAction(BROADCAST_ERROR);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            response.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            response.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(response);
    }
}
