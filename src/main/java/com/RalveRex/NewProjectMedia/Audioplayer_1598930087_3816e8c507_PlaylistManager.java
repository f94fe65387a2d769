/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. The action of each incoming intent picks a branch
 * in onHandleIntent. Loading reads a header, rejects it if too old, then reads the full playlist.
 * Expanding rebuilds the current playlist from four string-array resources and can save the result
 * afterwards. Each status is kept in a volatile field and in private shared preferences, so other
 * components can poll it through readStatus and the is… helpers. The result is held in a static
 * field that setCurrentPlaylist and getCurrentPlaylist share. Cancel intents are handled in
 * onStartCommand on the main thread, which flags the running loader or expander while the worker
 * carries on.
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

/**
 * IntentService queues intents and hands them to onHandleIntent in order on a single worker
 * thread, so loader, expander and status are written on the worker and read on the main thread in
 * onStartCommand and onDestroy.
 */
public class Audioplayer_1598930087_3816e8c507_PlaylistManager extends IntentService {

    // Actions
    private static final String ACTION_PREFIX = "com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.";
    /**
     * Each action is the prefix plus a suffix, so the load action ends in "action.LOAD".
     * onHandleIntent matches incoming actions against these strings with equals.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX.concat("action.LOAD");
    private static final String ACTION_SAVE = ACTION_PREFIX.concat("action.SAVE");
    private static final String ACTION_EXPAND = ACTION_PREFIX.concat("action.EXPAND");
    private static final String ACTION_CANCEL = ACTION_PREFIX.concat("action.CANCEL");

    // When we're broadcasting, we use ACTION_BROADCAST_PREFIX + the action that we're broadcasting
    private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast" + ".";

    // Parameters to this service.
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * 1000*60*60*24 = 86,400,000 ms, which fits in an int and is widened to long as the
     * getLongExtra default when a load intent has no max-age extra.
     */
    private static final int DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // one day in milliseconds
    private static final String EXTRA_FILENAME = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Status, used to monitor progress
    private static final String PREFS_FILENAME = "com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager";
    /**
     * Key under which putStatus stores the status enum's name and readStatus reads it back.
     */
    private static final String STATUS_KEY = "STATUS";
    /**
     * In-memory copy of the last status given to setStatus. Error and not-loaded broadcasts copy
     * its name into the STATUS extra, and onDestroy reads it to decide whether to spare a save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Results from this service.
    private static final String EXTRA_PLAYLIST_ID = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Extra key for the status name attached to error and not-loaded broadcasts.
     */
    private static final String STATUS = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS";

    // Broadcasts
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX.concat("PLAYLIST_LOADED");
    /**
     * Sent when a load ends with no playlist and no cancellation, for example after a stale
     * header, a missing file or a read error.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX.concat("PLAYLIST_NOT_LOADED");
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX.concat("PLAYLIST_SAVED");
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX.concat("PLAYLIST_EXPANDED");
    private static final String BROADCAST_ERROR = ACTION_BROADCAST_PREFIX.concat("ERROR");

    // Broadcast manager - used to broadcast data back to the caller
    private LocalBroadcastManager broadcastManager;

    // The PlaylistLoader, members need to be volatile so can be properly seen from multiple threads
    private volatile Playlist.PlaylistLoader loader;

    // The PlaylistExpander, members need to be volatile so can be properly seen from multiple threads
    private volatile Playlist.PlaylistExpander expander;

    // If operation is cancelled
    private volatile boolean cancelled;

    // The current playlist
    private static Playlist currentPlaylist;

    /**
     * Same string as ACTION_CANCEL, so onStartCommand recognises cancel intents on arrival even
     * while an earlier intent is still running on the worker.
     */
    private static final String ACTION_CANCEL_ON_DESTROY = ACTION_CANCEL;

    public Audioplayer_1598930087_3816e8c507_PlaylistManager() {
        // The name passed to super becomes the name of the worker thread.
        super("Audioplayer_1598930087_3816e8c507_PlaylistManager");
    }

