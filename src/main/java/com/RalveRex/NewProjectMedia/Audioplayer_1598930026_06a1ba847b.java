/*
 * Shows one audio playlist in a RecyclerView and drives its playback through a bound AudioService,
 * with per-track actions for system sounds, sharing, metadata dialogs and cache downloads. The
 * playlist is built straight from string-array resources or, when those are expandable, loaded,
 * expanded and saved by the PlaylistManager service, whose results return as local broadcasts to
 * PlaylistManagerReceiver. onStart binds the service and registers three local receivers, and
 * onStop undoes both; onServiceConnected then shares the playlist with the service and may start
 * an auto-play track. Service broadcasts and a one-second progress loop keep the controls current,
 * and shuffle and repeat modes persist in SharedPreferences.
 */
package com.RalveRex.NewProjectMedia;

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
 * Acts as its own click listener for the control buttons, as the row click listener and as the row
 * context-menu source for AudioListAdapter, so onClick, onItemClick and onCreateContextMenu below
 * receive those events.
 */
public class Audioplayer_1598930026_06a1ba847b extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     * INSTANCE_GETTING_TRACK_INFO stores the item whose metadata was still being fetched, and the
     * TRACK_INFO keys store the text of an open track-info dialog so onPrepareDialog can fill it
     * again after recreation.
     */
    private static final String INSTANCE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String INSTANCE_LAST_BAD7_HTML = "LastBad7Html";
    private static final String INSTANCE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String INSTANCE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String INSTANCE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String INSTANCE_START_PROGRESS = "StartProgressWhenActionReady";
    private static final String INSTANCE_STATUS_TEXT = "StatusText";
    private static final String INSTANCE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String INSTANCE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String INSTANCE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String INSTANCE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String INSTANCE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String INSTANCE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String INSTANCE_TRACK_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Shared by every instance; isParentReachable asks it whether the current theme matches
     * "material".
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();
    private int toolbarColor;
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy, so it can still
     * point at the service after onServiceDisconnected; serviceBound tells whether the binding is
     * live.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    /**
     * Filled by cacheServiceConnection. When it is null, the context-menu cache actions fall back
     * to starting AudioCacheService with DOWNLOAD or DELETE intents, and cancelling a download
     * does nothing.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcaster;
    /**
     * Cancelled and dropped in onStop; its background pass checks isCancelled before each playlist
     * item.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated once by onCreateDialog(2) and kept so onPrepareDialog can fill its fields and
     * onSaveInstanceState can read the offset of its scroll view.
     */
    private View trackInfoView;
    /**
     * Content of the track-info dialog. showTrackInfoDialog fills these fields,
     * onSaveInstanceState stores them, and onPrepareDialog shows each section only when its text
     * is non-empty; trackInfoScrollY is the vertical offset restored into the dialog's scroll
     * view.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose metadata is being fetched while progress dialog 3 is up. It is cleared when the
     * result arrives, when the fetch is cancelled or the asset cannot be opened, and in onDestroy;
     * a non-null value saved in the bundle makes onCreate treat track info as being restored.
     */
    AudioItem selectedItem;
    /**
     * Running metadata task, kept so the progress dialog's cancel listener and onDestroy can
     * cancel it with interruption.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URL of the last live stream whose metadata fetch failed with code -3 or -1.
     * isDifferentFromLastHtml compares against it so a later request for the same stream skips the
     * fetch and opens the dialog with empty metadata. volatile makes a write from any thread
     * visible to later reads.
     */
    volatile String lastSeenHtml;
    /**
     * True when the track resources need the PlaylistManager service; it decides whether onStop
     * saves the playlist and whether onRestart reloads or re-expands it, and it survives
     * recreation through the bundle.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to start once both the playlist and the service are available; an explicit
     * autoPlayTrack index takes priority, and both are cleared after the first attempt.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item whose action view is expanded as a progress indicator; null until
     * onCreateOptionsMenu runs, and null again when the refresh action is removed from the menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the refresh progress should be showing. It stays true when startRefreshAnimation
     * runs before the menu exists, so onCreateOptionsMenu can start it later, and it is saved in
     * the bundle.
     */
    private boolean progressRunning;
    /**
     * Keeps the refresh item in the options menu; set for expandable playlists and saved across
     * recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is open; cleared by its OK button and cancel listener, and
     * read by onSaveInstanceState and onPrepareDialog.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private StatusListener activeCacheRef;
    /**
     * View references looked up lazily with findViewById. onStop nulls seekBar and trackTitleView,
     * and playTrackAt nulls trackTitleView, so the next refresh looks them up again; a null
     * trackTitleView also lets refreshPlaybackUi reload the now-playing text.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means unset; onCreate replaces it with LayoutHelper.getDefaultId, and both share actions
     * use its source name as fallback text.
     */
    int sourceId = -1;
    /**
     * The pending sound action (1 ringtone, 2 notification, 3 alarm, matching the permission
     * request codes) and its track index, kept across the permission dialogs and the system
     * settings screen. -1 in either means nothing is pending.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackPosition = -1;
    /**
     * Refreshed from PodcastPreferences in onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, which changes its text for each new message.
     */
    private Toast toast = null;
    /**
     * Tint colors: primaryColor marks active controls and accentColor inactive ones.
     * applyToolbarTheme, called from onCreate and onToolbarSwatchReady, replaces these initial
     * values.
     */
    private int primaryColor = -536870913;
    private int accentColor = -536870913;
    /**
     * serviceBound follows the live AudioService binding; bindRequested stops onStart from calling
     * bindService again while a bind is outstanding. onStop clears both once it has unbound.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches, all true here: the first four decide which sound and share entries the row
     * context menu offers and whether their handlers act, and shareMenuEnabled decides whether the
     * share options item stays in the menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Current phase of the paused-time blink; timeBlinker's runnable flips it on each tick.
     */
    private boolean timeBlinkVisible = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the activity; the track-info dialog steps go through it.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the "AutoPlayTrack" intent extra, -1 for none. onServiceConnected or
     * refreshPlaylistAdapter, whichever first has both a playlist and the service, plays it and
     * resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Receives the AudioService binding. On connect it refreshes the controls, settles which
     * playlist instance the activity and service share, runs any pending auto-play and redraws the
     * shuffle and repeat indicators.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is expected to be a ServiceBinder; the service comes from its serviceRef
            // and is checked for null before the playlist steps below.
            Audioplayer_1598930026_06a1ba847b.this.audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            Audioplayer_1598930026_06a1ba847b.this.serviceBound = true;
            // Runs before the playlist steps so the seek bar and title reflect what the service is
            // already doing.
            Audioplayer_1598930026_06a1ba847b.this.refreshPlaybackUi();
            // When returning to a paused track of this same playlist, the current-time label
            // starts blinking as the paused cue, matching the Paused branch of
            // AudioServiceReceiver.
            if (Audioplayer_1598930026_06a1ba847b.this.audioService != null && Audioplayer_1598930026_06a1ba847b.this.isPlayingCurrentPlaylist() && Audioplayer_1598930026_06a1ba847b.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                if (Audioplayer_1598930026_06a1ba847b.this.timeBlinker != null) {
                    Audioplayer_1598930026_06a1ba847b.this.timeBlinker.start();
                }
            }
            if (!(Audioplayer_1598930026_06a1ba847b.this.playlist == null || Audioplayer_1598930026_06a1ba847b.this.audioService == null)) {
                Playlist playlist = Audioplayer_1598930026_06a1ba847b.this.audioService.getPlaylist();
                // If the service already holds a non-empty playlist that isSameAs this one, the
                // activity adopts the service's instance, so both share one current index and
                // playback state, and the adapter is switched to it.
                if (playlist != null && playlist.size() != 0) {
                    if (Audioplayer_1598930026_06a1ba847b.this.playlist.isSameAs(playlist)) {
                        Audioplayer_1598930026_06a1ba847b.this.playlist = playlist;
                        // playerType 0 and disabled caching are set each time this activity hands
                        // the service a playlist, as in playTrackAt and several context-menu
                        // actions.
                        Audioplayer_1598930026_06a1ba847b.this.audioService.playerType = 0;
                        Audioplayer_1598930026_06a1ba847b.this.audioService.setCacheEnabled(false);
                        AudioListAdapter audioListAdapter = (AudioListAdapter) Audioplayer_1598930026_06a1ba847b.this.recyclerView.getAdapter();
                        if (audioListAdapter != null) {
                            audioListAdapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    // An absent or empty service playlist is replaced by this activity's playlist.
                    Audioplayer_1598930026_06a1ba847b.this.audioService.setPlaylist(Audioplayer_1598930026_06a1ba847b.this.playlist);
                    Audioplayer_1598930026_06a1ba847b.this.audioService.playerType = 0;
                    Audioplayer_1598930026_06a1ba847b.this.audioService.setCacheEnabled(false);
                }
                // Auto-play runs at most once: an explicit index wins over autoPlayPending, and
                // both are cleared after playTrackAt. Example: an AutoPlayTrack extra of 2 plays
                // index 2 even when autoPlayPending is also true.
                if (Audioplayer_1598930026_06a1ba847b.this.autoPlayTrack >= 0) {
                    Audioplayer_1598930026_06a1ba847b.this.playTrackAt(Audioplayer_1598930026_06a1ba847b.this.autoPlayTrack);
                    Audioplayer_1598930026_06a1ba847b.this.autoPlayTrack = -1;
                    Audioplayer_1598930026_06a1ba847b.this.autoPlayPending = false;
                } else if (Audioplayer_1598930026_06a1ba847b.this.autoPlayPending) {
                    Audioplayer_1598930026_06a1ba847b.this.playTrackAt(0);
                    Audioplayer_1598930026_06a1ba847b.this.autoPlayPending = false;
                }
            }
            // The effective modes read saved preferences first, so the indicators show the stored
            // choice rather than the service's values.
            Audioplayer_1598930026_06a1ba847b.this.updateShuffleIndicator(Audioplayer_1598930026_06a1ba847b.this.getEffectiveShuffleMode());
            Audioplayer_1598930026_06a1ba847b.this.updateRepeatIndicator(Audioplayer_1598930026_06a1ba847b.this.getEffectiveRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag changes; audioService keeps its last reference.
            Audioplayer_1598930026_06a1ba847b.this.serviceBound = false;
        }
    };
    /**
     * Receives the cache service binding. It merges the shared audio_cache.dat first and then
     * selects this screen's own cache file as current.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Audioplayer_1598930026_06a1ba847b.this.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            Audioplayer_1598930026_06a1ba847b.this.cacheBound = true;
            Audioplayer_1598930026_06a1ba847b.this.audioCacheService.loadAndMerge("audio_cache.dat");
            Audioplayer_1598930026_06a1ba847b.this.audioCacheService.setCurrentFile("Audioplayer_1598930026_06a1ba847b_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Audioplayer_1598930026_06a1ba847b.this.cacheBound = false;
            Audioplayer_1598930026_06a1ba847b.this.activeCacheRef = null;
        }
    };
    /**
     * Tick action for the paused blink. Starting with timeBlinkVisible false, the first tick hides
     * the label and sets the flag true, the next tick shows it again, and so on; stopTimeBlink
     * stops the ticks and forces the label visible.
     */
    private BlinkController timeBlinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1598930026_06a1ba847b.this.currentTimeView != null) {
                TextView view = Audioplayer_1598930026_06a1ba847b.this.currentTimeView;
                boolean visible = Audioplayer_1598930026_06a1ba847b.this.timeBlinkVisible;
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the label's space so the
                // control row does not shift while blinking.
                int visibility = 0;
                if (!visible) {
                    visibility = 4;
                }
                view.setVisibility(visibility);
                Audioplayer_1598930026_06a1ba847b.this.timeBlinkVisible = !Audioplayer_1598930026_06a1ba847b.this.timeBlinkVisible;
            }
        }
    });
    /**
     * Self-rescheduling progress loop posted on the seek bar. Each run copies the service position
     * into the seek bar and current-time label, then posts itself again after 1000 ms only while
     * the service reports playing, so the loop ends by itself once playback pauses or stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1598930026_06a1ba847b.this.audioService != null) {
                if (Audioplayer_1598930026_06a1ba847b.this.seekBar != null) {
                    int position = Audioplayer_1598930026_06a1ba847b.this.audioService.getCurrentPosition();
                    // -1 means the service has no position; the label then shows 0:00, and
                    // ProgressBar keeps the progress value inside its range.
                    if (position != -1) {
                        Audioplayer_1598930026_06a1ba847b.this.seekBar.setProgress(position);
                        Audioplayer_1598930026_06a1ba847b.this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        Audioplayer_1598930026_06a1ba847b.this.seekBar.setProgress(position);
                        Audioplayer_1598930026_06a1ba847b.this.setCurrentTimeText("0:00");
                    }
                    if (Audioplayer_1598930026_06a1ba847b.this.audioService.isPlaying()) {
                        Audioplayer_1598930026_06a1ba847b.this.seekBar.postDelayed(Audioplayer_1598930026_06a1ba847b.this.progressUpdater, 1000);
                    }
                }
            }
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Builds the share text for one item: the title, then the present artist, album and year in
     * parentheses separated by commas, then the uri for remote items; with no title the uri alone
     * is used. The result always goes through the listening_to format string, so a null item still
     * yields that string with empty text.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Only non-empty parts are joined. Example: title "Song", artist empty, album
                // "LP", year empty gives "Song (LP)"; artist "Band" with album "LP" gives "Song
                // (Band, LP)".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                // For remote items the uri follows the formatted title after one space; local
                // items show only the title.
                text = audioItem.isRemote() ? (title.length() > 0 ? title + " " : title) + audioItem.uri : title;
            } else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                // No title: fall back to the uri, or leave the text empty when the uri is also
                // missing.
                text = audioItem.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Entry point for setting a track as a system sound once external storage write permission is
     * available. requestType and index are stored first because the permission callbacks read them
     * back; without permission it shows a rationale dialog or asks directly and returns, and the
     * outcome arrives in onRequestPermissionsResult. With permission it acts at once and clears
     * the pending values.
     */
    private void setSoundWithPermission(int requestType, int index) {
        this.pendingPermissionRequest = requestType;
        this.pendingTrackPosition = index;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When the platform says a rationale should be shown, the explanation dialog comes
            // first and only its OK button issues the permission request; Cancel, any other button
            // and dismissal clear the pending action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audioplayer_1598930026_06a1ba847b.this.pendingPermissionRequest = -1;
                                Audioplayer_1598930026_06a1ba847b.this.pendingTrackPosition = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1598930026_06a1ba847b.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1598930026_06a1ba847b.this.pendingPermissionRequest);
                                return;
                            default:
                                Audioplayer_1598930026_06a1ba847b.this.pendingPermissionRequest = -1;
                                Audioplayer_1598930026_06a1ba847b.this.pendingTrackPosition = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1598930026_06a1ba847b.this.pendingPermissionRequest = -1;
                        Audioplayer_1598930026_06a1ba847b.this.pendingTrackPosition = -1;
                    }
                });
                return;
            }
            // requestType doubles as the request code, which is why onRequestPermissionsResult
            // switches on 1, 2 and 3.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
            return;
        }
        // Maps the request type to the sound type passed to setTrackAsSound: 1 to 1 (ringtone), 2
        // to 2 (notification), 3 to 4 (alarm), the values getSoundTypeName accepts. Other types do
        // nothing.
        switch (requestType) {
            case 1:
                setTrackAsSound(index, 1);
                break;
            case 2:
                setTrackAsSound(index, 2);
                break;
            case 3:
                setTrackAsSound(index, 4);
                break;
            default:
                break;
        }
        // Cleared once acted on, so a later permission result cannot replay the same action with a
        // stale index.
        this.pendingPermissionRequest = -1;
        this.pendingTrackPosition = -1;
    }

    /**
     * Asks the PlaylistManager service to LOAD the saved playlist file, passing the maximum age in
     * milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * and the latter makes PlaylistManagerReceiver expand the playlist from resources. Callers
     * pass 86400000 (24 hours) or 0.
     */
    private void loadPlaylistIfStale(long maxAgeMillis) {
        Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.action.LOAD", null, this, Audioplayer_1598930026_06a1ba847b_PlaylistManager.class);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598930026_06a1ba847b_playlist.json");
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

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
     * Finishes a live-stream metadata fetch: it clears the task and selected item, then on
     * uiHandler removes the progress dialog, fills the track-info fields and shows dialog 2. The
     * dialog steps are posted so they run on the handler's looper whatever thread delivered the
     * metadata.
     */
    private void showTrackInfoDialog(final AudioItem audioItem, final TrackMetadata2 trackMetadata2) {
        this.trackInfoTask = null;
        this.selectedItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog dismisses and discards the progress dialog, so the next
                    // showDialog(3) creates a fresh one.
                    Audioplayer_1598930026_06a1ba847b.this.removeDialog(3);
                    String shoutcastText;
                    // Null metadata or the TrackMetadata2.empty() instance, compared by identity,
                    // shows only the item title and no stream-status section.
                    if (trackMetadata2 == null || trackMetadata2 == TrackMetadata2.empty()) {
                        Audioplayer_1598930026_06a1ba847b.this.trackInfoTitle = audioItem.title;
                        shoutcastText = "";
                    } else {
                        String property = System.getProperty("line.separator");
                        // A non-empty song title is appended after a blank line: the item title,
                        // two line separators, then the current song.
                        if (trackMetadata2.getSongTitle().length() > 0) {
                            Audioplayer_1598930026_06a1ba847b.this.trackInfoTitle = audioItem.title + property + property + trackMetadata2.getSongTitle();
                        } else {
                            Audioplayer_1598930026_06a1ba847b.this.trackInfoTitle = audioItem.title;
                        }
                        // Stream status as five lines joined by the platform line separator:
                        // online when status is non-zero and offline otherwise, current and unique
                        // listeners, peak listeners, maximum listeners, and bitrate.
                        shoutcastText = Audioplayer_1598930026_06a1ba847b.this.getString(trackMetadata2.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + property + Audioplayer_1598930026_06a1ba847b.this.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(trackMetadata2.currentListeners), Integer.valueOf(trackMetadata2.uniqueListeners)}) + property + Audioplayer_1598930026_06a1ba847b.this.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(trackMetadata2.peakListeners)}) + property + Audioplayer_1598930026_06a1ba847b.this.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(trackMetadata2.maxListeners)}) + property + Audioplayer_1598930026_06a1ba847b.this.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(trackMetadata2.bitrate)});
                    }
                    Audioplayer_1598930026_06a1ba847b.this.trackInfoShoutcast = shoutcastText;
                    // Artist, album and year are blanked so onPrepareDialog hides those sections
                    // for streams.
                    Audioplayer_1598930026_06a1ba847b.this.trackInfoArtist = "";
                    Audioplayer_1598930026_06a1ba847b.this.trackInfoAlbum = "";
                    Audioplayer_1598930026_06a1ba847b.this.trackInfoYear = "";
                    Audioplayer_1598930026_06a1ba847b.this.trackInfoDescription = audioItem.description;
                    // A fresh dialog starts scrolled to the top; showingTrackInfo makes
                    // onPrepareDialog fill the view and makes the state survive recreation.
                    Audioplayer_1598930026_06a1ba847b.this.trackInfoScrollY = 0;
                    Audioplayer_1598930026_06a1ba847b.this.showingTrackInfo = true;
                    Audioplayer_1598930026_06a1ba847b.this.showDialog(2);
                    Audioplayer_1598930026_06a1ba847b.this.isDifferentFromLastHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * SHUFFLE tints the shuffle icon with primaryColor to mark it on; SEQUENTIAL and any other
     * mode reset the icon and tint it with accentColor.
     */
    private void updateShuffleIndicator(Playlist.PlayMode playMode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (playMode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    return;
                case SHUFFLE:
                    imageButton.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Applies a shuffle choice to the local playlist, then to the service's playlist, redraws the
     * indicator, stores the mode name under PLAYLIST_MODE with a synchronous commit, and toasts
     * the message when one is given. Menu selections pass null and get no toast.
     */
    private void setShuffleMode(Playlist.PlayMode playMode, String message) {
        Playlist servicePlaylist;
        if (this.playlist != null) {
            this.playlist.playMode = playMode;
            if (playMode == Playlist.PlayMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.playMode = playMode;
            // The service playlist is shuffled again only when there is no local playlist or
            // hasSameOrder reports that its order differs from the freshly shuffled local one.
            if (playMode == Playlist.PlayMode.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playMode);
        // The stored name is read back by loadSavedShuffleMode, which makes it the effective mode
        // from then on.
        SharedPreferences playerPreferences = getPlayerPreferences();
        if (playerPreferences != null) {
            SharedPreferences.Editor edit = playerPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the plain repeat icon in accentColor; ONE_TRACK shows the repeat-one icon and
     * ALL_TRACKS the plain icon, both ending in primaryColor through the setColorFilter after the
     * switch.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.accentColor;
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.primaryColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.primaryColor;
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Same sequence as setShuffleMode for repeat: service, local playlist, indicator, the
     * REPEAT_MODE preference, then an optional toast. The service receives the mode even when no
     * local playlist exists.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences playerPreferences = getPlayerPreferences();
        if (playerPreferences != null) {
            SharedPreferences.Editor edit = playerPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The same click listener serves OK and Cancel, so callers switch on
     * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; back-press or outside-touch dismissal
     * reaches the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Shows exactly one of play and pause: pause only when the caller says playing and the service
     * is on this activity's playlist. 8 is View.GONE and 0 View.VISIBLE, so the visible button
     * takes the hidden one's place. Both buttons are looked up lazily.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause;
        if (playing && isPlayingCurrentPlaylist()) {
            showPause = true;
        } else {
            showPause = false;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton == null) {
            return;
        }
        if (showPause) {
            this.pauseButton.setVisibility(0);
        } else {
            this.pauseButton.setVisibility(8);
        }
    }

    /**
     * True only for a non-null URL that differs from lastSeenHtml. Example: after a failed fetch
     * stored URL A, asking for A gives false and asking for B gives true; a null URL always gives
     * false.
     */
    private boolean isDifferentFromLastHtml(String html) {
        return (html == null || html.equals(this.lastSeenHtml)) ? false : true;
    }

    /**
     * True only when the cache service is bound, the path is non-empty and the file at the
     * service's cache path for it exists on disk.
     */
    private boolean cachedFileExists(String path) {
        return this.audioCacheService != null && path != null && path.length() > 0
                && new File(this.audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
     * Used when Settings.System.canWrite is false. On OK it opens the system write-settings screen
     * for this package with request code 50, and onActivityResult resumes the pending action
     * through setSoundWithPermission if access was granted; Cancel or dismissal clears the pending
     * action.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackPosition) {
        this.pendingPermissionRequest = requestCode;
        this.pendingTrackPosition = trackPosition;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Audioplayer_1598930026_06a1ba847b.this.pendingPermissionRequest = -1;
                        Audioplayer_1598930026_06a1ba847b.this.pendingTrackPosition = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        // The intent targets this package's entry on the system write-settings
                        // screen; the result returns through onActivityResult with code 50.
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.RalveRex.NewProjectMedia"));
                        Audioplayer_1598930026_06a1ba847b.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Audioplayer_1598930026_06a1ba847b.this.pendingPermissionRequest = -1;
                        Audioplayer_1598930026_06a1ba847b.this.pendingTrackPosition = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audioplayer_1598930026_06a1ba847b.this.pendingPermissionRequest = -1;
                Audioplayer_1598930026_06a1ba847b.this.pendingTrackPosition = -1;
            }
        });
    }

    /**
     * Ignores null or empty messages. The Toast is created once with duration 0 (LENGTH_SHORT) and
     * empty text, then reused with new text.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Derives primaryColor and accentColor and tints the controls. A titleColor of -1 means no
     * swatch: the primary text color of the toolbar_theme attribute is used, and if that attribute
     * is absent primaryColor keeps its value. accentColor is the theme's secondary text color, or
     * primaryColor without a theme. Play, pause, previous, next, title and time labels get
     * primaryColor; the shuffle and repeat indicators get accentColor until their update methods
     * retint them.
     */
    private void applyToolbarTheme(int titleColor) {
        if (titleColor == -1) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                titleColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.resolveTheme(this, themeId));
                this.primaryColor = titleColor;
            }
        } else {
            this.primaryColor = titleColor;
        }
        this.accentColor = this.primaryColor;
        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            this.accentColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.resolveTheme(this, themeId), this.primaryColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView imageView2 = (ImageView) findViewById(R.id.pause);
        if (imageView2 != null) {
            imageView2.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.primaryColor);
        }
        TextView textView2 = (TextView) findViewById(R.id.time_current);
        if (textView2 != null) {
            textView2.setTextColor(this.primaryColor);
        }
        ImageView imageView3 = (ImageView) findViewById(R.id.prev);
        if (imageView3 != null) {
            imageView3.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView imageView4 = (ImageView) findViewById(R.id.next);
        if (imageView4 != null) {
            imageView4.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView imageView5 = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView5 != null) {
            imageView5.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView imageView6 = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView6 != null) {
            imageView6.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView3 = (TextView) findViewById(R.id.time_total);
        if (textView3 != null) {
            textView3.setTextColor(this.primaryColor);
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, a non-live item, and
     * for ringtones a phone radio. On success SetRingtoneService receives the item, the playlist's
     * asset folder and the sound type; each failure shows a long toast (duration 1) naming the
     * reason.
     */
    private void setTrackAsSound(int index, int soundType) {
        AudioItem audioItem;
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(index)) {
                    audioItem = this.playlist.getItem(index);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    // Live streams are refused with the unable_to_set_live_stream toast, naming
                    // the requested sound type.
                    if (audioItem.sourceType.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getSoundTypeName(soundType)}), 1).show();
                    } else if (hasPhoneService() || soundType != 1) {
                        // Only ringtones (soundType 1) need a phone radio; notification and alarm
                        // sounds go ahead without one.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_FOLDER", this.playlist.assetFolder);
                        intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getSoundTypeName(soundType)}), 1).show();
        }
    }

    /**
     * Looks the label up lazily and skips the update when the layout has no such view.
     */
    private void setTotalTimeText(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Makes index current in the local playlist, takes that item from the adapter and, when the
     * service exists, hands the service the playlist and sends its play action with TRACK_INDEX.
     * Without a live binding it also binds with the same intent, and onServiceConnected refreshes
     * the controls; otherwise they refresh at once.
     */
    private void playTrackAt(int index) {
        AudioItem audioItem = null;
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        // recyclerView is assigned in onCreate, so only its adapter can be missing here.
        AudioListAdapter audioListAdapter = (AudioListAdapter) this.recyclerView.getAdapter();
        if (audioListAdapter != null) {
            audioItem = (AudioItem) audioListAdapter.getItem(index);
        }
        // Nothing is played unless the adapter has an item at index and the service reference
        // exists.
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 0;
            this.audioService.setCacheEnabled(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes refreshPlaybackUi load the now-playing text
            // from the service on its next run.
            this.trackTitleView = null;
            // bindRequested stops onStart from starting a second bind while this one is pending.
            if (!this.serviceBound) {
                this.bindRequested = true;
                bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    private void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Returns "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Human-readable name for the sound types used by setTrackAsSound: 1 ringtone, 2 notification
     * sound, 4 alarm sound.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            // Any other value throws IllegalArgumentException; callers in this class pass only 1,
            // 2 or 4.
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
        }
    }

    /**
     * statusText is kept even when the view is missing; it is saved in the bundle and compared
     * with the no_track string to decide whether the title may be overwritten or cleared.
     */
    private void setTrackTitleText(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Rebuilds the playlist from the track resource arrays through the PlaylistManager service. An
     * empty expander with the same id as the resource-built playlist in onCreate and the current
     * effective modes is registered with the manager first; the EXPAND intent then carries the
     * resource ids and asks for a save afterwards. Completion arrives as PLAYLIST_EXPANDED and
     * failure as an ERROR broadcast, both of which stop the refresh progress started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1598930026_06a1ba847b_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.id = "Audioplayer_1598930026_06a1ba847b/playlist_6";
        playlistExpander.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
        playlistExpander.playMode = getEffectiveShuffleMode();
        playlistExpander.repeatMode = getEffectiveRepeatMode();
        playlistExpander.activityClassName = getClass().getName();
        Audioplayer_1598930026_06a1ba847b_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1598930026_06a1ba847b_track_files);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1598930026_06a1ba847b_track_titles);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1598930026_06a1ba847b_track_descriptions);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1598930026_06a1ba847b_track_types);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598930026_06a1ba847b_playlist.json");
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the list adapter on first use, passing this activity as context and listeners, and
     * later only swaps its playlist, then scrolls back to the saved row. If the service is bound,
     * it also runs a pending auto-play.
     */
    private void refreshPlaylistAdapter() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1598930026_06a1ba847b));
            } else {
                AudioListAdapter audioListAdapter = (AudioListAdapter) this.recyclerView.getAdapter();
                if (audioListAdapter != null) {
                    audioListAdapter.setPlaylist(this.playlist);
                }
            }
            // The saved scroll row is reapplied whenever the playlist changes.
            restoreListPosition();
            if (this.playlist != null && this.audioService != null) {
                boolean samePlaylist = false;
                if (this.autoPlayTrack >= 0) {
                    if (this.playlist.isSameAs(this.audioService.getPlaylist())) {
                        samePlaylist = true;
                    }
                    // Auto-play starts a track only when the service is stopped, or paused on a
                    // different playlist, so a paused track of this same playlist is left for the
                    // user to resume. Example: autoPlayTrack 2 with the service paused on this
                    // playlist plays nothing, yet the request is still cleared.
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                        playTrackAt(this.autoPlayTrack);
                    }
                    this.autoPlayTrack = -1;
                    this.autoPlayPending = false;
                } else if (this.autoPlayPending) {
                    if (this.playlist.isSameAs(this.audioService.getPlaylist())) {
                        samePlaylist = true;
                    }
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                        playTrackAt(0);
                    }
                    this.autoPlayPending = false;
                }
            }
        }
    }

    /**
     * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE; because it is opened by name,
     * any activity using the same name shares these modes.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.RalveRex.NewProjectMedia.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Saved preference first, then the local playlist, then the service, then OFF.
     * loadSavedRepeatMode returns null only when no preferences object is returned and otherwise
     * defaults to OFF, so the later fallbacks apply only in that case.
     */
    private Playlist.RepeatMode getEffectiveRepeatMode() {
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order for shuffle: saved preference (default SEQUENTIAL), then the local playlist, then
     * the service, then SEQUENTIAL.
     */
    private Playlist.PlayMode getEffectiveShuffleMode() {
        Playlist.PlayMode playMode = loadSavedShuffleMode();
        if (playMode == null) {
            if (this.playlist != null) {
                playMode = this.playlist.playMode;
            } else if (this.audioService != null) {
                playMode = this.audioService.getPlayMode();
            } else {
                playMode = Playlist.PlayMode.SEQUENTIAL;
            }
        }
        return playMode;
    }

    /**
     * Enum.valueOf needs the stored text to match a RepeatMode constant name exactly;
     * setRepeatMode stores name(), which matches.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences playerPreferences = getPlayerPreferences();
        if (playerPreferences != null) {
            return Playlist.RepeatMode.valueOf(playerPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    /**
     * Same rule for PlayMode: the stored text must be a constant name, as written by
     * setShuffleMode.
     */
    private Playlist.PlayMode loadSavedShuffleMode() {
        SharedPreferences playerPreferences = getPlayerPreferences();
        if (playerPreferences != null) {
            return Playlist.PlayMode.valueOf(playerPreferences.getString("PLAYLIST_MODE", Playlist.PlayMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * Reads listIndex from this activity's own preferences, default 0, and scrolls the list there.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, under listIndex,
     * together with the playlist's playback state name and current index. Nothing is written
     * without a layout manager. The refresh option calls it before expanding so
     * restoreListPosition can return to the same row.
     */
    private void saveListPosition() {
        int position = 0;
        if (this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible != RecyclerView.NO_POSITION) {
                position = firstVisible;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", position);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playbackState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Gate used across the controls and receivers: the service must exist and its playlist must be
     * isSameAs this activity's playlist.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Before API 23 write-settings access has no runtime grant, so it counts as allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as having phone service; otherwise phone type 0
     * (PHONE_TYPE_NONE) means the device has no phone radio, which blocks ringtones.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view as a progress indicator.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            pending = false;
        } else {
            // The menu item does not exist yet; start once it is created.
            pending = true;
        }
        // progressRunning is true only while waiting for the menu; stopRefreshAnimation clears it.
        this.progressRunning = pending;
    }

    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.progressRunning = false;
    }

    /**
     * Redraws the playback controls from the service, re-finding the seek bar each call because
     * onStop drops it. Without a service on this playlist it resets everything to an idle state
     * and stops there; otherwise it enables seeking, copies duration, position and title, starts
     * the progress loop while playing, installs the seek listener and sets play or pause.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            // Idle state: disabled seek bar at 0, the play button, 0:00 for both times, the
            // no_track title, no blinking, and a list redraw.
            if (this.audioService == null || !isPlayingCurrentPlaylist()) {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));
                stopTimeBlink();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            this.seekBar.setEnabled(true);
            if (this.audioService.isActive()) {
                this.seekBar.setMax(this.audioService.getDuration());
                // The title is taken from the service only when there is no cached title view or
                // the status is empty or no_track, so an error message or text already on screen
                // is not overwritten.
                if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(getString(R.string.no_track))) {
                    setTrackTitleText(this.audioService.getNowPlayingText());
                }
                int currentPosition = this.audioService.getCurrentPosition();
                // A position or duration of -1 from the service shows as 0:00.
                if (currentPosition != -1) {
                    this.seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    this.seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int duration = this.audioService.getDuration();
                if (duration != -1) {
                    setTotalTimeText(TimeFormatter.format(duration));
                } else {
                    setTotalTimeText("0:00");
                }
                // Starts the one-second progress loop only while audio is playing.
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressUpdater, 1000);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            // User drags move playback only while the service is still on this playlist; the time
            // label follows the thumb either way. Programmatic changes (fromUser false) are
            // ignored.
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && Audioplayer_1598930026_06a1ba847b.this.audioService != null) {
                        if (Audioplayer_1598930026_06a1ba847b.this.isPlayingCurrentPlaylist()) {
                            Audioplayer_1598930026_06a1ba847b.this.audioService.seekTo(progress);
                        }
                        Audioplayer_1598930026_06a1ba847b.this.setCurrentTimeText(TimeFormatter.format(progress));
                    }
                }
            });
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Reachable only under a theme the checker accepts as "material".
     */
    @Override
    protected boolean isParentReachable() {
        return themeChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1598930026_06a1ba847b_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Registers this.playlist as the manager's current playlist, then asks the PlaylistManager
     * service to SAVE it to the playlist file; the PLAYLIST_SAVED broadcast that follows changes
     * nothing in PlaylistManagerReceiver.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.action.SAVE", null, this, Audioplayer_1598930026_06a1ba847b_PlaylistManager.class);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598930026_06a1ba847b_playlist.json");
        Audioplayer_1598930026_06a1ba847b_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    @Override
    protected void onToolbarSwatchReady(int bgColor, int titleColor) {
        // A bgColor of -1 means no toolbar color; otherwise the control bar takes it as
        // background. titleColor is passed on, so -1 there makes applyToolbarTheme use theme
        // colors.
        if (bgColor != -1) {
            this.toolbarColor = bgColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyToolbarTheme(titleColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Stops the blinking and leaves the time label visible.
     */
    private void stopTimeBlink() {
        // Both the blinker and the cached time view must exist; otherwise the call leaves things
        // as they are.
        if (this.timeBlinker != null && this.currentTimeView != null) {
            this.timeBlinker.stop();
            this.currentTimeView.setVisibility(0);
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position >= 0) {
            playTrackAt(position);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Builds a row's menu, using the track index as each item's id and the action as its group id
     * (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share). An invalid index gets no header and
     * no items.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, int index) {
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                contextMenu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone is offered only on devices with a phone radio, the same test
            // setTrackAsSound applies.
            if (this.ringtoneEnabled && hasPhoneService()) {
                contextMenu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Request code 50 comes from requestWriteSettingsPermission. If write-settings access is now
     * granted and an action is pending, setSoundWithPermission resumes it and may still ask for
     * storage permission; if access is still missing, the pending action is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Both pending values must be set; a -1 in either means the action was already
                // cleared.
                if (!(this.pendingPermissionRequest == -1 || this.pendingTrackPosition == -1)) {
                    setSoundWithPermission(this.pendingPermissionRequest, this.pendingTrackPosition);
                }
            } else {
                this.pendingPermissionRequest = -1;
                this.pendingTrackPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control row. Play hands the service this playlist and starts at its current
     * index; pause and stop send service actions; previous and next either command the service or
     * move the local cursor; shuffle toggles and repeat cycles. Play, pause and stop need the
     * service, while previous, next, shuffle and repeat also work without it.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Without a playlist the play intent asks for track 0.
                    intent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist it gets the rewind action; otherwise only
                // the local current index moves back and the list redraws, with an error toast
                // when there is no playlist. Next works the same way with the skip action and a
                // MANUAL advance.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(this.audioService.getRewindAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // SEQUENTIAL switches to SHUFFLE and any other mode back to SEQUENTIAL, each with
                // a toast.
                if (getEffectiveShuffleMode() == Playlist.PlayMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.PlayMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.PlayMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Example: starting from
                // OFF, three taps return to OFF.
                Playlist.RepeatMode effectiveRepeatMode = getEffectiveRepeatMode();
                switch (effectiveRepeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // The menu item id carries the track index and the group id carries the action, as set in
        // onCreateContextMenu. An id of -1 means the item is not a track entry.
        switch (menuItem.getGroupId()) {
            // Sound actions first need write-settings access, then storage permission; each step
            // keeps the type and index pending until it can finish. A disabled feature still
            // reports the selection as handled.
            case 1:
                if (this.ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (this.notificationEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (this.alarmEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            // Shares the row's text built by buildNowPlayingText, falling back to the source name
            // when it is empty. A missing playlist or item shows an error toast and nothing is
            // shared.
            case 4:
                if (this.shareEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem shareItem = this.playlist.getItem(itemId);
                        if (shareItem != null) {
                            String shareText = buildNowPlayingText(shareItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, new Object[]{LayoutHelper.getSourceName(this, this.sourceId)});
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Selects the item and shows progress dialog 3; onPrepareDialog for that dialog starts
            // the metadata fetch.
            case 6:
                if (this.playlist != null) {
                    AudioItem infoItem = this.playlist.getItem(itemId);
                    if (infoItem != null) {
                        this.selectedItem = infoItem;
                        showDialog(3);
                    }
                }
                break;
            // Download-and-play for remote items that are not live streams. It prepares an
            // AudioService PLAY intent carrying the track index, playlist id, manager prefix,
            // title and a PendingIntent to reload the playlist file, wraps it in a PendingIntent,
            // and hands that to the cache service for use after the download.
            case 11:
                if (this.playlist != null) {
                    AudioItem playItem = this.playlist.getItem(itemId);
                    if (!(playItem == null || !playItem.isRemote() || playItem.sourceType.isLiveStream())) {
                        // PendingIntents that differ only in extras count as the same, so each one
                        // gets its own request code from IdGenerator to keep them distinct.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = playItem.title;
                        Intent playIntent = new Intent("com.RalveRex.NewProjectMedia.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1598930026_06a1ba847b_PlaylistManager.getPrefsName());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1598930026_06a1ba847b_PlaylistManager.createLoadIntent(this, "Audioplayer_1598930026_06a1ba847b_playlist.json");
                        // The reload PendingIntent gets a second request code of its own for the
                        // same reason.
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // The bound cache service is called directly; otherwise a DOWNLOAD
                            // intent with the uri, AUTOPLAY true and the PendingIntent starts it.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(playItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", playItem.uri);
                                downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
                        }
                    }
                }
                break;
            // Download only, for remote non-live items, with AUTOPLAY false on the intent path.
            case 12:
                if (this.playlist != null) {
                    AudioItem downloadItem = this.playlist.getItem(itemId);
                    if (!(downloadItem == null || !downloadItem.isRemote() || downloadItem.sourceType.isLiveStream())) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(downloadItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", downloadItem.uri);
                            downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            // Cancelling a download needs the bound cache service; without it nothing happens.
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem cancelItem = this.playlist.getItem(itemId);
                    if (cancelItem != null) {
                        this.audioCacheService.cancelDownload(cancelItem.uri);
                    }
                }
                break;
            // Both groups play the row through playTrackAt.
            case 14:
            case 15:
                playTrackAt(itemId);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop apply only when the row is the service's current track on this
            // playlist; other rows are ignored.
            case 16:
                if (!(this.audioService == null || this.playlist == null)) {
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 0;
                        this.audioService.setCacheEnabled(false);
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                }
                break;
            case 17:
                if (!(this.audioService == null || this.playlist == null)) {
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 0;
                        this.audioService.setCacheEnabled(false);
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                }
                break;
            // Restart: for the service's current track it seeks to 0 and resets the stored cache
            // progress; for other rows it only resets the stored progress, which needs the cache
            // service. The list redraws only when something changed.
            case 18:
                if (!(this.audioService == null || this.playlist == null)) {
                    boolean changed = false;
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 0;
                        this.audioService.setCacheEnabled(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy, directly or through a DELETE intent when the cache service
            // is unbound.
            case 19:
                if (this.playlist != null) {
                    AudioItem deleteItem = this.playlist.getItem(itemId);
                    if (deleteItem != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCache(deleteItem.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", deleteItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        // Every recognised group reports the selection as handled, even when a feature flag or a
        // missing playlist made it do nothing.
        return true;
    }

    /**
     * Wires the controls and list, restores saved state, reads the auto-play extra and gets the
     * playlist ready. A non-expandable playlist is built here from the resource arrays; an
     * expandable one is requested from the PlaylistManager service unless that service is already
     * loading or expanding. Binding to AudioService waits for onStart.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        boolean restoringTrackInfo = false;
        this.localBroadcaster = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1598930026_06a1ba847b_activity_title);
        // The music controls come from a ViewStub; if inflation yields nothing the stub is hidden
        // with GONE (8).
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
            viewStub.setInflatedId(-1);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(8);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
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
        // setHasFixedSize is called right away, so the layout must provide R.id.recycler.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // sourceId starts at -1, so a new instance always takes the default id here.
        if (this.sourceId == -1) {
            this.sourceId = LayoutHelper.getDefaultId(this);
        }
        // restoringTrackInfo becomes true when the dialog was open or a metadata fetch was
        // pending, and it later sets the playlist load's maximum age to 0.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean(INSTANCE_SHOWING_TRACK_INFO);
            restoringTrackInfo = this.showingTrackInfo;
            this.lastSeenHtml = bundle.getString(INSTANCE_LAST_BAD7_HTML);
            // A saved selectedItem means a metadata fetch was pending when the state was saved.
            this.selectedItem = (AudioItem) bundle.getParcelable(INSTANCE_GETTING_TRACK_INFO);
            if (this.selectedItem != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString(INSTANCE_TRACK_INFO_TITLE);
            this.trackInfoAlbum = bundle.getString(INSTANCE_TRACK_INFO_ALBUM);
            this.trackInfoArtist = bundle.getString(INSTANCE_TRACK_INFO_ARTIST);
            this.trackInfoYear = bundle.getString(INSTANCE_TRACK_INFO_YEAR);
            this.trackInfoShoutcast = bundle.getString(INSTANCE_TRACK_INFO_SHOUTCAST);
            this.trackInfoDescription = bundle.getString(INSTANCE_TRACK_INFO_DESCRIPTION);
            this.trackInfoScrollY = bundle.getInt(INSTANCE_TRACK_SCROLL_Y, 0);
            // The last title text is shown again right away, before the service connects.
            this.statusText = bundle.getString(INSTANCE_STATUS_TEXT);
            if (this.statusText != null) {
                setTrackTitleText(this.statusText);
            }
            this.progressRunning = bundle.getBoolean(INSTANCE_START_PROGRESS);
            this.needRefreshAction = bundle.getBoolean(INSTANCE_NEED_REFRESH_ACTION);
            this.playlistExpandable = bundle.getBoolean(INSTANCE_PLAYLIST_EXPANDABLE);
        }
        // AutoPlayTrack selects a track to start once the service and playlist are ready; -1 means
        // none.
        Intent intent = getIntent();
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = false;
        // A load starts only when the manager is neither loading nor expanding; otherwise the
        // running job's result is left to arrive as a broadcast.
        if (!Audioplayer_1598930026_06a1ba847b_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598930026_06a1ba847b_track_types, R.array.Audioplayer_1598930026_06a1ba847b_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // The maximum age passed is 86400000 ms (24 hours) normally and 0 while track info
                // is shown or being restored.
                loadPlaylistIfStale(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Non-expandable: build the playlist straight from the four resource arrays with
                // the effective modes and attach it. audioService is still null here, so any
                // auto-play waits for onServiceConnected.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.id = "Audioplayer_1598930026_06a1ba847b/playlist_6";
                Playlist.PlaylistExpander builder = playlistExpander.fromResources(this, R.array.Audioplayer_1598930026_06a1ba847b_track_files, R.array.Audioplayer_1598930026_06a1ba847b_track_titles, R.array.Audioplayer_1598930026_06a1ba847b_track_descriptions, R.array.Audioplayer_1598930026_06a1ba847b_track_types);
                builder.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
                builder.playMode = getEffectiveShuffleMode();
                builder.repeatMode = getEffectiveRepeatMode();
                builder.activityClassName = getClass().getName();
                this.playlist = builder.build();
                refreshPlaylistAdapter();
            }
        } else {
            // While the manager is busy, a fresh launch still works out expandability and the
            // refresh action, and a running expansion shows the refresh progress.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598930026_06a1ba847b_track_types, R.array.Audioplayer_1598930026_06a1ba847b_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audioplayer_1598930026_06a1ba847b_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
        setVolumeControlStream(3);
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        // -1 means no swatch yet, so the theme's colors are used until onToolbarSwatchReady
        // supplies one.
        applyToolbarTheme(-1);
    }

    /**
     * Managed dialogs: 2 is the track-info dialog and 3 the indeterminate progress shown while
     * metadata loads. Each is created once and kept until removeDialog, and onPrepareDialog
     * refreshes it on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                // The inflated view is kept in trackInfoView for onPrepareDialog and
                // onSaveInstanceState. OK and cancellation both clear showingTrackInfo.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Audioplayer_1598930026_06a1ba847b.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1598930026_06a1ba847b.this.showingTrackInfo = false;
                    }
                }).create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog interrupts the metadata task, forgets the
                        // item and discards the dialog; with no task running the dialog is only
                        // cancelled.
                        if (Audioplayer_1598930026_06a1ba847b.this.trackInfoTask != null) {
                            Audioplayer_1598930026_06a1ba847b.this.trackInfoTask.cancel(true);
                            Audioplayer_1598930026_06a1ba847b.this.trackInfoTask = null;
                            Audioplayer_1598930026_06a1ba847b.this.selectedItem = null;
                            Audioplayer_1598930026_06a1ba847b.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Cancels any metadata task and drops the item and the service reference before the base class
     * tears down.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.selectedItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Options menu. Refresh saves the list position and re-expands the playlist. The repeat items
     * need a playlist and report handled; the shuffle items change the mode and then pass the item
     * on to the base class. Share builds text from the service or the local playlist, and stop
     * sends the service's stop action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        boolean handled = false;
        switch (itemId) {
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.PlayMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.PlayMode.SHUFFLE, null);
                break;
            // Always shows the no_current_track message.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
                break;
            case R.id.share:
                String text = "";
                // While the service is active its now-playing text is used unless empty or
                // no_track, and a remote current item's uri is appended after a space. Example:
                // now-playing text T and remote uri U give the listening_to string for T, a space,
                // then U.
                if (this.audioService != null && this.audioService.isActive()) {
                    String nowPlayingText = this.audioService.getNowPlayingText();
                    if (!(nowPlayingText == null || nowPlayingText.length() <= 0 || nowPlayingText.equals(getString(R.string.no_track)))) {
                        text = getString(R.string.listening_to, new Object[]{nowPlayingText});
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (!(this.playlist == null || this.playlist.getCurrentIndex() == -1)) {
                    // With the service inactive, the local current item is described instead,
                    // provided the playlist has a current index.
                    text = buildNowPlayingText(this.playlist.getCurrentItem());
                }
                // Empty text falls back to the listening_to string with the source name from
                // sourceId.
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, new Object[]{LayoutHelper.getSourceName(this, this.sourceId)});
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", text);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                break;
        }
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Checks the submenu entries that match the effective shuffle and repeat modes each time the
     * menu is shown; repeat defaults to the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem item2 = subMenu.findItem(getEffectiveShuffleMode() == Playlist.PlayMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item2 != null) {
                    item2.setChecked(true);
                }
            }
        }
        MenuItem item3 = menu.findItem(R.id.repeat_mode);
        if (item3 != null) {
            SubMenu subMenu2 = item3.getSubMenu();
            if (subMenu2 != null) {
                int checkedId = R.id.repeat_mode_off;
                switch (getEffectiveRepeatMode()) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem item4 = subMenu2.findItem(checkedId);
                if (item4 != null) {
                    item4.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1, 2 and 3 come from setSoundWithPermission. A grant continues with sound type
     * 1, 2 or 4 for the pending track; an empty grantResults, which the platform sends when the
     * request is interrupted, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackPosition, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackPosition, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackPosition, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending action is cleared after every result, including codes handled by the base
        // class.
        this.pendingPermissionRequest = -1;
        this.pendingTrackPosition = -1;
    }

    /**
     * On returning to a stopped screen with an expandable playlist, the ads reset and the manager
     * status decides: EXPANDED expands again, SAVED requests a load with a 24-hour maximum age,
     * and other states change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audioplayer_1598930026_06a1ba847b_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Stores the track-info dialog state and flags. The scroll offset is read from the live dialog
     * and written only while the dialog is showing; otherwise onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.selectedItem != null) {
            outState.putParcelable(INSTANCE_GETTING_TRACK_INFO, this.selectedItem);
        }
        outState.putString(INSTANCE_LAST_BAD7_HTML, this.lastSeenHtml);
        outState.putBoolean(INSTANCE_SHOWING_TRACK_INFO, this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(INSTANCE_TRACK_SCROLL_Y, this.trackInfoScrollY);
            }
        }
        outState.putString(INSTANCE_TRACK_INFO_TITLE, this.trackInfoTitle);
        outState.putString(INSTANCE_TRACK_INFO_ALBUM, this.trackInfoAlbum);
        outState.putString(INSTANCE_TRACK_INFO_ARTIST, this.trackInfoArtist);
        outState.putString(INSTANCE_TRACK_INFO_YEAR, this.trackInfoYear);
        outState.putString(INSTANCE_TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
        outState.putString(INSTANCE_TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
        outState.putBoolean(INSTANCE_START_PROGRESS, this.progressRunning);
        outState.putBoolean(INSTANCE_NEED_REFRESH_ACTION, this.needRefreshAction);
        outState.putBoolean(INSTANCE_PLAYLIST_EXPANDABLE, this.playlistExpandable);
        outState.putString(INSTANCE_STATUS_TEXT, this.statusText);
    }

    /**
     * Binds AudioService unless a binding exists or is pending, registers the three local
     * receivers that onStop removed, and redraws the controls. The redraw usually shows the idle
     * state because the binding completes later in onServiceConnected.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // BIND_AUTO_CREATE creates the service if it is not running; the START action and
        // PLAYER_TYPE 0 travel with the bind intent.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.RalveRex.NewProjectMedia.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
            bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created only when null and onStop unregisters and nulls it, so each
        // start registers one of each. They cover playback state, ringtone results and playlist
        // manager results.
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcaster.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter2 = new IntentFilter("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.RalveRex.NewProjectMedia.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcaster.registerReceiver(this.setRingtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter3 = new IntentFilter("com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcaster.registerReceiver(this.playlistManagerReceiver, intentFilter3);
            }
        }
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds, unregisters the receivers, drops cached views and stops the refresh
     * progress.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audioplayer_1598930026_06a1ba847b_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcaster.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcaster.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcaster.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // The cached views are dropped so refreshPlaybackUi and setTrackTitleText look them up
        // again after the next start.
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Dialog 2 is filled from the trackInfo fields: the title falls back to track_has_no_title,
     * and each of artist, album, year, stream status and description shows its heading, divider
     * and text only when its text is non-empty. Dialog 3 starts the metadata fetch for
     * selectedItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // Empty or null sections hide heading, divider line and text with GONE (8);
                    // non-empty ones show all three with VISIBLE (0).
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        titleView.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleView.setText(this.trackInfoTitle);
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(8);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(8);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(8);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(0);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(0);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(0);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(8);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(8);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(8);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(0);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(0);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(0);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(8);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(8);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(8);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(0);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(0);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(0);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(8);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(8);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(8);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(0);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(0);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(0);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(8);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(8);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(8);
                        return;
                    }
                    return;
                }
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(0);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(0);
                }
                if (descriptionText != null) {
                    descriptionText.setText(this.trackInfoDescription);
                    descriptionText.setVisibility(0);
                    // The saved offset is posted to the scroll view's queue rather than applied at
                    // once, so it runs after the dialog is laid out; this happens only when a
                    // description is present.
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Audioplayer_1598930026_06a1ba847b.this.trackInfoScrollY);
                            }
                        });
                    }
                }
            }
        } else if (id == 3) {
            // Chooses how to read metadata: live streams query the stream URL, assets open a file
            // descriptor, and other items load from their uri. Without a selected item the
            // progress dialog is removed.
            final AudioItem audioItem = this.selectedItem;
            if (audioItem != null) {
                if (audioItem.sourceType.isLiveStream()) {
                    // Streams are fetched with MetadataTask, whose success opens the dialog
                    // through showTrackInfoDialog.
                    if (isDifferentFromLastHtml(audioItem.uri)) {
                        this.selectedItem = audioItem;
                        MetadataTask streamInfoTask = new MetadataTask(new TrackInfoListener() {
                            @Override
                            public final void onTrackInfoLoaded(TrackMetadata2 metadata) {
                                Audioplayer_1598930026_06a1ba847b.this.showTrackInfoDialog(audioItem, metadata);
                            }

                            @Override
                            public final void onTrackInfoFailed(String url, int code) {
                                // Only codes -3 and -1 record the URL; other failures leave the
                                // next request free to try again.
                                if (code == -3 || code == -1) {
                                    Audioplayer_1598930026_06a1ba847b.this.lastSeenHtml = url;
                                }
                            }
                        });
                        this.trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    // Same URL as the last failed fetch: open the dialog at once with empty
                    // metadata.
                    showTrackInfoDialog(audioItem, TrackMetadata2.empty());
                    return;
                }
                this.selectedItem = audioItem;
                FileMetadataListener listener = new Audioplayer_1598930026_06a1ba847b$17(this, audioItem);
                // Assets are read through a file descriptor from AssetManager.openFd, using a
                // listener bound to this item.
                if (audioItem.isAsset()) {
                    AssetMetadataTask assetInfoTask = new AssetMetadataTask(listener);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        String uri = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.assetFolder : null;
                        // Example: folder "audio" and uri "a.mp3" open "audio/a.mp3"; a null or
                        // empty folder opens "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // If the asset cannot be opened, the fetch is abandoned and the progress
                        // dialog removed through a posted runnable.
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.selectedItem = null;
                        if (this.uiHandler != null) {
                            this.uiHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1598930026_06a1ba847b.this.removeDialog(3);
                                }
                            });
                        }
                        return;
                    }
                }
                // Non-asset items load by uri through AudioLoadTask with the same listener.
                AudioLoadTask fileInfoTask = new AudioLoadTask(listener);
                this.trackInfoTask = fileInfoTask;
                fileInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // No item selected: discard the progress dialog through a posted runnable.
            if (this.uiHandler != null) {
                this.uiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1598930026_06a1ba847b.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Applies AudioService broadcasts to the controls, but only while the service plays this
     * activity's playlist; everything else is ignored. TRACK_CHANGED is received but changes
     * nothing here.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audioplayer_1598930026_06a1ba847b.this.isPlayingCurrentPlaylist()) {
                return;
            }
            // Playing refreshes everything and shows pause; Paused shows play and starts the time
            // blink; Stopped resets the seek bar and time and clears a real title; Preparing shows
            // the new title, pause and a reset position. Every state redraws the list.
            if ("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.STATE");
                intent.getIntExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Playing:
                        Audioplayer_1598930026_06a1ba847b.this.refreshPlaybackUi();
                        Audioplayer_1598930026_06a1ba847b.this.updatePlayPauseButtons(true);
                        Audioplayer_1598930026_06a1ba847b.this.stopTimeBlink();
                        break;
                    case Paused:
                        Audioplayer_1598930026_06a1ba847b.this.updatePlayPauseButtons(false);
                        if (Audioplayer_1598930026_06a1ba847b.this.timeBlinker != null) {
                            Audioplayer_1598930026_06a1ba847b.this.timeBlinker.start();
                        }
                        break;
                    case Stopped:
                        if (Audioplayer_1598930026_06a1ba847b.this.seekBar == null) {
                            Audioplayer_1598930026_06a1ba847b.this.seekBar = (SeekBar) Audioplayer_1598930026_06a1ba847b.this.findViewById(R.id.seekbar);
                        }
                        if (Audioplayer_1598930026_06a1ba847b.this.seekBar != null) {
                            Audioplayer_1598930026_06a1ba847b.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1598930026_06a1ba847b.this.setCurrentTimeText("0:00");
                        Audioplayer_1598930026_06a1ba847b.this.updatePlayPauseButtons(false);
                        Audioplayer_1598930026_06a1ba847b.this.stopTimeBlink();
                        // The no_track text is kept so the idle label is not blanked.
                        if (Audioplayer_1598930026_06a1ba847b.this.statusText != null && !Audioplayer_1598930026_06a1ba847b.this.statusText.equals(Audioplayer_1598930026_06a1ba847b.this.getString(R.string.no_track))) {
                            Audioplayer_1598930026_06a1ba847b.this.setTrackTitleText("");
                        }
                        break;
                    case Preparing:
                        if (Audioplayer_1598930026_06a1ba847b.this.audioService != null) {
                            Audioplayer_1598930026_06a1ba847b.this.setTrackTitleText(Audioplayer_1598930026_06a1ba847b.this.audioService.getNowPlayingText());
                        }
                        Audioplayer_1598930026_06a1ba847b.this.updatePlayPauseButtons(true);
                        Audioplayer_1598930026_06a1ba847b.this.stopTimeBlink();
                        if (Audioplayer_1598930026_06a1ba847b.this.seekBar != null) {
                            Audioplayer_1598930026_06a1ba847b.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1598930026_06a1ba847b.this.setCurrentTimeText("0:00");
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = Audioplayer_1598930026_06a1ba847b.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates reach the seek bar and label only when the seek bar is cached.
                if (Audioplayer_1598930026_06a1ba847b.this.seekBar != null) {
                    int position = intent.getIntExtra("com.RalveRex.NewProjectMedia.extra.SEEK_POSITION", 0);
                    Audioplayer_1598930026_06a1ba847b.this.seekBar.setProgress(position);
                    Audioplayer_1598930026_06a1ba847b.this.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty or missing text shows no_track.
                String nowPlayingText = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = Audioplayer_1598930026_06a1ba847b.this.getString(R.string.no_track);
                } else if (Audioplayer_1598930026_06a1ba847b.this.audioService != null && Audioplayer_1598930026_06a1ba847b.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1598930026_06a1ba847b.this.statusText != null && !Audioplayer_1598930026_06a1ba847b.this.statusText.equals(Audioplayer_1598930026_06a1ba847b.this.getString(R.string.no_track))) {
                    // While the service is stopped, a new text blanks the title unless it already
                    // shows no_track, matching the Stopped branch above.
                    nowPlayingText = "";
                }
                Audioplayer_1598930026_06a1ba847b.this.setTrackTitleText(nowPlayingText);
            } else if (!"com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED".equals(action)
                    && "com.RalveRex.NewProjectMedia.broadcast.ERROR".equals(action)) {
                // An ERROR broadcast with a message shows that message in the title slot.
                String errorMessage = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1598930026_06a1ba847b.this.setTrackTitleText(errorMessage);
                }
            }
        }
    }

    /**
     * Background pass that reconciles each playlist item's cache record with the files on disk
     * and, when the service is bound, with playback. It returns whether any record changed, and
     * onPostExecute then redraws the list.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1598930026_06a1ba847b activity;

        @Override
        protected final Object doInBackground(Object... params) {
            Playlist playlist = this.activity.playlist;
            boolean changed = false;
            if (playlist != null && this.activity.audioCacheService != null) {
                // connectionFast holds CacheSettings.isCacheEnabled() and downloadAllowed
                // CacheSettings.isAutoDownloadEnabled(); when connectionFast is false every record
                // marked cached is unmarked.
                boolean connectionFast = CacheSettings.isCacheEnabled();
                boolean downloadAllowed = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    boolean currentPlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    // When the service plays another playlist, currentItem is AudioItem.empty()
                    // and currentPlaylist is false, so the current-item steps are skipped.
                    AudioItem currentItem = currentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.activity.playlist.size();
                    // isCancelled is checked before each item, so the cancel in onStop ends the
                    // pass early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            // Cached records whose file is missing, or any when caching is off,
                            // become unsaved. A DOWNLOADED record not yet marked cached becomes
                            // saved if its file exists and caching is on, and falls back to NONE
                            // otherwise.
                            if (this.activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.cached) {
                                    if (!(connectionFast && this.activity.cachedFileExists(cacheItem.path))) {
                                        this.activity.audioCacheService.setSaved(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (connectionFast && this.activity.cachedFileExists(cacheItem.path)) {
                                        this.activity.audioCacheService.setSaved(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // cacheState comes from the CacheItem read at the start of this
                                // item's pass. QUEUED items start downloading when auto-download
                                // is allowed and the item is remote and not live; a PLAYING or
                                // STREAMING record on any item other than the service's current
                                // one is set to STOPPED.
                                CacheItem.CacheState cacheState = cacheItem.state;
                                if (downloadAllowed && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.sourceType.isLiveStream()) {
                                        this.activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!currentPlaylist || !isCurrent)) {
                                    this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current item gets STREAMING when playing and ready,
                            // PLAYING when playing but not ready, PAUSED when paused, and is left
                            // alone in any other state.
                            if (currentPlaylist && isCurrent) {
                                CacheItem.CacheState playbackState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isReady()) {
                                        playbackState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        playbackState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    playbackState = CacheItem.CacheState.PAUSED;
                                }
                                this.activity.audioCacheService.setState(uri, playbackState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the service only the disk checks run; playback states are not
                    // touched.
                    int count = this.activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (this.activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.cached) {
                                    if (connectionFast && this.activity.cachedFileExists(cacheItem.path)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setSaved(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (connectionFast && this.activity.cachedFileExists(cacheItem.path)) {
                                        this.activity.audioCacheService.setSaved(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            // Autoboxed to Boolean, which onPostExecute unboxes.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * A cancelled task or an unchanged pass leaves the list as it is.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed.booleanValue() && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Inflates the options menu, pins share as an always-visible action with its icon when
     * enabled, and keeps the refresh item only when needRefreshAction is set, starting its
     * progress view now if a refresh began before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressRunning) {
                startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    /**
     * Reloads the content ad into the same layout once the base class signals a delayed load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Applies PlaylistManager results. LOADED and EXPANDED adopt the manager's current playlist
     * with the saved modes, sync it with the service and refresh the list and controls; NOT_LOADED
     * starts an expansion from resources; an ERROR with status ERROR_EXPANDING stops the refresh
     * progress. SAVED changes nothing.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean updateService = false;
            if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before this.playlist is replaced, so it compares the service with the
                // old playlist: true when the service has no playlist or its playlist isSameAs the
                // old one.
                boolean updateLoadedService = Audioplayer_1598930026_06a1ba847b.this.audioService != null && (Audioplayer_1598930026_06a1ba847b.this.audioService.getPlaylist() == null || Audioplayer_1598930026_06a1ba847b.this.audioService.getPlaylist().isSameAs(Audioplayer_1598930026_06a1ba847b.this.playlist));
                Playlist.RepeatMode effectiveRepeatMode = Audioplayer_1598930026_06a1ba847b.this.getEffectiveRepeatMode();
                Playlist.PlayMode effectiveShuffleMode = Audioplayer_1598930026_06a1ba847b.this.getEffectiveShuffleMode();
                // The loaded playlist's stored modes are overwritten by the effective ones, which
                // come from preferences.
                Playlist loadedPlaylist = Audioplayer_1598930026_06a1ba847b_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Audioplayer_1598930026_06a1ba847b.this.playlist = loadedPlaylist;
                    Audioplayer_1598930026_06a1ba847b.this.playlist.repeatMode = effectiveRepeatMode;
                    Audioplayer_1598930026_06a1ba847b.this.playlist.playMode = effectiveShuffleMode;
                    // syncServicePlaylist runs first, so unless it returned early the auto-play
                    // check inside refreshPlaylistAdapter compares against the service's updated
                    // playlist.
                    syncServicePlaylist(Audioplayer_1598930026_06a1ba847b.this.playlist);
                    Audioplayer_1598930026_06a1ba847b.this.refreshPlaylistAdapter();
                    Audioplayer_1598930026_06a1ba847b.this.updateShuffleIndicator(Audioplayer_1598930026_06a1ba847b.this.getEffectiveShuffleMode());
                    Audioplayer_1598930026_06a1ba847b.this.updateRepeatIndicator(Audioplayer_1598930026_06a1ba847b.this.getEffectiveRepeatMode());
                    // Saving right after adopting writes the effective modes back to the playlist
                    // file.
                    Audioplayer_1598930026_06a1ba847b.this.savePlaylist();
                    if (updateLoadedService) {
                        Audioplayer_1598930026_06a1ba847b.this.audioService.setPlaylist(Audioplayer_1598930026_06a1ba847b.this.playlist);
                        Audioplayer_1598930026_06a1ba847b.this.audioService.playerType = 0;
                    }
                    Audioplayer_1598930026_06a1ba847b.this.refreshPlaybackUi();
                    if (Audioplayer_1598930026_06a1ba847b.this.audioService != null && Audioplayer_1598930026_06a1ba847b.this.isPlayingCurrentPlaylist() && Audioplayer_1598930026_06a1ba847b.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (Audioplayer_1598930026_06a1ba847b.this.timeBlinker != null) {
                            Audioplayer_1598930026_06a1ba847b.this.timeBlinker.start();
                        }
                    }
                }
            } else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file: rebuild from resources, which also starts the refresh
                // progress.
                Audioplayer_1598930026_06a1ba847b.this.expandPlaylist();
            } else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handover as LOADED, except no save is requested here and the refresh
                // progress is stopped whether or not a playlist came back.
                if (Audioplayer_1598930026_06a1ba847b.this.audioService != null && (Audioplayer_1598930026_06a1ba847b.this.audioService.getPlaylist() == null || Audioplayer_1598930026_06a1ba847b.this.audioService.getPlaylist().isSameAs(Audioplayer_1598930026_06a1ba847b.this.playlist))) {
                    updateService = true;
                }
                Playlist.RepeatMode effectiveRepeatMode2 = Audioplayer_1598930026_06a1ba847b.this.getEffectiveRepeatMode();
                Playlist.PlayMode effectiveShuffleMode2 = Audioplayer_1598930026_06a1ba847b.this.getEffectiveShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1598930026_06a1ba847b_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Audioplayer_1598930026_06a1ba847b.this.playlist = expandedPlaylist;
                    Audioplayer_1598930026_06a1ba847b.this.playlist.repeatMode = effectiveRepeatMode2;
                    Audioplayer_1598930026_06a1ba847b.this.playlist.playMode = effectiveShuffleMode2;
                    syncServicePlaylist(Audioplayer_1598930026_06a1ba847b.this.playlist);
                    Audioplayer_1598930026_06a1ba847b.this.refreshPlaylistAdapter();
                    Audioplayer_1598930026_06a1ba847b.this.updateShuffleIndicator(Audioplayer_1598930026_06a1ba847b.this.getEffectiveShuffleMode());
                    Audioplayer_1598930026_06a1ba847b.this.updateRepeatIndicator(Audioplayer_1598930026_06a1ba847b.this.getEffectiveRepeatMode());
                    if (updateService) {
                        Audioplayer_1598930026_06a1ba847b.this.audioService.setPlaylist(Audioplayer_1598930026_06a1ba847b.this.playlist);
                        Audioplayer_1598930026_06a1ba847b.this.audioService.playerType = 0;
                    }
                }
                Audioplayer_1598930026_06a1ba847b.this.stopRefreshAnimation();
            } else if (!"com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.RalveRex.NewProjectMedia.Audioplayer_1598930026_06a1ba847b.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING needs handling, to stop the refresh progress;
                // PlaylistStatus.valueOf needs an exact constant name.
                String status = intent.getStringExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            Audioplayer_1598930026_06a1ba847b.this.stopRefreshAnimation();
                            return;
                        default:
                            return;
                    }
                }
            }
        }

        /**
         * Moves the service onto a newly adopted playlist without losing its place. If the service
         * holds a different playlist object that isSameAs the new one, the new playlist's current
         * index is set to the item the service is playing; a service playlist that is not isSameAs
         * makes it return early and is left alone. The playback state is copied, then the service
         * gets the new playlist.
         */
        private void syncServicePlaylist(Playlist playlist) {
            if (Audioplayer_1598930026_06a1ba847b.this.audioService != null && playlist != null) {
                Playlist servicePlaylist = Audioplayer_1598930026_06a1ba847b.this.audioService.getPlaylist();
                if (servicePlaylist != null) {
                    Playlist.isLoggingEnabled();
                    // Callers have already stored the new playlist in this.playlist, so equals
                    // compares the service's playlist with the one being synced.
                    if (!servicePlaylist.equals(Audioplayer_1598930026_06a1ba847b.this.playlist)) {
                        if (!servicePlaylist.isSameAs(playlist)) {
                            return;
                        }
                        // The service's own index is kept when its item matches the service's
                        // current item; otherwise the current item is searched in the new
                        // playlist, first as an item and then by uri. Example: the service plays
                        // uri X, found at index 5 in the new playlist, so index 5 becomes current.
                        int index = servicePlaylist.getCurrentIndex();
                        if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), Audioplayer_1598930026_06a1ba847b.this.audioService.getCurrentItem())) {
                            AudioItem currentItem = Audioplayer_1598930026_06a1ba847b.this.audioService.getCurrentItem();
                            if (currentItem != null) {
                                index = playlist.indexOf(currentItem);
                                if (index == -1) {
                                    index = playlist.indexOfUri(currentItem.uri);
                                }
                            } else {
                                index = -1;
                            }
                        }
                        // An index of -1 or out of range leaves the new playlist's current index
                        // unchanged.
                        if (playlist.isValidIndex(index)) {
                            playlist.setCurrentIndex(index);
                        }
                    }
                    // The new playlist takes over the service's playback state.
                    playlist.playbackState = Audioplayer_1598930026_06a1ba847b.this.audioService.getState();
                }
                // Reached unless the early return fired, including when the service had no
                // playlist; the service then works on the new instance with playerType 0.
                Audioplayer_1598930026_06a1ba847b.this.audioService.setPlaylist(playlist);
                Audioplayer_1598930026_06a1ba847b.this.audioService.playerType = 0;
            }
        }
    }
}
