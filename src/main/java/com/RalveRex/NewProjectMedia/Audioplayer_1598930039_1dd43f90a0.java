/*
 * Runs an Android screen that lists a playlist of audio tracks and drives playback through a bound
 * AudioService. Loading, expanding and saving the playlist go to the
 * Audioplayer_1598930039_1dd43f90a0_PlaylistManager service by intent, and the results come back
 * as local broadcasts. The activity keeps its own playlist field and treats the service as playing
 * it only when isSameAs matches the service's playlist; that test gates the seek bar, the
 * play/pause buttons, the blinking time label and the broadcast handlers. onStart binds the
 * service and registers three receivers, and onStop unbinds them and saves an expandable playlist.
 * The per-row context menu offers track info, setting a track as a system sound after permission
 * steps, sharing, and cache downloads through AudioCacheService, while shuffle and repeat modes
 * persist in shared preferences.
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
 * The activity is its own listener three times over: control buttons call onClick, and
 * refreshPlaylistView passes this to AudioListAdapter for both row taps (onItemClick) and per-row
 * context menus (onCreateContextMenu).
 */
public class Audioplayer_1598930039_1dd43f90a0 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener,
        AudioListAdapter.ContextMenuListener {
    private static boolean initialized = true;
    /**
     * Shared by all instances; isParentReachable asks it whether the current theme matches
     * "material".
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    /**
     * Background colour of the music controls bar, stored only when onToolbarSwatchReady receives
     * a colour other than -1.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle. It is saved in the instance bundle, and several places
     * compare it with the no_track string to decide whether the service's now-playing text may
     * overwrite the title.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy; it stays null until the
     * first connection, so nearly every use is guarded by a null check.
     */
    private AudioService audioService;
    /**
     * Each of the three receiver fields is created and registered in onStart, then unregistered
     * and nulled in onStop, so a null value means "not registered" and prevents double
     * registration.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    /**
     * Filled only by cacheServiceConnection. While it is null, the cache context actions fall back
     * to starting AudioCacheService with DOWNLOAD or DELETE intents instead of calling it
     * directly.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and cleared in onStop so a running sync does not outlive the visible activity.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Root view of the track info dialog, inflated in onCreateDialog(2) and populated from the
     * trackInfo* fields in onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog's scroll view. It is reset to 0 whenever new info
     * is shown, captured in onSaveInstanceState, and reapplied by a posted scrollTo after the
     * dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo* strings hold what the info dialog displays. They live in fields rather
     * than in the dialog so onSaveInstanceState can store them and onPrepareDialog can rebuild the
     * dialog after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set before showDialog(3) so onPrepareDialog knows
     * what to load, cleared when results arrive or the fetch is cancelled, and saved as
     * "GettingTrackInfo" so a recreated activity can restart the fetch.
     */
    AudioItem pendingAudioItem;
    /**
     * The running metadata fetch, if any. The progress dialog's cancel listener and onDestroy
     * cancel it with interruption enabled.
     */
    TrackInfoTask metadataTask;
    /**
     * URI of the last live stream whose metadata fetch failed with code -3 or -1; hasNewHtml
     * compares against it so the same failing stream is not fetched again. Declared volatile so a
     * write made on one thread is visible to reads on another.
     */
    volatile String lastErrorHtml;
    /**
     * True when the track resource arrays need expanding by the playlist manager. It enables
     * loading in onCreate, saving in onStop and re-syncing in onRestart, and it is carried across
     * recreation in the bundle.
     */
    private boolean playlistExpandable;
    /**
     * When true and both a playlist and a connected service exist, the first track is started, in
     * onServiceConnected or refreshPlaylistView, and the flag is cleared.
     */
    private boolean refreshPending;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action item found in onCreateOptionsMenu; null when the menu has not been built yet
     * or the refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh animation should be running. startRefreshAnimation sets it only
     * when the menu item does not exist yet, so onCreateOptionsMenu can start the animation once
     * the item appears.
     */
    private boolean refreshActive;
    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean needRefresh;
    /**
     * True while the track info dialog should be visible. Both dialog buttons clear it, and it is
     * saved so the dialog can be re-prepared after recreation.
     */
    boolean showingTrackInfo;
    /**
     * The activity's own playlist. It may be a different object from the service's playlist and is
     * replaced when the service's matching list is adopted on connect and when the playlist
     * manager broadcasts a loaded or expanded list.
     */
    private Playlist playlist;
    /**
     * Cleared together with cacheServiceBound when the cache service disconnects.
     */
    private StatusListener cacheStatusTracker;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Stays -1 until onCreate fills in LayoutHelper.getDefaultId. It is passed to
     * LayoutHelper.getSourceName to build the fallback share text.
     */
    int audioIndex = -1;
    /**
     * Action code (1 ringtone, 2 notification, 3 alarm) that is waiting on a permission step. -1
     * means nothing is pending, and every outcome of the dialogs, the settings screen or the
     * permission request resets it together with pendingTrackIndex.
     */
    private int pendingRequestCode = -1;
    /**
     * Playlist position the pending sound action applies to; -1 when none.
     */
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created lazily by showToast and then reused for later messages.
     */
    private Toast toast = null;
    /**
     * primaryColor and secondaryColor are the tints for the control icons and texts.
     * applyToolbarColors recomputes both, and the shuffle and repeat indicators pick between them
     * by mode.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound is true between onServiceConnected and unbinding. serviceBindRequested stops
     * onStart and playTrack from issuing a second bindService while the first connection is still
     * pending; onStop resets both.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * The four feature flags decide which context menu entries appear, and shareActionEnabled
     * decides whether the share action stays in the options menu; onContextItemSelected checks the
     * flags again before acting.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Blink phase for the current time label; flipped on every blink tick.
     */
    private boolean timeVisible = false;
    /**
     * A Handler created without a Looper binds to the thread that constructs the activity, which
     * is the main thread, so runnables posted here can touch dialogs and views.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launch intent extra "AutoPlayTrack", or -1 when absent. It is consumed
     * once by whichever of onServiceConnected or refreshPlaylistView first finds both a playlist
     * and a service, and then it is reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection for AudioService: it stores the service, brings the playlist and the UI in line
     * with what the service is playing, and then handles any pending autoplay.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
        {
            // The binder is a ServiceBinder whose serviceRef yields the service; the null checks
            // after this line allow for get() returning null.
            audioService = ((AudioService)((ServiceBinder)paramIBinder).serviceRef.get());
            serviceBound = true;
            // Redraws the seek bar, times and buttons from the service's current state before the
            // playlist is reconciled.
            refreshPlaybackState();
            // If the service is paused on this activity's playlist, the time label starts blinking
            // straight away, matching what the Paused broadcast does.
            if ((audioService != null) && (isPlayingCurrentPlaylist())
                    && (audioService.getState() == AudioService.PlaybackState.Paused))
            {
                if (blinkTimer != null)
                    blinkTimer.start();
            }
            // Reconciles the two playlists. When the service holds a non-empty list that isSameAs
            // ours, the service's instance is adopted so both share one object with the same
            // current index and state. When the service has no list or an empty one, ours is
            // handed over. A different non-empty list in the service is left alone.
            if ((playlist != null) && (audioService != null))
            {
                Playlist localPlaylist = audioService.getPlaylist();
                if ((localPlaylist != null) && (localPlaylist.size() != 0))
                {
                    if (playlist.isSameAs(localPlaylist))
                    {
                        playlist = localPlaylist;
                        // Each handover in this class sets playerType to 0 and disables caching on
                        // the service; playTrack, onClick and syncServicePlaylist follow the same
                        // pattern.
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);
                        AudioListAdapter localAudioListAdapter = (AudioListAdapter)recyclerView.getAdapter();
                        if (localAudioListAdapter != null)
                            localAudioListAdapter.setPlaylist(localPlaylist);
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setCacheEnabled(false);
                }
                // An explicit autoplay index takes precedence over refreshPending. Both are
                // cleared afterwards, so a later reconnect does not restart playback.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshPending = false;
                }
                else if (refreshPending)
                {
                    playTrack(0);
                    refreshPending = false;
                }
            }
            // Indicators are redrawn here because getShuffleMode and getRepeatMode can fall back
            // to the service's modes once it is connected.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName paramComponentName)
        {
            serviceBound = false;
        }
    };

    /**
     * Connection for AudioCacheService: on connect it keeps the instance and prepares the cache
     * index files.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
        {
            audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).serviceRef.get());
            cacheServiceBound = true;
            // Loads and merges the shared "audio_cache.dat" first, then switches the service to
            // this activity's own cache file. The order matters so the merged entries are present
            // before the current file changes.
            audioCacheService.loadAndMerge("audio_cache.dat");
            audioCacheService.setCurrentFile("Audioplayer_1598930039_1dd43f90a0_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName paramComponentName)
        {
            // After a disconnect, the context actions fall back to intents only if
            // audioCacheService is null; this method clears the bound flag and the status tracker
            // but keeps that reference.
            cacheServiceBound = false;
            cacheStatusTracker = null;
        }
    };

    // Toggles the current time label to make it blink while playback is paused.
    private BlinkController blinkTimer = new BlinkController(new Runnable()
    {
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                int j;
                // Alternates between VISIBLE (0) and INVISIBLE (4). INVISIBLE keeps the label's
                // space, so the rest of the controls bar does not shift while the label blinks.
                if (timeVisible)
                    j = 0;
                else
                    j = 4;
                currentTimeView.setVisibility(j);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Progress loop: each run copies the service's position into the seek bar and the time label,
     * then re-posts itself after 1000 ms only while the service is playing. It stops on its own
     * after a pause or stop, and refreshPlaybackState restarts it.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int j = audioService.getCurrentPosition();
                    // A position of -1 means the service has none yet, so the label shows "0:00"
                    // instead of formatting -1.
                    if (j != -1)
                    {
                        seekBar.setProgress(j);
                        setCurrentTimeText(TimeFormatter.format(j));
                    }
                    else
                    {
                        seekBar.setProgress(j);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Builds the share sentence for one item. The title is followed by whichever of artist, album
     * and year are non-empty, in parentheses and separated by commas; remote items also get their
     * URI appended. For example, title "Intro", empty artist, album "Live" and year "1999" give
     * "Intro (Live, 1999)". With no title the URI alone is used, and a null item leaves an empty
     * string inside the listening_to text.
     */
    private String describeTrack(AudioItem paramAudioItem)
    {
        String str1 = "";
        if (paramAudioItem != null)
        {
            String str2 = paramAudioItem.title;
            if ((str2 != null) && (str2.length() > 0))
            {
                String str3 = paramAudioItem.artist;
                String str4 = paramAudioItem.album;
                String str5 = paramAudioItem.year;
                boolean hasFirst = (str3 != null) && (str3.length() > 0);
                boolean hasSecond = (str4 != null) && (str4.length() > 0);
                boolean hasThird = (str5 != null) && (str5.length() > 0);
                // Only non-empty parts are joined, so there is never a leading or doubled comma.
                // Artist alone gives "(A)", and album plus year gives "(B, C)".
                if (hasFirst || hasSecond || hasThird)
                {
                    String str6 = str2 + " (";
                    if (hasFirst)
                    {
                        str6 = str6 + str3;
                        if (hasSecond)
                            str6 = str6 + ", " + str4;
                        if (hasThird)
                            str6 = str6 + ", " + str5;
                    }
                    else if (!hasSecond)
                    {
                        if (hasThird)
                            str6 = str6 + str5;
                    }
                    else
                    {
                        str6 = str6 + str4;
                        if (hasThird)
                            str6 = str6 + ", " + str5;
                    }
                    str2 = str6 + ")";
                }
                // str2 is never empty here because the title was checked above, so remote items
                // always get a space before the URI.
                if (paramAudioItem.isRemote())
                    str1 = (str2.length() > 0 ? str2 + " " : str2) + paramAudioItem.uri;
                else
                    str1 = str2;
            }
            else
            {
                String str7 = paramAudioItem.uri;
                if ((str7 != null) && (str7.length() > 0))
                    str1 = paramAudioItem.uri;
            }
        }
        return getString(R.string.listening_to, new Object[] { str1 });
    }

    /**
     * First step of setting a sound, once write-settings access is available. It remembers the
     * action and track, and if WRITE_EXTERNAL_STORAGE is not granted (0 is PERMISSION_GRANTED) it
     * asks for it, with a rationale dialog when the platform suggests one. If the permission is
     * already held, it applies the sound immediately and clears the pending state.
     */
    private void requestStoragePermission(int paramInt1, int paramInt2)
    {
        pendingRequestCode = paramInt1;
        pendingTrackIndex = paramInt2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
                    {
                        // -1 is the positive button, which asks for the permission using the
                        // pending action code as request code; the negative button or any other
                        // value drops the pending action.
                        switch (paramInt) {
                            case -1:
                                ActivityCompat.requestPermissions(Audioplayer_1598930039_1dd43f90a0.this,
                                        new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
                                return;
                            case -2:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface paramDialogInterface)
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // The action code doubles as the permission request code, so
            // onRequestPermissionsResult can tell which sound type to set when the answer arrives.
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, paramInt1);
            return;
        }
        // Maps action codes to sound types: 1 to 1 (ringtone), 2 to 2 (notification), 3 to 4
        // (alarm), matching the names in getSoundTypeName.
        switch (paramInt1)
        {
            case 1:
                setAsSound(paramInt2, 1);
                break;
            case 2:
                setAsSound(paramInt2, 2);
                break;
            case 3:
                setAsSound(paramInt2, 4);
                break;
            default:
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, accepting a stored copy
     * up to paramLong milliseconds old. The result arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast handled by PlaylistManagerReceiver.
     */
    private void startPlaylistLoad(long paramLong)
    {
        Intent localIntent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.action.LOAD", null, this, Audioplayer_1598930039_1dd43f90a0_PlaylistManager.class);
        localIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598930039_1dd43f90a0_playlist.json");
        localIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
        startService(localIntent);
    }

    /**
     * Completion path for live stream metadata. The task and pending item are cleared at once, and
     * the dialog work is posted to the main-thread handler because the callback may arrive
     * elsewhere. The progress dialog (id 3) is removed before the info dialog (id 2) is shown, so
     * the next request builds a fresh progress dialog.
     */
    private void showTrackInfo(final AudioItem item, final TrackMetadata2 metadata) {

        metadataTask = null;
        pendingAudioItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    // The fields must be filled before showDialog(2), because onPrepareDialog
                    // reads them to populate the view.
                    fillTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    Audioplayer_1598930039_1dd43f90a0.this.showingTrackInfo = true;
                    showDialog(2);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the info dialog fields for a stream. With real metadata (non-null and not the same
     * reference as TrackMetadata2.empty()) the title gains the current song after a blank line,
     * and a five-line status block is built. Otherwise only the title is set and the status block
     * is empty. Artist, album and year are always blanked, and the file-metadata path sets them
     * after calling this.
     */
    private void fillTrackInfo(AudioItem item, TrackMetadata2 metadata) {
        // A local that shadows the field of the same name; it is copied into
        // this.trackInfoShoutcast after both branches.
        String trackInfoShoutcast;
        if (metadata != null && metadata != TrackMetadata2.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // For example, item title "Station" and song title "Song" give "Station", two line
            // separators, then "Song"; an empty song title leaves just "Station".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // The block lists, in order, online or offline status, current and unique listeners,
            // peak listeners, maximum listeners and bitrate, one per line; onPrepareDialog shows
            // the section only when this text is non-empty.
            trackInfoShoutcast = new StringBuilder()
                    .append(getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, new Object[]{metadata.currentListeners, metadata.uniqueListeners}))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, new Object[]{metadata.peakListeners}))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, new Object[]{metadata.maxListeners}))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, new Object[]{metadata.bitrate}))
                    .toString();
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        this.trackInfoShoutcast = trackInfoShoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Tints the shuffle button with primaryColor in SHUFFLE mode and with secondaryColor, plus the
     * standard shuffle icon, for SEQUENTIAL and any other mode. The SHUFFLE branch keeps whatever
     * icon is already set.
     */
    private void updateShuffleIndicator(Playlist.PlayMode paramPlayMode)
    {
        ImageButton localImageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (localImageButton != null)
        {
            switch(paramPlayMode)
            {
                case SEQUENTIAL:
                    localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    localImageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                case SHUFFLE:
                    localImageButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    localImageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Applies a shuffle mode to both playlists, updates the indicator, persists the mode under
     * "PLAYLIST_MODE" and shows an optional toast. Our list is reshuffled on every switch to
     * SHUFFLE. The service's list is shuffled as well only when hasSameOrder says its order
     * differs from ours, or when we have no playlist.
     */
    private void setShuffleMode(Playlist.PlayMode paramPlayMode, String paramString)
    {
        if (playlist != null)
        {
            playlist.playMode = paramPlayMode;
            if (paramPlayMode == Playlist.PlayMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist localPlaylist;
        if (audioService != null)
            localPlaylist = audioService.getPlaylist();
        else
            localPlaylist = null;
        if (localPlaylist != null)
        {
            localPlaylist.playMode = paramPlayMode;
            if ((paramPlayMode == Playlist.PlayMode.SHUFFLE) && (playlist != null ? !localPlaylist.hasSameOrder(playlist) : true))
                localPlaylist.shuffle();
        }
        updateShuffleIndicator(paramPlayMode);
        SharedPreferences localSharedPreferences = getPrefs();
        if (localSharedPreferences != null)
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null)
            {
                localEditor.putString("PLAYLIST_MODE", paramPlayMode.name());
                // commit writes synchronously, so the stored mode is in place before
                // getShuffleMode is next called.
                localEditor.commit();
            }
        }
        if ((paramString != null) && (paramString.length() > 0))
            showToast(paramString);
    }

    /**
     * Shows the repeat state: OFF uses the plain icon with secondaryColor, ONE_TRACK uses the
     * repeat-one icon with primaryColor, and ALL_TRACKS uses the plain icon with primaryColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode paramRepeatMode)
    {
        ImageView localImageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (localImageView != null)
        {
            switch(paramRepeatMode)
            {
                case OFF:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    localImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ONE_TRACK:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    localImageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ALL_TRACKS:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    localImageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    localImageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    localImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Applies a repeat mode to the service and to our playlist, redraws the indicator, persists it
     * under "REPEAT_MODE", and shows the toast text when one is given; the options menu passes
     * null to stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode paramRepeatMode, String paramString)
    {
        if (audioService != null)
            audioService.setRepeatMode(paramRepeatMode);
        if (playlist != null)
            playlist.repeatMode = paramRepeatMode;
        updateRepeatIndicator(paramRepeatMode);
        SharedPreferences localSharedPreferences = getPrefs();
        if (localSharedPreferences != null)
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null)
            {
                localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
                localEditor.commit();
            }
        }
        if ((paramString != null) && (paramString.length() > 0))
            showToast(paramString);
    }

    /**
     * The same click listener serves both buttons and tells them apart by the button code; the
     * cancel listener covers back-press or outside-tap dismissal.
     */
    private void showConfirmDialog(String paramString, DialogInterface.OnClickListener paramOnClickListener, DialogInterface.OnCancelListener paramOnCancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(paramString).setPositiveButton(android.R.string.ok, paramOnClickListener).setNegativeButton(android.R.string.cancel, paramOnClickListener).setOnCancelListener(paramOnCancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is shown (VISIBLE 0, GONE 8). Pause shows only when the caller
     * reports playing and the service is also playing this activity's playlist, so a service busy
     * with another list leaves play visible. Both buttons are looked up lazily and cached.
     */
    private void updatePlayPauseButtons(boolean paramBoolean)
    {
        boolean bool = paramBoolean && isPlayingCurrentPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
            if (bool)
                playButton.setVisibility(8);
            else
                playButton.setVisibility(0);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (bool)
            {
                pauseButton.setVisibility(0);
                return;
            }
            pauseButton.setVisibility(8);
        }
    }

    /**
     * True only when the cache service is connected, a name is given and the file at the path the
     * service resolves for it exists on disk; CacheSyncTask uses it to confirm cached entries.
     */
    private boolean isCachedFileAvailable(String fileName)
    {
        return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
                && (new File(audioCacheService.getCacheFilePath(fileName)).exists());
    }

    /**
     * True when the URI is non-null and is not the last live stream whose metadata fetch failed.
     * onPrepareDialog uses it to skip refetching a stream that already failed and to show empty
     * metadata instead.
     */
    private boolean hasNewHtml(String paramString)
    {
        return (paramString != null) && (!paramString.equals(lastErrorHtml));
    }

    /**
     * Used when write-settings access is missing. After the user confirms, it opens the system
     * screen for this app with request code 50, and onActivityResult continues with the storage
     * step. Declining or cancelling drops the pending action.
     */
    private void requestWriteSettingsPermission(int paramInt1, int paramInt2)
    {
        pendingRequestCode = paramInt1;
        pendingTrackIndex = paramInt2;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface paramDialogInterface, int paramInt)
            {
                switch (paramInt) {
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.RalveRex.NewProjectMedia"));
                        startActivityForResult(intent, 50);
                        return;
                    case -2:
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface paramDialogInterface)
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    // Hands the freshly loaded playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Runs when a loaded or expanded list is already in the playlist field. If the service's
        // list differs from it and isSameAs also fails, the service is left untouched. Otherwise
        // the service's current index is reused when it still points at the service's current
        // item; if not, that item is searched for in the new list, first by item and then by URI.
        // A valid index and the service's playback state are copied onto the new list before it is
        // handed over.
        if ((audioService != null) && (newPlaylist != null))
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.isLoggingEnabled();
                if (!servicePlaylist.equals(playlist))
                {
                    if (!servicePlaylist.isSameAs(newPlaylist))
                        return;
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            // For example, if the service's index is 3 but its current item now
                            // sits at position 5 of the new list, indexOf returns 5 and the new
                            // list is set to 5. If neither search finds it, the index stays -1 and
                            // is not applied.
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                newPlaylist.playbackState = audioService.getState();
            }
            // Reached also when the service has no playlist at all; in that case the new list is
            // handed over without copying any index or state.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * Ignores null or empty text and reuses one Toast, updating its text, instead of creating a
     * new one for every message.
     */
    private void showToast(String paramString)
    {
        if ((paramString != null) && (paramString.length() > 0))
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(paramString);
                toast.show();
            }
        }
    }

    /**
     * Recomputes the control tints. An argument of -1 means no colour was supplied, so the primary
     * text colour of the toolbar_theme attribute is used when that theme exists; otherwise
     * primaryColor keeps its previous value. The secondary colour starts as the primary and is
     * derived from the same theme when available. Play, pause, prev, next, the title and both
     * times get the primary tint; shuffle and repeat get the secondary.
     */
    private void applyToolbarColors(int paramInt)
    {
        if (paramInt == -1)
        {
            int k = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (k != 0)
            {
                paramInt = ThemeUtils.getPrimaryTextColor(ThemeUtils.resolveTheme(this, k));
                primaryColor = paramInt;
            }
        }
        else
        {
            primaryColor = paramInt;
        }
        secondaryColor = primaryColor;
        int m = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (m != 0)
            secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.resolveTheme(this, m), primaryColor);
        ImageView localImageView1 = (ImageView)findViewById(R.id.play);
        if (localImageView1 != null)
            localImageView1.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView localImageView2 = (ImageView)findViewById(R.id.pause);
        if (localImageView2 != null)
            localImageView2.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        TextView localTextView1 = (TextView)findViewById(R.id.track_title);
        if (localTextView1 != null)
            localTextView1.setTextColor(primaryColor);
        TextView localTextView2 = (TextView)findViewById(R.id.time_current);
        if (localTextView2 != null)
            localTextView2.setTextColor(primaryColor);
        ImageView localImageView3 = (ImageView)findViewById(R.id.prev);
        if (localImageView3 != null)
            localImageView3.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView localImageView4 = (ImageView)findViewById(R.id.next);
        if (localImageView4 != null)
            localImageView4.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView localImageView5 = (ImageView)findViewById(R.id.indicator_shuffle);
        if (localImageView5 != null)
            localImageView5.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        ImageView localImageView6 = (ImageView)findViewById(R.id.indicator_repeat);
        if (localImageView6 != null)
            localImageView6.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        TextView localTextView3 = (TextView)findViewById(R.id.time_total);
        if (localTextView3 != null)
            localTextView3.setTextColor(primaryColor);
    }

    /**
     * Checks in this order and shows a long toast at the first failure: external storage mounted,
     * playlist present, index valid and item found, item not a live stream, and for ringtones
     * (type 1) a telephony radio. It then starts SetRingtoneService with the item, the playlist's
     * asset folder and the type.
     */
    private void setAsSound(int paramInt1, int paramInt2)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem localAudioItem = null;
                if (playlist.isValidIndex(paramInt1))
                    localAudioItem = playlist.getItem(paramInt1);
                if (localAudioItem != null)
                {
                    if (localAudioItem.sourceType.isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getSoundTypeName(paramInt2) }), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if ((!hasTelephony()) && (paramInt2 == 1))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent localIntent = new Intent(this, SetRingtoneService.class);
                    localIntent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_ITEM", localAudioItem);
                    localIntent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                    localIntent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_TYPE", paramInt2);
                    startService(localIntent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getSoundTypeName(paramInt2) }), Toast.LENGTH_LONG).show();
    }

    private void setTotalTimeText(String paramString)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(paramString);
    }

    /**
     * Starts a track by index. Our playlist's index is set first. The item is taken from the
     * adapter and must exist along with the service, then the playlist is handed over and a play
     * action carrying TRACK_INDEX is sent with startService, so playback does not depend on the
     * binding. trackTitleView is nulled so the next refreshPlaybackState re-reads the now-playing
     * title.
     */
    private void playTrack(int paramInt)
    {
        if (playlist != null)
            playlist.setCurrentIndex(paramInt);
        AudioListAdapter localAudioListAdapter = (AudioListAdapter)recyclerView.getAdapter();
        AudioItem localAudioItem = null;
        if (localAudioListAdapter != null)
            localAudioItem = (AudioItem)localAudioListAdapter.getItem(paramInt);
        if ((localAudioItem != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setCacheEnabled(false);
            Intent localIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            localIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", paramInt);
            startService(localIntent);
            trackTitleView = null;
            // If the service is not bound yet, it is bound with flag 1 (BIND_AUTO_CREATE), and
            // onServiceConnected does the UI refresh once the connection arrives.
            if (!serviceBound)
            {
                serviceBindRequested = true;
                bindService(localIntent, audioServiceConnection, 1);
                return;
            }
            refreshPlaybackState();
        }
    }

    private void setCurrentTimeText(String paramString)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(paramString);
    }

    /**
     * Returns "audio_event".
     */
    private static String getAnalyticsEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps sound types 1, 2 and 4 to display names and throws IllegalArgumentException for any
     * other value; setAsSound only passes those three.
     */
    private String getSoundTypeName(int paramInt)
    {
        int i;
        switch(paramInt)
        {
            case 4:
                i = R.string.alarm_sound;
                break;
            case 1:
                i = R.string.ringtone;
                break;
            case 2:
                i = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(paramInt)));
        }
        return getString(i);
    }

    /**
     * statusText is updated even when the view is missing, so the title still survives in the
     * saved bundle.
     */
    private void setTrackTitle(String paramString)
    {
        statusText = paramString;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(paramString);
    }

    /**
     * Asks the playlist manager to build the list from the track resource arrays. An empty
     * playlist carrying this activity's name, modes and class name is registered as the manager's
     * current playlist first, then an EXPAND intent with the four array ids and
     * SAVE_AFTER_EXPANDING is sent. The PLAYLIST_EXPANDED or ERROR broadcast stops the refresh
     * animation started here.
     */
    private void expandPlaylist()
    {
        Intent localIntent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1598930039_1dd43f90a0_PlaylistManager.class);
        Playlist.PlaylistExpander localPlaylistExpander = new Playlist.PlaylistExpander(this);
        localPlaylistExpander.name = "Audioplayer_1598930039_1dd43f90a0/playlist_7";
        localPlaylistExpander.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
        localPlaylistExpander.playMode = getShuffleMode();
        localPlaylistExpander.repeatMode = getRepeatMode();
        localPlaylistExpander.activityClassName = getClass().getName();
        Audioplayer_1598930039_1dd43f90a0_PlaylistManager.setCurrentPlaylist(localPlaylistExpander.build());
        localIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1598930039_1dd43f90a0_track_files);
        localIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1598930039_1dd43f90a0_track_titles);
        localIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1598930039_1dd43f90a0_track_descriptions);
        localIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1598930039_1dd43f90a0_track_types);
        localIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598930039_1dd43f90a0_playlist.json");
        localIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(localIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use, with the activity as its three listeners, or swaps the new
     * playlist into the existing one, then restores the saved scroll position. A pending autoplay,
     * or a pending refresh that plays track 0, starts only when the service is stopped, or paused
     * on a different playlist, so ongoing playback is never interrupted. For example, with
     * autoPlayTrack 4 while the service plays this list, nothing starts and autoPlayTrack is still
     * cleared.
     */
    private void refreshPlaylistView()
    {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1598930039_1dd43f90a0));
        }
        else
        {
            AudioListAdapter localAudioListAdapter = (AudioListAdapter)recyclerView.getAdapter();
            if (localAudioListAdapter != null)
                localAudioListAdapter.setPlaylist(playlist);
        }
        restoreScrollPosition();
        if ((playlist != null) && (audioService != null))
        {
            boolean bool;
            if (autoPlayTrack >= 0)
            {
                bool = playlist.isSameAs(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!bool)))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            }
            else
            {
                // With neither autoplay nor refreshPending set, the method returns here, so
                // refreshPending is not touched.
                if (!refreshPending)
                    return;
                bool = playlist.isSameAs(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!bool)))
                    playTrack(0);
            }
            refreshPending = false;
        }
    }

    /**
     * Preferences file shared by the audio screens, holding "PLAYLIST_MODE" and "REPEAT_MODE".
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.RalveRex.NewProjectMedia.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored preference wins. Because getString is given OFF as its default, the result is
     * non-null whenever the preferences object exists, and the playlist, service and OFF fallbacks
     * apply only when getPrefs returns null. valueOf throws IllegalArgumentException if the stored
     * text is not a RepeatMode name.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode localRepeatMode = loadRepeatModePref();
        if (localRepeatMode == null)
        {
            if (playlist != null)
                localRepeatMode = playlist.repeatMode;
            else if (audioService != null)
                localRepeatMode = audioService.getRepeatMode();
            else
                localRepeatMode = Playlist.RepeatMode.OFF;
        }
        return localRepeatMode;
    }

    /**
     * Same order as getRepeatMode: the stored "PLAYLIST_MODE" defaulting to SEQUENTIAL, then the
     * playlist, the service and finally SEQUENTIAL when no preferences object exists.
     */
    private Playlist.PlayMode getShuffleMode()
    {
        Playlist.PlayMode localPlayMode = loadShuffleModePref();
        if (localPlayMode == null)
        {
            if (playlist != null)
                localPlayMode = playlist.playMode;
            else if (audioService != null)
                localPlayMode = audioService.getPlayMode();
            else
                localPlayMode = Playlist.PlayMode.SEQUENTIAL;
        }
        return localPlayMode;
    }

    private Playlist.RepeatMode loadRepeatModePref()
    {
        SharedPreferences localSharedPreferences = getPrefs();
        if (localSharedPreferences != null)
            return Playlist.RepeatMode.valueOf(localSharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        return null;
    }

    private Playlist.PlayMode loadShuffleModePref()
    {
        SharedPreferences localSharedPreferences = getPrefs();
        if (localSharedPreferences != null)
            return Playlist.PlayMode.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", Playlist.PlayMode.SEQUENTIAL.name()));
        return null;
    }

    /**
     * Reads "listIndex" from this activity's private preferences (getPreferences, separate from
     * getPrefs), defaulting to the top row, 0.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
        if (localSharedPreferences != null)
        {
            int i = localSharedPreferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(i);
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible (-1), together with
     * the playlist's playback state name and current index.
     */
    private void saveScrollPosition()
    {
        if (layoutManager != null)
        {
            int i = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (i == -1)
                i = 0;
            SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
            if (localSharedPreferences != null)
            {
                SharedPreferences.Editor localEditor = localSharedPreferences.edit();
                if (localEditor != null)
                {
                    localEditor.putInt("listIndex", i);
                    if (playlist != null)
                    {
                        localEditor.putString("playerState", playlist.playbackState.name());
                        localEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    localEditor.commit();
                }
            }
        }
    }

    /**
     * Central test for whether the service is playing this screen's list; every playback UI update
     * and the service broadcast handler depend on it.
     */
    private boolean isPlayingCurrentPlaylist()
    {
        return (audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * From API 23 onwards, changing system sounds needs an explicit write-settings grant; earlier
     * versions always report true.
     */
    private boolean canWriteSettings()
    {
        return (Build.VERSION.SDK_INT >= 23) ? Settings.System.canWrite(this) : true;
    }

    /**
     * A phone type of 0 (PHONE_TYPE_NONE) means there is no telephony radio, so ringtones are
     * refused; a missing TelephonyManager is treated as having telephony.
     */
    private boolean hasTelephony()
    {
        TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
        return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != 0);
    }

    /**
     * "mounted" is Environment.MEDIA_MOUNTED, meaning external storage is available for read and
     * write.
     */
    private static boolean isExternalStorageMounted()
    {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the item exists. If it does not, refreshActive
     * records the request so onCreateOptionsMenu can start the animation later.
     */
    private void startRefreshAnimation()
    {
        boolean bool;
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            bool = false;
        }
        else
        {
            bool = true;
        }
        refreshActive = bool;
    }

    /**
     * Also clears refreshActive, so a menu rebuilt later does not restart the animation.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshActive = false;
    }

    /**
     * Rebuilds the playback UI from scratch and re-finds the seek bar on every call, returning
     * early when the layout has none. When the service is playing this list, it sets the seek
     * range and position, the times, the title when it is blank or "no track", and the buttons,
     * and schedules the progress loop if playing. Otherwise it disables the seek bar, zeroes the
     * times, shows "no track", stops blinking and refreshes the list rows.
     */
    private void refreshPlaybackState()
    {
        seekBar = ((SeekBar)findViewById(R.id.seekbar));
        if (seekBar == null)
            return;
        if ((audioService != null) && (isPlayingCurrentPlaylist()))
        {
            seekBar.setEnabled(true);
            if (audioService.isActive())
            {
                // The seek bar works in the same units as getDuration and getCurrentPosition, so
                // progress values pass straight through to seekTo.
                seekBar.setMax(audioService.getDuration());
                if ((trackTitleView == null) || (statusText == null) || (statusText.equals(getString(R.string.no_track))))
                    setTrackTitle(audioService.getNowPlayingText());
                int i = audioService.getCurrentPosition();
                String text;
                if (i != -1)
                {
                    seekBar.setProgress(i);
                    text = TimeFormatter.format(i);
                }
                else
                {
                    seekBar.setProgress(0);
                    text = "0:00";
                }
                setCurrentTimeText(text);
                int j = audioService.getDuration();
                setTotalTimeText(j != -1 ? TimeFormatter.format(j) : "0:00");
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            }
            else
            {
                seekBar.setProgress(0);
            }
            // A fresh listener is installed on each refresh; it replaces the previous one rather
            // than adding another.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
                {
                    // Only changes made by the user (fromUser) seek the service, so the progress
                    // loop's own setProgress calls do not feed back into seekTo. The time label
                    // follows the drag even when the service is playing another list.
                    if ((paramBoolean) && (audioService != null))
                    {
                        if (isPlayingCurrentPlaylist())
                            audioService.seekTo(paramInt);
                        setCurrentTimeText(TimeFormatter.format(paramInt));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar paramSeekBar)
                {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar paramSeekBar)
                {
                }
            });
            updatePlayPauseButtons(audioService.isPlaying());
            return;
        }
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTimeText("0:00");
        setTotalTimeText("0:00");
        setTrackTitle(getString(R.string.no_track));
        stopBlinking();
        RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
        if (localAdapter != null)
            localAdapter.notifyDataSetChanged();
    }

    /**
     * The manager reads the playlist from its static current-playlist slot, so that slot is set
     * before the SAVE intent is sent. The PLAYLIST_SAVED broadcast needs no handling here.
     */
    private void savePlaylist()
    {
        Intent localIntent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.action.SAVE", null, this, Audioplayer_1598930039_1dd43f90a0_PlaylistManager.class);
        localIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598930039_1dd43f90a0_playlist.json");
        Audioplayer_1598930039_1dd43f90a0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(localIntent);
    }

    /**
     * Leaves the label VISIBLE after stopping, so it is not stuck hidden mid-blink.
     */
    private void stopBlinking()
    {
        if ((blinkTimer != null) && (currentTimeView != null))
        {
            blinkTimer.stop();
            currentTimeView.setVisibility(0);
        }
    }

    @Override
    public final void onItemClick(int paramInt)
    {
        // Negative positions, such as a row with no adapter position (-1), are ignored.
        if (paramInt < 0)
            return;
        playTrack(paramInt);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds a row's menu. The group id encodes the action and the item id carries the row
     * position, which onContextItemSelected reads back. Track info needs a non-null item, ringtone
     * needs both the flag and telephony, and the other entries depend only on their flags. Invalid
     * positions get no entries.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu paramContextMenu, int paramInt)
    {
        if ((playlist != null) && (playlist.isValidIndex(paramInt)))
        {
            AudioItem localAudioItem = playlist.getItem(paramInt);
            if (localAudioItem != null)
            {
                paramContextMenu.setHeaderTitle(localAudioItem.title);
                paramContextMenu.add(6, paramInt, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((ringtoneEnabled) && (hasTelephony()))
                paramContextMenu.add(1, paramInt, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                paramContextMenu.add(2, paramInt, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                paramContextMenu.add(3, paramInt, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                paramContextMenu.add(4, paramInt, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1598930039_1dd43f90a0_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * The up/parent navigation is offered only under the "material" theme check.
     */
    @Override
    protected boolean isParentReachable()
    {
        return themeChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
    {
        // Request code 50 is the return from the write-settings screen started by
        // requestWriteSettingsPermission. If access is now granted and an action is still pending,
        // the storage permission step runs next; otherwise the pending action is dropped.
        if (paramInt1 == 50)
        {
            if (canWriteSettings())
            {
                if ((pendingRequestCode != -1) && (pendingTrackIndex != -1))
                    requestStoragePermission(pendingRequestCode, pendingTrackIndex);
            }
            else
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the control bar. Play hands the playlist to the service and plays its current index
     * (0 without a playlist). Pause and stop send service actions. Prev and next go to the service
     * only when it is playing this list; otherwise they only move the playlist's own index and
     * redraw the rows.
     */
    @Override
    public void onClick(View paramView)
    {
        if (paramView != null)
            switch (paramView.getId())
            {
                case R.id.play:
                    if (audioService != null)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                        Intent localIntent2 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int j = 0;
                        if (playlist != null)
                            j = playlist.getCurrentIndex();
                        localIntent2.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", j);
                        localIntent2.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                        startService(localIntent2);
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    }
                    return;
                case R.id.pause:
                    if (audioService != null)
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    return;
                case R.id.stop:
                    if (audioService != null)
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    return;
                case R.id.prev:
                    if (isPlayingCurrentPlaylist())
                    {
                        startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
                        return;
                    }
                    if (playlist != null)
                    {
                        playlist.previous();
                        RecyclerView.Adapter localAdapter2 = recyclerView.getAdapter();
                        if (localAdapter2 != null)
                            localAdapter2.notifyDataSetChanged();
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                case R.id.next:
                    if (isPlayingCurrentPlaylist())
                    {
                        startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                        return;
                    }
                    if (playlist != null)
                    {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter localAdapter1 = recyclerView.getAdapter();
                        if (localAdapter1 != null)
                            localAdapter1.notifyDataSetChanged();
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                case R.id.indicator_shuffle:
                    // Toggles between SEQUENTIAL and SHUFFLE based on the effective mode, not on
                    // the indicator's appearance.
                    if (getShuffleMode() == Playlist.PlayMode.SEQUENTIAL)
                    {
                        setShuffleMode(Playlist.PlayMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    }
                    setShuffleMode(Playlist.PlayMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    return;
                case R.id.indicator_repeat:
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its
                    // own toast.
                    Playlist.RepeatMode localRepeatMode = getRepeatMode();
                    switch(localRepeatMode)
                    {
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
                default:
                    return;
            }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id is the row position set when the menu was built; -1 means the item did not
        // come from a row.
        int position = item.getItemId();
        if(position == -1)
            return super.onContextItemSelected(item);
        // Group ids match the ones added in the context menu and by the list adapter.
        switch(item.getGroupId())
        {
            // Sound actions 1 to 3 run as a chain: without write-settings access the settings
            // screen comes first (onActivityResult), then the storage permission
            // (onRequestPermissionsResult), then setAsSound.
            case 1:
                if(ringtoneEnabled)
                {
                    if(canWriteSettings())
                        requestStoragePermission(1, position);
                    else
                        requestWriteSettingsPermission(1, position);
                }
                break;
            case 2:
                if(notificationEnabled)
                {
                    if(canWriteSettings())
                        requestStoragePermission(2, position);
                    else
                        requestWriteSettingsPermission(2, position);
                }
                break;
            case 3:
                if(alarmEnabled)
                {
                    if(canWriteSettings())
                        requestStoragePermission(3, position);
                    else
                        requestWriteSettingsPermission(3, position);
                }
                break;
            // Shares the item's describeTrack text as plain text through the system chooser; a
            // missing playlist or item shows an error toast and nothing is sent.
            case 4:
                if(shareEnabled)
                {
                    Intent shareIntent = null;
                    if(playlist != null)
                    {
                        AudioItem item1 = playlist.getItem(position);
                        if(item1 != null)
                        {
                            String s = describeTrack(item1);
                            if(s.length() == 0)
                                s = getString(R.string.listening_to, new Object[] {
                                    LayoutHelper.getSourceName(this, audioIndex)
                                });
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", s);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if(shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            // Only records the item and opens the progress dialog; the fetch itself is started by
            // onPrepareDialog(3).
            case 6:
                if(playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    if(item2 != null)
                    {
                        pendingAudioItem = item2;
                        showDialog(3);
                    }
                }
                break;
            // Download and then play, for remote items that are not live streams. A play intent
            // for AudioService carrying the index, the playlist id, the manager's action prefix,
            // the title and a pending load intent for the saved JSON playlist is wrapped in a
            // PendingIntent. It is passed to the cache download, which fires it when the download
            // ends.
            case 11:
                if(playlist != null)
                {
                    AudioItem item3 = playlist.getItem(position);
                    if(item3 != null && item3.isRemote() && !item3.sourceType.isLiveStream())
                    {
                        // Each PendingIntent gets a fresh request code from IdGenerator, because
                        // PendingIntents with the same code and matching intents would be treated
                        // as one and reuse the same extras.
                        int i = IdGenerator.next();
                        Playlist playlist1 = playlist;
                        String s1 = item3.title;
                        Intent playIntent = new Intent("com.RalveRex.NewProjectMedia.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                        if(playlist1 != null)
                            playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_ID", playlist1.id);
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1598930039_1dd43f90a0_PlaylistManager.getActionPrefix());
                        if(s1 != null && !s1.isEmpty())
                            playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TITLE", s1);
                        Intent loadIntent = Audioplayer_1598930039_1dd43f90a0_PlaylistManager.buildLoadIntent(this, "Audioplayer_1598930039_1dd43f90a0_playlist.json");
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent pendingintent = PendingIntent.getService(this, i, playIntent, 0);
                        if(pendingintent != null)
                        {
                            // With the cache service bound, the download starts directly;
                            // otherwise a DOWNLOAD intent carries the URI, autoplay true and the
                            // PendingIntent to AudioCacheService.
                            if(audioCacheService != null)
                            {
                                audioCacheService.startDownload(item3.uri, false, true, pendingintent);
                            } else
                            {
                                Intent downloadIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", item3.uri);
                                downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY_INTENT", pendingintent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download without autoplay, under the same remote and non-live conditions as group
            // 11.
            case 12:
                if(playlist != null)
                {
                    AudioItem item4 = playlist.getItem(position);
                    if(item4 != null && item4.isRemote() && !item4.sourceType.isLiveStream())
                    {
                        if(audioCacheService == null)
                        {
                            Intent downloadIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", item4.uri);
                            downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else
                        {
                            audioCacheService.download(item4.uri);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it the selection does nothing but
            // is still reported as handled.
            case 13:
                if(playlist != null && audioCacheService != null)
                {
                    AudioItem item5 = playlist.getItem(position);
                    if(item5 != null)
                        audioCacheService.cancelDownload(item5.uri);
                }
                break;
            case 14:
            case 15:
                playTrack(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop (group 17) act only when the row is the current track of the list the
            // service is playing, so they never touch another list's playback.
            case 16:
                if(audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.playerType = 0;
                    audioService.setCacheEnabled(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if(audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.playerType = 0;
                    audioService.setCacheEnabled(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Rewinds progress to 0. For the current track of the service's list the player is
            // seeked and the cached progress reset; for any other row only the cached progress is
            // reset, which needs the cache service. Rows are redrawn only if something changed.
            case 18:
                if(audioService != null && playlist != null)
                {
                    boolean changed = false;
                    if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);
                        audioService.seekTo(0);
                        if(audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        changed = true;
                    } else
                    if(audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        changed = true;
                    }
                    if(changed)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if(adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Deletes the cached copy, directly when the cache service is bound and through a
            // DELETE intent otherwise.
            case 19:
                if(playlist != null)
                {
                    AudioItem item6 = playlist.getItem(position);
                    if(item6 != null)
                    {
                        if(audioCacheService == null)
                        {
                            Intent deleteIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", item6.uri);
                            startService(deleteIntent);
                        } else
                        {
                            audioCacheService.deleteCache(item6.uri);
                        }
                    }
                }
                break;
            // Unknown groups go to the superclass; every handled group returns true even if its
            // action did nothing.
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        // Created first because onStart registers the receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1598930039_1dd43f90a0_activity_title);
        ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
        if (localViewStub != null)
        {
            localViewStub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 (View.NO_ID) leaves the inflated layout's own id unchanged.
            localViewStub.setInflatedId(-1);
            if (localViewStub.inflate() == null)
                localViewStub.setVisibility(8);
        }
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton localImageButton1 = (ImageButton)findViewById(R.id.prev);
        if (localImageButton1 != null)
            localImageButton1.setOnClickListener(this);
        ImageButton localImageButton2 = (ImageButton)findViewById(R.id.next);
        if (localImageButton2 != null)
            localImageButton2.setOnClickListener(this);
        ImageButton localImageButton3 = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (localImageButton3 != null)
            localImageButton3.setOnClickListener(this);
        ImageButton localImageButton4 = (ImageButton)findViewById(R.id.indicator_repeat);
        if (localImageButton4 != null)
            localImageButton4.setOnClickListener(this);
        recyclerView = ((RecyclerView)findViewById(R.id.recycler));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // audioIndex is still -1 here on a fresh instance, so the default id is always taken.
        if (audioIndex == -1)
            audioIndex = LayoutHelper.getDefaultId(this);
        boolean trackInfoPending = false;
        // The bundle keys read here must match those written in onSaveInstanceState. A restored
        // pending item means the info fetch was interrupted and onPrepareDialog(3) will restart
        // it.
        if (paramBundle != null)
        {
            showingTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
            lastErrorHtml = paramBundle.getString("LastBad7Html");
            pendingAudioItem = ((AudioItem)paramBundle.getParcelable("GettingTrackInfo"));
            if (pendingAudioItem != null)
                trackInfoPending = true;
            trackInfoTitle = paramBundle.getString("TrackInfoTitle");
            trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
            trackInfoArtist = paramBundle.getString("TrackInfoArtist");
            trackInfoYear = paramBundle.getString("TrackInfoYear");
            trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
            trackInfoDescription = paramBundle.getString("TrackInfoDescription");
            trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
            statusText = paramBundle.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            // Carries the refresh state across recreation so onCreateOptionsMenu restores the
            // refresh item and its animation.
            refreshActive = paramBundle.getBoolean("StartProgressWhenActionReady");
            needRefresh = paramBundle.getBoolean("NeedRefreshAction");
            playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
        }
        Intent localIntent = getIntent();
        if (localIntent != null)
        {
            autoPlayTrack = localIntent.getIntExtra("AutoPlayTrack", -1);
            localIntent.getBooleanExtra("fromNotification", false);
        }
        refreshPending = false;
        // When the manager is idle, the list is either loaded from the saved JSON (expandable
        // track sets) or built directly from the resource arrays and shown at once.
        if (!Audioplayer_1598930039_1dd43f90a0_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598930039_1dd43f90a0_track_types, R.array.Audioplayer_1598930039_1dd43f90a0_track_files);
            if (playlistExpandable)
            {
                needRefresh = true;
                // Accepts a saved copy up to 86400000 ms (24 hours) old, but passes 0 while the
                // info dialog is open or its fetch is pending.
                startPlaylistLoad((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
            }
            else
            {
                Playlist.PlaylistExpander localPlaylistExpander = new Playlist.PlaylistExpander(this);
                localPlaylistExpander.name = "Audioplayer_1598930039_1dd43f90a0/playlist_7";
                localPlaylistExpander = localPlaylistExpander.fromResources(this, R.array.Audioplayer_1598930039_1dd43f90a0_track_files, R.array.Audioplayer_1598930039_1dd43f90a0_track_titles, R.array.Audioplayer_1598930039_1dd43f90a0_track_descriptions, R.array.Audioplayer_1598930039_1dd43f90a0_track_types);
                localPlaylistExpander.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
                localPlaylistExpander.playMode = getShuffleMode();
                localPlaylistExpander.repeatMode = getRepeatMode();
                localPlaylistExpander.activityClassName = getClass().getName();
                this.playlist = localPlaylistExpander.build();
                refreshPlaylistView();
            }
        }
        else
        {
            // When the manager is already loading or expanding, the result arrives by broadcast.
            // Only a fresh start works out the flags here, because a recreated instance restored
            // them from the bundle; an expansion already in progress resumes the animation.
            if (paramBundle == null)
            {
                boolean bool3 = Playlist.isExpandable(this, R.array.Audioplayer_1598930039_1dd43f90a0_track_types, R.array.Audioplayer_1598930039_1dd43f90a0_track_files);
                playlistExpandable = bool3;
                needRefresh = bool3;
            }
            if (Audioplayer_1598930039_1dd43f90a0_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }
        // Stream 3 is STREAM_MUSIC, so the hardware volume keys change media volume on this
        // screen.
        setVolumeControlStream(3);
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        Display localDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (localDisplay != null)
            displayRotation = localDisplay.getRotation();
        // The first tint comes from the theme (-1); onToolbarSwatchReady may tint again later.
        applyToolbarColors(-1);
    }

    /**
     * Dialog 2 is the track info dialog built around trackInfoView, and both of its dismissal
     * paths clear showingTrackInfo. Dialog 3 is an indeterminate progress dialog whose cancel
     * aborts the fetch and removes the dialog, so the next request creates a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int paramInt)
    {
        Dialog dialog;
        switch(paramInt)
        {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
                    {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface paramDialogInterface)
                    {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface paramDialogInterface)
                    {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingAudioItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(paramInt);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater;
        MenuItem menuitem;
        menuinflater = getMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        // With sharing enabled, the share item is pinned to the toolbar with its icon; otherwise
        // it is removed from the menu.
        if(shareActionEnabled) {

            menuitem = menu.findItem(R.id.share);
            if(menuitem != null) {

                menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(menuitem != null) {

                    menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuitem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        // Keeps the refresh item only for expandable playlists and restarts its animation if it
        // was requested before the menu existed.
        if(needRefresh) {

            refreshMenuItem = menu.findItem(R.id.refresh);
            if(refreshActive)
                startRefreshAnimation();
        }
        else {

            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuinflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy()
    {
        // The fetch is cancelled and the service reference dropped so nothing calls into the
        // service after destruction.
        if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingAudioItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch(item.getItemId()) {

            case com.RalveRex.NewProjectMedia.R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                flag = true;
                break;

            case com.RalveRex.NewProjectMedia.R.id.refresh:
                // The scroll position is saved first because expanding replaces the list and
                // refreshPlaylistView restores from that saved position.
                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                flag = true;
                break;

            case com.RalveRex.NewProjectMedia.R.id.repeat_mode_all:
                // The repeat items count as handled only when a playlist exists; otherwise the
                // item falls through to the superclass.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    flag = true;
                    break;
                }
                flag = false;
                break;

            case com.RalveRex.NewProjectMedia.R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    flag = true;
                    break;
                }
                flag = false;
                break;

            case com.RalveRex.NewProjectMedia.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    flag = true;
                    break;
                }
                flag = false;
                break;

            case com.RalveRex.NewProjectMedia.R.id.share:
                String s = "";
                // While the service is active, the share text is the now-playing text (unless it
                // is "no track") plus the current URI for remote items. Otherwise it comes from
                // describeTrack on our playlist's current item, and the source name from
                // LayoutHelper is used when the result is empty.
                if(audioService != null && audioService.isActive()) {

                    String nowPlaying = audioService.getNowPlayingText();
                    if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                        s = getString(R.string.listening_to, new Object[] {
                            nowPlaying
                        });
                    AudioItem audioitem = audioService.getCurrentItem();
                    if(audioitem != null && audioitem.isRemote()) {

                        if(s.length() > 0)
                            s = s + " ";
                        s = s + audioitem.uri;
                    }
                }
                else if(playlist != null && playlist.getCurrentIndex() != -1) {

                    s = describeTrack(playlist.getCurrentItem());
                }
                if(s.length() == 0)
                    s = getString(R.string.listening_to, new Object[] {
                        LayoutHelper.getSourceName(this, audioIndex)
                    });
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", s);
                startActivity(intent);
                flag = true;
                break;

            case com.RalveRex.NewProjectMedia.R.id.shuffle_mode_off:
                // The shuffle items apply the mode but return false, so the superclass also
                // receives the selection.
                setShuffleMode(Playlist.PlayMode.SEQUENTIAL, null);
                flag = false;
                break;

            case com.RalveRex.NewProjectMedia.R.id.shuffle_mode_on:
                setShuffleMode(Playlist.PlayMode.SHUFFLE, null);
                flag = false;
                break;

            case com.RalveRex.NewProjectMedia.R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                flag = true;
                break;

            default:
                flag = false;
                break;
        }
        return flag || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saving on every pause means the position and playback state are stored before the
        // activity can be stopped or killed.
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * For dialog 2, it shows the title (or track_has_no_title) and, for each of artist, album,
     * year, stream status and description, shows the heading, divider and text when the value is
     * non-empty and hides all three (GONE) otherwise. For dialog 3, it starts the metadata fetch
     * for pendingAudioItem.
     */
    @Override
    protected void onPrepareDialog(final int paramInt, final Dialog dialog)
    {
        super.onPrepareDialog(paramInt, dialog);
        if (paramInt == 2)
        {
            if ((showingTrackInfo) && (trackInfoView != null))
            {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null)
                    titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {

                    if (artistHeading != null) {

                        artistHeading.setVisibility(0);
                    }
                    if (artistLine != null) {

                        artistLine.setVisibility(0);
                    }
                    if (artistText != null) {

                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(0);
                    }
                } else {

                    if (artistHeading != null) {

                        artistHeading.setVisibility(8);
                    }
                    if (artistLine != null) {

                        artistLine.setVisibility(8);
                    }
                    if (artistText != null) {

                        artistText.setVisibility(8);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {

                    if (albumHeading != null) {

                        albumHeading.setVisibility(0);
                    }
                    if (albumLine != null) {

                        albumLine.setVisibility(0);
                    }
                    if (albumText != null) {

                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(0);
                    }
                } else {

                    if (albumHeading != null) {

                        albumHeading.setVisibility(8);
                    }
                    if (albumLine != null) {

                        albumLine.setVisibility(8);
                    }
                    if (albumText != null) {

                        albumText.setVisibility(8);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {

                    if (yearHeading != null) {

                        yearHeading.setVisibility(0);
                    }
                    if (yearLine != null) {

                        yearLine.setVisibility(0);
                    }
                    if (yearText != null) {

                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(0);
                    }
                } else {

                    if (yearHeading != null) {

                        yearHeading.setVisibility(8);
                    }
                    if (yearLine != null) {

                        yearLine.setVisibility(8);
                    }
                    if (yearText != null) {

                        yearText.setVisibility(8);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

                    if (shoutcastHeading != null) {

                        shoutcastHeading.setVisibility(0);
                    }
                    if (shoutcastLine != null) {

                        shoutcastLine.setVisibility(0);
                    }
                    if (shoutcastText != null) {

                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(0);
                    }
                } else {

                    if (shoutcastHeading != null) {

                        shoutcastHeading.setVisibility(8);
                    }
                    if (shoutcastLine != null) {

                        shoutcastLine.setVisibility(8);
                    }
                    if (shoutcastText != null) {

                        shoutcastText.setVisibility(8);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

                    if (descriptionHeading != null) {

                        descriptionHeading.setVisibility(0);
                    }
                    if (descriptionLine != null) {

                        descriptionLine.setVisibility(0);
                    }
                    if (descriptionText != null) {

                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(0);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {

                            // The scroll is posted so it runs after the dialog has laid out its
                            // content; scrolling earlier would be limited by the unmeasured
                            // height.
                            scrollView.post(new Runnable() {

                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {

                    if (descriptionHeading != null) {

                        descriptionHeading.setVisibility(8);
                    }
                    if (descriptionLine != null) {

                        descriptionLine.setVisibility(8);
                    }
                    if (descriptionText != null) {

                        descriptionText.setVisibility(8);
                    }
                }
            }
        } else if (paramInt == 3) {

            final AudioItem item = pendingAudioItem;
            // With no pending item, for example after a recreation that cleared it, the progress
            // dialog is removed through the handler instead of being left on screen.
            if (item != null) {

                if (item.sourceType.isLiveStream()) {

                    // Live streams whose URI already failed skip the network fetch and show the
                    // dialog with empty metadata, which hides the status section.
                    if (hasNewHtml(item.uri)) {

                        pendingAudioItem = item;
                        TrackInfoListener callback = new TrackInfoListener() {
                            @Override
                            public void onTrackInfoLoaded(TrackMetadata2 metadata) {
                                showTrackInfo(item, metadata);
                            }

                            @Override
                            public void onTrackInfoFailed(String url, int code) {
                                // Only failure codes -3 and -1 mark the URI as failing, so any
                                // other failure code allows a later retry.
                                if (code == -3 || code == -1)
                                    lastErrorHtml = url;
                            }
                        };
                        MetadataTask task = new MetadataTask(callback);
                        metadataTask = task;
                        task.execute(new String[] { item.uri });
                    } else {

                        showTrackInfo(item, TrackMetadata2.empty());
                    }
                } else {

                    pendingAudioItem = item;
                    // Completion path for file metadata. The dialog is filled from the item first,
                    // then overridden with the file's tags: the title only when non-empty, while
                    // artist, album and year are taken as given.
                    FileMetadataListener c = new FileMetadataListener() {
                        @Override
                        public void onMetadataLoaded(final FileMetadata metadata) {
                            metadataTask = null;
                            pendingAudioItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                        fillTrackInfo(item, null);
                                        if (metadata.getTitle() != null && metadata.getTitle().length() > 0)
                                            trackInfoTitle = metadata.getTitle();
                                        trackInfoArtist = metadata.getArtist();
                                        trackInfoAlbum = metadata.getAlbum();
                                        trackInfoYear = metadata.getYear();
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    };
                    if (item.isAsset()) {

                        // Asset tracks are read through a file descriptor from the APK assets,
                        // with the playlist's asset folder prefixed when set; for example folder
                        // "tracks" and URI "a.mp3" open "tracks/a.mp3".
                        AssetMetadataTask task = new AssetMetadataTask(c);
                        metadataTask = task;
                        try {

                            String assetUri = item.uri;
                            String folder = playlist != null ? playlist.assetFolder : null;
                            if (folder != null && !"".equals(folder)) {

                                assetUri = folder + "/" + assetUri;
                            }
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetUri) });
                        } catch (IOException e) {

                            e.printStackTrace();
                            metadataTask = null;
                            pendingAudioItem = null;
                            if (handler != null) {

                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                        fillTrackInfo(item, null);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }

                    } else {

                        // Other non-live tracks are read by URI with AudioLoadTask, sharing the
                        // same completion listener.
                        AudioLoadTask task = new AudioLoadTask(c);
                        metadataTask = task;
                        task.execute(new String[] { item.uri });
                    }

                }
            } else if (handler != null) {

                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries that match the effective shuffle and repeat modes, so they
     * reflect preferences even when the playlist is not loaded.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuitem1 = menu.findItem(R.id.shuffle_mode);
        if (menuitem1 != null) {

            SubMenu submenu = menuitem1.getSubMenu();
            if (submenu != null) {

                MenuItem menuitem5 = submenu.findItem(getShuffleMode() == Playlist.PlayMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuitem5 != null) {

                    menuitem5.setChecked(true);
                }
            }
        }
        MenuItem menuitem2 = menu.findItem(R.id.repeat_mode);
        if (menuitem2 != null) {

            SubMenu submenu = menuitem2.getSubMenu();
            if (submenu != null) {

                Playlist.RepeatMode repeatmode = getRepeatMode();
                // OFF and any unlisted mode keep repeat_mode_off checked.
                int i = R.id.repeat_mode_off;
                switch (repeatmode) {
                    case ONE_TRACK:
                        i = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        i = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem menuitem3 = submenu.findItem(i);
                if (menuitem3 != null) {

                    menuitem3.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
    {
        // Request codes 1 to 3 are the action codes from requestStoragePermission, mapped to sound
        // types 1, 2 and 4. A grant result of 0 is PERMISSION_GRANTED, and an empty result array,
        // from an interrupted request, sets nothing.
        switch (paramInt) {
            case 1:
                if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == 0))
                    setAsSound(this.pendingTrackIndex, 1);
                break;
            case 2:
                if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == 0))
                    setAsSound(this.pendingTrackIndex, 2);
                break;
            case 3:
                if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == 0))
                    setAsSound(this.pendingTrackIndex, 4);
                break;
            default:
                super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
                break;
        }

        // Cleared after every result, granted or not, so a stale action cannot fire later.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists re-sync on return: a stored EXPANDED status triggers a fresh
        // expansion, and SAVED reloads the stored copy with the 24-hour limit.
        if (playlistExpandable)
        {
            AdLoader.reset();
            PlaylistStatus localPlaylistStatus = Audioplayer_1598930039_1dd43f90a0_PlaylistManager.getStoredStatus(this);
            if (localPlaylistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (localPlaylistStatus == PlaylistStatus.SAVED)
                startPlaylistLoad(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle paramBundle)
    {
        super.onRestoreInstanceState(paramBundle);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle)
    {
        super.onSaveInstanceState(paramBundle);
        // Keys written here are read back in onCreate. The scroll offset is taken from the live
        // view only while the info dialog is showing; otherwise the last stored value is saved.
        if (pendingAudioItem != null)
            paramBundle.putParcelable("GettingTrackInfo", pendingAudioItem);
        paramBundle.putString("LastBad7Html", lastErrorHtml);
        paramBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ((showingTrackInfo) && (trackInfoView != null))
        {
            View localView = trackInfoView.findViewById(R.id.scrollview);
            if (localView != null)
            {
                trackInfoScrollY = localView.getScrollY();
                paramBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        paramBundle.putString("TrackInfoTitle", trackInfoTitle);
        paramBundle.putString("TrackInfoAlbum", trackInfoAlbum);
        paramBundle.putString("TrackInfoArtist", trackInfoArtist);
        paramBundle.putString("TrackInfoYear", trackInfoYear);
        paramBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        paramBundle.putString("TrackInfoDescription", trackInfoDescription);
        paramBundle.putBoolean("StartProgressWhenActionReady", refreshActive);
        paramBundle.putBoolean("NeedRefreshAction", needRefresh);
        paramBundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        paramBundle.putString("StatusText", statusText);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The player type is re-read each time the screen becomes visible.
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds with a START action, player type 0 and flag 1 (BIND_AUTO_CREATE).
        // serviceBindRequested prevents a second bind while the first connection is still pending.
        if ((!serviceBound) && (!serviceBindRequested))
        {
            serviceBindRequested = true;
            Intent localIntent = new Intent("com.RalveRex.NewProjectMedia.audio.action.START", null, this, AudioService.class);
            localIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
            bindService(localIntent, audioServiceConnection, 1);
        }
        if (audioServiceReceiver == null)
        {
            // The service receiver listens for state, now-playing text, position, track change and
            // error broadcasts, all sent through the LocalBroadcastManager.
            IntentFilter localIntentFilter1 = new IntentFilter("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED");
            localIntentFilter1.addAction("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED");
            localIntentFilter1.addAction("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED");
            localIntentFilter1.addAction("com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED");
            localIntentFilter1.addAction("com.RalveRex.NewProjectMedia.broadcast.ERROR");
            localIntentFilter1.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, localIntentFilter1);
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter localIntentFilter2 = new IntentFilter("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_SET");
            localIntentFilter2.addAction("com.RalveRex.NewProjectMedia.SetRingtoneService.ERROR");
            localIntentFilter2.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, localIntentFilter2);
        }
        if (playlistReceiver == null)
        {
            // The playlist receiver covers loaded, not loaded, saved, expanded and error results
            // from this activity's playlist manager actions.
            IntentFilter localIntentFilter3 = new IntentFilter("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntentFilter3.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntentFilter3.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            localIntentFilter3.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntentFilter3.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.ERROR");
            localIntentFilter3.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, localIntentFilter3);
        }
        // If the service is not connected yet, this shows the idle "no track" state, and
        // onServiceConnected corrects it.
        refreshPlaybackState();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The playlist is saved only when the manager is not already saving or expanding, so two
        // writes to the JSON file are never queued from here.
        if (playlistExpandable && !Audioplayer_1598930039_1dd43f90a0_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Both bind flags are reset so the next onStart binds again.
        if (serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the next use looks them up again; refreshPlaybackState
        // re-finds the seek bar itself.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int paramInt1, int paramInt2)
    {
        // -1 means no toolbar colour was found, so the controls keep their background. The second
        // colour goes to applyToolbarColors, where -1 likewise means derive it from the theme.
        if (paramInt1 != -1)
        {
            toolbarColor = paramInt1;
            LinearLayout localLinearLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (localLinearLayout != null)
                localLinearLayout.setBackgroundColor(toolbarColor);
        }
        applyToolbarColors(paramInt2);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            String str = paramIntent.getAction();
            if (!"com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_SET".equals(str))
            {
                "com.RalveRex.NewProjectMedia.SetRingtoneService.ERROR".equals(str);
            }
        }
    }

    /**
     * Applies manager results. Loaded and expanded lists replace our playlist, take the persisted
     * modes, are synced with the service and redrawn; loaded lists are also saved and refresh the
     * playback UI. A list that was never saved triggers an expansion. An ERROR whose status is
     * ERROR_EXPANDING stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean loaded = "com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
            boolean updateService = true;
            if (loaded)
            {
                // Read as "no service, or (the service has a list and it is not our old one)".
                // updateService is decided before our playlist is replaced and stays true only
                // when audioService is non-null, which guards the later setPlaylist call.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayMode playMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1598930039_1dd43f90a0_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {

                    playlist = loadedPlaylist;
                    // The persisted modes override whatever the stored list carried, so the
                    // indicators and the list agree.
                    playlist.repeatMode = repeatMode;
                    playlist.playMode = playMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    savePlaylist();
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    refreshPlaybackState();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        if (blinkTimer != null)
                            blinkTimer.start();
                    }
                }
                return;
            }
            if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No stored copy exists (or it was rejected), so the list is rebuilt from the
                // resource arrays.
                expandPlaylist();
                return;
            }
            if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayMode playMode = getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1598930039_1dd43f90a0_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null)
                {
                    // Unlike the loaded branch, there is no save here, because the EXPAND request
                    // asked the manager to save after expanding.
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playMode = playMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                stopRefreshAnimation();
                return;
            }
            if (!"com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.RalveRex.NewProjectMedia.Audioplayer_1598930039_1dd43f90a0.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String s = intent.getStringExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS");
                if (s != null)
                {
                    switch (PlaylistStatus.valueOf(s)) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
        }
    }

    /**
     * Mirrors service broadcasts into the UI, but only while the service is playing this
     * activity's list; all other broadcasts are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            String action = paramIntent.getAction();
            if(!isPlayingCurrentPlaylist())
                return;
            if("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = paramIntent.getStringExtra("com.RalveRex.NewProjectMedia.extra.STATE");
                paramIntent.getIntExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                // The STATE extra must name an AudioService.PlaybackState constant, because
                // valueOf throws for anything else, including null.
                switch(AudioService.PlaybackState.valueOf(stateName))
                {
                // Preparing shows the new title, switches to the pause button, stops blinking and
                // resets the position to 0:00 before playback begins.
                case Preparing:
                    if(audioService != null)
                        setTrackTitle(audioService.getNowPlayingText());
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    if(seekBar != null)
                        seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                    break;

                // Stopped resets position and buttons and blanks the title unless it already says
                // "no track".
                case Stopped:
                    if(seekBar == null)
                        seekBar = (SeekBar) findViewById(R.id.seekbar);
                    if(seekBar != null)
                        seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                    updatePlayPauseButtons(false);
                    stopBlinking();
                    if(statusText != null && !statusText.equals(getString(R.string.no_track)))
                        setTrackTitle("");
                    break;

                // Playing refreshes the whole playback UI, which also restarts the progress loop.
                case Playing:
                {
                    refreshPlaybackState();
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    break;
                }
                // Paused shows the play button and starts blinking the time label.
                case Paused:
                    updatePlayPauseButtons(false);
                    if(blinkTimer != null)
                        blinkTimer.start();
                    break;

                default:
                    break;
                }
                // The rows are redrawn after every state change so the adapter can show each row's
                // playing state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED".equals(action))
            {
                if(seekBar != null)
                {
                    // The position extra defaults to 0 when missing, and the seek bar and label
                    // stay in step.
                    int seekPosition = paramIntent.getIntExtra("com.RalveRex.NewProjectMedia.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
                return;
            }
            if("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying = paramIntent.getStringExtra("com.RalveRex.NewProjectMedia.extra.NOW_PLAYING_TEXT");
                // Empty text becomes "no track". Non-empty text is blanked while the service is
                // stopped and the title is not "no track", matching the Stopped handler.
                if(nowPlaying != null && nowPlaying.length() != 0)
                {
                    if(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track)))
                        nowPlaying = "";
                } else
                {
                    nowPlaying = getString(R.string.no_track);
                }
                setTrackTitle(nowPlaying);
                return;
            }
            if(!"com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED".equals(action)
                    && "com.RalveRex.NewProjectMedia.broadcast.ERROR".equals(action))
            {
                // Error messages replace the title only when the extra is present.
                String s1 = paramIntent.getStringExtra("com.RalveRex.NewProjectMedia.extra.ERROR_MESSAGE");
                if(s1 != null)
                    setTrackTitle(s1);
            }
        }
    }

    // Brings the cache state of every playlist item in line with the files on disk and the player.
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Must be set before execute; doInBackground reads the playlist and both services through
         * it.
         */
        Audioplayer_1598930039_1dd43f90a0 activity;

        @Override
        protected final Object doInBackground(Object[] paramArrayOfObject)
        {
            Playlist localPlaylist = activity.playlist;
            boolean changed = false;
            if ((localPlaylist != null) && (activity.audioCacheService != null))
            {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null)
                {
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, currentItem is AudioItem.empty(), and
                    // isCurrentItem is only acted on together with isCurrentPlaylist.
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int m = 0; (m < count) && (!isCancelled()); m++)
                    {
                        AudioItem localAudioItem2 = activity.playlist.getItem(m);
                        if (localAudioItem2 != null)
                        {
                            String str = localAudioItem2.uri;
                            boolean isCurrentItem = localAudioItem2.isSameAs(currentItem);
                            if (activity.audioCacheService.hasItem(str))
                            {
                                CacheItem localCacheItem2 = activity.audioCacheService.getCacheItem(str);
                                if (localCacheItem2.cached)
                                {
                                    // A cached entry whose file is missing, or any cached entry
                                    // while caching is disabled, is marked unsaved.
                                    if (!(cacheEnabled && activity.isCachedFileAvailable(localCacheItem2.path)))
                                    {
                                        activity.audioCacheService.setSaved(str, false);
                                        changed = true;
                                    }
                                }
                                else if (localCacheItem2.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (cacheEnabled && activity.isCachedFileAvailable(localCacheItem2.path))
                                        activity.audioCacheService.setSaved(str, true);
                                    else
                                        activity.audioCacheService.setState(str, CacheItem.CacheState.NONE);
                                    changed = true;
                                }
                                CacheItem.CacheState localCacheState1 = localCacheItem2.state;
                                // Auto-download only starts queued items that are remote and not
                                // live streams.
                                if ((autoDownload) && (localCacheState1 == CacheItem.CacheState.QUEUED))
                                {
                                    if ((localAudioItem2.isRemote()) && (!localAudioItem2.sourceType.isLiveStream()))
                                        activity.audioCacheService.download(localAudioItem2.uri);
                                }
                                else if (((localCacheState1 == CacheItem.CacheState.PLAYING) || (localCacheState1 == CacheItem.CacheState.STREAMING)) && ((!isCurrentPlaylist) || (!isCurrentItem)))
                                {
                                    activity.audioCacheService.setState(str, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item gets STREAMING while playing and ready, PLAYING
                            // while playing but not yet ready, and PAUSED when paused; in any
                            // other player state the loop moves on without changing it.
                            if ((isCurrentPlaylist) && (isCurrentItem))
                            {
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isReady())
                                        newState = CacheItem.CacheState.STREAMING;
                                    else
                                        newState = CacheItem.CacheState.PLAYING;
                                }
                                else
                                {
                                    if (!activity.audioService.isPaused())
                                        continue;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setState(str, newState);
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without a connected audio service, only the saved-flag corrections run, with
                    // the same rules as in the branch above.
                    int count = activity.playlist.size();
                    for (int j = 0; (j < count) && (!isCancelled()); j++)
                    {
                        AudioItem localAudioItem3 = activity.playlist.getItem(j);
                        if (localAudioItem3 != null)
                        {
                            String str = localAudioItem3.uri;
                            if (activity.audioCacheService.hasItem(str))
                            {
                                CacheItem localCacheItem1 = activity.audioCacheService.getCacheItem(str);
                                if (localCacheItem1.cached)
                                {
                                    if (cacheEnabled && activity.isCachedFileAvailable(localCacheItem1.path))
                                        continue;
                                    activity.audioCacheService.setSaved(str, false);
                                }
                                else
                                {
                                    if (localCacheItem1.state != CacheItem.CacheState.DOWNLOADED)
                                        continue;
                                    if (cacheEnabled && activity.isCachedFileAvailable(localCacheItem1.path))
                                        activity.audioCacheService.setSaved(str, true);
                                    else
                                        activity.audioCacheService.setState(str, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object paramObject)
        {
            Boolean localBoolean = (Boolean)paramObject;
            // Runs on the UI thread; the rows are redrawn only when the task was not cancelled and
            // reported a change.
            if ((!isCancelled()) && (localBoolean.booleanValue()) && (activity.recyclerView != null))
            {
                RecyclerView.Adapter localAdapter = activity.recyclerView.getAdapter();
                if (localAdapter != null)
                {
                    localAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
