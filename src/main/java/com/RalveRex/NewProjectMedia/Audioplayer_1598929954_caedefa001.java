/*
 * Shows an audio playlist in a RecyclerView with a control bar (play, pause, previous, next,
 * shuffle, repeat, seek bar) and drives a bound AudioService by sending it start-service intents.
 * The playlist is built straight from resource arrays, or, when the tracks need expanding, by a
 * PlaylistManager service that loads, expands and saves a JSON file and reports back through local
 * broadcasts handled by PlaylistManagerReceiver. AudioServiceReceiver turns playback broadcasts
 * into UI updates, and a runnable that reschedules itself moves the seek bar once a second while
 * audio plays. Shuffle and repeat modes are kept in shared preferences and read back before any
 * playlist or service value. Context-menu actions set a track as a ringtone, notification or alarm
 * sound after the needed permissions are granted, share text, manage cached downloads, or open a
 * track-info dialog that background tasks fill. The service is bound and receivers are registered
 * in onStart, and both are released in onStop.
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
import android.media.AudioManager;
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

public class Audioplayer_1598929954_caedefa001 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    private static boolean firstRun = true;
    /**
     * One checker is shared by all instances; isParentReachable asks it whether this activity runs
     * under the "material" theme.
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();
    /**
     * Set only from onToolbarSwatchReady, and used there only as the background colour of the
     * music controls bar.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * with the instance state and compared against the no_track string to decide whether a title
     * is already shown.
     */
    private String statusText;
    /**
     * Set when the service connection reports in and cleared in onDestroy. Binding is
     * asynchronous, so most callers test it for null before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set and cleared by cacheServiceConnection together with audioCacheService.
     */
    private boolean cacheBound;
    /**
     * Cache service reached through cacheServiceConnection. When it is null, cache actions fall
     * back to sending intents to AudioCacheService.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Background reconciliation of cache entries. onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Layout inflated once in onCreateDialog for dialog 2 and refilled by onPrepareDialog each
     * time that dialog is shown.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the description section. It is reset to 0 for each new dialog, captured
     * in onSaveInstanceState and reapplied by a posted scroll in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The fields from trackInfoTitle to trackInfoDescription hold the text of the track-info
     * dialog. populateTrackInfo writes them, onPrepareDialog reads them, and they survive
     * recreation through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose metadata is being fetched. It is non-null only between a track-info request and
     * showTrackInfo or a load failure, which is why onSaveInstanceState stores it only when set
     * and onCreate treats its presence as an unfinished fetch.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata loader. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Last live-stream URL whose metadata fetch failed with error -1 or -3. It is volatile so a
     * write made from a loader callback is seen by later reads in shouldTryUrl.
     */
    volatile String lastBadUrl;
    /**
     * True when the track resources must be expanded by the playlist manager. The playlist is then
     * loaded, saved and re-expanded through that service instead of being built in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * When set and no autoPlayTrack is waiting, the next point where both the playlist and the
     * service are available starts track 0, and the flag is then cleared.
     */
    private boolean restartPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action from the options menu. It is null until onCreateOptionsMenu runs, and stays
     * null when the refresh item is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show refresh progress that arrived before the menu existed;
     * onCreateOptionsMenu replays it.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. Restored from the saved state and set
     * whenever the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is meant to be on screen; its OK and cancel handlers clear
     * it.
     */
    boolean showingTrackInfo;
    /**
     * Playlist shown in the list. It can be replaced by the service's own instance on connect, or
     * by a playlist loaded or expanded by the manager.
     */
    private Playlist playlist;
    private StatusListener cacheState;
    /**
     * Views from seekBar to pauseButton are looked up lazily and cached. onStop and playTrack null
     * some of them so that the next use finds them again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Resource id used for the fallback source name in shared text. -1 means not yet resolved;
     * onCreate fills it from LayoutHelper.getDefaultId.
     */
    int fallbackTitleId = -1;
    /**
     * Permission flow state: which sound type (1 ringtone, 2 notification, 3 alarm) and which
     * playlist index wait on a permission answer. -1 in either field means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingItemIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint for the main controls and time labels. applyThemeColors overwrites it, and
     * secondaryColor, which tints the shuffle and repeat indicators when they are off.
     */
    private int accentColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound is true while the audio service connection is live. serviceBindPending stops
     * onStart and playTrack from binding a second time before the first bind answers.
     */
    private boolean serviceBound = false;
    private boolean serviceBindPending = false;
    /**
     * The allow flags from allowRingtone to allowShare gate the context-menu entries and their
     * handlers. showShareMenu keeps or removes the share item of the options menu.
     */
    private boolean allowRingtone = true;
    private boolean allowNotification = true;
    private boolean allowAlarm = true;
    private boolean allowShare = true;
    private boolean showShareMenu = true;
    /**
     * Blink phase for the current-time label. Each blink tick shows the label when this is true
     * and hides it otherwise, then flips it.
     */
    private boolean textVisible;
    /**
     * Created in the constructor on the thread that builds the activity, so runnables posted here
     * run on that thread's looper.
     */
    private final Handler handler;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none. It is consumed
     * once, by onServiceConnected or refreshAdapter, whichever first finds both playlist and
     * service present.
     */
    private int autoPlayTrack;
    /**
     * Display rotation recorded in onCreate, -1 until then.
     */
    private int displayRotation;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Drives the paused-state blinking of the current-time label through the runnable built in the
     * constructor.
     */
    private BlinkController blinkController;
    private Runnable progressRunnable;

    public Audioplayer_1598929954_caedefa001() {
        this.textVisible = false;
        this.handler = new Handler();
        this.displayRotation = -1;
        this.autoPlayTrack = -1;
        // On connect, takes the service out of the binder, refreshes the controls, and resumes the
        // blink if our playlist is paused. It then reconciles playlists: an empty service adopts
        // ours, and a service already holding the same playlist has its instance adopted here so
        // both share one current index and state.
        this.audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                ServiceBinder binder = (ServiceBinder) service;
                // The binder carries a reference to the service, which is read here. audioService
                // may still be null after this, so later steps check it.
                audioService = (AudioService) binder.serviceRef.get();
                serviceBound = true;
                refreshPlaybackUi();
                // A paused session of this playlist blinks the time label exactly as the Paused
                // broadcast would.
                if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                    startBlink();
                }
                if (playlist != null && audioService != null) {
                    Playlist audioServicePlaylist = audioService.getPlaylist();
                    // No playlist or an empty one in the service: hand it ours and set playerType
                    // 0 with caching off, the same settings playTrack uses.
                    if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);
                    } else if (playlist.isSameAs(audioServicePlaylist)) {
                        // Same playlist in the service: use its instance from now on and give it
                        // to the adapter, so the list reflects the index and state the service
                        // updates.
                        playlist = audioServicePlaylist;
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioServicePlaylist);
                        }
                    }
                    // An auto-play request wins over restartPending. For example AutoPlayTrack=2
                    // plays index 2, then both the request and restartPending are cleared so
                    // neither fires again.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        restartPending = false;
                    } else if (restartPending) {
                        playTrack(0);
                        restartPending = false;
                    }
                }
                // Indicator icons follow the persisted modes, which currentPlayMode and
                // currentRepeatMode read before any playlist or service value.
                updateShuffleButton(currentPlayMode());
                updateRepeatButton(currentRepeatMode());
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                serviceBound = false;
            }
        };
        this.cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                ServiceBinder binder = (ServiceBinder) service;
                audioCacheService = (AudioCacheService) binder.serviceRef.get();
                cacheBound = true;
                // Merges entries from the shared cache file first, then directs further cache
                // writes to this activity's own file.
                audioCacheService.loadAndMerge("audio_cache.dat");
                audioCacheService.setCurrentFile("Audioplayer_1598929954_caedefa001_cache.dat");
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                cacheBound = false;
                // The saved cache status listener is dropped with the connection.
                cacheState = null;
            }
        };
        // Each tick flips the time label's visibility. textVisible starts false, so the first tick
        // hides the label, the second shows it, and so on.
        this.blinkController = new BlinkController(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    if (textVisible) {
                        currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        currentTimeView.setVisibility(View.INVISIBLE);
                    }
                    textVisible = !textVisible;
                }
            }
        });
        // Moves the seek bar to the service position and reposts itself every 1000 ms only while
        // the service reports playing. A pause therefore ends the loop, and refreshPlaybackUi or a
        // Playing broadcast starts it again.
        this.progressRunnable = new Runnable() {
            @Override
            public final void run() {
                if (audioService != null && seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // -1 means the service has no position. The bar is still given -1, which a
                    // SeekBar clamps to its minimum of 0, and the label shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        };
    }

    /**
     * Builds the "listening to" sentence used for sharing a track. With a title, any artist, album
     * and year go in parentheses, joined by ", " in that order. Without a title the URI alone is
     * used. With neither, an empty string is formatted in.
     */
    private String getTrackDescription(AudioItem item) {
        String trackTitle = "";
        if (item != null) {
            String trackName = item.title;
            if (trackName != null && trackName.length() > 0) {
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;
                String artist = item.artist;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                String album = item.album;
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                String year = item.year;
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }
                // Parentheses are added only when at least one detail is present. Example: title
                // "Song", artist "A", no album, year "1999" gives "Song (A, 1999)"; only album "B"
                // gives "Song (B)".
                if (hasArtist || hasAlbum || hasYear) {
                    String temp = trackName + " (";
                    if (hasArtist) {
                        temp = temp + artist;
                        if (hasAlbum) {
                            temp = temp + ", " + album;
                        }
                        if (hasYear) {
                            temp += ", " + year;
                        }
                    } else if (hasAlbum) {
                        temp = temp + album;
                        if (hasYear) {
                            temp += ", " + year;
                        }
                    } else if (hasYear) {
                        temp = temp + year;
                    }
                    trackName = temp + ")";
                }
                // Remote items also carry their URI after a space, so shared text names the stream
                // or file location. Local items share only the title part.
                if (item.isRemote()) {
                    trackTitle = (trackName.length() > 0 ? trackName + " " : trackName) + item.uri;
                } else {
                    trackTitle = trackName;
                }
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    trackTitle = item.uri;
                }
            }
        }
        return this.getString(R.string.listening_to, trackTitle);
    }

    /**
     * Resumes a sound-setting request once external-storage write access exists. The request is
     * recorded first so the rationale dialog and onRequestPermissionsResult can finish it later.
     * With access already granted it runs at once and clears the pending state.
     */
    private void saveWithPermission(int requestCode, int index) {
        pendingRequestCode = requestCode;
        pendingItemIndex = index;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // The system reports that an explanation should be shown, typically after an earlier
            // denial. The rationale dialog then asks first, and only its OK button triggers the
            // system request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored pendingRequestCode doubles as the permission request
                                // code, so onRequestPermissionsResult can map it back to a sound
                                // type.
                                ActivityCompat.requestPermissions(Audioplayer_1598929954_caedefa001.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                            // Negative, default and cancel all drop the pending request, so a
                            // later permission answer does nothing.
                            default:
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                });
            } else {
                // With no rationale needed, request straight away; the answer arrives in
                // onRequestPermissionsResult with the same code.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            }
        } else {
            // Request codes map to the sound types used by setAsSound and getSoundTypeName: 1 is
            // ringtone (1), 2 is notification (2), 3 is alarm (4).
            switch (requestCode) {
                case 1:
                    setAsSound(index, 1);
                    break;
                case 2:
                    setAsSound(index, 2);
                    break;
                case 3:
                    setAsSound(index, 4);
                    break;
            }
            pendingRequestCode = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
     * the maximum age. The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, and the second makes the receiver expand from resources.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.action.LOAD", null, this, Audioplayer_1598929954_caedefa001_PlaylistManager.class);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598929954_caedefa001_playlist.json");
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Final step of a metadata fetch. The task and item are cleared at once so onSaveInstanceState
     * stops saving the pending fetch. Dialog work is then posted to the handler, where the
     * progress dialog is removed and the info dialog is opened with freshly filled fields and
     * scroll 0.
     */
    private void showTrackInfo(AudioItem item, TrackMetadata2 trackInfo) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1598929954_caedefa001.this.removeDialog(3);
                    Audioplayer_1598929954_caedefa001.this.populateTrackInfo(item, trackInfo);
                    Audioplayer_1598929954_caedefa001.this.trackInfoScrollY = 0;
                    Audioplayer_1598929954_caedefa001.this.showingTrackInfo = true;
                    Audioplayer_1598929954_caedefa001.this.showDialog(2);
                    Audioplayer_1598929954_caedefa001.this.shouldTryUrl(item.uri);
                }
            });
        }
    }

    private void populateTrackInfo(AudioItem item, TrackMetadata2 trackInfo) {
        String shoutcastInfo;
        // The shared empty TrackMetadata2 instance counts as having no metadata and leaves the title as
        // the item title only. Album, artist and year are always cleared here.
        if (trackInfo != null && trackInfo != TrackMetadata2.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // The stream's song title goes under the item title after a blank line. Example: item
            // "Station" and song "Tune" give "Station", two line separators, then "Tune". An empty
            // song title leaves just "Station".
            this.trackInfoTitle = trackInfo.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + trackInfo.getSongTitle() : item.title;
            // Five lines follow: online or offline from a status that is non-zero or zero, current
            // and unique listeners, peak listeners, maximum listeners and bitrate, each from its
            // own string resource.
            shoutcastInfo = this.getString(trackInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator + this.getString(R.string.metadata_current_listeners, trackInfo.currentListeners, trackInfo.uniqueListeners) + lineSeparator + this.getString(R.string.metadata_peak_listeners, trackInfo.peakListeners) + lineSeparator + this.getString(R.string.metadata_max_listeners, trackInfo.maxListeners) + lineSeparator + this.getString(R.string.metadata_bitrate, trackInfo.bitrate);
        } else {
            this.trackInfoTitle = item.title;
            shoutcastInfo = "";
        }
        this.trackInfoShoutcast = shoutcastInfo;
        this.trackInfoAlbum = "";
        this.trackInfoArtist = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with the accent colour. SEQUENTIAL and any
     * other mode reset the shuffle icon and tint it with the secondary colour.
     */
    private void updateShuffleButton(Playlist.PlayMode playMode) {
        int tintColor;
        ImageButton shuffleIndicator = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playMode) {
                case SHUFFLE:
                    tintColor = this.accentColor;
                    break;
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    tintColor = this.secondaryColor;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to both the activity playlist and the service playlist, updates the
     * indicator, and persists the mode under PLAYLIST_MODE. The message is shown as a toast only
     * when non-empty; menu selections pass null.
     */
    private void setPlayMode(Playlist.PlayMode playMode, String msg) {
        if (this.playlist != null) {
            this.playlist.playMode = playMode;
            if (playMode == Playlist.PlayMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = null;
        if (this.audioService != null) {
            audioServicePlaylist = this.audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.playMode = playMode;
            // The service playlist is reshuffled only when its order differs from the activity
            // playlist. When both fields hold the same instance it was already shuffled above and
            // is not shuffled twice.
            if (playMode == Playlist.PlayMode.SHUFFLE && (playlist == null || !audioServicePlaylist.hasSameOrder(playlist))) {
                audioServicePlaylist.shuffle();
            }
        }
        updateShuffleButton(playMode);
        SharedPreferences playerPrefs = getPlayerPrefs();
        if (playerPrefs != null) {
            SharedPreferences.Editor editor = playerPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playMode.name());
                // commit writes synchronously, so the next currentPlayMode call reads the new
                // value.
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * ONE_TRACK shows the repeat-one icon in the accent colour, ALL_TRACKS the plain repeat icon
     * in the accent colour, and OFF or any other mode the plain icon in the secondary colour.
     */
    private void updateRepeatButton(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    // This SRC_IN filter replaces the one set just above, so the accent colour is
                    // the one shown.
                    repeatIndicator.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    return;
                case OFF:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Applies a repeat mode to the service first, then the activity playlist, updates the
     * indicator and persists it under REPEAT_MODE. The toast is shown only for a non-empty
     * message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        updateRepeatButton(repeatMode);
        SharedPreferences playerPrefs = this.getPlayerPrefs();
        if (playerPrefs != null) {
            SharedPreferences.Editor editor = playerPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            this.showToast(msg);
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument.
     * Dismissing the dialog any other way reaches the cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener);
        builder.create().show();
    }

    /**
     * The pause button shows only when audio plays and the service holds this activity's playlist.
     * Otherwise the play button shows, so playback of another playlist looks stopped here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playerActive = playing && this.isPlayingCurrentPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playerActive) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playerActive) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when there is no cache service or the name is null or empty. Otherwise it asks the
     * cache service for the full path and checks that the file exists.
     */
    private boolean isCacheFilePresent(String fileName) {
        boolean result = false;
        if (this.audioCacheService != null && fileName != null && fileName.length() > 0) {
            result = new File(this.audioCacheService.getCacheFilePath(fileName)).exists();
        }
        return result;
    }

    /**
     * False for a null URL or the one URL remembered in lastBadUrl; only the most recent failure
     * is remembered.
     */
    private boolean shouldTryUrl(String url) {
        return url != null && !url.equals(this.lastBadUrl);
    }

    /**
     * Validation runs in order: mounted external storage, a playlist, a valid index, not a live
     * stream, and, for type 1 only, a device that canSetRingtone allows. Passing items go to
     * SetRingtoneService with the item, the playlist's asset folder and the type. Each failed
     * check shows its own toast.
     */
    private void setAsSound(int index, int type) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem plItem = null;
                if (this.playlist.isValidIndex(index)) {
                    plItem = this.playlist.getItem(index);
                }
                if (plItem != null) {
                    if (plItem.sourceType.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (this.canSetRingtone() || type != 1) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_ITEM", plItem);
                        intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_FOLDER", this.playlist.assetFolder);
                        intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Records the pending request, then explains the need for the system write-settings
     * permission. OK opens the system screen for this package with request code 50, and
     * onActivityResult picks the request up from there.
     */
    private void requestWriteSettingsPermission(int code, int itemIndex) {
        pendingRequestCode = code;
        pendingItemIndex = itemIndex;
        showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.RalveRex.NewProjectMedia"));
                        Audioplayer_1598929954_caedefa001.this.startActivityForResult(intent, 50);
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        });
    }

    /**
     * Hands a newly loaded or expanded playlist to the service without losing the service's place.
     * When the service holds a different playlist, the method returns early and the service keeps
     * it. When it holds the same playlist under another instance, the current track's index is
     * carried over before the playback state is copied and the service gets the new instance.
     */
    private void applyPlaylist(Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            Playlist audioServicePlaylist = this.audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // The equals check uses the activity's field, not the parameter; the two can
                // differ when this is called before the field is reassigned.
                if (!audioServicePlaylist.equals(this.playlist)) {
                    if (!audioServicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // The service playlist's own index is kept when it still points at the item
                    // the service plays. Otherwise the playing item is searched in the new
                    // playlist, first as an item, then by URI. Example: the playing track sat at
                    // index 4 but is at index 6 after expansion, so 6 is used.
                    int currentIndex = audioServicePlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(currentIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            int newIndex = playlist.indexOf(currentItem);
                            if (newIndex == -1) {
                                newIndex = playlist.indexOfUri(currentItem.uri);
                            }
                            currentIndex = newIndex;
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An item found nowhere leaves -1, which fails isValidIndex, so the new
                    // playlist keeps whatever index it had.
                    if (playlist.isValidIndex(currentIndex)) {
                        playlist.setCurrentIndex(currentIndex);
                    }
                }
                // Copying the state lets the adapter show the track as playing or paused in the
                // new list.
                playlist.playbackState = this.audioService.getState();
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.playerType = 0;
        }
    }

    /**
     * One Toast is reused and its text replaced, so quick successive messages update the same
     * toast rather than queueing several.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * -1 asks for colours from the theme: the primary text colour of the toolbar_theme palette
     * becomes the accent. When that attribute is missing, accentColor keeps its previous value. A
     * given colour is used directly. The secondary colour starts equal to the accent and is
     * replaced by the palette's secondary text colour derived from it when the palette exists.
     */
    private void applyThemeColors(int toolbarColor) {
        if (toolbarColor == -1) {
            int paletteId2 = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (paletteId2 != 0) {
                toolbarColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.resolveTheme(this, paletteId2));
                this.accentColor = toolbarColor;
            }
        } else {
            this.accentColor = toolbarColor;
        }
        this.secondaryColor = this.accentColor;
        int paletteId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (paletteId != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.resolveTheme(this, paletteId), this.accentColor);
        }
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.accentColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.accentColor);
        }
        ImageView prevIcon = (ImageView) findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIcon = (ImageView) findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(this.accentColor);
        }
    }

    /**
     * Looks up the total-time label on first use and caches it; a missing view makes the call do
     * nothing.
     */
    private void setTotalTime(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Starts a track. It sets the playlist cursor, checks through the adapter that the index has
     * an item, hands the playlist to the service, and sends a play intent carrying the index.
     * Nothing is sent while the service is not connected or the index has no item.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioItem currentItem = null;
        // recyclerView is set in onCreate and is assumed non-null here.
        AudioListAdapter adapter = (AudioListAdapter) this.recyclerView.getAdapter();
        if (adapter != null) {
            currentItem = adapter.getItem(index);
        }
        if (currentItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 0;
            this.audioService.setCacheEnabled(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            this.trackTitleView = null;
            // When unbound, binds with the play intent; the UI refresh then happens in
            // onServiceConnected instead of right now.
            if (!this.serviceBound) {
                this.serviceBindPending = true;
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshPlaybackUi();
            }
        }
    }

    private void setCurrentTime(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Returns "audio_event", built from the activity type name.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps sound type codes 1, 2 and 4 to their display names for toasts. Any other value throws
     * IllegalArgumentException, so callers must pass one of these three.
     */
    private String getSoundTypeName(int type) {
        int stringId;
        switch (type) {
            case 1:
                stringId = R.string.ringtone;
                break;
            case 2:
                stringId = R.string.notification_sound;
                break;
            case 4:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return this.getString(stringId);
    }

    /**
     * Stores the text even when the view is missing, because statusText is saved and compared
     * against no_track elsewhere.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty playlist template with this activity's id, the persisted modes and the class
     * name, and registers it as the manager's current playlist. It then asks the manager to expand
     * it from the resource arrays and save it as JSON. The refresh progress stays up until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void startPlaylistExpand() {
        Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1598929954_caedefa001_PlaylistManager.class);
        final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audioplayer_1598929954_caedefa001/playlist_3";
        builder.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
        builder.playMode = this.currentPlayMode();
        builder.repeatMode = this.currentRepeatMode();
        builder.activityClassName = this.getClass().getName();
        Audioplayer_1598929954_caedefa001_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1598929954_caedefa001_track_files);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1598929954_caedefa001_track_titles);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1598929954_caedefa001_track_descriptions);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1598929954_caedefa001_track_types);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598929954_caedefa001_playlist.json");
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.showRefreshAction();
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
     * the saved scroll position. It finishes a waiting auto-play or restart request once the
     * service is also present.
     */
    private void refreshAdapter() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1598929954_caedefa001));
            } else {
                AudioListAdapter adapter = (AudioListAdapter) this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            this.restoreListIndex();
            if (this.playlist != null && this.audioService != null) {
                if (this.autoPlayTrack >= 0) {
                    boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                    // Because && binds tighter than ||, this reads: stopped, or paused on a
                    // different playlist. Paused or playing on the same playlist is left alone,
                    // and the request is dropped without playing.
                    if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                        this.playTrack(this.autoPlayTrack);
                    }
                    this.autoPlayTrack = -1;
                    this.restartPending = false;
                } else if (this.restartPending) {
                    boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                        this.playTrack(0);
                    }
                    this.restartPending = false;
                }
            }
        }
    }

    /**
     * Preferences under a fixed name, separate from the per-activity file that getPreferences
     * returns. They hold the PLAYLIST_MODE and REPEAT_MODE settings.
     */
    private SharedPreferences getPlayerPrefs() {
        return this.getSharedPreferences("com.RalveRex.NewProjectMedia.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The persisted mode comes first. savedRepeatMode returns a value, OFF by default, whenever
     * the preferences exist, so the playlist, service and OFF fallbacks apply only when no
     * preferences object is returned.
     */
    private Playlist.RepeatMode currentRepeatMode() {
        Playlist.RepeatMode repeatMode = this.savedRepeatMode();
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
     * Same order as currentRepeatMode: persisted value first, SEQUENTIAL by default, then the
     * playlist, the service, and SEQUENTIAL.
     */
    private Playlist.PlayMode currentPlayMode() {
        Playlist.PlayMode playMode = this.savedPlayMode();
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

    private Playlist.RepeatMode savedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences playerPrefs = this.getPlayerPrefs();
        if (playerPrefs != null) {
            // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
            // name.
            repeatMode = Playlist.RepeatMode.valueOf(playerPrefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    private Playlist.PlayMode savedPlayMode() {
        Playlist.PlayMode playMode = null;
        SharedPreferences playerPrefs = this.getPlayerPrefs();
        if (playerPrefs != null) {
            // valueOf throws IllegalArgumentException if the stored string is not a PlayMode name.
            playMode = Playlist.PlayMode.valueOf(playerPrefs.getString("PLAYLIST_MODE", Playlist.PlayMode.SEQUENTIAL.name()));
        }
        return playMode;
    }

    /**
     * Scrolls to the list position stored by saveListState, 0 when none was stored.
     */
    private void restoreListIndex() {
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListState() {
        if (this.layoutManager != null) {
            // -1 means no row is fully visible, for example on an empty list, and is stored as 0.
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    // The playback state and current track are stored too, in the per-activity
                    // preferences.
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Looks up the seek bar when it is not cached, then zeroes it and the current-time label.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }

    /**
     * True only when both the service and the playlist exist and isSameAs matches the service's
     * playlist. This is a playlist comparison, not an identity check, so a reloaded copy of the
     * same playlist still counts.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean result = false;
        if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist())) {
            result = true;
        }
        return result;
    }

    /**
     * Before Android 6.0 (M) the write-settings permission is granted at install, so only newer
     * versions ask Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * True when the device has no TelephonyManager or reports any phone type other than
     * PHONE_TYPE_NONE.
     */
    private boolean canSetRingtone() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startBlink() {
        if (this.blinkController != null) {
            this.blinkController.start();
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Shows refresh progress by expanding the refresh item's action view. Before the menu exists
     * the request is stored in startProgressWhenReady, and onCreateOptionsMenu replays it.
     */
    private void showRefreshAction() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the refresh action if present and drops any request still waiting for the menu.
     */
    private void hideRefreshAction() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Rebuilds the control bar from the service. The seek bar is looked up every time because
     * onStop nulls the cached reference. Controls are live only when the service holds this
     * activity's playlist; otherwise everything resets to the no-track state.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingCurrentPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.isActive()) {
                    // The bar's maximum is the track duration, so seek bar progress and service
                    // positions share one unit.
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The service's now-playing text is used only when no title is shown yet, so a
                    // title or error already on screen is not overwritten.
                    if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int currentPosition = this.audioService.getCurrentPosition();
                    String s;
                    if (currentPosition != -1) {
                        this.seekBar.setProgress(currentPosition);
                        s = TimeFormatter.format(currentPosition);
                    } else {
                        this.seekBar.setProgress(0);
                        s = "0:00";
                    }
                    this.setCurrentTime(s);
                    int duration = this.audioService.getDuration();
                    String s2;
                    if (duration != -1) {
                        s2 = TimeFormatter.format(duration);
                    } else {
                        s2 = "0:00";
                    }
                    this.setTotalTime(s2);
                    // Starts the once-a-second progress loop only while audio is playing.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // Only user drags act. They seek the service only when it plays this playlist,
                // while the time label follows the drag in every case.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                        if (fromUser && Audioplayer_1598929954_caedefa001.this.audioService != null) {
                            if (Audioplayer_1598929954_caedefa001.this.isPlayingCurrentPlaylist()) {
                                Audioplayer_1598929954_caedefa001.this.audioService.seekTo(progress);
                            }
                            Audioplayer_1598929954_caedefa001.this.setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                });
                // audioService is non-null in this branch, checked at the branch's start.
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.updatePlayPauseButtons(false);
                this.setCurrentTime("0:00");
                this.setTotalTime("0:00");
                this.setTrackTitle(this.getString(R.string.no_track));
                this.showTimeAndStopBlink();
                // The list is redrawn so no row stays marked as playing.
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Puts the current playlist into the manager's static slot, then asks the manager to save it.
     * The PLAYLIST_SAVED broadcast that follows needs no handling here.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.action.SAVE", null, this, Audioplayer_1598929954_caedefa001_PlaylistManager.class);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598929954_caedefa001_playlist.json");
        Audioplayer_1598929954_caedefa001_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Stops blinking and forces the time label visible, since the blink may have stopped while the
     * label was hidden.
     */
    private void showTimeAndStopBlink() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative positions are ignored; any other index is played through playTrack.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        this.playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.allowRingtone && this.canSetRingtone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.allowNotification) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.allowAlarm) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.allowShare) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1598929954_caedefa001_activity_title);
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingItemIndex != -1) {
                    this.saveWithPermission(this.pendingRequestCode, this.pendingItemIndex);
                }
            } else {
                this.pendingRequestCode = -1;
                this.pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView != null) {
            if (clickedView.getId() == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 0;
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Without a playlist the play intent asks for index 0. With one, its current
                    // index is sent as is, and may be -1 when no track is current.
                    int lastIndex = 0;
                    if (this.playlist != null) {
                        lastIndex = this.playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", lastIndex);
                    playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                    this.startService(playIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (clickedView.getId() == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (clickedView.getId() == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (clickedView.getId() == R.id.prev) {
                // When the service plays another playlist, or none, previous and next only move
                // this playlist's cursor. The list redraws to show the new current row.
                if (this.isPlayingCurrentPlaylist()) {
                    this.startService(new Intent(this.audioService.getRewindAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (clickedView.getId() == R.id.next) {
                if (this.isPlayingCurrentPlaylist()) {
                    this.startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (clickedView.getId() == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so a press switches it to
                // SEQUENTIAL.
                if (this.currentPlayMode() == Playlist.PlayMode.SEQUENTIAL) {
                    this.setPlayMode(Playlist.PlayMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlayMode(Playlist.PlayMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (clickedView.getId() == R.id.indicator_repeat) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
                // each step.
                switch (this.currentRepeatMode()) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Runs the context action chosen for a track, using the item id as its playlist position.
     * Items with id -1 and unknown groups go to the superclass. Group 6 stores the item and opens
     * progress dialog 3, whose onPrepareDialog starts the metadata load.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId;
        AudioItem plItem;
        boolean cacheable;
        String text;
        int index2 = item.getItemId();
        if (index2 == -1) {
            return super.onContextItemSelected(item);
        }
        groupId = item.getGroupId();
        if (groupId != 6) {
            Intent intent;
            switch (groupId) {
                // Group 19 removes a track's cached copy, directly through the bound cache
                // service, or with a DELETE intent when that service is not connected.
                case 19:
                    if (this.playlist != null) {
                        plItem = this.playlist.getItem(index2);
                        if (plItem != null) {
                            if (this.audioCacheService == null) {
                                intent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", plItem.uri);
                                this.startService(intent);
                            } else {
                                this.audioCacheService.deleteCache(plItem.uri);
                            }
                        }
                    }
                    break;
                // Group 18 restarts a track from zero. For the track the service is on, it seeks
                // to 0 and zeroes the stored cache progress. For other tracks only the stored
                // progress is zeroed, which needs the cache service. The list redraws only when
                // something was reset.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        cacheable = false;
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index2)) {
                            this.audioService.playerType = 0;
                            this.audioService.setCacheEnabled(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(index2), 0);
                            }
                            cacheable = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(index2), 0);
                            cacheable = true;
                        }
                        if (cacheable) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Groups 16 (pause) and 17 (stop) act only on the track the service is currently
                // on, in this same playlist.
                case 16:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index2)) {
                        this.audioService.playerType = 0;
                        this.audioService.setCacheEnabled(false);
                        intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index2)) {
                        this.audioService.playerType = 0;
                        this.audioService.setCacheEnabled(false);
                        intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                // Group 13 cancels a download; it needs the bound cache service and has no intent
                // fallback.
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        plItem = this.playlist.getItem(index2);
                        if (plItem != null) {
                            this.audioCacheService.cancelDownload(plItem.uri);
                        }
                    }
                    break;
                // Group 12 downloads a remote, non-live track without auto-play, through the cache
                // service or a DOWNLOAD intent.
                case 12:
                    if (this.playlist != null) {
                        plItem = this.playlist.getItem(index2);
                        if (plItem != null && plItem.isRemote() && !plItem.sourceType.isLiveStream()) {
                            if (this.audioCacheService == null) {
                                intent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", plItem.uri);
                                intent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", false);
                                this.startService(intent);
                            } else {
                                this.audioCacheService.download(plItem.uri);
                            }
                        }
                    }
                    break;
                // Group 11 downloads a remote, non-live track and then plays it. The download
                // carries a PendingIntent that plays this index and includes a PendingIntent for
                // reloading the saved playlist. Each PendingIntent gets a fresh IdGenerator
                // request code so it is not merged with an earlier one that has an equal intent.
                case 11:
                    if (this.playlist != null) {
                        plItem = this.playlist.getItem(index2);
                        if (plItem != null && plItem.isRemote() && !plItem.sourceType.isLiveStream()) {
                            int requestCode = IdGenerator.next();
                            Playlist newPlaylist = this.playlist;
                            String itemTitle = plItem.title;
                            Intent playIntent = new Intent("com.RalveRex.NewProjectMedia.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", index2);
                            playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                            if (newPlaylist != null) {
                                playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_ID", newPlaylist.id);
                            }
                            playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1598929954_caedefa001_PlaylistManager.getActionPrefix());
                            if (itemTitle != null && !itemTitle.isEmpty()) {
                                playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TITLE", itemTitle);
                            }
                            intent = Audioplayer_1598929954_caedefa001_PlaylistManager.createLoadIntent(this, "Audioplayer_1598929954_caedefa001_playlist.json");
                            playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), intent, 0));
                            PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            // A null PendingIntent means no download is started and an error toast
                            // is shown instead.
                            if (pendingPlayIntent != null) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.startDownload(plItem.uri, false, true, pendingPlayIntent);
                                } else {
                                    intent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", plItem.uri);
                                    intent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", true);
                                    intent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                    this.startService(intent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen track.
                case 14:
                case 15:
                    this.playTrack(index2);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Group 4 shares the track description as plain text. An empty description falls
                // back to "listening to" with the default source name.
                case 4:
                    if (this.allowShare) {
                        intent = null;
                        if (this.playlist != null) {
                            plItem = this.playlist.getItem(index2);
                            if (plItem != null) {
                                text = this.getTrackDescription(plItem);
                                if (text.length() == 0) {
                                    text = this.getString(R.string.listening_to, LayoutHelper.getSourceName(this, this.fallbackTitleId));
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                // Groups 3, 2 and 1 set the alarm, notification and ringtone sound. Where Android
                // 6.0 or later lacks write-settings permission, the system settings screen comes
                // first; otherwise saveWithPermission moves on to the storage permission check.
                case 3:
                    if (this.allowAlarm) {
                        if (this.canWriteSettings()) {
                            this.saveWithPermission(3, index2);
                        } else {
                            this.requestWriteSettingsPermission(3, index2);
                        }
                    }
                    break;
                case 2:
                    if (this.allowNotification) {
                        if (this.canWriteSettings()) {
                            this.saveWithPermission(2, index2);
                        } else {
                            this.requestWriteSettingsPermission(2, index2);
                        }
                    }
                    break;
                case 1:
                    if (this.allowRingtone) {
                        if (this.canWriteSettings()) {
                            this.saveWithPermission(1, index2);
                        } else {
                            this.requestWriteSettingsPermission(1, index2);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else if (this.playlist != null) {
            plItem = this.playlist.getItem(index2);
            if (plItem != null) {
                this.trackInfoItem = plItem;
                this.showDialog(3);
            }
        }
        return true;
    }

    /**
     * Sets up the controls and list, restores dialog and status fields from the saved state, reads
     * the auto-play request, and starts getting the playlist. An expandable playlist goes through
     * the manager service; otherwise it is built at once from resources. Theme colours come last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1598929954_caedefa001_activity_title);
        ViewStub musicControlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id the inflated layout declares, instead of giving it a new id.
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControls = musicControlsStub.inflate();
            if (musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleIndicator = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        // The layout must contain R.id.recycler; later code calls recyclerView.getAdapter()
        // without a null check.
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.fallbackTitleId == -1) {
            this.fallbackTitleId = LayoutHelper.getDefaultId(this);
        }
        // True when a metadata fetch was still pending at save time. A pending fetch, like an open
        // info dialog, makes the playlist load below use a max age of 0.
        boolean hasTrackInfo = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Keys match those written in onSaveInstanceState.
            this.lastBadUrl = savedInstanceState.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                hasTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = this.getIntent();
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.restartPending = false;
        // When the manager is idle: an expandable playlist is loaded from JSON (max age 86400000
        // ms, i.e. 24 hours, or 0 as noted above), with results arriving through
        // PlaylistManagerReceiver. A plain playlist is built from the four resource arrays and
        // shown at once. When the manager is busy, for example after rotation, its later broadcast
        // supplies the playlist.
        if (!Audioplayer_1598929954_caedefa001_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598929954_caedefa001_track_types, R.array.Audioplayer_1598929954_caedefa001_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                this.startPlaylistLoad(this.showingTrackInfo || hasTrackInfo ? 0L : 86400000L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audioplayer_1598929954_caedefa001/playlist_3";
                builder = builder.fromResources(this, R.array.Audioplayer_1598929954_caedefa001_track_files, R.array.Audioplayer_1598929954_caedefa001_track_titles, R.array.Audioplayer_1598929954_caedefa001_track_descriptions, R.array.Audioplayer_1598929954_caedefa001_track_types);
                builder.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
                builder.playMode = this.currentPlayMode();
                builder.repeatMode = this.currentRepeatMode();
                builder.activityClassName = this.getClass().getName();
                this.playlist = builder.build();
                this.refreshAdapter();
            }
        } else {
            // Without saved state the expandable flag is recomputed; with it, the restored flags
            // stay. A running expansion shows the refresh progress.
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598929954_caedefa001_track_types, R.array.Audioplayer_1598929954_caedefa001_track_files);
            }
            if (Audioplayer_1598929954_caedefa001_PlaylistManager.isExpanding(this)) {
                this.showRefreshAction();
            }
        }
        // Volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
        // -1 takes colours from the theme until onToolbarSwatchReady supplies real ones.
        this.applyThemeColors(-1);
    }

    /**
     * Dialog 2 is the track-info view, built once; onPrepareDialog refills it. Dialog 3 is an
     * indeterminate progress dialog. Cancelling it stops the loader and removes the managed
     * dialog, so the next showDialog(3) builds a fresh one that prepares a new load.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(this.trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int what) {
                        Audioplayer_1598929954_caedefa001.this.showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1598929954_caedefa001.this.showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (Audioplayer_1598929954_caedefa001.this.trackInfoTask != null) {
                            Audioplayer_1598929954_caedefa001.this.trackInfoTask.cancel(true);
                            Audioplayer_1598929954_caedefa001.this.trackInfoTask = null;
                            Audioplayer_1598929954_caedefa001.this.trackInfoItem = null;
                            Audioplayer_1598929954_caedefa001.this.removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Forces the share item into the action bar with its icon, or removes it. The refresh item is
     * kept only when needRefreshAction is set, and a stored progress request is replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.showShareMenu) {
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
            if (this.startProgressWhenReady) {
                this.showRefreshAction();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running metadata load and drops references so late callbacks find no pending item
     * or service.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Share builds text from the playing service, or the playlist's current item, or the default
     * source name, in that order. Stop sends the stop action. Mode entries set shuffle or repeat
     * without a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        String s = "";
        switch (item.getItemId()) {
            case R.id.share:
                if (this.audioService != null && this.audioService.isActive()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    // Example: now playing "Song" on a remote item gives the "listening to" text
                    // for "Song", a space, then the item URI. A no_track text contributes nothing,
                    // leaving only the URI.
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        s = this.getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (s.length() > 0) {
                            s += " ";
                        }
                        s = s + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    s = this.getTrackDescription(this.playlist.getCurrentItem());
                }
                if (s.length() == 0) {
                    s = this.getString(R.string.listening_to, LayoutHelper.getSourceName(this, this.fallbackTitleId));
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", s);
                this.startActivity(shareIntent);
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                this.saveListState();
                this.startPlaylistExpand();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                // handled stays false for both shuffle entries, so the item is also passed to
                // super.onOptionsItemSelected.
                this.setPlayMode(Playlist.PlayMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                this.setPlayMode(Playlist.PlayMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat entries count as handled only when a playlist exists; otherwise the
                // superclass also receives them.
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Stores the list scroll position and playback cursor each time the activity leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListState();
        this.retainingInstance = false;
    }

    /**
     * For dialog 2, copies the stored fields into the view; each optional section's heading,
     * divider and text are hidden when its field is empty. For dialog 3, starts the metadata
     * loader that suits the item's source. When no item is pending, the progress dialog is removed
     * on the next handler turn.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        TextView titleView;
        View heading;
        View line;
        TextView textView;
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A null or empty title shows the track_has_no_title string instead.
                    String title = this.getString(R.string.track_has_no_title);
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        title = this.trackInfoTitle;
                    }
                    titleView.setText(title);
                }
                heading = this.trackInfoView.findViewById(R.id.artist_heading);
                line = this.trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Artist, album and year are emptied by populateTrackInfo, so their sections stay
                // hidden for results filled there.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the text is laid out;
                            // scrolling earlier would have no height to scroll into.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1598929954_caedefa001.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem localItem = this.trackInfoItem;
            if (localItem != null) {
                AsyncTask loader;
                // Live streams use MetadataTask on the URI, unless that URL failed last time, in
                // which case empty metadata is shown at once.
                if (localItem.sourceType.isLiveStream()) {
                    if (this.shouldTryUrl(localItem.uri)) {
                        this.trackInfoItem = localItem;
                        TrackInfoListener callback = new TrackInfoListener() {
                            @Override
                            public final void onTrackInfoLoaded(TrackMetadata2 trackInfo) {
                                Audioplayer_1598929954_caedefa001.this.showTrackInfo(localItem, trackInfo);
                            }

                            @Override
                            public final void onTrackInfoFailed(String url, int error) {
                                // Only errors -1 and -3 mark the URL as bad.
                                if (error == -1 || error == -3) {
                                    Audioplayer_1598929954_caedefa001.this.lastBadUrl = url;
                                }
                            }
                        };
                        loader = new MetadataTask(callback);
                        this.trackInfoTask = (TrackInfoTask) loader;
                        loader.execute(new String[]{localItem.uri});
                    } else {
                        this.showTrackInfo(localItem, TrackMetadata2.empty());
                    }
                } else {
                    this.trackInfoItem = localItem;
                    TrackMetadataCallback callback = new TrackMetadataCallback(this, localItem);
                    // Assets are opened from the app's assets, prefixed with the playlist's asset
                    // folder when one is set. Other non-live items use AudioLoadTask on the URI.
                    if (localItem.isAsset()) {
                        loader = new AssetMetadataTask(callback);
                        this.trackInfoTask = (TrackInfoTask) loader;
                    } else {
                        loader = new AudioLoadTask(callback);
                        this.trackInfoTask = (TrackInfoTask) loader;
                        loader.execute(new String[]{localItem.uri});
                        return;
                    }
                    try {
                        String assetName = localItem.uri;
                        String assetFolder = this.playlist != null ? this.playlist.assetFolder : null;
                        if (assetFolder != null && !"".equals(assetFolder)) {
                            assetName = assetFolder + "/" + assetName;
                        }
                        // openFd throws IOException for a missing asset, and also for one that is
                        // stored compressed.
                        AssetFileDescriptor fileDescriptor = this.getAssets().openFd(assetName);
                        loader.execute(new AssetFileDescriptor[]{fileDescriptor});
                        return;
                    } catch (IOException e) {
                        // On failure the pending fetch is cleared and empty metadata is shown, so
                        // the progress dialog does not stay up.
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1598929954_caedefa001.this.showTrackInfo(localItem, TrackMetadata2.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                return;
            }
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1598929954_caedefa001.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries that match the persisted shuffle and repeat modes each time the
     * menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
        if (subMenuItem != null) {
            SubMenu subMenu = subMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.PlayMode playMode = this.currentPlayMode();
                subMenuItem = subMenu.findItem(playMode == Playlist.PlayMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        subMenuItem = menu.findItem(R.id.repeat_mode);
        if (subMenuItem != null) {
            SubMenu subMenu = subMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = this.currentRepeatMode();
                int menuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem subItem = subMenu.findItem(menuItemId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1, 2 and 3 continue as ringtone, notification and alarm using the stored index once
     * the permission is granted; a denial just ends the flow. Pending state is cleared on every
     * path, other codes included.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingItemIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingItemIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingItemIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingRequestCode = -1;
        this.pendingItemIndex = -1;
    }

    /**
     * When an expandable playlist is used, coming back to the activity re-expands an EXPANDED
     * playlist or reloads a SAVED one no older than 24 hours (86400000 ms).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus playlistStatus = Audioplayer_1598929954_caedefa001_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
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

    /**
     * Marks a configuration-change recreation; onPause clears the mark again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Stores everything onCreate reads back. The pending item is stored only while a fetch is
     * outstanding. The description scroll is captured only while the info dialog is meant to be
     * showing, so otherwise onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putString("LastBad7Html", this.lastBadUrl);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the service unless a bind is already live or pending, registers the three local
     * receivers once each, then refreshes the controls. Before the connection arrives this shows
     * the no-track state, and onServiceConnected refreshes again.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Read from PodcastPreferences each time the activity starts.
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBindPending) {
            this.serviceBindPending = true;
            Intent intent = new Intent("com.RalveRex.NewProjectMedia.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            // Playback state, now-playing text, position, track and error broadcasts all go to
            // AudioServiceReceiver.
            IntentFilter intentFilter = new IntentFilter("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            // Playlist load, save, expand and error results for this activity's manager go to
            // PlaylistManagerReceiver.
            IntentFilter intentFilter = new IntentFilter("com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        this.refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels
     * cache syncing, and unbinds. Clearing both bind flags lets onStart bind again. Receivers are
     * unregistered and their fields nulled so onStart registers new ones.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audioplayer_1598929954_caedefa001_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBindPending = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cached views are dropped so they are found again after restart, and the refresh progress
        // with any pending request is cleared.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshAction();
    }

    /**
     * -1 for titleColor leaves the controls background as it is. bodyColor goes to
     * applyThemeColors, where -1 again means theme colours.
     */
    @Override
    protected void onToolbarSwatchReady(int titleColor, int bodyColor) {
        if (titleColor != -1) {
            this.toolbarColor = titleColor;
            LinearLayout musicControls = (LinearLayout) this.findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyThemeColors(bodyColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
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
     * Loaded and expanded playlists replace the activity's playlist, keep the persisted modes, and
     * are shown. They go to the service either through applyPlaylist or, when the service had no
     * playlist or the previous one, directly. A failed load triggers expansion from resources, and
     * an ERROR_EXPANDING status hides the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced, so it compares the service with the
                // previous playlist. A service with no playlist also counts as matched.
                boolean playlistMatched = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.PlayMode playMode = currentPlayMode();
                Playlist loadedPlaylist = Audioplayer_1598929954_caedefa001_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playMode = playMode;
                    applyPlaylist(playlist);
                    refreshAdapter();
                    updateShuffleButton(currentPlayMode());
                    updateRepeatButton(currentRepeatMode());
                    // Only the loaded case saves right away; an expansion was already asked to
                    // save itself.
                    savePlaylist();
                    if (playlistMatched) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    refreshPlaybackUi();
                    // A paused session of this playlist blinks, matching onServiceConnected.
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
            } else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                startPlaylistExpand();
            } else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playlistMatched = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.PlayMode playMode = currentPlayMode();
                Playlist loadedPlaylist = Audioplayer_1598929954_caedefa001_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playMode = playMode;
                    applyPlaylist(playlist);
                    refreshAdapter();
                    updateShuffleButton(currentPlayMode());
                    updateRepeatButton(currentRepeatMode());
                    if (playlistMatched) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                // Expansion finished, so the refresh progress is hidden whether or not a playlist
                // was produced.
                hideRefreshAction();
            } else if (!"com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.RalveRex.NewProjectMedia.Audioplayer_1598929954_caedefa001.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a status name PlaylistStatus
                    // does not define.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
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
        }
    }

    /**
     * Applies playback broadcasts to the controls, and drops every one of them while the service
     * plays another playlist or none.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.STATE");
                intent.getIntExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name; valueOf throws on null or an
                // unknown name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the new title and the pause button, and zeroes the time
                    // before the position is known.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        showTimeAndStopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // Stopped clears the title unless it already says no_track.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        showTimeAndStopBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing does a full refresh, which also restarts the once-a-second progress
                    // loop.
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        showTimeAndStopBlink();
                        break;
                    // Paused shows the play button and blinks the time label.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list so row states follow playback.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION extra counts as position 0.
                    int currentPosition = intent.getIntExtra("com.RalveRex.NewProjectMedia.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.format(currentPosition));
                }
            } else if ("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. While stopped, any other incoming text is replaced by
                // an empty title, unless the title already says no_track.
                if (s == null || s.length() == 0) {
                    s = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    s = "";
                }
                setTrackTitle(s);
            } else if (!"com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED".equals(action)
                    && "com.RalveRex.NewProjectMedia.broadcast.ERROR".equals(action)) {
                // A playback error message replaces the title.
                String errorMessage = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Off the UI thread, brings each playlist item's cache entry in line with the files on disk,
     * the cache settings and the current playback. doInBackground reads everything through
     * activity, which must be set before execute, and checks isCancelled between items.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1598929954_caedefa001 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist localPlaylist = this.activity.playlist;
            boolean something_done = false;
            if (localPlaylist == null || this.activity.audioCacheService == null) {
                if (this.activity.playlist != null) {
                    AudioCacheService service = this.activity.audioCacheService;
                }
            } else {
                // Read once per run: whether caching is enabled and whether queued items should be
                // downloaded.
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean sequentialCacheEnabled = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    // With another playlist in the service, the empty item is the comparison
                    // target, so no row counts as the current track.
                    AudioItem playerCurrentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    for (int i = 0, size = this.activity.playlist.size(); i < size && !this.isCancelled(); ++i) {
                        AudioItem plItem = this.activity.playlist.getItem(i);
                        if (plItem != null) {
                            String url = plItem.uri;
                            boolean currentTrack = plItem.isSameAs(playerCurrentItem);
                            if (this.activity.audioCacheService.hasItem(url)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(url);
                                if (cacheItem.cached) {
                                    // An entry marked cached loses that mark when caching is off
                                    // or its file is gone.
                                    if (!cacheEnabled || !this.activity.isCacheFilePresent(cacheItem.path)) {
                                        this.activity.audioCacheService.setSaved(url, false);
                                        something_done = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && this.activity.isCacheFilePresent(cacheItem.path)) {
                                        this.activity.audioCacheService.setSaved(url, true);
                                    } else {
                                        this.activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                    something_done = true;
                                }
                                // This state is the value read before any setState call above.
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, a QUEUED remote non-live item starts
                                // downloading. Any other item still marked PLAYING or STREAMING
                                // that is not the track being played is set to STOPPED.
                                if (!sequentialCacheEnabled || cacheState != CacheItem.CacheState.QUEUED) {
                                    if (cacheState == CacheItem.CacheState.PLAYING
                                            || cacheState == CacheItem.CacheState.STREAMING) {
                                        if (!samePlaylist || !currentTrack) {
                                            this.activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
                                            something_done = true;
                                        }
                                    }
                                } else if (plItem.isRemote() && !plItem.sourceType.isLiveStream()) {
                                    this.activity.audioCacheService.download(plItem.uri);
                                }
                            }
                            // The remaining steps apply only to the current track of this playlist
                            // in the service.
                            if (!samePlaylist || !currentTrack) continue;
                            AudioCacheService service;
                            CacheItem.CacheState cacheState;
                            // Playing and ready maps to STREAMING, playing but not ready to
                            // PLAYING, and paused to PAUSED; any other state leaves the entry as
                            // it is.
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isReady()) {
                                    service = this.activity.audioCacheService;
                                    cacheState = CacheItem.CacheState.STREAMING;
                                } else {
                                    service = this.activity.audioCacheService;
                                    cacheState = CacheItem.CacheState.PLAYING;
                                }
                            } else {
                                if (!this.activity.audioService.isPaused()) continue;
                                service = this.activity.audioCacheService;
                                cacheState = CacheItem.CacheState.PAUSED;
                            }
                            service.setState(url, cacheState);
                            something_done = true;
                        }
                    }
                } else {
                    // Without the audio service, only the file and setting checks run; playback
                    // states stay unchanged.
                    AudioItem plItem;
                    for (int i = 0, size = this.activity.playlist.size(); i < size && !this.isCancelled(); ++i) {
                        plItem = this.activity.playlist.getItem(i);
                        if (plItem == null) continue;
                        String url = plItem.uri;
                        if (!this.activity.audioCacheService.hasItem(url)) continue;
                        CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(url);
                        if (cacheItem.cached) {
                            if (!cacheEnabled || !this.activity.isCacheFilePresent(cacheItem.path)) {
                                this.activity.audioCacheService.setSaved(url, false);
                                something_done = true;
                            }
                            continue;
                        }
                        if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) continue;
                        if (cacheEnabled && this.activity.isCacheFilePresent(cacheItem.path)) {
                            this.activity.audioCacheService.setSaved(url, true);
                        } else {
                            this.activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                        }
                        something_done = true;
                    }
                }
            }
            return something_done; // true if any cache entry was updated
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object object) {
            // doInBackground returns a boxed boolean. The list redraws only when the task was not
            // cancelled, some entry changed, and the list exists.
            Boolean dbupdated = (Boolean) object;
            if (!this.isCancelled() && dbupdated && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
