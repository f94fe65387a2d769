/*
 * Shows an audio playlist in a RecyclerView above a control bar (play, pause, previous, next,
 * shuffle, repeat, seek bar) and drives playback through a bound AudioService that reports back
 * via local broadcasts. The playlist is either built at once from resource arrays or loaded or
 * expanded by a playlist manager service; that service replies with a broadcast, and the result is
 * read from a static slot on the manager class. Long-pressing a row opens a context menu for track
 * info, which is fetched by background metadata tasks into a dialog. The same menu offers sharing,
 * and setting a track as ringtone, notification or alarm sound through a permission chain: write
 * settings, then storage, then a ringtone service. Shuffle and repeat modes are saved in shared
 * preferences and copied onto both the local and the service playlist. onStart binds the service
 * and registers the receivers, and onStop saves the playlist, unbinds and unregisters, so the UI
 * is only kept in sync while the activity is visible.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * Implements the control bar click listener and the adapter's row-click and context-menu
 * callbacks; these callbacks receive row positions, which the rest of the class uses directly as
 * playlist indices.
 */
public class Audioplayer_1598929884_fd8d6a6a4a extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    // Property names for key/value data
    private static final String PROP_LAST_HTML1 = "LastBad7Html";

    private static boolean sFirstRun = true;

    /**
     * Shared-preference key that stores the PlayMode enum name; setShuffleMode writes it with
     * commit() and loadShuffleMode turns it back into an enum with valueOf.
     */
    public static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * Shared-preference key for the RepeatMode enum name, written by setRepeatMode and parsed back
     * by loadRepeatMode.
     */
    public static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * Key in the activity's own preferences (getPreferences, not getPrefs) holding the first fully
     * visible row, written by saveScrollPosition and read by restoreScrollPosition.
     */
    private static final String LAST_INDEX = "listIndex";
    /**
     * Written together with PLAYER_STATE by saveScrollPosition whenever a playlist exists, using
     * the playlist's current index and playback state name.
     */
    public static final String CURRENT_TRACK = "currentTrack";
    public static final String PLAYER_STATE = "playerState";
    /**
     * This key and the ones below it up to STATUS_TEXT are Bundle keys written in
     * onSaveInstanceState and read back in onCreate, so the track info dialog and the refresh
     * state survive recreation.
     */
    public static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    public static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    public static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    public static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    public static final String TRACK_INFO_YEAR = "TrackInfoYear";
    public static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    public static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    public static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Holds the parcelable selectedItem while its metadata is still loading; if it is present on
     * restore, onCreate treats the track info dialog as showing and loads the playlist with a max
     * age of 0.
     */
    public static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * Saves progressRunning, so a refresh spinner that was requested before the options menu
     * existed is started again once onCreateOptionsMenu finds the refresh item.
     */
    public static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    public static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    public static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    public static final String STATUS_TEXT = "StatusText";

    /**
     * Local broadcast actions sent by the audio service; onStart registers them all on one filter
     * with CATEGORY_DEFAULT, and AudioServiceReceiver branches on the action string.
     */
    protected static final String STATE_CHANGED_ACTION = "com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED";
    public static final String STATE_EXTRA = "com.RalveRex.NewProjectMedia.extra.STATE";
    public static final String TITLE_CHANGED_ACTION = "com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String TITLE_EXTRA = "com.RalveRex.NewProjectMedia.extra.NOW_PLAYING_TEXT";
    public static final String POSITION_CHANGED_ACTION = "com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED";
    public static final String POSITION_EXTRA = "com.RalveRex.NewProjectMedia.extra.SEEK_POSITION";
    public static final String TRACK_CHANGED_ACTION = "com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED";
    public static final String ERROR_ACTION = "com.RalveRex.NewProjectMedia.broadcast.ERROR";
    /**
     * Player-type extra; every intent built in this class puts 0 here.
     */
    public static final String PLAYER_TYPE_EXTRA = "com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE";
    /**
     * Playlist index of the track to play, read by the service from play intents built in
     * playTrack, onClick and the queue-download handler.
     */
    public static final String TRACK_INDEX_EXTRA = "com.RalveRex.NewProjectMedia.extra.TRACK_INDEX";
    public static final String ERROR_EXTRA = "com.RalveRex.NewProjectMedia.extra.ERROR_MESSAGE";

    /**
     * Replies from SetRingtoneService after setAsRingtone starts it; SetRingtoneReceiver is
     * registered for both actions.
     */
    public static final String RINGTONE_SET_ACTION = "com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_SET";
    public static final String RINGTONE_ERROR_ACTION = "com.RalveRex.NewProjectMedia.SetRingtoneService.ERROR";

    /**
     * Replies from the playlist manager service. The loaded or expanded playlist does not travel
     * in the intent; the receiver fetches it from the manager's static getCurrentPlaylist().
     */
    private static final String PLAYLIST_LOADED_ACTION = "com.RalveRex.NewProjectMedia.Audioplayer_1598929884_fd8d6a6a4a" +
            ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_ACTION = "com.RalveRex.NewProjectMedia.Audioplayer_1598929884_fd8d6a6a4a" +
            ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED_ACTION = "com.RalveRex.NewProjectMedia.Audioplayer_1598929884_fd8d6a6a4a" +
            ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED_ACTION = "com.RalveRex.NewProjectMedia.Audioplayer_1598929884_fd8d6a6a4a" +
            ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_MANAGER_ERROR_ACTION = "com.RalveRex.NewProjectMedia.Audioplayer_1598929884_fd8d6a6a4a" +
            ".PlaylistManager.broadcast.ERROR";
    /**
     * Extra on the manager's error broadcast carrying a PlaylistStatus name, which the receiver
     * parses with valueOf.
     */
    private static final String STATUS_EXTRA = "com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS";

    // Constants for Dialog IDs
    private static final int TRACK_INFO_DIALOG = 2;
    /**
     * Dialog ids for the deprecated showDialog API. The loading dialog is shown first,
     * onPrepareDialog starts the metadata fetch from it, and showTrackInfo then removes it and
     * shows TRACK_INFO_DIALOG.
     */
    private static final int LOADING_TRACK_INFO_DIALOG = 3;

    // Context menu item group IDs:
    // "Base" IDs for Set as ringtone, notification and alarm sound.
    private static final int CONTEXT_MENU_ITEM_RINGTONE = 1;
    /**
     * The ringtone, notification and alarm group ids double as permission request codes in
     * checkStoragePermissionAndSet and are matched again in onRequestPermissionsResult, so they
     * must stay distinct from other request codes.
     */
    private static final int CONTEXT_MENU_ITEM_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_ITEM_ALARM = 3;

    // Share track title.
    private static final int CONTEXT_MENU_ITEM_SHARE = 4;

    // Track info dialog, show metadata or info (depending on stream or local file).
    private static final int CONTEXT_MENU_ITEM_TRACK_INFO = 6;

    // Items for downloadable audio files.
    private static final int CONTEXT_MENU_ITEM_QUEUE_DOWNLOAD = 11;
    /**
     * Download and playback group ids handled by onContextItemSelected; as with every group here,
     * the menu item's id is the playlist position the action applies to.
     */
    private static final int CONTEXT_MENU_ITEM_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_ITEM_REMOVE = 13;
    private static final int CONTEXT_MENU_ITEM_PLAY = 14;
    private static final int CONTEXT_MENU_ITEM_PLAY_SELECTED = 15;

    // Items for all audio files.
    private static final int CONTEXT_MENU_ITEM_PAUSE = 16;
    private static final int CONTEXT_MENU_ITEM_MISC_STOP = 17;
    private static final int CONTEXT_MENU_ITEM_MAX_RETRIES = 18;
    private static final int CONTEXT_MENU_ITEM_DELETE_CACHE = 19;

    /**
     * Static and shared by every instance of this activity; isParentReachable asks it whether the
     * current theme matches "material".
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    /**
     * Last swatch other than -1 received in onToolbarSwatchReady, used as the background color of
     * the music controls layout.
     */
    private int toolbarSwatch;
    /**
     * Mirror of the text last given to setTrackTitle, saved in the Bundle; callers compare it with
     * the no_track string to decide whether a new title may replace the current one.
     */
    private String statusText;
    // Service and related fields.
    private AudioService audioService;
    /**
     * Set from the ServiceBinder's serviceRef in onServiceConnected and cleared in onDestroy;
     * almost every caller null-checks it because the bind is asynchronous.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set by cacheConnection; onServiceDisconnected clears the flag and cacheRequest but leaves
     * cacheService as it was.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Background sync of cache states; onStop cancels it and clears the reference.
     */
    private CacheUpdateTask cacheTask;

    // Track info dialog fields.
    private View trackInfoView;
    /**
     * Saved scroll offset of the track info dialog's ScrollView; onPrepareDialog posts a scrollTo
     * with it after the dialog lays out.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track info dialog, filled by applyTrackInfo and carried across recreation
     * in the Bundle; onPrepareDialog hides any row whose value is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. It is non-null only while loading, and
     * showTrackInfo, cancelling the loading dialog, an asset open failure and onDestroy clear it.
     */
    AudioItem selectedItem;

    // Metadata task
    TrackInfoTask infoTask;
    /**
     * Last URI reported as bad by onTrackInfoFailed for codes -3 or -1. While a live stream's URI
     * equals it, isNewHtml returns false and the dialog opens with empty metadata instead of
     * fetching again.
     */
    volatile String lastHtml;

    // Playlist fields.
    private boolean playlistExpandable;
    /**
     * When set, the first track is played as soon as both the playlist and the service exist, in
     * refreshList or onServiceConnected; each of those clears it after trying once.
     */
    private boolean pendingAutoRefresh;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;

    // List view fields.
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    // Fields for Refresh progress.
    private MenuItem refreshMenuItem;
    /**
     * True when a refresh spinner was requested while refreshMenuItem was still null;
     * onCreateOptionsMenu replays the request and hideRefreshProgress clears it.
     */
    private boolean progressRunning;
    /**
     * Decides whether the refresh action stays in the options menu; it is set whenever the
     * resource arrays describe an expandable playlist.
     */
    private boolean needRefreshAction;

    /**
     * True from showTrackInfo until the dialog's OK button or cancel; saved in the Bundle so the
     * dialog can be shown again after recreation.
     */
    boolean showingTrackInfo;
    /**
     * The activity's own playlist. onServiceConnected may replace it with the service's instance
     * when both describe the same list, because the service's copy holds the live position.
     */
    private Playlist playlist;
    private StatusListener cacheRequest;

    // Fields for track info bar.
    private SeekBar seekBar;
    /**
     * Views of the control bar are found lazily by their setters; onStop nulls trackTitleView and
     * seekBar so they are found again after the activity comes back.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Starts at -1; onCreate replaces it with LayoutHelper.getDefaultId, and both share paths pass
     * it to getSourceName to build fallback text.
     */
    int pendingTrackIndex = -1;

    // Fields for checking storage permission (required for Save ringtone).
    private int pendingPermissionCode = -1;
    /**
     * Together with pendingPermissionCode, remembers which context action and row are waiting for
     * a permission answer; -1 in both means nothing is pending, and every end of the permission
     * flow resets both.
     */
    private int pendingItemIndex = -1;

    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    // Fields for Toast notifications.
    private Toast toast = null;

    /**
     * Tint for the play, pause, skip buttons and time labels; applyToolbarColors replaces the
     * initial value from the toolbar theme or from the title color passed in.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    // Fields for the media player service.
    private boolean serviceBound = false;
    /**
     * Set when a bindService call is in flight, so onStart does not bind a second time; onStop
     * resets it only when serviceBound was true.
     */
    private boolean bindPending = false;

    // Fields for the Set ringtone service.
    private boolean ringtoneEnabled = true;
    /**
     * Feature switches checked both when building the context menu and again when an item is
     * chosen.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    // Fields for ActionBar items.
    private boolean shareMenuVisible = true;

    // Blinking state of the current time label.
    private boolean labelVisible = false;

    /**
     * Created on the UI thread as a field, so runnables posted to it from metadata callbacks run
     * on that thread, where dialogs may be shown and removed.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int displayRotation = -1;
    // Fields for auto-play
    private int autoPlayTrack = -1;
    /**
     * Connection to AudioService. Each connection syncs the UI, reconciles playlists and may start
     * auto-play, so work that depends on the service is deferred until here.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // Get a reference to the service.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // The UI is refreshed before the playlist reconciliation below, so it reflects the
            // service's state at connect time.
            updatePlayerUi();
            // A service that is paused on this playlist makes the elapsed-time label blink, the
            // same as a Paused state broadcast does.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                // Start blinking if paused.
                if (labelBlinker != null) {
                    labelBlinker.start();
                }
            }
            // If the service already holds a non-empty playlist that isSameAs ours, the service's
            // instance is adopted because it carries the current position. If the service's list
            // is null or empty, ours is given to it. A different non-empty service playlist is
            // left in place.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        // Use the service playlist, it has the current position.
                        playlist = servicePlaylist;
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);
                        AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setCacheEnabled(false);
                }
                // An AutoPlayTrack index from the launching intent takes priority over
                // pendingAutoRefresh; both are consumed here so a later reconnection does not
                // restart playback.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoRefresh = false;
                } else if (pendingAutoRefresh) {
                    playTrack(0);
                    pendingAutoRefresh = false;
                }
            }
            // Icons are refreshed from getShuffleMode and getRepeatMode, which prefer the saved
            // preferences over the playlist or service values.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps pointing at the old service object.
            serviceBound = false;
        }
    };

    // Connection to the audio cache service.
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // Get a reference to the service.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // Loads the shared cache index first and then makes this activity's own cache file the
            // current one, so entries from both are known.
            cacheService.loadAndMerge("audio_cache.dat");
            cacheService.setCurrentFile("Audioplayer_1598929884_fd8d6a6a4a_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // A request made through the old connection is dropped.
            cacheRequest = null;
        }
    };

    // Blinks the current time label.
    private BlinkController labelBlinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips the label's visibility; labelVisible holds the state to apply on the
            // next tick, and stopLabelBlink forces VISIBLE when blinking ends.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(labelVisible ? View.VISIBLE : View.INVISIBLE);
                labelVisible = !labelVisible;
            }
        }
    });

    // Progress updater for track info bar.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Copies the service position into the seek bar and label once per second. It only
            // reschedules itself while isPlaying(), so pausing stops the loop and updatePlayerUi
            // or a Playing broadcast starts it again. A position of -1 shows 0:00 in the label.
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Call again in a second.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text "title (album, artist, year)" with only the non-empty details, then
     * appends the URI for remote items. Example: title "Song", no album, artist "Band", year
     * "1999", local file gives "Song (Band, 1999)". A missing title falls back to the bare URI,
     * and a null item gives an empty string. The result is always wrapped in the listening_to
     * format string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String titleString = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String albumString = item.album;
                String artistString = item.artist;
                String yearString = item.year;
                boolean hasAlbum = (albumString != null && albumString.length() > 0);
                boolean hasArtist = (artistString != null && artistString.length() > 0);
                boolean hasYear = (yearString != null && yearString.length() > 0);
                // Details are separated by ", " and the parentheses are only added when at least
                // one detail exists, so a lone title stays unchanged.
                if (hasAlbum || hasArtist || hasYear) {
                    String separator = ", ";
                    String details = title + " (";
                    if (hasAlbum) {
                        details += albumString;
                        if (hasArtist) {
                            details += separator + artistString;
                        }
                        if (hasYear) {
                            details += separator + yearString;
                        }
                    } else if (hasArtist) {
                        details += artistString;
                        if (hasYear) {
                            details += separator + yearString;
                        }
                    } else if (hasYear) {
                        details += yearString;
                    }
                    title = details + ")";
                }
                titleString = title;
                // Remote items get their URI appended after a space so the shared text tells where
                // to listen.
                if (item.isRemote()) {
                    if (titleString.length() > 0) {
                        titleString += " ";
                    }
                    titleString += item.uri;
                }
            }
            else {
                // No title, show URI as a special case.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    titleString = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, titleString);
    }

    /**
     * ringtoneType here is a context menu group id (ringtone, notification or alarm), not a
     * RingtoneManager constant; the switch below maps it. The pending fields are stored first so
     * onRequestPermissionsResult or the dialog callbacks can resume or reset the request.
     */
    private void checkStoragePermissionAndSet(int ringtoneType, int itemIndex) {
        // WRITE SETTINGS permission is available, now check WRITE_EXTERNAL_STORAGE permission.
        pendingPermissionCode = ringtoneType;
        pendingItemIndex = itemIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Check if we should show an explanation.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When the system says a rationale is due, an OK/Cancel dialog is shown first. OK
                // requests the permission with the group id as request code, while Cancel, any
                // other button or a dismissal clears the pending fields.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Audioplayer_1598929884_fd8d6a6a4a.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionCode);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingPermissionCode = -1;
                                        pendingItemIndex = -1;
                                        break;
                                    }
                                    default: {
                                        pendingPermissionCode = -1;
                                        pendingItemIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                pendingPermissionCode = -1;
                                pendingItemIndex = -1;
                            }
                        }
                );
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            // Permission has already been granted, proceed.
            switch (ringtoneType) {
                // Permission is already held, so the track is set at once and the pending state is
                // cleared because no callback will follow.
                case CONTEXT_MENU_ITEM_RINGTONE:
                    setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CONTEXT_MENU_ITEM_NOTIFICATION:
                    setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CONTEXT_MENU_ITEM_ALARM:
                    setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionCode = -1;
            pendingItemIndex = -1;
        }
    }

    // Starts playlist manager service to load the playlist; the result arrives as a broadcast.
    private void startPlaylistLoad(long maxAgeMillis) {
        // The manager service reads the JSON file named below. maxAgeMillis is passed through as
        // an extra; onCreate uses 0 when restoring a track info dialog and one day otherwise, and
        // onRestart uses one day.
        Intent playlistIntent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598929884_fd8d6a6a4a.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.class);
        playlistIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598929884_fd8d6a6a4a_playlist.json");
        playlistIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(playlistIntent);
    }

    /**
     * Clears infoTask and selectedItem at once, so onSaveInstanceState stops saving a loading
     * state. The dialog swap is then posted to the handler so it runs on the UI thread. The scroll
     * offset is reset to 0 so a newly opened dialog starts at the top.
     */
    private void showTrackInfo(final AudioItem item, final TrackMetadata2 metadata) {
        infoTask = null;
        selectedItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(LOADING_TRACK_INFO_DIALOG);
                    applyTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    // The result of isNewHtml() is discarded here.
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * With no metadata, or when it is the TrackMetadata2.empty() instance, only the item title is
     * used. Otherwise the stream's song title is appended after two line separators and five lines
     * of stream status follow: online or offline, current and unique listeners, peak, max and
     * bitrate. Artist, album and year are cleared, so their dialog rows are hidden.
     */
    private void applyTrackInfo(AudioItem item, TrackMetadata2 metadata) {
        String outputString = "";
        if (metadata == null || metadata == TrackMetadata2.empty()) {
            // Audio stream has no metadata, use AudioItem info.
            trackInfoTitle = item.title;
        } else {
            // Outputs multiple metadata lines.
            String newLine = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + newLine + newLine + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            String currentString = getString(R.string.metadata_status_offline);
            // A status of 0 counts as offline and any other value as online.
            if (metadata.status != 0) {
                currentString = getString(R.string.metadata_status_online);
            }
            outputString = currentString + newLine +
                    getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + newLine +
                    getString(R.string.metadata_peak_listeners, metadata.peakListeners) + newLine +
                    getString(R.string.metadata_max_listeners, metadata.maxListeners) + newLine +
                    getString(R.string.metadata_bitrate, metadata.bitrate);
        }
        trackInfoShoutcast = outputString;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * SEQUENTIAL, and any unlisted mode through the default label, resets the shuffle drawable and
     * tints it with the secondary color; SHUFFLE keeps the drawable and tints it with the primary
     * color to show it is on.
     */
    private void updateShuffleIcon(Playlist.PlayMode playMode) {
        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (playMode) {
                default:
                case SEQUENTIAL: {
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    // Sets locally and shows a notification about a shuffle mode change.
    private void setShuffleMode(Playlist.PlayMode playMode, String notification) {
        // The local playlist is reshuffled every time SHUFFLE is chosen. The service playlist is
        // only reshuffled when its order differs from the local one, or when there is no local
        // playlist. The mode is then saved with commit(), which writes synchronously, and the
        // toast shows only for non-empty text.
        if (playlist != null) {
            playlist.playMode = playMode;
            if (playMode == Playlist.PlayMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.playMode = playMode;
            if (playMode == Playlist.PlayMode.SHUFFLE) {
                boolean differentPlaylist = (playlist != null) ? !servicePlaylist.hasSameOrder(playlist) : true;
                if (differentPlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(playMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, playMode.name());
                editor.commit();
            }
        }
        if (notification != null && notification.length() > 0) {
            showToast(notification);
        }
    }

    /**
     * OFF uses the plain repeat icon in the secondary color, ONE_TRACK the repeat-one icon in the
     * primary color, and ALL_TRACKS the plain icon in the primary color; the tint is the only
     * difference between OFF and ALL_TRACKS.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeat) {
        ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (repeat) {
                default:
                case OFF: {
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    // Sets locally and shows a notification about a repeat mode change.
    private void setRepeatMode(Playlist.RepeatMode repeat, String notification) {
        // The service gets the mode through its setter, while the local playlist's field is set
        // directly; both are updated before the preference is saved, so getRepeatMode agrees with
        // them.
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.repeatMode = repeat;
        }
        updateRepeatIcon(repeat);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeat.name());
                editor.commit();
            }
        }
        if (notification != null && notification.length() > 0) {
            showToast(notification);
        }
    }

    /**
     * Both buttons share one click listener, which must switch on `which`; a back press or outside
     * tap goes to the cancel listener instead, so callers reset their pending state in both.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        android.support.v7.app.AlertDialog dialog = builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();
    }

    /**
     * The pause button is shown only when playing and the service is on this activity's playlist;
     * play is shown otherwise, so exactly one of the two is visible when both exist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false for null or for the URI stored in lastHtml. Example: lastHtml "x" and html "x"
     * gives false, so no new metadata fetch starts.
     */
    private boolean isNewHtml(String html) {
        return (html != null && !html.equals(lastHtml));
    }

    /**
     * False when the cache service is not bound, the path is empty, or the file at the cache
     * service's path for it does not exist.
     */
    private boolean isCachedFile(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getCacheFilePath(path)).exists();
    }

    /**
     * The pending fields are kept across the trip to system settings. OK starts the
     * manage-write-settings screen for this package with request code 50, which onActivityResult
     * matches; any other outcome clears the pending fields.
     */
    private void requestWriteSettingsAndSet(int ringtoneType, int itemIndex) {
        // Shows the system settings for this app; ringtoneType and itemIndex are kept until
        // control returns in onActivityResult().
        pendingPermissionCode = ringtoneType;
        pendingItemIndex = itemIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent settingsIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                settingsIntent.setData(Uri.parse("package:com.RalveRex.NewProjectMedia"));
                                startActivityForResult(settingsIntent, 50);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingPermissionCode = -1;
                                pendingItemIndex = -1;
                                break;
                            }
                            default: {
                                pendingPermissionCode = -1;
                                pendingItemIndex = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionCode = -1;
                        pendingItemIndex = -1;
                    }
                }
        );
    }

    /**
     * Hands a newly loaded playlist to the service while keeping the playing track selected. If
     * the service holds another list that is not the same as the new one, nothing changes.
     * Otherwise the service's current index is kept when it still points at the playing item, or
     * else the item is searched in the new list by object and then by URI. The service's playback
     * state is copied before the swap.
     */
    private void applyPlaylist(Playlist newPlaylist) {
        // Skip if service has not started yet.
        if (audioService == null || newPlaylist == null) {
            return;
        }
        Playlist servicePlaylist = audioService.getPlaylist();

        if (servicePlaylist != null) {
            Playlist.isLoggingEnabled();
            // When the service already holds our playlist instance, index mapping is skipped and
            // only the playback state is copied.
            if (!servicePlaylist.equals(playlist)) {
                if (!servicePlaylist.isSameAs(newPlaylist)) {
                    return;
                }
                // Keep the playing track selected in the new playlist.
                int playingIndex = servicePlaylist.getCurrentIndex();
                // Example: the service index is 3 but its item 3 is not the playing item, perhaps
                // after a reorder. The playing item is then looked up in the new list, say at 5,
                // and 5 becomes the current index if it is valid.
                if (playingIndex == -1 ||
                        !AudioItem.isSame(servicePlaylist.getItem(playingIndex), audioService.getCurrentItem())) {
                    AudioItem playingItem = audioService.getCurrentItem();
                    if (playingItem != null) {
                        playingIndex = newPlaylist.indexOf(playingItem);
                        if (playingIndex == -1) {
                            playingIndex = newPlaylist.indexOfUri(playingItem.uri);
                        }
                    } else {
                        playingIndex = -1;
                    }
                }
                if (newPlaylist.isValidIndex(playingIndex)) {
                    newPlaylist.setCurrentIndex(playingIndex);
                }
            }
            newPlaylist.playbackState = audioService.getState();
        }

        audioService.setPlaylist(newPlaylist);
        audioService.playerType = 0;
    }

    /**
     * One Toast instance is reused, so a rapid series of messages replaces the text on screen
     * instead of queueing several toasts.
     */
    private void showToast(String message) {
        // Check for null or empty message.
        if (message == null || message.length() <= 0) {
            return;
        }
        // Reuse a single Toast instance.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist exists, the index is valid, the item
     * is not a live stream, and for TYPE_RINGTONE only that the device has telephony. It then
     * starts SetRingtoneService with the item, the playlist's asset folder and the type. Each
     * failed check shows its own long toast.
     */
    private void setAsRingtone(int itemIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
                if (item != null) {
                    if (item.sourceType.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // A device without telephony (Wifi-only tablet) can't use a ringtone.
                        boolean permissionGranted = true;
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            permissionGranted = false;
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        if (permissionGranted) {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                            setRingtoneIntent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTime(String total) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(total);
        }
    }

    /**
     * The local current index is set even when no row exists at that index. Nothing plays while
     * audioService is null. Otherwise our playlist is pushed to the service, a play intent with
     * the index is started so the service outlives the binding, and the activity binds if it is
     * not already bound.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(trackIndex) : null;
        // If track exists.
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                audioService.setCacheEnabled(false);
                // Start new intent to prevent the media service from shutting down.
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra(TRACK_INDEX_EXTRA, trackIndex);
                startService(playIntent);
                // The title view is dropped so the next setTrackTitle looks it up again.
                trackTitleView = null;
                if (!serviceBound) {
                    bindPending = true;
                    bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlayerUi();
                }
            }
        }
    }

    private void setCurrentTime(String current) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(current);
        }
    }

    /**
     * Returns the fixed string "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps RingtoneManager types to display names and throws IllegalArgumentException for anything
     * else; setAsRingtone passes only the three handled types.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int stringId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                stringId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                stringId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                stringId = R.string.alarm_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + Integer.toString(ringtoneType));
            }
        }
        return getString(stringId);
    }

    /**
     * statusText is updated even when the view cannot be found, so the saved state and the
     * comparisons against no_track still see the new title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Places a template playlist in the manager's static slot, carrying the name, automatic
     * advance and the saved shuffle and repeat modes. The manager service then fills it from the
     * four resource arrays and saves it to the same JSON file. The refresh spinner runs until the
     * expanded broadcast or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        // Start playlist manager service and wait for broadcast message.
        Intent playlistIntent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598929884_fd8d6a6a4a.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1598929884_fd8d6a6a4a/playlist_2";
        expander.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
        expander.playMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();
        Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.setCurrentPlaylist(expander.build());
        playlistIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1598929884_fd8d6a6a4a_track_files);
        playlistIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1598929884_fd8d6a6a4a_track_titles);
        playlistIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1598929884_fd8d6a6a4a_track_descriptions);
        playlistIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1598929884_fd8d6a6a4a_track_types);
        // Always the same file is read and written to.
        playlistIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598929884_fd8d6a6a4a_playlist.json");
        // Save list after expanding.
        playlistIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(playlistIntent);
        // Show progress until the expanded message arrives.
        showRefreshProgress();
    }

    /**
     * Creates the adapter on the first call and otherwise swaps the playlist into it, then
     * restores the saved scroll row. Auto-play only starts when the service is stopped, or when it
     * is paused on a different playlist, since && binds tighter than ||. Example: a service
     * playing another playlist gets no auto-play, but autoPlayTrack is still cleared.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1598929884_fd8d6a6a4a));
        } else {
            // Or this method is in response to a new playlist.
            AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (pendingAutoRefresh) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    // Play first track in list.
                    playTrack(0);
                }
            }
            pendingAutoRefresh = false;
        }
    }

    /**
     * Shared file for the shuffle and repeat modes, separate from the per-activity getPreferences
     * file used for scroll position and track state.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.RalveRex.NewProjectMedia.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * loadRepeatMode falls back to OFF when nothing is saved, so the playlist and service
     * fallbacks below are only reached when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatMode();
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
     * Same order as getRepeatMode: saved preference, then local playlist, then service, then
     * SEQUENTIAL.
     */
    private Playlist.PlayMode getShuffleMode() {
        Playlist.PlayMode playMode = loadShuffleMode();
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

    /**
     * Enum.valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.RepeatMode mode = null;
        if (prefs != null) {
            String modeString = prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(modeString);
        }
        return mode;
    }

    private Playlist.PlayMode loadShuffleMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.PlayMode mode = null;
        if (prefs != null) {
            String modeString = prefs.getString(PLAYLIST_MODE, Playlist.PlayMode.SEQUENTIAL.name());
            mode = Playlist.PlayMode.valueOf(modeString);
        }
        return mode;
    }

    /**
     * The scroll only happens when the layout manager exists; with nothing saved it scrolls to row
     * 0.
     */
    private void restoreScrollPosition() {
        // Restore saved scroll position, if any.
        int index = 0;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            index = prefs.getInt(LAST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, and that is
     * saved as 0. Playback state and current index are only written when a playlist exists.
     */
    private void saveScrollPosition() {
        // Save current scroll position, player state and current track.
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(LAST_INDEX, index);
                    if (playlist != null) {
                        editor.putString(PLAYER_STATE, playlist.playbackState.name());
                        editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service is bound and its playlist isSameAs ours; broadcasts, the seek bar
     * and skip buttons act on the service only in this case.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean currentPlaylist = false;
        if (audioService != null) {
            if (playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                currentPlaylist = true;
            }
        }
        return currentPlaylist;
    }

    /**
     * Settings.System.canWrite exists from API 23; older versions grant the permission at install,
     * so true is returned.
     */
    private boolean canWriteSettings() {
        boolean haveWriteSettings = true;
        // Just returns true if API level < 23.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            haveWriteSettings = Settings.System.canWrite(this);
        }
        return haveWriteSettings;
    }

    // Returns true if device has telephony (i.e. is not a Wifi-only tablet).
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present, so only a reported
        // PHONE_TYPE_NONE hides the ringtone option.
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    // Returns true if external storage is mounted.
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Before the options menu exists there is no item to expand, so progressRunning records the
     * request for onCreateOptionsMenu; when the item exists the flag is cleared.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
        progressRunning = refreshMenuItem == null;
    }

    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

    /**
     * The seek bar is looked up again on every call. When the service is not on this playlist the
     * bar is reset to idle (disabled, 0:00, no_track, no blink). Otherwise it is filled from the
     * service, and if playing, the one-second progress loop is started. A service on this playlist
     * that is not active only gets its seek bar reset.
     */
    private void updatePlayerUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
                // Set UI to idle.
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopLabelBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            seekBar.setEnabled(true);
            boolean active = audioService.isActive();
            // Update text views.
            if (active) {
                seekBar.setMax(audioService.getDuration());
                // The service's now-playing text only replaces a missing, empty or no_track title,
                // so an error or stream title already shown is kept.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getCurrentPosition();
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int totalTime = audioService.getDuration();
                if (totalTime != -1) {
                    setTotalTime(TimeFormatter.format(totalTime));
                } else {
                    setTotalTime("0:00");
                }
                // Update seek bar once per second while playing.
                if (audioService.isPlaying()) {
                    // milliseconds
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                // Service not active, reset seek bar.
                seekBar.setProgress(0);
            }
            // A new listener is attached on every call. User drags seek the service only while it
            // is on this playlist, but the time label follows the thumb in either case.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist goes through the manager's static slot; the SAVE intent only names the file to
     * write.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598929884_fd8d6a6a4a.PlaylistManager.action.SAVE", null,
                this, Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.class);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598929884_fd8d6a6a4a_playlist.json");
        Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Visibility is forced back to VISIBLE because blinking may have stopped on an invisible tick.
     */
    private void stopLabelBlink() {
        if (labelBlinker != null && currentTimeView != null) {
            labelBlinker.stop();
            // Ensure text is visible.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // *** ItemClickListener interface ***
    @Override
    public final void onItemClick(int position) {
        // If track index is valid.
        if (position < 0) {
            return;
        }
        // The row position is used as the playlist index.
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    // *** ContextMenuListener interface ***
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // Each entry uses the action as group id and the row position as item id, which
        // onContextItemSelected reads back. Track info is only offered for a non-null item, and
        // nothing is added for an invalid position.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Show track info.
                menu.add(CONTEXT_MENU_ITEM_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone only if the device has telephony.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_MENU_ITEM_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_ITEM_NOTIFICATION, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_ITEM_ALARM, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_ITEM_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    // *** Abstract method implementations ***
    @Override
    protected String getActivityTitleForAnalytics() {
        // Also used as the toolbar title in onCreate.
        return getString(R.string.Audioplayer_1598929884_fd8d6a6a4a_activity_title);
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
        // The parent can be reached only when the theme checker reports a "material" theme.
        return themeChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    // *** Activity override methods ***
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 comes from requestWriteSettingsAndSet. canWrite is checked again because
        // the settings screen returns no useful result code; only if the permission is now held
        // does the flow continue to the storage permission check.
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    // Continue with the storage permission check.
                    if (pendingPermissionCode != -1 && pendingItemIndex != -1) {
                        checkStoragePermissionAndSet(pendingPermissionCode, pendingItemIndex);
                    }
                } else {
                    // Permission was not granted.
                    pendingPermissionCode = -1;
                    pendingItemIndex = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // *** View overrides ***
    @Override
    public void onClick(View view) {
        // Play pushes our playlist into the service first, so pressing play switches the service
        // to this list. It plays the local current index, or 0 without a playlist. Pause and stop
        // send service actions without checking which playlist is playing.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    // Start new intent to prevent the media service from shutting down.
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    // Play current track (or the first if there is no playlist).
                    intent.putExtra(TRACK_INDEX_EXTRA, playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(PLAYER_TYPE_EXTRA, 0);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is on this playlist, previous and next are sent to it as
                // service actions. Otherwise they only move the local selection, and the list is
                // redrawn without starting playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getRewindAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between the two modes; both calls save the choice and show a toast.
                if (getShuffleMode() == Playlist.PlayMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.PlayMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.PlayMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, showing a toast
                // for each step.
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
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The group id selects the action and the item id is the playlist position set in
        // onCreateContextMenu; an id of -1 goes straight to the base class.
        int groupId = item.getGroupId();
        int id = item.getItemId();

        if (id == -1) {
            // Just let base class handle it.
            return super.onContextItemSelected(item);
        }
        switch (groupId) {
            // Builds the share text for the chosen row. If that text is empty it falls back to the
            // default source name. A missing playlist or item shows an error toast and no share
            // sheet opens.
            case CONTEXT_MENU_ITEM_SHARE: {
                if (shareEnabled) {
                    String messageString = "";
                    int error = 0;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(id);
                        if (selectedItem != null) {
                            messageString = buildNowPlayingText(selectedItem);
                        } else {
                            error = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        error = R.string.error_no_playlist;
                    }
                    if (messageString.length() == 0) {
                        messageString = getString(R.string.listening_to, LayoutHelper.getSourceName(this, pendingTrackIndex));
                    }
                    Intent intent = null;
                    if (error == 0) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, messageString);
                    } else {
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            // Only records the item and shows the loading dialog; onPrepareDialog for that dialog
            // starts the actual metadata fetch.
            case CONTEXT_MENU_ITEM_TRACK_INFO: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(id);
                    if (selectedItem != null) {
                        this.selectedItem = selectedItem;
                        showDialog(LOADING_TRACK_INFO_DIALOG);
                    }
                }
                break;
            }
            // Ringtone, notification and alarm follow the same chain: without write-settings
            // permission the system settings screen comes first and onActivityResult resumes; with
            // it, the storage permission check runs at once.
            case CONTEXT_MENU_ITEM_RINGTONE: {
                if (ringtoneEnabled) {
                    // Check if WRITE SETTINGS permission is available.
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(CONTEXT_MENU_ITEM_RINGTONE, id);
                    } else {
                        requestWriteSettingsAndSet(CONTEXT_MENU_ITEM_RINGTONE, id);
                    }
                }
                break;
            }
            case CONTEXT_MENU_ITEM_NOTIFICATION: {
                if (notificationEnabled) {
                    // Check if WRITE SETTINGS permission is available.
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(CONTEXT_MENU_ITEM_NOTIFICATION, id);
                    } else {
                        requestWriteSettingsAndSet(CONTEXT_MENU_ITEM_NOTIFICATION, id);
                    }
                }
                break;
            }
            case CONTEXT_MENU_ITEM_ALARM: {
                if (alarmEnabled) {
                    // Check if WRITE SETTINGS permission is available.
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(CONTEXT_MENU_ITEM_ALARM, id);
                    } else {
                        requestWriteSettingsAndSet(CONTEXT_MENU_ITEM_ALARM, id);
                    }
                }
                break;
            }
            // Download the file and play it when available.
            case CONTEXT_MENU_ITEM_QUEUE_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(id);
                    // Only remote, non-live items can be downloaded.
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.sourceType.isLiveStream()) {
                        // Each PendingIntent gets a fresh request code from IdGenerator because
                        // PendingIntents that differ only in extras are treated as the same, which
                        // would overwrite an earlier queued download.
                        int requestCode = IdGenerator.next();
                        Playlist selectedPlaylist = playlist;
                        String audioTitle = selectedItem.title;
                        // Intent that the cache service fires when the download completes: it
                        // plays this index in this playlist and carries a load intent so the
                        // manager reloads the playlist.
                        Intent handlerIntent = new Intent("com.RalveRex.NewProjectMedia.audio.action.PLAY", null, this,
                                AudioService.class);
                        handlerIntent.putExtra(TRACK_INDEX_EXTRA, id);
                        handlerIntent.putExtra(PLAYER_TYPE_EXTRA, 0);
                        if (selectedPlaylist != null) {
                            handlerIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_ID", selectedPlaylist.id);
                        }
                        handlerIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.getActionPrefix());
                        // Text to display while the track is loading.
                        if (audioTitle != null && !audioTitle.isEmpty()) {
                            handlerIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TITLE", audioTitle);
                        }
                        // Request to reload the playlist.
                        Intent loadIntent = Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1598929884_fd8d6a6a4a_playlist.json");
                        PendingIntent pendingLoadIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                        handlerIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, handlerIntent, 0);
                        if (pendingIntent != null) {
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent with auto-play and the play PendingIntent starts the cache
                            // service.
                            if (cacheService != null) {
                                cacheService.startDownload(selectedItem.uri, false, true, pendingIntent);
                            } else {
                                // Start the cache service with a download request.
                                Intent cacheIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", selectedItem.uri);
                                cacheIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Download the file.
            case CONTEXT_MENU_ITEM_DOWNLOAD: {
                // Plain download without auto-play, using the same bound-or-start choice as the
                // queued download.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(id);
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.sourceType.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(selectedItem.uri);
                        } else {
                            // Start the cache service with a download request.
                            Intent cacheIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", selectedItem.uri);
                            cacheIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }
            case CONTEXT_MENU_ITEM_REMOVE: {
                // Cancelling needs a bound cache service; without one the choice does nothing.
                if (playlist != null && cacheService != null) {
                    AudioItem selectedItem = playlist.getItem(id);
                    if (selectedItem != null) {
                        cacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            }
            // Play selected file directly.
            case CONTEXT_MENU_ITEM_PLAY:
            case CONTEXT_MENU_ITEM_PLAY_SELECTED: {
                playTrack(id);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            // Pause if selected is playing, otherwise ignore.
            case CONTEXT_MENU_ITEM_PAUSE: {
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing; otherwise the choice is ignored.
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(id)) {
                    audioService.playerType = 0;
                    audioService.setCacheEnabled(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            // Stop if selected is playing, otherwise ignore.
            case CONTEXT_MENU_ITEM_MISC_STOP: {
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(id)) {
                    audioService.playerType = 0;
                    audioService.setCacheEnabled(false);
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            // Resets the saved cache progress of the row to 0. If it is the current track of the
            // service's playlist, playback also seeks to 0. The list is redrawn only when
            // something changed.
            case CONTEXT_MENU_ITEM_MAX_RETRIES: {
                if (audioService != null && playlist != null) {
                    boolean serviceUpdated = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(id), 0);
                        }
                        serviceUpdated = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(id), 0);
                        serviceUpdated = true;
                    }
                    // Refresh adapter.
                    if (serviceUpdated) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case CONTEXT_MENU_ITEM_DELETE_CACHE: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(id);
                    if (selectedItem != null) {
                        // Without a bound cache service, a DELETE intent starts the service to
                        // remove the cached file.
                        if (cacheService == null) {
                            // Start cache service to delete the item from the cache.
                            Intent cacheIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", selectedItem.uri);
                            startService(cacheIntent);
                        } else {
                            cacheService.deleteCache(selectedItem.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        // Every group handled above reports the event as consumed, even when a guard skipped the
        // action.
        return true;
    }


    // Activity overrides.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the control bar stub is inflated before the click listeners are
        // attached, the RecyclerView exists before refreshList may run, and saved state is
        // restored before the playlist load decides its max age.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1598929884_fd8d6a6a4a_activity_title);

        // Inflate music control bar manually.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // The stub is inflated with NO_ID so the inflated layout keeps its own id, which
        // onToolbarSwatchReady looks up as R.id.music_controls.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Set click listeners.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton previousButton = (ImageButton)findViewById(R.id.prev);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // A value of -1 means no default source has been chosen yet.
        if (pendingTrackIndex == -1) {
            pendingTrackIndex = LayoutHelper.getDefaultId(this);
        }

        boolean showTrackInfo = false;

        // Restore saved instance data (if any) saved in onSaveInstanceState().
        if (savedInstanceState != null) {
            showTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = showTrackInfo;
            lastHtml = savedInstanceState.getString(Audioplayer_1598929884_fd8d6a6a4a.PROP_LAST_HTML1);
            selectedItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            // A saved item means a metadata fetch was interrupted, so the dialog flow is treated
            // as active.
            if (selectedItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            // Will be used in onPrepareDialog().
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // The refresh flags come from the Bundle; when the manager is busy they are not
            // recomputed unless savedInstanceState is null.
            progressRunning = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        Intent parentIntent = getIntent();
        if (parentIntent != null) {
            // A non-negative AutoPlayTrack extra is played once both the playlist and the service
            // are ready, whichever becomes available last.
            autoPlayTrack = parentIntent.getIntExtra("AutoPlayTrack", -1);
            parentIntent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoRefresh = false;

        // When the manager is not already loading or expanding, the playlist is either requested
        // from it or built here. If the manager is busy, its pending broadcast will deliver the
        // list instead.
        if (!Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598929884_fd8d6a6a4a_track_types,
                    R.array.Audioplayer_1598929884_fd8d6a6a4a_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A max age of 0 is used while a track info dialog is restored; otherwise a saved
                // list up to one day old is accepted.
                if (showTrackInfo) {
                    // Start playlist manager service and wait for broadcast message.
                    startPlaylistLoad(0);
                } else {
                    // Start playlist manager service and wait for broadcast message.
                    startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
                }
            } else {
                // Build the playlist from resources.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                // The playlist is built on the main thread from the four resource arrays.
                // refreshList runs at once, but auto-play may still wait for onServiceConnected
                // because the bind from onStart has not finished.
                playlistExpander.name = "Audioplayer_1598929884_fd8d6a6a4a/playlist_2";
                Playlist.PlaylistExpander trackExpander = playlistExpander.fromResources(this,
                        R.array.Audioplayer_1598929884_fd8d6a6a4a_track_files,
                        R.array.Audioplayer_1598929884_fd8d6a6a4a_track_titles,
                        R.array.Audioplayer_1598929884_fd8d6a6a4a_track_descriptions,
                        R.array.Audioplayer_1598929884_fd8d6a6a4a_track_types
                );
                trackExpander.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
                trackExpander.playMode = getShuffleMode();
                trackExpander.repeatMode = getRepeatMode();
                trackExpander.activityClassName = getClass().getName();
                playlist = trackExpander.build();
                refreshList();
            }
        } else {
            // On a fresh start, expandability is computed from the resources; after recreation the
            // restored flags are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598929884_fd8d6a6a4a_track_types,
                        R.array.Audioplayer_1598929884_fd8d6a6a4a_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion still running from before recreation shows the spinner again.
            if (Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Needed so it does not default to ringtone volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        // The display's rotation is read once here.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // Start with the default colors.
        applyToolbarColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Deprecated managed dialogs: the system calls this once per id and then onPrepareDialog
        // on every showDialog, until removeDialog discards the instance.
        Dialog dialog;
        switch (id) {
            case LOADING_TRACK_INFO_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the loading dialog also cancels the metadata fetch and clears
                // selectedItem, so a later result or a save does not bring the dialog back.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            selectedItem = null;
                            removeDialog(LOADING_TRACK_INFO_DIALOG);
                        }
                    }
                });
                break;
            }
            case TRACK_INFO_DIALOG: {
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in a field because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                // Either way of closing the dialog clears showingTrackInfo, so it
                                // is not restored after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item is pinned to the action bar when enabled.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Handle Refresh progress indication.
        if (needRefreshAction) {
            // The refresh item is kept so showRefreshProgress can expand its action view; a
            // spinner requested before the menu existed is started now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRunning) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Calls the base class's three-argument overload with the inflater.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad again after the base class's delayed-load hook.
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels any running metadata fetch and drops the service reference before the base
        // teardown.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        selectedItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share text uses the service's now-playing text and, for remote items, the URI when the
        // service is active. Otherwise it is built from the local current item. Example: an
        // inactive service with current index -1 gives an empty text, which falls back to the
        // source name.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.share: {
                String messageString = "";
                if (audioService == null || !audioService.isActive()) {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem selectedItem = playlist.getCurrentItem();
                        messageString = buildNowPlayingText(selectedItem);
                    }
                } else {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 &&
                            !nowPlayingText.equals(getString(R.string.no_track))) {
                        messageString = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (messageString.length() > 0) {
                            messageString += " ";
                        }
                        messageString += currentItem.uri;
                    }
                }
                if (messageString.length() == 0) {
                    messageString = getString(R.string.listening_to, LayoutHelper.getSourceName(this, pendingTrackIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, messageString);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll row is saved first because the expanded broadcast leads to
                // refreshList, which restores it.
                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // The two shuffle items leave handled false, so the base class also sees them through
            // the final return.
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.PlayMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.PlayMode.SEQUENTIAL, null);
                break;
            }
            // The repeat items need a playlist; without one they fall through to the base class.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            // Stop is reported as handled even when no service is bound.
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
        }

        // The base class only gets items that were not handled here.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll row and playback state are saved on every pause so restoreScrollPosition can
        // use them later.
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on each showDialog and fills the dialog from the trackInfo fields, which may come
        // from applyTrackInfo or from the Bundle.
        super.onPrepareDialog(id, dialog);

        // Populate the dialog based on what is viewed.
        if (id == TRACK_INFO_DIALOG) {
            // A stale call after the dialog was closed, or before the view exists, leaves the
            // dialog as it is.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }
            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                // An empty title shows the track_has_no_title string instead of a blank line.
                titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle :
                        getString(R.string.track_has_no_title));
            }
            // Show or hide artist row.
            View artistTitle = trackInfoView.findViewById(R.id.artist_heading);
            // Each of the five rows works the same way: heading, divider and text become visible
            // only for a non-empty value, and are GONE otherwise so no blank row remains.
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistTitle != null) {
                    artistTitle.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistTitle != null) {
                    artistTitle.setVisibility(View.GONE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }
                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            }
            // Show or hide album row.
            View albumTitle = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (albumTitle != null) {
                    albumTitle.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            } else {
                if (albumTitle != null) {
                    albumTitle.setVisibility(View.GONE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.GONE);
                }
                if (albumText != null) {
                    albumText.setVisibility(View.GONE);
                }
            }
            // Show or hide year row.
            View yearTitle = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (yearTitle != null) {
                    yearTitle.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            } else {
                if (yearTitle != null) {
                    yearTitle.setVisibility(View.GONE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.GONE);
                }
                if (yearText != null) {
                    yearText.setVisibility(View.GONE);
                }
            }
            // Show or hide shoutcast row.
            View shoutcastTitle = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastTitle != null) {
                    shoutcastTitle.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            } else {
                if (shoutcastTitle != null) {
                    shoutcastTitle.setVisibility(View.GONE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.GONE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setVisibility(View.GONE);
                }
            }
            // Show or hide description row.
            View descriptionTitle = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descriptionTitle != null) {
                    descriptionTitle.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after the ScrollView has laid out the new
                    // description; a scrollTo made earlier would be limited by the old content
                    // height.
                    final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                // Restore the saved scroll position.
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (descriptionTitle != null) {
                    descriptionTitle.setVisibility(View.GONE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.GONE);
                }
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == LOADING_TRACK_INFO_DIALOG) {
            // With nothing to load, the removal is posted so it happens after the current
            // showDialog call returns.
            if (selectedItem == null) {
                // Nothing to load, dismiss dialog.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(LOADING_TRACK_INFO_DIALOG);
                        }
                    });
                }
                return;
            }
            // Start loading metadata.
            final AudioItem item = selectedItem;
            // For a live stream, a URI recorded in lastHtml skips the network fetch and opens the
            // dialog with empty metadata at once.
            if (item.sourceType.isLiveStream()) {
                if (isNewHtml(item.uri)) {
                    selectedItem = item;
                    TrackInfoListener trackInfo = new TrackInfoListener() {
                        @Override
                        public final void onTrackInfoLoaded(TrackMetadata2 metadata) {
                            showTrackInfo(item, metadata);
                        }

                        @Override
                        public final void onTrackInfoFailed(String url, int code) {
                            // Only the error codes -3 and -1 mark the URL as bad.
                            if (code == -3 || code == -1) {
                                lastHtml = url;
                            }
                        }
                    };
                    // The fetch is kept in infoTask so the loading dialog's cancel and onDestroy
                    // can cancel it.
                    MetadataTask metadataTask = new MetadataTask(trackInfo);
                    infoTask = metadataTask;
                    metadataTask.execute(new String[]{item.uri});
                } else {
                    showTrackInfo(item, TrackMetadata2.empty());
                }
            } else {
                // Files go through MetadataHandler: bundled assets are opened as an
                // AssetFileDescriptor, and other URIs are passed to AudioLoadTask.
                selectedItem = item;
                MetadataHandler trackInfo = new MetadataHandler(this, item);
                if (item.isAsset()) {
                    AssetMetadataTask assetTask = new AssetMetadataTask(trackInfo);
                    infoTask = assetTask;
                    try {
                        String path = item.uri;
                        // A non-empty asset folder is prefixed. Example: folder "music" and uri
                        // "a.mp3" open "music/a.mp3".
                        if (playlist != null && playlist.assetFolder != null && !playlist.assetFolder.equals("")) {
                            path = playlist.assetFolder + "/" + path;
                        }
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        selectedItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(LOADING_TRACK_INFO_DIALOG);
                                    Toast toast = Toast.makeText(Audioplayer_1598929884_fd8d6a6a4a.this, item.title, Toast.LENGTH_LONG);
                                    if (toast != null) {
                                        toast.show();
                                    }
                                    showingTrackInfo = false;
                                }
                            });
                        }
                    }
                } else {
                    AudioLoadTask loadTask = new AudioLoadTask(trackInfo);
                    infoTask = loadTask;
                    loadTask.execute(new String[]{item.uri});
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu items that match the saved modes each time the menu is about to show.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem item = null;
                switch (getShuffleMode()) {
                    case SEQUENTIAL: {
                        item = shuffleMenu.findItem(R.id.shuffle_mode_off);
                        break;
                    }
                    case SHUFFLE: {
                        item = shuffleMenu.findItem(R.id.shuffle_mode_on);
                        break;
                    }
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                MenuItem item = null;
                switch (getRepeatMode()) {
                    default:
                    case OFF: {
                        item = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                    }
                    case ONE_TRACK: {
                        item = repeatMenu.findItem(R.id.repeat_mode_single);
                        break;
                    }
                    case ALL_TRACKS: {
                        item = repeatMenu.findItem(R.id.repeat_mode_all);
                        break;
                    }
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes are the context menu group ids from checkStoragePermissionAndSet. An
        // empty grantResults array means the request was cancelled, and nothing is set.
        switch (requestCode) {
            case CONTEXT_MENU_ITEM_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case CONTEXT_MENU_ITEM_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case CONTEXT_MENU_ITEM_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending state is reset after every result, including codes passed to the base class.
        pendingPermissionCode = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onRestart() {
        // Only expandable playlists are reloaded: after an expansion the manager is asked to
        // expand again, and after a save the list is loaded with a one-day max age. The ad loader
        // is reset at the same time.
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Start playlist manager service and wait for broadcast message.
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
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
        // Marks that the instance is being retained for a configuration change; onPause clears it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // selectedItem is only saved while a fetch is running, and the scroll offset only while
        // the info dialog is showing, so onCreate can tell which dialog to bring back.
        super.onSaveInstanceState(outState);
        // Dialog state.
        if (selectedItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, selectedItem);
        }
        outState.putString(PROP_LAST_HTML1, lastHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        // Status flags.
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressRunning);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        // Text on player bar.
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        // Binding and receiver registration happen here and are undone in onStop.
        super.onStart();
        // Set player type from preferences.
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind service.
        if (!serviceBound && !bindPending) {
            // Binds with the START action and BIND_AUTO_CREATE; bindPending stops a repeat bind
            // until onStop resets it.
            bindPending = true;
            Intent intent = new Intent("com.RalveRex.NewProjectMedia.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra(PLAYER_TYPE_EXTRA, 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Register audio local broadcast receiver (from media service).
        if (audioServiceReceiver == null) {
            // Receivers are only created when the field is null, and onStop nulls them after
            // unregistering, so each onStart registers exactly one of each.
            IntentFilter filter = new IntentFilter(STATE_CHANGED_ACTION);
            filter.addAction(TITLE_CHANGED_ACTION);
            filter.addAction(POSITION_CHANGED_ACTION);
            filter.addAction(TRACK_CHANGED_ACTION);
            filter.addAction(ERROR_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        // Register ringtone local broadcast receiver (from ringtone service).
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(RINGTONE_SET_ACTION);
            filter.addAction(RINGTONE_ERROR_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        // Register playlist manager local broadcast receiver.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(PLAYLIST_LOADED_ACTION);
            filter.addAction(PLAYLIST_NOT_LOADED_ACTION);
            filter.addAction(PLAYLIST_SAVED_ACTION);
            filter.addAction(PLAYLIST_EXPANDED_ACTION);
            filter.addAction(PLAYLIST_MANAGER_ERROR_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Without a connected service this shows the idle player; onServiceConnected updates it
        // again.
        updatePlayerUi();
    }

    @Override
    public void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding. It then
        // cancels the cache sync, unbinds, unregisters the three receivers, drops cached views and
        // stops the spinner, in the opposite order to onStart.
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            // Unregister since the activity is not visible.
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // These views are looked up again after the activity returns.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int titleColor) {
        // Use the toolbar swatch as background of the controls bar.
        if (swatch != -1) {
            // A swatch of -1 leaves the control bar background unchanged, but the title color is
            // still applied.
            toolbarSwatch = swatch;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarSwatch);
            }
        }
        applyToolbarColors(titleColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // Called by the base activity to inflate the layout.
        setContentView(R.layout.audio_main);
    }

    // Applies the primary color to the player controls and a secondary color to the mode indicators.
    // A text color of -1 takes the color from the toolbar theme.
    private void applyToolbarColors(int textColor) {
        // A text color of -1 reads the primary color from the toolbar theme. The secondary color
        // starts as the primary and is replaced by the theme's secondary text color derived from
        // it. If the theme attribute resolves to 0, both stay at their earlier values.
        if (textColor == -1) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                Context themed = ThemeUtils.resolveTheme(this, themeId);
                primaryColor = ThemeUtils.getPrimaryTextColor(themed);
            }
        } else {
            primaryColor = textColor;
        }
        secondaryColor = primaryColor;
        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            Context themed = ThemeUtils.resolveTheme(this, themeId);
            secondaryColor = ThemeUtils.getSecondaryTextColor(themed, primaryColor);
        }
        // Primary color goes to play, pause, title, time labels and skip buttons; secondary goes
        // to the shuffle and repeat indicators.
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        imageView = (ImageView)findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    // Listens to replies from the ringtone service.
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!RINGTONE_SET_ACTION.equals(action)) {
                RINGTONE_ERROR_ACTION.equals(action);
            }
        }
    }

    // Listens to replies from the playlist manager service.
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles the playlist manager's replies and takes the new playlist from the manager's
         * static slot.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PLAYLIST_LOADED_ACTION.equals(action)) {
                // Before the local playlist is replaced: false when there is no service, or when
                // the service holds a different list; true when it has none or holds one that is
                // the same as ours.
                boolean newService = true;
                if (audioService == null || audioService.getPlaylist() != null &&
                        !audioService.getPlaylist().isSameAs(playlist)) {
                    newService = false;
                }
                // The saved shuffle and repeat modes override whatever the loaded playlist
                // carried.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayMode playMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playMode = playMode;
                    applyPlaylist(playlist);
                    // Populate adapter, finish view setup.
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A loaded playlist is written back at once, so the manager's file matches the
                    // modes just applied.
                    savePlaylist();
                    if (newService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    updatePlayerUi();
                    // A service paused on this playlist restarts the blinking label, as in
                    // onServiceConnected.
                    if (audioService != null && isPlayingCurrentPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        // Start blinking if paused.
                        if (labelBlinker != null) {
                            labelBlinker.start();
                        }
                    }
                }
            } else if (PLAYLIST_NOT_LOADED_ACTION.equals(action)) {
                // Start playlist manager service and wait for broadcast message.
                expandPlaylist();
            } else if (PLAYLIST_EXPANDED_ACTION.equals(action)) {
                // Same as the loaded branch except that it does not save, since the expand request
                // asked the manager to save, and the spinner is hidden even when no playlist came
                // back.
                boolean newService = true;
                if (audioService == null || audioService.getPlaylist() != null &&
                        !audioService.getPlaylist().isSameAs(playlist)) {
                    newService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayMode playMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1598929884_fd8d6a6a4a_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playMode = playMode;
                    applyPlaylist(playlist);
                    // Populate adapter, finish view setup.
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (newService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                hideRefreshProgress();
            } else if (PLAYLIST_SAVED_ACTION.equals(action)) {
                // Nothing to do.
            } else if (PLAYLIST_MANAGER_ERROR_ACTION.equals(action)) {
                // Only ERROR_EXPANDING stops the spinner; a status name that is not a
                // PlaylistStatus makes valueOf throw.
                String statusString = intent.getStringExtra(STATUS_EXTRA);
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            hideRefreshProgress();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    // Listens to messages from the cache service.
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // Listens to messages from the audio service.
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles state, position, title and error broadcasts from the audio service.
            String action = intent.getAction();

            // Broadcasts are ignored while the service plays a different playlist, so another
            // list's playback never changes this control bar.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if (STATE_CHANGED_ACTION.equals(action)) {
                String stateString = intent.getStringExtra(STATE_EXTRA);
                intent.getIntExtra(PLAYER_TYPE_EXTRA, 0);
                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    // On stop the seek bar and label are reset, play is shown, blinking ends, and
                    // a real title is cleared to an empty string.
                    case Stopped: {
                        // Reset elapsed time and seek bar.
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopLabelBlink();
                        // Clear track title.
                        if (!(statusText == null || statusText.equals(getString(R.string.no_track)))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // While preparing, the pause icon is shown at once and the position starts at
                    // 0:00.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopLabelBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Playing: {
                        // updatePlayerUi restarts the one-second progress loop, which stops by
                        // itself while not playing.
                        updatePlayerUi();
                        // Show "pause" icon.
                        updatePlayPauseButtons(true);
                        stopLabelBlink();
                        break;
                    }
                    // Pause shows the play icon and starts blinking the elapsed time.
                    case Paused: {
                        // Show "play" icon.
                        updatePlayPauseButtons(false);
                        // Start blinking while paused.
                        if (labelBlinker != null) {
                            labelBlinker.start();
                        }
                        break;
                    }
                }
                // Rows are redrawn after every state change so the adapter can mark the current
                // track.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (POSITION_CHANGED_ACTION.equals(action)) {
                // The position only updates the bar and label when the seek bar has been found.
                if (seekBar != null) {
                    int position = intent.getIntExtra(POSITION_EXTRA, 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if (TITLE_CHANGED_ACTION.equals(action)) {
                String titleString = intent.getStringExtra(TITLE_EXTRA);
                // An empty title shows no_track. A non-empty title that arrives while the service
                // is stopped and a real title is showing is replaced by an empty string.
                if (titleString == null || titleString.length() == 0) {
                    titleString = getString(R.string.no_track);
                } else {
                    // Clear the title when stopped.
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        titleString = "";
                    }
                }
                setTrackTitle(titleString);
            } else if (TRACK_CHANGED_ACTION.equals(action)) {
                // Nothing to do.
            } else if (ERROR_ACTION.equals(action)) {
                // Service errors are shown in the title area.
                String error = intent.getStringExtra(ERROR_EXTRA);
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    // Syncs the cache states of the playlist items with the files and the player state.
    final class CacheUpdateTask extends AsyncTask {
        Audioplayer_1598929884_fd8d6a6a4a activity;

        /**
         * Runs in the background and brings the cache state of each playlist item in line with the
         * files on disk and with the player. It returns true when any state changed, and the loop
         * stops early once cancelled.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            int count;
            boolean updateNeeded = false;
            if (activity.playlist != null && activity.cacheService != null) {
                boolean allowedInCache = CacheSettings.isCacheEnabled();
                boolean allowedInDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean hasPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another playlist, an empty item is used as the
                    // current item, so no row counts as current.
                    AudioItem currentItem = hasPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    count = activity.playlist.size();
                    for (int i = 0; (i < count) && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                // A cached entry whose file is gone, or with caching disabled, is
                                // marked as not saved.
                                if (cacheItem.cached) {
                                    if (!(allowedInCache && activity.isCachedFile(cacheItem.path))) {
                                        activity.cacheService.setSaved(uri, false);
                                        updateNeeded = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (allowedInCache && activity.isCachedFile(cacheItem.path)) {
                                        activity.cacheService.setSaved(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    updateNeeded = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued remote items that are not live
                                // streams are started here.
                                if (allowedInDownload && (state == CacheItem.CacheState.QUEUED)) {
                                    if (item.isRemote()) {
                                        if (!item.sourceType.isLiveStream()) {
                                            // Process download queue.
                                            activity.cacheService.download(item.uri);
                                        }
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
                                    if (!hasPlaylist || !isCurrent) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        updateNeeded = true;
                                    }
                                }
                            }
                            // The current track is marked STREAMING when the service reports
                            // isReady and PLAYING otherwise, or PAUSED when paused.
                            if (hasPlaylist && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isReady()) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    updateNeeded = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    updateNeeded = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run, and no player states are
                    // changed.
                    count = activity.playlist.size();
                    for (int i = 0; (i < count) && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                if (cacheItem.cached) {
                                    if (!(allowedInCache && activity.isCachedFile(cacheItem.path))) {
                                        activity.cacheService.setSaved(uri, false);
                                        updateNeeded = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (allowedInCache && activity.isCachedFile(cacheItem.path)) {
                                        activity.cacheService.setSaved(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    updateNeeded = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return Boolean.valueOf(updateNeeded);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The list is only redrawn for a completed, uncancelled run that changed something.
            boolean updateNeeded = ((Boolean) result).booleanValue();
            if (!isCancelled() && updateNeeded) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