    /**
     * Gets the intent for loading a playlist
     *
     * @param context Context
     * @param filename Filename to load the playlist from
     * @return The load intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Start the load playlist service
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598930087_3816e8c507_PlaylistManager.class);
        // Read back in the LOAD branch. A null or empty filename makes that branch report
        // ERROR_LOADING.
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness test in loadPlaylist, so a load started from this
        // intent accepts a playlist of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads a Playlist from file.
     *
     * @param filename filename to load
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Kept in the field rather than a local so that onStartCommand and onDestroy can mark this
        // load cancelled while the reads are running.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                // Only the header is read first, so the timestamp can be checked before the whole
                // playlist is read.
                loader.readHeader(this, filename);
                // The status is left at LOADING, as set by onHandleIntent. The null return is then
                // handled in onHandleIntent, which reports a cancel if the loader says it was
                // cancelled.
                if (loader.isCancelled() || loader.isFailed()) {
                    // Cancelled or failed - don't store the status
                } else {
                    // Reject the playlist if the max age is > 0 and it is older than that
                    long ageOfEntry = (now - loader.timestamp);
                    // Age is measured from the time taken before reading. With a max age of
                    // 86,400,000, a timestamp 90,000,000 ms old gives STALE. A timestamp later
                    // than now gives a negative age, which is also STALE. A max age of 0 skips the
                    // test.
                    if (maxAgeMillisecs > 0 && (ageOfEntry < 0 || ageOfEntry > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh header leads to reading the whole playlist, which is also
                        // handed to AudioService's cache before it is returned.
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.cachePlaylist(playlist);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Non-null only on the fresh path. Staleness, cancellation, failure and exceptions all
        // return null.
        return playlist;
    }

    /**
     * Gets the last recorded status
     *
     * @return the last recorded status
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // MODE_PRIVATE preferences outlive a service instance, so this returns the last status
        // written, possibly by an earlier run. It returns UNKNOWN when nothing has been written.
        SharedPreferences sp = contextWrapper.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(STATUS_KEY)) {
            // valueOf throws IllegalArgumentException for a string that is not a constant name.
            // putStatus only stores name() values, which convert back exactly.
            status = PlaylistStatus.valueOf(sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Gets the playlist manager action prefix
     *
     * @return Playlist manager action prefix
     */
    public static String getActionPrefix() {
        return Audioplayer_1598930087_3816e8c507_PlaylistManager.ACTION_PREFIX;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist The playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Lets another component set the playlist that the expand and save actions work on.
        Audioplayer_1598930087_3816e8c507_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Save playlist
     *
     * @param playlist The playlist to save
     * @param filename Filename to save playlist as
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null) {
            // A null playlist, or a null or empty filename, skips the save and falls through to
            // ERROR_SAVING.
            if (filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                // Held in the loader field while saving. onDestroy leaves it alone because the
                // status is SAVING, but a cancel in onStartCommand still sets its state.
                loader = new Playlist.PlaylistLoader(playlist);
                if (loader != null) {
                    try {
                        loader.save(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        broadcastPlaylistSaved(filename);
                        // Returning here keeps the error lines below from running after a
                        // successful save.
                        return;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }
        // Reached when there is no playlist, the filename is null or empty, or save throws an
        // IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        // The filename may be null, in which case broadcastError leaves the filename extra out.
        broadcastError(filename, null /* playlistId */);
    }

    /**
     * Sets the status
     *
     * @param status Status
     */
    private void setStatus(PlaylistStatus status) {
        // keep a copy in memory
        this.status = status;
        // put the status out to the shared preferences
        putStatus(STATUS_KEY, status);
    }

    /**
     * Broadcasts that the playlist was saved to file
     *
     * @param filename Filename
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Relies on onCreate having set broadcastManager.
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Puts the playlist manager status in the shared preference
     *
     * @param key Key
     * @param status Status
     */
    private void putStatus(String key, PlaylistStatus status) {
        // commit writes synchronously, so once it returns, readStatus in another component sees
        // the new value. Every setStatus call comes from the worker thread, so the blocking write
        // does not hold up the main thread.
        SharedPreferences sp = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error together with the current status
     *
     * @param filename the playlist filename
     * @param playlistId the playlist id
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers must call setStatus before this, since the broadcast carries whatever status is
        // current at that moment.
        intent.putExtra(STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The currently cached playlist
     *
     * @return the currently cached playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gets the expanding state
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the persisted status rather than the instance field, so any ContextWrapper can ask
        // without a reference to the service.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Gets the loading or expanding state
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Gets the saving or expanding state
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before the first onStartCommand of an instance, so the manager exists
        // before any intent is handled. Every broadcast path uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish, while a pending or running load has its state set
        // to CANCELLED directly.
        if (this.status != PlaylistStatus.SAVING) {
            // A save in progress is allowed to complete; otherwise a running loader is cancelled.
            if (this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is.
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set before the filename check, so isLoadingOrExpanding is true as soon as the
                // worker picks up the intent.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to one day when the intent lacks the extra. createLoadIntent always
                // supplies 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // Load the playlist
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null /* playlistId */);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Checked after loadPlaylist returns, because a cancel from onStartCommand can
                    // arrive at any point during the read.
                    if (this.cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null /* playlistId */);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                // broadcast that the playlist was loaded
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced before the broadcast is sent, so a
                                // receiver calling getCurrentPlaylist sees the newly loaded
                                // playlist.
                                Audioplayer_1598930087_3816e8c507_PlaylistManager.currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // broadcast that the playlist was not loaded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING. It stays
                            // LOADING if the loader reported failure without throwing.
                            broadcastIntent.putExtra(STATUS, this.status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on the playlist from the last load, expand or setCurrentPlaylist. With
                // none, the outer else reports ERROR_EXPANDING with no id.
                Playlist playlist = Audioplayer_1598930087_3816e8c507_PlaylistManager.currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    // Each value is a string-array resource id, and 0 is used when the extra is
                    // absent.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filenameToSave = intent.getStringExtra(EXTRA_FILENAME);
                    boolean save = !("".equals(filenameToSave));
                    // Saving after expansion needs a filename other than "" and the extra set to
                    // true.
                    boolean saveAfterExpanding = (save && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if (this.cancelled) {
                        // Cancelled before expanding
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null /* filename */, playlist.id);
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Assigned to the field so that a cancel from onStartCommand or
                            // onDestroy can reach it while expand() runs.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander expander = this.expander;
                                // Playback modes and the activity class name are copied from the
                                // source playlist. Its id and name went to the constructor.
                                expander.advanceMode = playlist.advanceMode;
                                expander.playMode = playlist.playMode;
                                expander.repeatMode = playlist.repeatMode;
                                expander.activityClassName = playlist.activityClassName;
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Only the cancelled-before-expanding path above sets this status after
                    // EXPANDING, and it has already broadcast its error, so nothing more is sent.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported as cancelled before any expansion started
                    } else if (this.expander != null && this.expander.isCancelled()) {
                        // A cancel that arrives during expand() shows up through the expander's
                        // own flag rather than the cancelled field.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null /* filename */, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            // AudioService's cache and currentPlaylist both get the expanded
                            // playlist before the expanded broadcast is sent.
                            setStatus(PlaylistStatus.EXPANDED);
                            // Update the cached playlist
                            AudioService.updateCachedPlaylist(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                // broadcast that the playlist was expanded
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                Audioplayer_1598930087_3816e8c507_PlaylistManager.currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            if (saveAfterExpanding) {
                                // savePlaylist moves the status through SAVING to SAVED or
                                // ERROR_SAVING and sends its own broadcast, so an expand followed
                                // by a save yields two broadcasts.
                                savePlaylist(expandedPlaylist, filenameToSave);
                            }
                        } else {
                            // Reached when expansion produced no playlist.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null /* filename */, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null /* filename */, null /* playlistId */);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set before the call so that onDestroy spares the save. savePlaylist sets SAVING
                // again itself.
                setStatus(PlaylistStatus.SAVING);
                // Save playlist
                savePlaylist(Audioplayer_1598930087_3816e8c507_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is passed straight to super, and onHandleIntent ignores it.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        final String action = intent.getAction();
        // This runs on the main thread while the worker may be busy, so a cancel takes effect
        // without waiting its turn in the queue.
        if (ACTION_CANCEL_ON_DESTROY.equals(action)) {
            this.cancelled = true;
            // Cancel Loading of Playlist
            if (this.loader != null) {
                // The loader's state is set directly, and its isCancelled checks then report the
                // cancel.
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            // Cancel Expanding of Playlist
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping the service leads to onDestroy, which again cancels any pending or running
            // expander, and any load unless a save is under way.
            stopSelf();
        }
        // super still queues the cancel intent, and no branch in onHandleIntent acts on it.
        return super.onStartCommand(intent, flags, startId);
    }

}
