/*
 * Drives an audio-player screen: a RecyclerView shows the tracks of a local Playlist, and the
 * activity binds to AudioService for playback. It hands its playlist to the service, or adopts the
 * service's copy when both describe the same list. The playlist is either built from resource
 * arrays in onCreate or delivered by the playlist manager service, whose LOADED and EXPANDED local
 * broadcasts swap in a new Playlist, resync it with the service and redraw the list. Service
 * broadcasts update the seek bar, time labels, title and play/pause buttons, while a one-second
 * self-reposting runnable advances the bar during playback. Per-track context menu actions set
 * sounds behind a write-settings then storage-permission chain, share, manage cached downloads or
 * fetch metadata into a dialog. Binding and receivers are set up in onStart and torn down in
 * onStop; shuffle and repeat modes persist in shared preferences.
 */
package com.RalveRex.NewProjectMedia;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener for every control button wired in onCreate. refreshTrackList also
 * passes it three times to AudioListAdapter: as context, as row click listener and as context menu
 * listener.
 */
public class Audioplayer_1598929849_4b5f841ac4 extends AndromoActivity
        implements View.OnClickListener,
        AudioListAdapter.ItemClickListener,
        AudioListAdapter.ContextMenuListener {

    private static boolean firstRun = true;
    /**
     * Shared by all instances of the activity; isParentReachable returns its check of this
     * activity against the string "material".
     */
    private static AndromoActivity.ThemeChecker activityHelper = new AndromoActivity.ThemeChecker();
    /**
     * Ids 1 to 3 play three roles at once: context-menu group id, runtime-permission request code
     * and pendingPermissionType value. requestRingtonePermission and onRequestPermissionsResult
     * map each one back to a RingtoneManager sound type.
     */
    private static final int SET_AS_RINGTONE_REQUEST_ID = 1;
    private static final int SET_AS_NOTIFICATION_SOUND_REQUEST_ID = 2;
    private static final int SET_AS_ALARM_SOUND_REQUEST_ID = 3;
    /**
     * Context-menu group ids; onContextItemSelected switches on the group id, while the item id
     * carries the track position.
     */
    private static final int SHARE_GROUP_ID = 4;
    private static final int TRACK_INFO_GROUP_ID = 6;
    /**
     * Ids for the legacy showDialog/onCreateDialog API, used only with those calls and so kept
     * apart from the menu group ids even where the numbers match.
     */
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int GET_TRACK_INFO_DIALOG_ID = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * pending set-as-sound request.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;
    /**
     * Maximum age passed with playlist load requests; onCreate passes 0 instead while track-info
     * state is being restored.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;
    /**
     * One file name used by load, save and expand requests and by the load intent built for
     * download auto-play, so all of them address the same saved playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1598929849_4b5f841ac4_playlist.json";

    /**
     * Last vibrant swatch colour applied to the controls bar in onToolbarSwatchReady.
     */
    private int controlsBackgroundColor;
    /**
     * Text last written by setTrackTitle. It is compared with the no_track string to decide
     * whether to overwrite the title, and it is saved across recreation.
     */
    private String statusText;
    /**
     * Bound playback service taken from the binder; null before connection and set back to null in
     * onDestroy, so each use checks it first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True from cache-service connection until disconnection.
     */
    private boolean audioCacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Background cache reconciliation task; onStop cancels and clears it so it does not run on
     * after the screen is hidden.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated in onCreateDialog; onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll offset.
     */
    private View trackInfoView;
    /**
     * Saved scroll offset of the info dialog; zeroed for each new dialog and reapplied after
     * layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Dialog text kept in fields rather than views, so onSaveInstanceState can store it and
     * onCreate can restore it when the managed dialog is rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose metadata the progress dialog is fetching. It is saved in the bundle so that
     * onCreate can treat a fetch in progress as track-info state.
     */
    AudioItem pendingTrackItem;
    /**
     * Running metadata task, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    TrackInfoTask pendingTask;
    /**
     * URL of the last live stream whose metadata fetch failed with code -1 or -3. While a stream
     * matches it, the info dialog opens with empty metadata and no new fetch. It is volatile so a
     * write from the failure callback is visible to the thread that reads it.
     */
    volatile String lastBadHtml;
    /**
     * Whether the resource track list must be expanded by the playlist manager; onStop uses it to
     * decide whether to save and onRestart whether to reload.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both a playlist and the service exist; cleared by whichever of
     * the service connection or refreshTrackList handles it first.
     */
    private boolean autoPlayPending;
    /**
     * Set true when the activity retains a configuration instance and false again in onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item, or null before the menu exists or when the menu drops it; while it is
     * null, a refresh indicator request is deferred through progressRunning.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while a refresh indicator is owed but cannot be shown yet; onCreateOptionsMenu shows it
     * once the item exists, and it is saved across recreation.
     */
    private boolean progressRunning;
    /**
     * Whether the options menu keeps the refresh item; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog is on screen; gates dialog filling and scroll saving, and selects
     * the zero max age on reload.
     */
    boolean showingTrackInfo;
    /**
     * Current playlist of this screen. After the service connection adopts the service's copy,
     * this may be the same object the service holds, so changes such as playMode reach both.
     */
    private Playlist playlist;
    private StatusListener cacheStateListener;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Seeded from LayoutHelper.getDefaultId in onCreate and passed to LayoutHelper.getSourceName
     * for the fallback share text; it is not a playlist index.
     */
    int currentTrackIndex = -1;
    /**
     * Set-as-sound request id and track position awaiting a permission result; -1 means nothing is
     * pending, and each exit of the permission flow resets both.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionAction = -1;
    /**
     * Player type read from PodcastPreferences on each onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * One Toast created lazily by showToast and reused, with only its text changed before each
     * show.
     */
    private Toast toast = null;
    private int primaryColor = -536870913;
    private int toolbarColor = -536870913;
    /**
     * serviceBound tracks the live connection, and bindRequested stops onStart from binding again
     * while a bind is pending; onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches for the context menu and the share action; all start true, and the context
     * handlers check them again before acting.
     */
    private boolean showSetAsRingtone = true;
    private boolean showSetAsNotification = true;
    private boolean showSetAsAlarm = true;
    private boolean showShare = true;
    private boolean showShareAction = true;
    /**
     * Visibility the blink runnable applies to the current-time view on its next tick; flipped
     * after every tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed, so posts run on that thread; task callbacks route
     * dialog changes through it.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation captured in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launch intent's AutoPlayTrack extra, or -1 for none; used by the first
     * place that has both a playlist and a bound service.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection for the playback service. On connect it reconciles this screen's playlist with
     * the service, then runs any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds a reference whose get() result is cast to AudioService; the later
            // checks tolerate a null result.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updateSeekBar();
            shouldLogProgress();
            // If the service is paused on this screen's playlist, the current-time label starts
            // flashing to show the paused state.
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                stopBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A non-empty service playlist that describes the same list wins: the activity
                // adopts that object, so the current index and state stay shared. A missing or
                // empty one is replaced by the activity's playlist. A different non-empty list is
                // left alone.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(isAudioCacheEnabled());
                        isAudioCacheEnabled();
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setCacheEnabled(isAudioCacheEnabled());
                }
                isAudioCacheEnabled();
                // Auto-play needs both a playlist and a service, so if the playlist was ready
                // first the request waits until here. An explicit track from the intent takes
                // priority over the start-at-0 request.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Repaints the shuffle and repeat icons from the stored modes now that the controls
            // exist.
            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service, whose per-URI download state feeds CacheSyncTask and the
     * download menu actions.
     */
    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            audioCacheBound = true;
            // Loads the shared cache data file first, then makes this player's own cache file
            // current, in that order.
            audioCacheService.loadAndMerge("audio_cache.dat");
            audioCacheService.setCurrentFile("Audioplayer_1598929849_4b5f841ac4_cache.dat");
            isAudioCacheEnabled();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            audioCacheBound = false;
            // The cache-state listener is dropped together with the binding.
            cacheStateListener = null;
            isAudioCacheEnabled();
        }
    };

    // Toggles the visibility of the current time while playback is paused
    private BlinkController blinkRunnable = new BlinkController(new Runnable() {
        // Each tick applies blinkVisible to the view and then flips it, so successive ticks
        // alternate between shown and hidden; BlinkController decides when ticks happen.
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Seek bar updater that reposts itself every 1000 ms while the service reports playing. Once
     * playback stops the chain ends, and updateSeekBar must start it again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    // A position of -1 means the service has none; the label then falls back to
                    // 0:00 instead of formatting -1.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(formatTime(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }
                    // Reposting only while playing ends the chain by itself on pause or stop, so
                    // no explicit removal is needed.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                    return;
                }
                shouldLogProgress();
            }
        }
    };

    /**
     * Builds the listening-to share text. A titled item gets its non-empty details in parentheses:
     * title Intro with artist Band and album Live gives Intro (Band, Live), and with only a year Y
     * gives Intro (Y). Remote items then get a space and their URI. An untitled item falls back to
     * its URI; a null item or an empty URI formats an empty description.
     */
    private String buildNowPlayingText(AudioItem item) {
        String itemDescription = "";
        if (item != null) {
            String itemTitle = item.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Detail order is artist, album, year, comma-separated; with artist absent, album
                // leads, and with both absent the year stands alone.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = itemTitle + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details += year;
                        }
                    } else {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    }
                    itemTitle = details + ")";
                }
                // Remote items append their URI so the shared text points at the source; itemTitle
                // is non-empty on this branch, so a space always separates the two.
                itemDescription = item.isRemote()
                        ? (itemTitle.length() > 0 ? itemTitle + " " : itemTitle) + item.uri : itemTitle;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    itemDescription = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, itemDescription);
    }

    /**
     * Storage-permission step of the set-as-sound flow, reached once WRITE_SETTINGS is held. It
     * stores the request so the permission callback can resume it. With storage permission already
     * granted it acts at once; otherwise it asks, first showing a rationale dialog when the system
     * recommends one. Declining or cancelling the dialog clears the pending pair.
     */
    private void requestRingtonePermission(int requestId, int position) {
        this.pendingPermissionType = requestId;
        this.pendingPermissionAction = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // The pending type doubles as the request code, so
                                        // onRequestPermissionsResult knows which sound type to
                                        // set.
                                        ActivityCompat.requestPermissions(Audioplayer_1598929849_4b5f841ac4.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default: {
                                        // Negative button, dismissal by other buttons and
                                        // cancellation all drop the pending request.
                                        pendingPermissionType = -1;
                                        pendingPermissionAction = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionAction = -1;
                            }
                        });
                return;
            }
            // Direct request without a rationale; the answer arrives in onRequestPermissionsResult
            // under requestId.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestId);
            return;
        }
        // Permission already held: map the id to a RingtoneManager type and set the sound now. No
        // callback will follow, so the pending pair is cleared here.
        switch (requestId) {
            case SET_AS_RINGTONE_REQUEST_ID: {
                setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case SET_AS_NOTIFICATION_SOUND_REQUEST_ID: {
                setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case SET_AS_ALARM_SOUND_REQUEST_ID: {
                setAsSound(position, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionAction = -1;
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing the file name and
     * the maximum acceptable age. The outcome returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, and PlaylistManagerReceiver answers the latter with expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1598929849_4b5f841ac4_PlaylistManager.class);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Clears the fetch state at once, then on the handler's thread swaps the progress dialog for
     * the info dialog. The post lets the metadata callback call this from any thread.
     */
    private void showTrackInfo(final AudioItem item, final TrackMetadata2 info) {
        pendingTask = null;
        pendingTrackItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Removing rather than dismissing the progress dialog discards it, so it is
                    // not restored after recreation.
                    removeDialog(GET_TRACK_INFO_DIALOG_ID);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG_ID);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a live stream. With real metadata, the current song is appended
     * after two line breaks, and the stream text lists status, listeners, peak, max and bitrate,
     * one per line. Otherwise only the item title is used. Artist, album and year are blanked so
     * values from an earlier file track do not reappear.
     */
    private void fillTrackInfo(AudioItem item, TrackMetadata2 info) {
        String shoutcastInfo;
        // Identity comparison with TrackMetadata2.empty() treats the shared empty instance as no
        // data.
        if (info != null && info != TrackMetadata2.empty()) {
            String lineBreak = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineBreak + lineBreak + info.getSongTitle() : item.title;
            shoutcastInfo = new StringBuilder()
                    .append(getString(info.status != 0
                            ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineBreak)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineBreak)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.peakListeners))).append(lineBreak)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.maxListeners))).append(lineBreak)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * SHUFFLE tints the icon with primaryColor. SEQUENTIAL and any other mode reset the drawable
     * and use toolbarColor.
     */
    private void updateShuffleIndicator(Playlist.PlayMode playMode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int tintColor;
            switch (playMode) {
                case SEQUENTIAL: {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    tintColor = toolbarColor;
                    break;
                }
                case SHUFFLE: {
                    tintColor = primaryColor;
                    break;
                }
                default: {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            button.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a play mode to this screen's playlist and to the service's playlist, persists it
     * under PLAYLIST_MODE and optionally toasts. The service copy is reshuffled only when its
     * order differs from the freshly shuffled local list, so a copy already in that order is not
     * reshuffled.
     */
    private void setShuffleMode(Playlist.PlayMode playMode, String toastMsg) {
        if (this.playlist != null) {
            this.playlist.playMode = playMode;
            // Switching to SHUFFLE reorders right away; switching back to SEQUENTIAL only changes
            // the mode field here.
            if (playMode == Playlist.PlayMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist playlistToSet = null;
        if (audioService != null) {
            playlistToSet = audioService.getPlaylist();
        }
        if (playlistToSet != null) {
            playlistToSet.playMode = playMode;
            if (playMode == Playlist.PlayMode.SHUFFLE
                    && (this.playlist != null ? !playlistToSet.hasSameOrder(this.playlist) : true)) {
                playlistToSet.shuffle();
            }
        }
        updateShuffleIndicator(playMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The enum name is stored, so getSavedShuffleMode can rebuild it with valueOf;
                // renaming a constant would make that lookup throw on old data.
                editor.putString("PLAYLIST_MODE", playMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * ONE_TRACK shows the repeat-one drawable and ALL_TRACKS the plain repeat drawable, both
     * ending tinted primaryColor; OFF and any other mode use the plain drawable in toolbarColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            int tintColor;
            switch (repeatMode) {
                case OFF: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    tintColor = toolbarColor;
                    break;
                }
                case ONE_TRACK: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    tintColor = primaryColor;
                    break;
                }
                case ALL_TRACKS: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    tintColor = primaryColor;
                    break;
                }
                default: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the repeat mode on the service and on the local playlist, persists it as REPEAT_MODE
     * and optionally toasts; menu callers pass null to stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; back or
     * outside-tap cancellation goes to the cancel listener instead.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Pause is shown only while playing and while the service is on this screen's playlist, so
     * playback of another list leaves Play visible. The buttons come from a ViewStub, hence the
     * lazy lookup.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    private static boolean shouldRefreshOnPlay() {
        return true;
    }

    /**
     * True only with a bound cache service, a non-empty path, and an existing file at the location
     * the service maps that path to.
     */
    private boolean isFileCached(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
     * True when the URI differs from the last failing stream, meaning a fetch is worth trying; a
     * null URI returns false.
     */
    private boolean isNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    private static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Write-settings step of the set-as-sound flow. After confirmation it opens the system screen
     * for this package. If the permission is granted there, onActivityResult resumes with
     * requestRingtonePermission.
     */
    private void requestWriteSettingsPermission(int requestId, int position) {
        this.pendingPermissionType = requestId;
        this.pendingPermissionAction = position;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.RalveRex.NewProjectMedia"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                pendingPermissionType = -1;
                                pendingPermissionAction = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionAction = -1;
                    }
                });
    }

    /**
     * Reconciles a newly loaded playlist with the service, then installs it in the service. When
     * the service's list is another object describing the same list, the current index is carried
     * over and re-derived from the service's current item if it can't be trusted. When the
     * service's list describes a different playlist, the method returns without touching the
     * service. With no service playlist, it goes straight to installing this one.
     */
    private void syncWithService(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                if (!servicePlaylist.equals(this.playlist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // An index of -1, or a list item that differs from the service's current item,
                    // means the index can't be trusted. Example: the service list is at 3 but
                    // plays another item; that item is looked up in the new list, first by
                    // identity and then by URI, and the result is used if valid.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = playlist.indexOf(current);
                            if (index == -1) {
                                index = playlist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state into the list, on every path that reaches
                // here.
                playlist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
        }
    }

    /**
     * Empty or null messages are ignored, so callers can pass optional text straight through.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    private static boolean shouldLogProgress() {
        return false;
    }

    /**
     * Derives primaryColor and toolbarColor, then tints the controls. An input of -1 means no
     * colour was given: the primary text colour of the toolbar theme is used if that theme
     * resolves, else primaryColor keeps its previous value. toolbarColor becomes the theme's
     * secondary text colour, falling back to primaryColor. Play, pause, prev, next and the labels
     * take primaryColor; shuffle and repeat take toolbarColor.
     */
    private void applyThemeColors(int colorFromToolbar) {
        if (colorFromToolbar == -1) {
            int style = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (style != 0) {
                colorFromToolbar = ThemeUtils.getPrimaryTextColor(ThemeUtils.resolveTheme(this, style));
                primaryColor = colorFromToolbar;
            }
        } else {
            primaryColor = colorFromToolbar;
        }
        // The preliminary value is the fallback passed into getSecondaryTextColor below.
        toolbarColor = primaryColor;

        int toolbarStyle = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarStyle != 0) {
            toolbarColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.resolveTheme(this, toolbarStyle), primaryColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(primaryColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(primaryColor);
        }
    }

    /**
     * Checks, in order, external storage, the playlist, a valid item, that it is not a live stream
     * and, for ringtones, a phone radio; it toasts the first failure. It then hands the item,
     * asset folder and type to SetRingtoneService, whose outcome broadcasts go to
     * SetRingtoneReceiver.
     */
    private void setAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.sourceType.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the ringtone type needs a phone; devices reporting PHONE_TYPE_NONE get
                    // a toast, while notification and alarm sounds still go ahead.
                    if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                    intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                Toast.LENGTH_LONG).show();
    }

    private void setTotalTime(String title) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(title);
        }
    }

    private static boolean shouldShowNowPlayingText() {
        return true;
    }

    /**
     * Selects the track locally, installs the playlist in the service and starts playback with a
     * play intent that carries the index. If the adapter has no item at that position, or there is
     * no service, nothing starts, although the index is still set. If the service is not bound,
     * the same intent is used to bind, and the connection callback refreshes the seek bar.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(position) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            // Caching is turned off for the service on each play from this screen.
            audioService.setCacheEnabled(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached view makes updateSeekBar treat the title as stale and re-read it
            // from the service.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateSeekBar();
        }
    }

    private void setCurrentTime(String title) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(title);
        }
    }

    private static boolean isAudioCacheEnabled() {
        return false;
    }

    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display string; any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int msgId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    msgId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    msgId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            msgId = R.string.alarm_sound;
        }
        return getString(msgId);
    }

    /**
     * Stores the text before the view exists, so a title set during onCreate is still saved and
     * compared later.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays through the manager service. The expander,
     * configured with the current modes, becomes the manager's current playlist; the intent
     * supplies the four resource arrays and asks for a save afterwards. The result arrives as
     * PLAYLIST_EXPANDED, and the refresh indicator runs until then or until ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1598929849_4b5f841ac4_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1598929849_4b5f841ac4/playlist_1";
        expander.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
        expander.playMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();
        // The manager's current playlist must be set before the service starts, since that static
        // is where the expansion settings are taken from.
        Audioplayer_1598929849_4b5f841ac4_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1598929849_4b5f841ac4_track_files);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1598929849_4b5f841ac4_track_titles);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1598929849_4b5f841ac4_track_descriptions);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1598929849_4b5f841ac4_track_types);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshIndicator();
    }

    /**
     * Binds the playlist to the list, creating the adapter on first use, restores the scroll
     * position, then handles pending auto-play. Auto-play starts only if the service is stopped,
     * or paused on a different playlist, so an ongoing session of this list is not restarted. The
     * explicit track request is dropped either way.
     */
    private void refreshTrackList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1598929849_4b5f841ac4));
        } else {
            AudioListAdapter audioListAdapter = (AudioListAdapter) recyclerView.getAdapter();
            if (audioListAdapter != null) {
                audioListAdapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Precedence reads as stopped, or (paused and a different list).
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Modes live in a preferences file shared by name, unlike the activity-private preferences
     * that hold the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.RalveRex.NewProjectMedia.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Tries the stored mode first, then the playlist's, then the service's, then OFF.
     * getSavedRepeatMode defaults to OFF when nothing is stored, so the fallbacks run only if the
     * preferences object is null. An unknown stored name makes valueOf throw.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup order as getRepeatMode, ending at SEQUENTIAL; with preferences present the
     * stored value, or SEQUENTIAL, always wins.
     */
    private Playlist.PlayMode getShuffleMode() {
        Playlist.PlayMode playMode = getSavedShuffleMode();
        if (playMode == null) {
            if (playlist != null) {
                playMode = playlist.playMode;
            } else if (audioService != null) {
                playMode = audioService.getPlayMode();
            } else {
                playMode = Playlist.PlayMode.SEQUENTIAL;
            }
        }
        return playMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.PlayMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.PlayMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.PlayMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the row index saved by saveListPosition, or to the top when none was stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int trackIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(trackIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, plus the playlist's
     * playback state and current index. It runs on pause and before a refresh expansion.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int topVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (topVisibleIndex == -1) {
                topVisibleIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", topVisibleIndex);
                    if (playlist != null) {
                        // State and index are written only when a playlist exists; the row index
                        // is written regardless.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * True only when the service's playlist describes the same list as this screen's; most
     * controls and broadcasts defer to the service only then.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Settings.System.canWrite exists from API 23; below that there is no runtime check, so this
     * returns true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing telephony service counts as having a phone; only PHONE_TYPE_NONE returns false.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Starts the blink controller so the current-time label flashes; called when playback is
     * paused.
     */
    private void stopBlinking() {
        if (blinkRunnable != null) {
            blinkRunnable.start();
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view as a spinner. With no item yet, the request is
     * recorded in progressRunning for onCreateOptionsMenu to replay.
     */
    private void showRefreshIndicator() {
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        progressRunning = pending;
    }

    /**
     * Collapses the spinner if the item exists and always clears the deferred request.
     */
    private void hideRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

    /**
     * Looks the seek bar up again each time. If the service is on this playlist, it enables the
     * bar, sets its max to the duration, fills position and labels, installs the drag listener and
     * restarts the updater while playing. Otherwise it resets the bar, labels, buttons and title
     * to the idle state, stops blinking and redraws the rows.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);

                if (audioService.isActive()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is overwritten only when it is unknown or shows the no-track
                    // placeholder, so newer broadcast text is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int pos = audioService.getCurrentPosition();
                    String time;
                    // A position of -1 means none; both the bar and the label then read zero.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        time = TimeFormatter.format(pos);
                    } else {
                        seekBar.setProgress(0);
                        time = "0:00";
                    }
                    setCurrentTime(time);
                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");

                    // Restarts the progressRunnable chain, which ended when playback last stopped.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Seeks only on user drags, and only for this screen's playlist; the label
                        // follows the thumb even when no seek happens.
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(formatTime(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {}
                });

                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            // Idle state: the bar is disabled so drags can't seek a list the service isn't
            // playing.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetBlinkingTime();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Publishes the playlist as the manager's current one and asks the manager service to write it
     * to the shared file; completion arrives as PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1598929849_4b5f841ac4_PlaylistManager.class);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1598929849_4b5f841ac4_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Stops blinking and forces the label visible, since a tick may have left it hidden.
     */
    private void resetBlinkingTime() {
        if (blinkRunnable != null && currentTimeView != null) {
            blinkRunnable.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative positions are ignored; anything else starts that track.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each item stores the action in its group id and the track position in its item id, which
     * onContextItemSelected decodes. Invalid positions get no menu, and the ringtone entry appears
     * only on devices with a phone.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem currentItem = playlist.getItem(position);
            if (currentItem != null) {
                menu.setHeaderTitle(currentItem.title);
                // Track info is offered only when the item exists; a missing item still gets the
                // generic title and the sound entries.
                menu.add(TRACK_INFO_GROUP_ID, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showSetAsRingtone && hasPhoneService()) {
                menu.add(SET_AS_RINGTONE_REQUEST_ID, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (showSetAsNotification) {
                menu.add(SET_AS_NOTIFICATION_SOUND_REQUEST_ID, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (showSetAsAlarm) {
                menu.add(SET_AS_ALARM_SOUND_REQUEST_ID, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (showShare) {
                menu.add(SHARE_GROUP_ID, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1598929849_4b5f841ac4_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * On return from the write-settings screen, if the permission is now held, the stored request
     * resumes at the storage-permission step; otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionAction != -1) {
                    requestRingtonePermission(pendingPermissionType, pendingPermissionAction);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionAction = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes control buttons. Play installs the playlist and starts at its current index, or at 0
     * without a playlist. Prev and next go to the service only when it plays this playlist;
     * otherwise they move the local index and redraw the rows. Shuffle toggles between two modes,
     * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int viewId = view.getId();

        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (viewId == R.id.prev) {
            // The rewind action is used for prev while the service plays this list.
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.indicator_shuffle) {
            // Any mode other than SEQUENTIAL counts as on, so the next click turns shuffle off.
            if (getShuffleMode() == Playlist.PlayMode.SEQUENTIAL) {
                setShuffleMode(Playlist.PlayMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.PlayMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF: {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Decodes the group id as the action and the item id as the track position. Item id -1 and
     * unknown groups go to the superclass; every handled group returns true, even when nothing was
     * done.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        final int requestId = item.getGroupId();
        switch (requestId) {
            case TRACK_INFO_GROUP_ID: {
                if (playlist != null) {
                    // getItem is called without an index check here; validity was checked when the
                    // menu was built.
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingTrackItem = audioItem;
                        showDialog(GET_TRACK_INFO_DIALOG_ID);
                    }
                }
                break;
            }
            case SET_AS_RINGTONE_REQUEST_ID: {
                if (showSetAsRingtone) {
                    // Without WRITE_SETTINGS the flow first detours through the system settings
                    // screen.
                    if (canWriteSettings()) {
                        requestRingtonePermission(SET_AS_RINGTONE_REQUEST_ID, position);
                        break;
                    }
                    requestWriteSettingsPermission(SET_AS_RINGTONE_REQUEST_ID, position);
                }
                break;
            }
            case SET_AS_NOTIFICATION_SOUND_REQUEST_ID: {
                if (showSetAsNotification) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(SET_AS_NOTIFICATION_SOUND_REQUEST_ID, position);
                        break;
                    }
                    requestWriteSettingsPermission(SET_AS_NOTIFICATION_SOUND_REQUEST_ID, position);
                }
                break;
            }
            case SET_AS_ALARM_SOUND_REQUEST_ID: {
                if (showSetAsAlarm) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(SET_AS_ALARM_SOUND_REQUEST_ID, position);
                        break;
                    }
                    requestWriteSettingsPermission(SET_AS_ALARM_SOUND_REQUEST_ID, position);
                }
                break;
            }
            case SHARE_GROUP_ID: {
                if (showShare) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String text = buildNowPlayingText(audioItem);
                            String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, LayoutHelper.getSourceName(this, currentTrackIndex)) : text;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            case 11: {
                // download the track and play it once it is cached
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Only remote, non-live items can be downloaded; other items make this choice
                    // do nothing.
                    if (audioItem != null && audioItem.isRemote() && !audioItem.sourceType.isLiveStream()) {
                        // A separate fresh id for each PendingIntent keeps the play and load
                        // intents distinct, so the system does not merge them.
                        int pendingId = IdGenerator.next();
                        Playlist playlistToPlay = playlist;
                        String trackTitle = audioItem.title;
                        Intent autoPlayIntent = new Intent("com.RalveRex.NewProjectMedia.audio.action.PLAY",
                                null, this, AudioService.class);
                        autoPlayIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", position);
                        autoPlayIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                        if (playlistToPlay != null) {
                            autoPlayIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_ID",
                                    playlistToPlay.id);
                        }
                        autoPlayIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getPrefix());
                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            autoPlayIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TITLE", trackTitle);
                        }
                        // The play intent carries a PendingIntent that reloads this screen's
                        // playlist file, and the download completion can fire the play intent.
                        Intent playlistLoadIntent = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.createLoadIntent(this,
                                PLAYLIST_FILENAME);
                        autoPlayIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), playlistLoadIntent, 0));
                        PendingIntent autoPlayPendingIntent = PendingIntent.getService(this, pendingId, autoPlayIntent, 0);
                        if (autoPlayPendingIntent != null) {
                            // With the cache service bound, the download starts directly;
                            // otherwise a DOWNLOAD intent carries the same auto-play PendingIntent
                            // to the service.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, true, autoPlayPendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY_INTENT",
                                        autoPlayPendingIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                            break;
                        }
                        // Reached when the play PendingIntent could not be created.
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case 12: {
                // queue the track for download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.sourceType.isLiveStream()) {
                        // Unbound cache service: queue via an intent with auto-play off; bound:
                        // call it directly.
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                            break;
                        }
                        audioCacheService.download(audioItem.uri);
                    }
                }
                break;
            }
            case 13: {
                // cancel a running download
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Both play variants start the track at this position.
            case 14:
            case 15: {
                playTrack(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                // pause the track
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    // Acts only when the menu's track is the service's current track in this same
                    // list.
                    audioService.playerType = 0;
                    audioService.setCacheEnabled(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 17: {
                // stop the track
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 0;
                    audioService.setCacheEnabled(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 18: {
                // rewind the track to its start
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);
                        // Rewinding the current track seeks the player; with the cache service
                        // bound, the stored progress for that URI is also zeroed, and for any
                        // other track only that reset happens.
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        changed = true;
                    }
                    // Rows are redrawn only when something was reset.
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                // delete the cached file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Unbound cache service: delete via an intent; bound: call it directly.
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                            break;
                        }
                        audioCacheService.deleteCache(audioItem.uri);
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    /**
     * Inflates the controls stub, wires the buttons, sets up the list, restores dialog and refresh
     * state from a saved bundle, reads the auto-play extra and obtains the playlist. Binding to
     * services and registering receivers happen later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1598929849_4b5f841ac4_activity_title);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            // If inflation yields no view, the stub is hidden.
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The list must exist before any path below calls refreshTrackList.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (currentTrackIndex == -1) {
            currentTrackIndex = LayoutHelper.getDefaultId(this);
        }

        boolean hasTrackInfoState;
        // A saved pending fetch item counts as track-info state even when no dialog was showing,
        // which makes the load below use max age 0.
        if (savedInstanceState != null) {
            hasTrackInfoState = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = hasTrackInfoState;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                hasTrackInfoState = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            hasTrackInfoState = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Only the explicit track from the intent can trigger auto-play on a fresh creation.
        autoPlayPending = false;

        // There are three paths here. With no load or expansion running and resource tracks present, the
        // playlist is loaded asynchronously and the refresh action is shown. With neither, the
        // playlist is built synchronously from the resource arrays. A saved playlist is picked up
        // later through the PLAYLIST_LOADED broadcast.
        if (!Audioplayer_1598929849_4b5f841ac4_PlaylistManager.isLoadingOrExpanding(this)) {
            // playlistExpandable decides between the two paths below.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1598929849_4b5f841ac4_track_types, R.array.Audioplayer_1598929849_4b5f841ac4_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Restoring a dialog passes max age 0 instead of one day.
                loadPlaylist(!showingTrackInfo && !hasTrackInfoState ? ONE_DAY_MILLIS : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1598929849_4b5f841ac4/playlist_1";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1598929849_4b5f841ac4_track_files,
                        R.array.Audioplayer_1598929849_4b5f841ac4_track_titles,
                        R.array.Audioplayer_1598929849_4b5f841ac4_track_descriptions,
                        R.array.Audioplayer_1598929849_4b5f841ac4_track_types);
                resourceExpander.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
                resourceExpander.playMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.activityClassName = getClass().getName();
                playlist = resourceExpander.build();
                refreshTrackList();
            }
        } else {
            // A manager job is already running. On a fresh start only the flags are recomputed,
            // plus the spinner if the job is an expansion; the result then arrives by broadcast
            // once onStart registers the receiver.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1598929849_4b5f841ac4_track_types, R.array.Audioplayer_1598929849_4b5f841ac4_track_files);
            }
            if (Audioplayer_1598929849_4b5f841ac4_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        }

        // Hardware volume keys adjust music volume while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 means no toolbar swatch yet; onToolbarSwatchReady repeats this with real colours.
        applyThemeColors(-1);
    }

    /**
     * Legacy managed dialogs. The info dialog clears showingTrackInfo on OK or cancel. Cancelling
     * the progress dialog cancels the pending task and removes the dialog so it is not restored.
     */
    @Override
    protected Dialog onCreateDialog(int dialogNum) {
        Dialog dialog;
        switch (dialogNum) {
            case TRACK_INFO_DIALOG_ID: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            }
            case GET_TRACK_INFO_DIALOG_ID: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cleanup happens only while a task is pending; afterwards the fetch
                        // callbacks no longer run removeDialog.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingTrackItem = null;
                            removeDialog(GET_TRACK_INFO_DIALOG_ID);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(dialogNum);
                break;
            }
        }
        return dialog;
    }

    /**
     * The share action and the refresh item are kept or removed by flag, and a spinner requested
     * before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRunning) {
                showRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels an outstanding metadata task and drops the service reference; unbinding already
     * happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Shuffle items return false so the superclass also sees them, and repeat items count as
     * unhandled without a playlist. Share prefers the service's now-playing text, with the URI
     * appended for remote items, then text built from the local current item, then a generic
     * message.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The row position is saved before expansion, so refreshTrackList can restore it
                // when the new list arrives.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.share: {
                String msg = "";
                // Service text is used only while the service is active and the text is not the
                // no-track placeholder.
                if (audioService != null && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (msg.length() > 0) {
                            msg = msg + " ";
                        }
                        msg = msg + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    msg = buildNowPlayingText(playlist.getCurrentItem());
                }
                String shareText = msg.length() == 0
                        ? getString(R.string.listening_to, LayoutHelper.getSourceName(this, currentTrackIndex)) : msg;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.PlayMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.PlayMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The list position saved here is read back by restoreListPosition on the next refresh.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills the info dialog each time it is shown, and starts the metadata fetch when the progress
     * dialog appears. Each section (artist, album, year, stream, description) has a heading, a
     * rule and a text view, shown only when its text is non-empty.
     */
    @Override
    protected void onPrepareDialog(int dialogNum, Dialog dialog) {
        super.onPrepareDialog(dialogNum, dialog);
        if (dialogNum == TRACK_INFO_DIALOG_ID) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView2 = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView2 != null) {
                    // An empty title shows the track_has_no_title string instead of a blank line.
                    textView2.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View separator = trackInfoView.findViewById(R.id.artist_heading);
                View separatorLine = trackInfoView.findViewById(R.id.artist_line);
                TextView textView3 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (separatorLine != null) {
                        separatorLine.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(trackInfoArtist);
                        textView3.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (separatorLine != null) {
                        separatorLine.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }

                View separator2 = trackInfoView.findViewById(R.id.album_heading);
                View separatorLine2 = trackInfoView.findViewById(R.id.album_line);
                TextView textView4 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (separator2 != null) {
                        separator2.setVisibility(View.VISIBLE);
                    }
                    if (separatorLine2 != null) {
                        separatorLine2.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(trackInfoAlbum);
                        textView4.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separator2 != null) {
                        separator2.setVisibility(View.GONE);
                    }
                    if (separatorLine2 != null) {
                        separatorLine2.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }

                View separator3 = trackInfoView.findViewById(R.id.year_heading);
                View separatorLine3 = trackInfoView.findViewById(R.id.year_line);
                TextView textView5 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (separator3 != null) {
                        separator3.setVisibility(View.VISIBLE);
                    }
                    if (separatorLine3 != null) {
                        separatorLine3.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(trackInfoYear);
                        textView5.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separator3 != null) {
                        separator3.setVisibility(View.GONE);
                    }
                    if (separatorLine3 != null) {
                        separatorLine3.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }

                View separator4 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View separatorLine4 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textView6 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (separator4 != null) {
                        separator4.setVisibility(View.VISIBLE);
                    }
                    if (separatorLine4 != null) {
                        separatorLine4.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(trackInfoShoutcast);
                        textView6.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separator4 != null) {
                        separator4.setVisibility(View.GONE);
                    }
                    if (separatorLine4 != null) {
                        separatorLine4.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }

                View separator5 = trackInfoView.findViewById(R.id.description_heading);
                View separatorLine5 = trackInfoView.findViewById(R.id.description_line);
                TextView textView7 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (separator5 != null) {
                        separator5.setVisibility(View.VISIBLE);
                    }
                    if (separatorLine5 != null) {
                        separatorLine5.setVisibility(View.VISIBLE);
                    }
                    if (textView7 != null) {
                        textView7.setText(trackInfoDescription);
                        textView7.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the view has been laid out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (separator5 != null) {
                        separator5.setVisibility(View.GONE);
                    }
                    if (separatorLine5 != null) {
                        separatorLine5.setVisibility(View.GONE);
                    }
                    if (textView7 != null) {
                        textView7.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (dialogNum == GET_TRACK_INFO_DIALOG_ID) {
            // Live streams fetch remote metadata unless their URI failed last time, in which case
            // empty metadata is shown. Files read tags from an asset descriptor or from their URI.
            // With no item, the progress dialog is simply removed.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.sourceType.isLiveStream()) {
                    if (isNewBadHtml(item.uri)) {
                        pendingTrackItem = item;
                        TrackInfoListener callback = new TrackInfoListener() {
                            @Override
                            public void onTrackInfoLoaded(TrackMetadata2 metadata) {
                                showTrackInfo(item, metadata);
                            }

                            @Override
                            public void onTrackInfoFailed(String url, int code) {
                                // Only these codes record the failing stream.
                                if (code == -3 || code == -1) {
                                    lastBadHtml = url;
                                }
                            }
                        };
                        MetadataTask task = new MetadataTask(callback);
                        pendingTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, TrackMetadata2.empty());
                    return;
                }
                pendingTrackItem = item;
                FileMetadataListener callback = new FileMetadataListener() {
                    @Override
                    public void onMetadataLoaded(final FileMetadata info) {
                        // Fetch state is cleared before posting, so a save in between records no
                        // fetch in progress.
                        pendingTask = null;
                        pendingTrackItem = null;
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(GET_TRACK_INFO_DIALOG_ID);
                                // A null result falls back to the item title and empty tags.
                                trackInfoTitle = info != null ? info.getTitle() : item.title;
                                trackInfoAlbum = info != null ? info.getAlbum() : "";
                                trackInfoArtist = info != null ? info.getArtist() : "";
                                trackInfoYear = info != null ? info.getYear() : "";
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(TRACK_INFO_DIALOG_ID);
                            }
                        });
                    }
                };
                if (item.isAsset()) {
                    AssetMetadataTask fileTask = new AssetMetadataTask(callback);
                    pendingTask = fileTask;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.assetFolder : null;
                        // Assets sit under the playlist's asset folder when one is set: folder f
                        // and uri a.mp3 open f/a.mp3, and a null or empty folder opens the uri as
                        // is.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        fileTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        pendingTask = null;
                        pendingTrackItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(GET_TRACK_INFO_DIALOG_ID);
                                }
                            });
                        }
                        return;
                    }
                }
                // Non-asset items load their tags from the URI in a background task.
                AudioLoadTask task = new AudioLoadTask(callback);
                pendingTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(GET_TRACK_INFO_DIALOG_ID);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes each time the
     * menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleSubMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleSubMenu != null) {
            SubMenu submenu = shuffleSubMenu.getSubMenu();
            if (submenu != null) {
                MenuItem shuffleItem = submenu.findItem(getShuffleMode() == Playlist.PlayMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        MenuItem repeatSubMenu = menu.findItem(R.id.repeat_mode);
        if (repeatSubMenu != null) {
            SubMenu submenu = repeatSubMenu.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK: {
                        repeatItemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        repeatItemId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                MenuItem repeatItem = submenu.findItem(repeatItemId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On a grant, sets the stored position as the requested sound type. Any other result, or an
     * unknown code passed to the superclass, still clears the pending pair at the end.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SET_AS_RINGTONE_REQUEST_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionAction, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case SET_AS_NOTIFICATION_SOUND_REQUEST_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionAction, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case SET_AS_ALARM_SOUND_REQUEST_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionAction, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingPermissionType = -1;
        pendingPermissionAction = -1;
    }

    /**
     * On return to a stopped screen with an expandable playlist, an EXPANDED status expands again
     * and SAVED reloads the file with the one-day limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The flag is reset in onPause.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves dialog, title and indicator state. The scroll offset is read from the live view only
     * while the info dialog is showing; otherwise no offset is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the playback service once per start, registers the three local receivers unless
     * already registered, and refreshes the seek bar. The player type is read from preferences on
     * every start.
     */
    @Override
    public void onStart() {
        super.onStart();

        this.streamType = PodcastPreferences.getPlayerType(this);

        // bindRequested prevents a second bind before the connection callback arrives.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.RalveRex.NewProjectMedia.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
            // Binding with a START intent creates the service if needed; the connection callback
            // then does the reconciliation.
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED");
            filter.addAction("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED");
            filter.addAction("com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED");
            filter.addAction("com.RalveRex.NewProjectMedia.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.RalveRex.NewProjectMedia.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Expandable playlists are saved on leaving, unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Audioplayer_1598929849_4b5f841ac4_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding resets both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so they are looked up afresh after a restart.
        trackTitleView = null;
        seekBar = null;

        // The spinner and any deferred spinner request are cleared, since receivers are gone and
        // the result could not stop it.
        hideRefreshIndicator();
    }

    /**
     * A vibrant colour of -1 leaves the controls background unchanged; the muted colour, which may
     * be -1, goes to applyThemeColors.
     */
    @Override
    protected void onToolbarSwatchReady(int vibrantColor, int mutedColor) {
        if (vibrantColor != -1) {
            controlsBackgroundColor = vibrantColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColors(mutedColor);
    }

    @Override
    protected void onUserLeaveHint() {}

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the ringtone service's outcome broadcasts and unregistered in
     * onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.RalveRex.NewProjectMedia.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles playlist manager broadcasts. LOADED and EXPANDED adopt the manager's current
     * playlist, re-apply the stored modes, sync with the service and redraw the list. NOT_LOADED
     * triggers an expansion. ERROR with status ERROR_EXPANDING hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // The new list goes into the service only when the service has no playlist or
                // already has this same list; a service busy with another list keeps it. This is
                // computed before playlist is replaced, so the old list is compared.
                boolean setInService = !(audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayMode playMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playMode = playMode;
                    syncWithService(playlist);
                    refreshTrackList();
                    updateModeIndicators();
                    // Only the load path saves here; expandPlaylist already asked the manager to
                    // save after expanding.
                    savePlaylist();
                    if (setInService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    shouldRefreshOnPlay();
                    updateSeekBar();
                    shouldLogProgress();
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        stopBlinking();
                    }
                    isAudioCacheEnabled();
                }
                return;
            }
            if ("com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved file, so the list is rebuilt from resources.
                expandPlaylist();
                return;
            }
            if ("com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean setInService = !(audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayMode playMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1598929849_4b5f841ac4_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playMode = playMode;
                    syncWithService(playlist);
                    refreshTrackList();
                    updateModeIndicators();
                    if (setInService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    isAudioCacheEnabled();
                }
                // The expansion is finished, so the spinner stops whether or not a playlist
                // arrived.
                hideRefreshIndicator();
                return;
            }
            if (!"com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.RalveRex.NewProjectMedia.Audioplayer_1598929849_4b5f841ac4.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusString = intent.getStringExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws on an unknown status name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshIndicator();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isAudioCacheEnabled();
        }
    }

    /**
     * Applies playback service broadcasts, ignoring every one of them unless the service is on
     * this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.STATE");
                intent.getIntExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);

                // The state extra must name a PlaybackState; a missing or unknown name makes
                // valueOf throw.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the new title and the pause button and zeroes the position
                    // before any progress arrives.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetBlinkingTime();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    // Stopped blanks the title unless it already shows the no-track placeholder.
                    case Stopped: {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        resetBlinkingTime();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // Playing goes through updateSeekBar, which sets the max and restarts the
                    // one-second updater.
                    case Playing: {
                        shouldRefreshOnPlay();
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        resetBlinkingTime();
                        break;
                    }
                    // Paused keeps the position shown and starts the label flashing.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        break;
                    }
                    default:
                        break;
                }

                // Rows are redrawn after each state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // A position broadcast without the extra moves the bar to 0.
            if ("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.RalveRex.NewProjectMedia.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(formatTime(pos));
                    return;
                }
                shouldLogProgress();
                return;
            }
            if ("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                shouldShowNowPlayingText();
                String nowPlaying = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no-track placeholder; text that arrives while stopped, when
                // a real title is showing, is blanked instead.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = getString(R.string.no_track);
                }
                setTrackTitle(nowPlaying);
                return;
            }
            // An ERROR broadcast puts its message, when present, into the title.
            if (!"com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED".equals(action)
                    && "com.RalveRex.NewProjectMedia.broadcast.ERROR".equals(action)) {
                String errorString = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.ERROR_MESSAGE");
                if (errorString != null) {
                    setTrackTitle(errorString);
                }
            }
        }
    }

    // Brings the cache state of every playlist item in line with the files on disk and the player
    final class CacheSyncTask extends AsyncTask {
        /**
         * Activity whose playlist and services are read from the background thread.
         */
        Audioplayer_1598929849_4b5f841ac4 activity;

        /**
         * Walks the playlist and reconciles each cached entry with disk and settings: cached
         * entries lose their saved flag when caching is off or the file is gone, and DOWNLOADED
         * entries become saved or reset to NONE. With the player bound, queued items
         * auto-download, stale PLAYING or STREAMING states become STOPPED, and the current track
         * gets its state from the player. Returns whether anything changed, stopping early if
         * cancelled.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean stateChanged = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isServicePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // For another playlist the empty item is the comparison target, so no row
                    // counts as current.
                    AudioItem currentItem = isServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    stateChanged = false;
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem != null) {
                            String itemUri = trackItem.uri;
                            boolean isCurrentTrack = trackItem.isSameAs(currentItem);
                            if (activity.audioCacheService.isCached(itemUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemUri);
                                if (cacheItem.cached) {
                                    // A cached entry stays saved only if caching is on and the
                                    // file exists; either failing clears the flag.
                                    if (!(cacheEnabled && activity.isFileCached(cacheItem.path))) {
                                        activity.audioCacheService.setSaved(itemUri, false);
                                        stateChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isFileCached(cacheItem.path)) {
                                        activity.audioCacheService.setSaved(itemUri, true);
                                    } else {
                                        activity.audioCacheService.setState(itemUri, CacheItem.CacheState.NONE);
                                    }
                                    stateChanged = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries download only when auto-download is on and the
                                // item is remote and not live.
                                if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (trackItem.isRemote() && !trackItem.sourceType.isLiveStream()) {
                                        activity.audioCacheService.download(trackItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isServicePlaylist || !isCurrentTrack)) {
                                    activity.audioCacheService.setState(itemUri, CacheItem.CacheState.STOPPED);
                                    stateChanged = true;
                                }
                            }
                            if (isServicePlaylist && isCurrentTrack) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                // While playing, a ready player maps to STREAMING and a
                                // not-yet-ready one to PLAYING; paused maps to PAUSED, and any
                                // other state leaves the entry untouched.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isReady()) {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setState(itemUri, newState);
                                stateChanged = true;
                            }
                        }
                    }
                } else {
                    // Without the player only the saved-flag reconciliation runs; playback states
                    // are left as they are.
                    int trackCount = activity.playlist.size();
                    stateChanged = false;
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem != null) {
                            String itemUri = trackItem.uri;
                            if (activity.audioCacheService.isCached(itemUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemUri);
                                if (cacheItem.cached) {
                                    if (cacheEnabled && activity.isFileCached(cacheItem.path)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setSaved(itemUri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isFileCached(cacheItem.path)) {
                                        activity.audioCacheService.setSaved(itemUri, true);
                                    } else {
                                        activity.audioCacheService.setState(itemUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                stateChanged = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return stateChanged;
        }

        @Override
        protected final void onCancelled() {}

        /**
         * Back on the main thread, redraws the rows only when a change was made and the task was
         * not cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
