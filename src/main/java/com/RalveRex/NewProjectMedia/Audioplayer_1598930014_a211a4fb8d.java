/*
 * Drives an audio playlist screen: it shows the tracks in a RecyclerView, binds to AudioService to
 * play, pause, seek and skip, and keeps the seek bar, time labels, title and play/pause buttons in
 * step with the service through local broadcasts. The track list is either built straight from
 * resource arrays or loaded or expanded by a separate playlist manager service, which reports back
 * by broadcast; the new list is then handed to the service through syncServicePlaylist. Shuffle
 * and repeat modes are stored in a private preferences file and read back through getShuffleMode
 * and getRepeatMode. onStart binds the service and registers three receivers, onStop saves the
 * list, unbinds and unregisters them, and a per-track context menu adds track info, ringtone,
 * share and download actions.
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

import com.RalveRex.NewProjectMedia.AudioService.PlaybackState;
import com.RalveRex.NewProjectMedia.CacheItem.CacheState;
import com.RalveRex.NewProjectMedia.Playlist.AdvanceMode;
import com.RalveRex.NewProjectMedia.Playlist.AdvanceReason;
import com.RalveRex.NewProjectMedia.Playlist.PlayMode;
import com.RalveRex.NewProjectMedia.Playlist.RepeatMode;

import java.io.File;
import java.io.IOException;

/**
 * Serves as click listener for its own control buttons and as item-click and context-menu listener
 * for the AudioListAdapter built in refreshList, so all three callback kinds end up in this class.
 */
public class Audioplayer_1598930014_a211a4fb8d extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener,AudioListAdapter.ContextMenuListener {
    private static boolean firstRun = true;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Registered in onStart for the two result actions of the ringtone service started by
     * setRingtoneFromItem, and unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {

            }
            else if ("com.RalveRex.NewProjectMedia.SetRingtoneService.ERROR".equals(intentAction)) {

            }
        }
    }

    /**
     * Null whenever it is not registered: onStart registers it only when null and onStop
     * unregisters and clears it, so one start never registers a second copy.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Mirrors playback service broadcasts into the controls; onStart registers it for five actions
     * through the local broadcast manager.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        public AudioServiceReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Broadcasts about some other playlist are dropped, so playback started from another
            // screen does not move this screen's seek bar, buttons or title; with no service
            // reference or no list, every broadcast is dropped.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED".equals(intentAction)) {
                String stateName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.STATE");
                intent.getIntExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                // valueOf needs the extra to hold the exact name of a PlaybackState constant; a
                // null or unknown name throws rather than reaching the default branch.
                switch (PlaybackState.valueOf(stateName)) {
                    case Stopped:
                        // onStop clears the cached seek bar, so a broadcast that arrives before
                        // updateTrackUi runs again looks it up afresh.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        // A real title is blanked on stop, but the no-track placeholder is left in
                        // place so the idle screen keeps its hint.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // The title is taken from the service at once rather than waiting for the
                        // separate now-playing broadcast.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        updateTrackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    case Paused:
                        // Pause is the only state that starts the time blinker; Stopped, Preparing
                        // and Playing all call stopTimeBlink, which also makes the time visible
                        // again.
                        updatePlayPauseButtons(false);
                        if (timeBlinker != null) {
                            timeBlinker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Rows are rebound after every state change so list content that depends on
                // playback state is redrawn; trackList is set in onCreate, before onStart can
                // register this receiver.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED".equals(intentAction)) {
                if (seekBar != null) {
                    // One value feeds both the seek bar and the time label, so the bar's units are
                    // the service's position units, the same units updateTrackUi uses when it sets
                    // the maximum from getDuration.
                    int progress = intent.getIntExtra("com.RalveRex.NewProjectMedia.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.format(progress));
                }
            }
            else if ("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                String text = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.NOW_PLAYING_TEXT");
                // Empty text falls back to the placeholder. Otherwise, when the service is stopped
                // and a real title is still shown, the title is blanked instead of replaced; for
                // example a stopped service announcing a new track leaves the title blank until a
                // later state change fills it.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getState() == PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            }
            else if ("com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED".equals(intentAction)) {

            }
            else if ("com.RalveRex.NewProjectMedia.broadcast.ERROR".equals(intentAction)) {
                // An error message replaces the title text; a missing message leaves the title as
                // it was.
                String errorMessage = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    private AudioServiceReceiver audioStateReceiver;

    /**
     * Handles results from the playlist manager started by loadPlaylist, expandPlaylist and
     * savePlaylist; the new list is read from the manager's static current-playlist holder, not
     * from the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String intentAction = intent.getAction();
            if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
                // Computed before playlist is replaced, so it tells whether the service was idle
                // or already on the old list; only then is the new list forced onto the service
                // below.
                boolean wasPlaying = (audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist)));
                // The modes are captured first so the incoming list takes this screen's stored
                // shuffle and repeat settings instead of whatever it was saved with.
                RepeatMode repeatMode = getRepeatMode();
                PlayMode shuffleMode = getShuffleMode();
                final Playlist loaded = Audioplayer_1598930014_a211a4fb8d_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.playMode = shuffleMode;
                    // syncServicePlaylist may move the new list's current index to the service's
                    // current track and copies the service's state, so the list refresh that
                    // follows sees the service's position.
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // Writes the loaded list back with the modes just applied; the expanded branch
                    // below skips this because expandPlaylist already asks the manager to save
                    // after expanding.
                    savePlaylist();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        // playerType is reset to 0 at each place in this class that hands a list
                        // to the service.
                        audioService.playerType = 0;
                    }
                    updateTrackUi();
                    // A list that loads while the service is paused on it resumes the blinking
                    // time, matching what a Paused broadcast would do.
                    if (audioService != null && isPlayingCurrentPlaylist() &&
                            audioService.getState() == PlaybackState.Paused) {
                        if (timeBlinker != null) {
                            timeBlinker.start();
                        }
                    }
                }
            }
            else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
                // No saved copy could be used, so the list is rebuilt from the resource arrays;
                // that request answers with PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
            }
            else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
                // Same hand-over as the loaded case: wasPlaying and the modes are taken before the
                // list is swapped.
                boolean wasPlaying = (audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist)));
                RepeatMode repeatMode = getRepeatMode();
                PlayMode shuffleMode = getShuffleMode();
                final Playlist expanded = Audioplayer_1598930014_a211a4fb8d_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.playMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                // The refresh animation is stopped even when no list came back, so the refresh
                // action is collapsed either way.
                stopRefreshAnimation();
            }
            else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {

            }
            else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
                String status = intent.getStringExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status extra must be the exact name of a PlaylistStatus constant; only
                    // ERROR_EXPANDING is acted on, ending the refresh animation that
                    // expandPlaylist started.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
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

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; compared with
     * the no-track placeholder to decide whether a title may be overwritten, and saved across
     * recreation.
     */
    private String statusText;

    protected RecyclerView trackList;
    /**
     * Needed by restoreListPosition and saveListPosition to scroll to and read the first fully
     * visible row.
     */
    protected LinearLayoutManager trackListLayout;
    /**
     * True when the resource arrays hold entries that need expanding; it selects the manager load
     * path in onCreate, a save in onStop and a reload in onRestart, and survives recreation
     * through saved state.
     */
    private boolean playlistExpandable;
    /**
     * The list this screen shows; after onServiceConnected adopts the service's list it is the
     * very object the service holds, so changes made through one are seen by the other.
     */
    private Playlist playlist;

    /**
     * When true and no auto-play track is pending, refreshList and onServiceConnected start track
     * 0; onCreate resets it to false and both consumers clear it after use.
     */
    private boolean pendingRefresh;

    /**
     * Refresh menu item, null until onCreateOptionsMenu finds it and whenever the refresh action
     * is removed from the menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that an animation was asked for before the menu item existed; startRefreshAnimation
     * sets it only in that case, onCreateOptionsMenu replays it, and it is saved across
     * recreation.
     */
    private boolean refreshAnimating;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable lists in
     * onCreate and restored from saved state.
     */
    private boolean needRefreshAction;

    private StatusListener cacheSession;
    /**
     * Cancelled and dropped in onStop, so a running background pass stops at its next per-track
     * check.
     */
    private CacheSyncTask cacheSyncTask;

    private boolean retainingConfig;

    /**
     * Vertical scroll offset of the info dialog, captured in onSaveInstanceState and reapplied
     * with a posted scrollTo so a recreated dialog reopens at the same place.
     */
    int trackInfoScrollY;
    /**
     * Contents of the track-info dialog: filled by showTrackInfo, saved in onSaveInstanceState,
     * restored in onCreate and written into the dialog views by onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Root of the info dialog layout inflated in onCreateDialog; onPrepareDialog and
     * onSaveInstanceState look up its child views.
     */
    private View trackInfoView;
    /**
     * True while the info dialog should be open; cleared by its OK button and by cancel, and used
     * in onCreate to ask for a zero maximum age when the playlist is loaded during recreation.
     */
    boolean showingTrackInfo;
    /**
     * Track whose information is being fetched, or null; saved as a parcelable so a recreated
     * activity knows a fetch was under way.
     */
    AudioItem pendingTrack;
    /**
     * Running metadata task, kept so the progress dialog's cancel can stop it.
     */
    TrackInfoTask infoTask;
    /**
     * Stream URL whose last metadata fetch failed with code -3 or -1; isNewBadHtml returns false
     * for it, so a repeat request for the same URL skips the network fetch. volatile makes a write
     * from one thread visible to reads on another.
     */
    volatile String lastBadHtml;

    /**
     * Obtained in onCreate and used to register and unregister the three receivers, which only see
     * broadcasts sent within this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Replaced in onStart with the player type read from the podcast preferences.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 meaning none; it is consumed
     * once, by whichever of refreshList and onServiceConnected first runs with both a list and a
     * service.
     */
    private int autoPlayTrack = -1;

    @Override
    public final void onItemClick(int position) {
        // A negative position, such as RecyclerView.NO_POSITION, is ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry stores the row position as its item id and the action as its group id, which
     * onContextItemSelected reads back; nothing is added for an index the playlist rejects.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only when the row has an item, since the dialog needs its
                // title and URI.
                menu.add(GROUP_ID_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio; hasPhoneRadio counts a missing
            // telephony service as present.
            if (ringtoneMenuEnabled && hasPhoneRadio()) {
                menu.add(GROUP_ID_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(GROUP_ID_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(GROUP_ID_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(GROUP_ID_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * One Toast is created lazily and reused, so each message updates that instance instead of
     * creating another; null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * Marks position as current on this screen's list, hands the whole list to the service and
     * sends the play action with TRACK_INDEX. The item is fetched through the adapter, so nothing
     * plays before refreshList has installed one. When a service reference remains but
     * serviceBound is false, it rebinds and returns, leaving the UI refresh to onServiceConnected.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioListAdapter adapter = (AudioListAdapter) trackList.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(position);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setCacheEnabled(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", position);
            startService(playIntent);
            // Dropping the cached title view makes updateTrackUi treat the title as unset and fill
            // it from the service's now-playing text when the service is active.
            trackTitleView = null;
            if (!serviceBound) {
                // Set before binding so onStart does not issue a second bind while this request is
                // pending.
                serviceBindRequested = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateTrackUi();
        }
    }

    /**
     * Returns the lower-cased type name with an _event suffix, giving audio_event.
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Re-reads the seek bar from the layout, then either resets every control when this list is
     * not the one playing, or copies duration, position, title and play state from the service.
     * Called on start, on connection, after playTrack, when a list loads and on a Playing
     * broadcast.
     */
    private void updateTrackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Reset branch: seek bar disabled at zero, both times 0:00, placeholder title, time
            // visible again and rows rebound.
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                seekBar.setEnabled(true);
                // isActive gates all reads from the player; an inactive service only zeroes the
                // seek bar and leaves title and times as they were.
                if (audioService.isActive()) {
                    // The maximum is set before the progress so the position falls inside the
                    // bar's range.
                    seekBar.setMax(audioService.getDuration());
                    // The title is refreshed from the service only when no title view is cached,
                    // no title was set, or the placeholder is showing, so an error message or
                    // broadcast title is not overwritten.
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        String text = audioService.getNowPlayingText();
                        setTrackTitle(text);
                    }
                    String timestamp;
                    int position = audioService.getCurrentPosition();
                    // -1 marks an unknown position; it is shown as 0:00 with the bar at zero.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        timestamp = TimeFormatter.format(position);
                    }
                    else {
                        seekBar.setProgress(0);
                        timestamp = "0:00";
                    }
                    setCurrentTimeText(timestamp);
                    int duration = audioService.getDuration();
                    // An unknown duration of -1 is likewise shown as 0:00 instead of a formatted
                    // negative time.
                    timestamp = (duration != -1 ?
                            TimeFormatter.format(duration) : "0:00");
                    setTotalTimeText(timestamp);
                    // While playing, the once-a-second progress loop is started; it stops
                    // reposting itself once playback is no longer playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // Each call installs a new listener, replacing the previous one. Only user drags
                // act: they seek the service only when this list is the one playing, while the
                // time label follows the drag in either case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and uses the active color; SEQUENTIAL and any other mode
     * reset the shuffle drawable and use the inactive color.
     */
    private void updateShuffleIcon(PlayMode which) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            int color;
            switch (which) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;
            }
            shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to this screen's list and to the service's list, reshuffling on SHUFFLE,
     * then redraws the icon, stores the mode name under PLAYLIST_MODE and shows the optional
     * toast.
     */
    private void setShuffleMode(PlayMode which, String toastMessage) {
        if (playlist != null) {
            playlist.playMode = which;
            if (which == PlayMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.playMode = which;
            if (which == PlayMode.SHUFFLE) {
                // The service list is shuffled only when its order differs from the freshly
                // shuffled screen list. When both fields point at one object, as after
                // onServiceConnected adopts the service list, the orders match and it is not
                // shuffled a second time; with no screen list it is shuffled unconditionally.
                boolean needShuffle = (playlist != null ?
                        !servicePlaylist.hasSameOrder(playlist) : true);
                if (needShuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(which);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", which.name());
                // commit returns after the write, and getShuffleMode reads the stored name on its
                // next call.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * ONE_TRACK gets the repeat-one drawable and the other modes the plain repeat drawable; OFF is
     * tinted with the inactive color and the two repeating modes end up tinted with the active
     * color.
     */
    private void updateRepeatIcon(RepeatMode which) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            boolean show = false;
            switch (which) {
                case OFF:
                    show = false;
                    break;
                case ONE_TRACK:
                    show = true;
                    break;
                case ALL_TRACKS:
                    show = true;
                    break;
                default:
                    break;
            }
            if (which == RepeatMode.ONE_TRACK) {
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
            }
            else {
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
            }
            int color = inactiveColor;
            if (show) {
                if (which == RepeatMode.ALL_TRACKS) {
                    color = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
                    repeatButton.setColorFilter(color);
                }
                color = activeColor;
            }
            repeatButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sends the mode to the service, sets it on this screen's list, redraws the icon and stores
     * the mode name under REPEAT_MODE, which getRepeatMode reads before any other source.
     */
    private void setRepeatMode(RepeatMode which, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(which);
        }
        if (playlist != null) {
            playlist.repeatMode = which;
        }
        updateRepeatIcon(which);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", which.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Both buttons share clickOk, so callers tell OK from Cancel by the button id; cancelListener
     * covers dismissal by back press or other cancellation, where no button fires.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickOk,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog confirmationDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickOk)
                .setNegativeButton(android.R.string.cancel, clickOk)
                .setOnCancelListener(cancelListener)
                .create();
        confirmationDialog.show();
    }

    /**
     * Exactly one of play and pause is visible. The playing flag counts only while this screen's
     * list is the service's list, so playback of another list shows the play button.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = (playing && isPlayingCurrentPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for a non-null URL that differs from the last failed stream URL; a null URL gives
     * false, and onPrepareDialog then shows empty metadata without fetching.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Requires a bound cache service and a non-empty name, then checks that the path the service
     * builds for that name exists on disk.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    // Hands the given playlist to the service, keeping the service's current track selected where possible.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // Matching runs only when the service holds a different object from this screen's
                // list; if that other list is also not the same as the new one, it is left on the
                // service and nothing is handed over.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int serviceIndex = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept only while it still points at the item the
                    // service is playing; otherwise the item is searched in the new list, first as
                    // an item and then by URI, giving -1 when nothing matches.
                    if (serviceIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(serviceIndex),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            serviceIndex = newPlaylist.indexOf(current);
                            if (serviceIndex == -1) {
                                serviceIndex = newPlaylist.indexOfUri(current.uri);
                            }
                        }
                        else {
                            serviceIndex = -1;
                        }
                    }
                    // An index the new list rejects, such as -1, leaves the new list's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(serviceIndex)) {
                        newPlaylist.setCurrentIndex(serviceIndex);
                    }
                }
                // The new list inherits the service's playback state, which saveListPosition later
                // stores by name.
                newPlaylist.playbackState = audioService.getState();
            }
            // Also reached when the service has no list, in which case the new list is handed over
            // without any index matching.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * Fills the dialog fields from the track and optional stream metadata and opens the info
     * dialog. The work is posted to the activity's handler so the dialog calls run on the thread
     * that created it, and the progress dialog is removed first.
     */
    private void showTrackInfo(final AudioItem track, final TrackMetadata2 metadata) {
        infoTask = null;
        pendingTrack = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String shoutcastText = "";
                    // Metadata counts only when it is not the shared empty instance, compared by
                    // identity; a track titled Live with song Tune gets the title Live, a blank
                    // line, then Tune.
                    if (metadata != null && metadata != TrackMetadata2.empty()) {
                        String newline = System.getProperty("line.separator");
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle = track.title + newline + newline +
                                    metadata.getSongTitle();
                        }
                        else {
                            trackInfoTitle = track.title;
                        }
                        // The stream text lists online or offline status, current and unique
                        // listeners, peak listeners, maximum listeners and bitrate, one per line;
                        // a status of 0 counts as offline.
                        shoutcastText = getString(metadata.status != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline) +
                                newline + getString(R.string.metadata_current_listeners,
                                metadata.currentListeners, metadata.uniqueListeners) + newline +
                                getString(R.string.metadata_peak_listeners,
                                        metadata.peakListeners) + newline +
                                getString(R.string.metadata_max_listeners,
                                        metadata.maxListeners) + newline +
                                getString(R.string.metadata_bitrate,
                                        metadata.bitrate);
                    } else {
                        trackInfoTitle = track.title;
                    }
                    trackInfoShoutcast = shoutcastText;
                    // Artist, album and year are cleared here, so onPrepareDialog hides those
                    // three sections for every track shown through this method.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = track.description;
                    // A freshly fetched dialog starts at the top; only a recreated one reuses a
                    // saved scroll offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(track.uri);
                }
            });
        }
    }

    /**
     * Stores the request and the item, then asks for external storage write access unless it is
     * already granted; with access it applies the sound at once and clears the pending pair.
     * Request codes map to sound types 1, 2 and 4, so REQUEST_SET_ALARM_SOUND, whose code is 3,
     * becomes type 4.
     */
    private void requestRingtonePermission(int requestCode, int itemIndex) {
        pendingRequestCode = requestCode;
        pendingRequestItem = itemIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the confirm dialog explains first and its OK button makes
            // the request; otherwise the system request is made directly. Either way the answer
            // arrives in onRequestPermissionsResult with the same code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestExternalStoragePermission();
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        requestCode);
            }
        }
        else {
            switch (requestCode) {
                case REQUEST_SET_RINGTONE:
                    setRingtoneFromItem(pendingRequestItem, 1);
                    break;
                case REQUEST_SET_NOTIFICATION_SOUND:
                    setRingtoneFromItem(pendingRequestItem, 2);
                    break;
                case REQUEST_SET_ALARM_SOUND:
                    setRingtoneFromItem(pendingRequestItem, 4);
                    break;
                default:
                    break;
            }
            pendingRequestCode = PERMISSION_DENIED;
            pendingRequestItem = PERMISSION_DENIED;
        }
    }

    /**
     * Remembers the request and asks the user to open the system screen for modifying system
     * settings; the result returns through onActivityResult with REQUEST_WRITE_SETTINGS, which
     * continues with requestRingtonePermission if access was granted. Cancel, dismissal and any
     * other button clear the pending pair.
     */
    private void requestSettingsPermission(int requestCode, int itemIndex) {
        pendingRequestCode = requestCode;
        pendingRequestItem = itemIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int buttonId) {
                        switch (buttonId) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = PERMISSION_DENIED;
                                pendingRequestItem = PERMISSION_DENIED;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens that settings screen for this app's
                                // package.
                                intent.setData(Uri.parse("package:com.RalveRex.NewProjectMedia"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            default:
                                pendingRequestCode = PERMISSION_DENIED;
                                pendingRequestItem = PERMISSION_DENIED;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = PERMISSION_DENIED;
                        pendingRequestItem = PERMISSION_DENIED;
                    }
                });
    }

    /**
     * Rationale dialog shown before the storage permission request; OK requests it with
     * pendingRequestCode so onRequestPermissionsResult can route the answer, and any other outcome
     * clears the pending pair.
     */
    private void requestExternalStoragePermission() {
        showConfirmDialog(getString(R.string.file_save_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int buttonId) {
                        switch (buttonId) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1598930014_a211a4fb8d.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingRequestCode);
                                break;
                            default:
                                pendingRequestCode = PERMISSION_DENIED;
                                pendingRequestItem = PERMISSION_DENIED;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = PERMISSION_DENIED;
                        pendingRequestItem = PERMISSION_DENIED;
                    }
                });
    }

    /**
     * Marks pendingRequestCode and pendingRequestItem as holding no request.
     */
    private static final int PERMISSION_DENIED = -1;
    /**
     * Request code for the system settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Permission request codes; requestRingtonePermission and onRequestPermissionsResult translate
     * them to sound types 1, 2 and 4.
     */
    private static final int REQUEST_SET_RINGTONE = 1;
    private static final int REQUEST_SET_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_SET_ALARM_SOUND = 3;

    /**
     * Context menu group ids carry the chosen action while item ids carry the row position;
     * onContextItemSelected switches on these values.
     */
    private static final int GROUP_ID_RINGTONE = 1;
    private static final int GROUP_ID_NOTIFICATION = 2;
    private static final int GROUP_ID_ALARM = 3;
    private static final int GROUP_ID_SHARE = 4;
    private static final int GROUP_ID_TRACK_INFO = 6;
    private static final int GROUP_ID_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_ID_DOWNLOAD = 12;
    private static final int GROUP_ID_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_ID_ACTION_PLAY = 14;
    private static final int GROUP_ID_ACTION_PLAY2 = 15;
    private static final int GROUP_ID_ACTION_PAUSE = 16;
    private static final int GROUP_ID_ACTION_STOP = 17;
    private static final int GROUP_ID_RESET_POSITION = 18;
    private static final int GROUP_ID_DELETE_DOWNLOAD = 19;

    /**
     * Request code and row index kept across the permission round trip, so the callbacks know
     * which sound to set from which track; -1 when idle.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestItem = -1;

    /**
     * Derives the active color for controls and the inactive color for the shuffle and repeat
     * indicators, then tints the buttons and colors the title and time text. The literal that
     * onCreate passes selects the toolbar theme's primary text color; any other value, as from
     * onToolbarSwatchReady, becomes the active color directly.
     */
    private void applyToolbarTheme(int toolbarColor) {
        if (toolbarColor == 0xFFFFFFFF) {
            int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.resolveTheme(this, theme));
            }
        }
        else {
            activeColor = toolbarColor;
        }
        // The inactive color starts equal to the active one and becomes the theme's secondary text
        // color, derived from the active color, when a toolbar theme resolves.
        inactiveColor = activeColor;
        int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.resolveTheme(this, theme), activeColor);
        }
        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView text = (TextView) findViewById(R.id.track_title);
        if (text != null) {
            text.setTextColor(activeColor);
        }
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(activeColor);
        }
        view = (ImageView) findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        // Indicators start in the inactive color; updateShuffleIcon and updateRepeatIcon switch
        // them to the active color when a mode is on.
        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        time = (TextView) findViewById(R.id.time_total);
        if (time != null) {
            time.setTextColor(activeColor);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so later comparisons and saved
     * state follow the last title requested; the view is looked up once and cached until playTrack
     * or onStop clears it.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * False when either side is missing. Otherwise it is whatever isSameAs reports for the
     * service's list.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean isPlaying = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            isPlaying = playlist.isSameAs(servicePlaylist);
        }
        return isPlaying;
    }

    /**
     * Before API 23 the settings write permission is granted at install time, so only newer
     * systems need the runtime check.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Only a telephony service reporting PHONE_TYPE_NONE counts as no radio; a missing service
     * counts as having one.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in order for mounted external storage, a list, a valid item, a non-live source and,
     * for ringtones, a phone radio, showing a long toast for the first failure; otherwise it
     * starts SetRingtoneService with the item, the list's asset folder and the type.
     * typeOfRingtone is 1, 2 or 4, and getSetRingtoneTypeName throws for any other value when it
     * builds a message.
     */
    private void setRingtoneFromItem(int itemIndex, int typeOfRingtone) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(Audioplayer_1598930014_a211a4fb8d.this, getString(R.string.unable_to_set_no_external_storage,
                    getSetRingtoneTypeName(typeOfRingtone)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(itemIndex)) {
                item = playlist.getItem(itemIndex);
            }
            if (item != null) {
                if (item.sourceType.isLiveStream()) {
                    Toast.makeText(Audioplayer_1598930014_a211a4fb8d.this, getString(R.string.unable_to_set_live_stream,
                            getSetRingtoneTypeName(typeOfRingtone)), Toast.LENGTH_LONG).show();
                    return;
                }
                // Types 2 and 4, notification and alarm, may still be set on a device without a
                // radio; only type 1 is refused.
                if (!hasPhoneRadio() && typeOfRingtone == 1) {
                    Toast.makeText(Audioplayer_1598930014_a211a4fb8d.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(Audioplayer_1598930014_a211a4fb8d.this, SetRingtoneService.class);
                intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_TYPE", typeOfRingtone);
                startService(intent);
            }
            else {
                Toast.makeText(Audioplayer_1598930014_a211a4fb8d.this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(Audioplayer_1598930014_a211a4fb8d.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the pending sound when the first result is a grant; an empty result array counts as
     * denial. Codes other than the three sound requests go to the superclass, and the pending pair
     * is cleared after every result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SET_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingRequestItem, 1);
                }
                break;
            }

            case REQUEST_SET_ALARM_SOUND: {
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingRequestItem, 4);
                }
                break;
            }

            case REQUEST_SET_NOTIFICATION_SOUND: {
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingRequestItem, 2);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = PERMISSION_DENIED;
        pendingRequestItem = PERMISSION_DENIED;
    }

    /**
     * Maps a sound type to its display name for toasts: 1 ringtone, 2 notification sound, 4 alarm
     * sound.
     */
    private String getSetRingtoneTypeName(int typeOfRingtone) {
        switch (typeOfRingtone) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + typeOfRingtone);
        }
    }

    /**
     * Only the fully mounted state counts; read-only media fails the check.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Named preferences file holding the shuffle and repeat modes, separate from the activity
     * preferences that restoreListPosition and saveListPosition use.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.RalveRex.NewProjectMedia.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The stored preference comes first. Because the read supplies OFF as its default, the
     * fallbacks to the list, then the service, then OFF apply only when no preferences object is
     * returned.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode result = loadRepeatModePref();
        if (result == null) {
            if (playlist != null) {
                result = playlist.repeatMode;
            }
            else if (audioService != null) {
                result = audioService.getRepeatMode();
            }
            else {
                result = RepeatMode.OFF;
            }
        }
        return result;
    }

    /**
     * Same order as getRepeatMode with SEQUENTIAL as the default, so with nothing stored the
     * result is SEQUENTIAL rather than the list's own mode.
     */
    private PlayMode getShuffleMode() {
        PlayMode result = loadShuffleModePref();
        if (result == null) {
            if (playlist != null) {
                result = playlist.playMode;
            }
            else if (audioService != null) {
                result = audioService.getPlayMode();
            }
            else {
                result = PlayMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * valueOf requires the stored string to be an exact RepeatMode constant name, as setRepeatMode
     * writes it; any other text throws.
     */
    private Playlist.RepeatMode loadRepeatModePref() {
        RepeatMode result = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            result = RepeatMode.valueOf(prefs.getString(
                    "REPEAT_MODE", RepeatMode.OFF.name()));
        }
        return result;
    }

    /**
     * Same rule for PlayMode names written by setShuffleMode under PLAYLIST_MODE.
     */
    private Playlist.PlayMode loadShuffleModePref() {
        PlayMode result = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            result = PlayMode.valueOf(prefs.getString(
                    "PLAYLIST_MODE",
                    PlayMode.SEQUENTIAL.name()));
        }
        return result;
    }

    /**
     * The time views are looked up on first use and then reused; onStop does not clear them.
     */
    private void setTotalTimeText(String timestamp) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timestamp);
        }
    }

    private void setCurrentTimeText(String timestamp) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timestamp);
        }
    }

    /**
     * Asks the playlist manager to rebuild this screen's list from its resource arrays. A list
     * built from an expander given the name, modes and activity class is put in the manager's
     * static holder first, then the array ids, JSON file name and save-after-expand flag travel in
     * the intent. The answer arrives as PLAYLIST_EXPANDED or ERROR, and both handlers end the
     * refresh animation started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1598930014_a211a4fb8d_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1598930014_a211a4fb8d/playlist_5";
        expander.advanceMode = AdvanceMode.AUTOMATIC;
        expander.playMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();
        Audioplayer_1598930014_a211a4fb8d_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1598930014_a211a4fb8d_track_files);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1598930014_a211a4fb8d_track_titles);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1598930014_a211a4fb8d_track_descriptions);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1598930014_a211a4fb8d_track_types);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598930014_a211a4fb8d_playlist.json");
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Asks the manager to load the saved JSON list, passing the file name and a maximum age in
     * milliseconds; callers pass 24 hours or 0. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, the latter leading to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1598930014_a211a4fb8d_PlaylistManager.class);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598930014_a211a4fb8d_playlist.json");
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Installs an adapter on the first call and otherwise gives the existing adapter the current
     * list, then restores the saved scroll position. With both a list and a service it consumes a
     * pending auto-play track or a pending refresh; when neither is pending it returns early.
     */
    private void refreshList() {
        if (trackList != null) {
            if (trackList.getAdapter() == null) {
                AudioListAdapter adapter = new AudioListAdapter(Audioplayer_1598930014_a211a4fb8d.this,
                        Audioplayer_1598930014_a211a4fb8d.this, Audioplayer_1598930014_a211a4fb8d.this,
                        playlist, R.layout.audio_list_row_audioplayer_1598930014_a211a4fb8d);
                trackList.setAdapter(adapter);
            }
            else {
                AudioListAdapter adapter = (AudioListAdapter) trackList.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            restoreListPosition();
            if (playlist != null && audioService != null) {
                if (autoPlayTrack >= 0) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean isPlayingThisPlaylist = (playlist.isSameAs(servicePlaylist));
                    // Auto-play starts only if the service is stopped, or paused on another list;
                    // a service paused on this same list keeps its place. autoPlayTrack is cleared
                    // even when nothing starts.
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !isPlayingThisPlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                }
                else if (pendingRefresh) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean isPlayingThisPlaylist = (playlist.isSameAs(servicePlaylist));
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !isPlayingThisPlaylist)) {
                        playTrack(0);
                    }
                }
                else {
                    return;
                }
                pendingRefresh = false;
            }
        }
    }

    /**
     * Builds share text: the title plus album, artist and year in parentheses where present, then
     * the URI for remote items. For example title Song, album A, no artist and year 2001 give Song
     * (A, 2001). An item without a title uses its URI, a null item gives an empty description, and
     * the result is wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.title;
            if (description != null && description.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean haveAlbum = !(album == null || album.length() <= 0);
                boolean haveArtist = !(artist == null || artist.length() <= 0);
                boolean haveYear = !(year == null || year.length() <= 0);
                if (haveAlbum || haveArtist || haveYear) {
                    description += " (";
                    if (haveAlbum) {
                        description += album;
                        if (haveArtist) {
                            description += ", " + artist;
                        }
                        if (haveYear) {
                            description += ", " + year;
                        }
                    }
                    else if (haveArtist) {
                        description += artist;
                        if (haveYear) {
                            description += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        description += year;
                    }
                    description += ")";
                }
                if (item.isRemote()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.uri;
                }
            }
            else {
                description = item.uri;
                if (description == null || description.length() <= 0) {
                    description = "";
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Collapses the refresh action view if the item exists and clears the pending flag.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    /**
     * Expands the refresh action view if the menu item exists; otherwise sets refreshAnimating so
     * onCreateOptionsMenu starts it once the item is found. After a successful start the flag is
     * false.
     */
    private void startRefreshAnimation() {
        boolean waiting = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            waiting = false;
        }
        refreshAnimating = waiting;
    }

    /**
     * Delegates to the shared static checker, passing the theme name given here.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.check(this, "material");
    }

    /**
     * Created with the activity, so posted runnables run on the main thread; showTrackInfo and
     * onPrepareDialog post dialog changes through it.
     */
    private final Handler handler = new Handler();

    /**
     * Ids for showDialog: onCreateDialog builds each dialog once and onPrepareDialog refreshes it
     * before each showing.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Lazily looked-up views; play and pause are also fetched in onCreate to attach click
     * listeners.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Layout source id, defaulted in onCreate; share texts fall back to its source name when no
     * track can be described.
     */
    int currentSource = -1;
    private TextView trackTitleView;

    private Toast statusToast = null;
    private SeekBar seekBar;

    /**
     * Starting colors, replaced by applyToolbarTheme in onCreate and again when the toolbar swatch
     * arrives.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;

    /**
     * Set in onServiceConnected; neither onStop nor onServiceDisconnected clears it, so a non-null
     * value does not by itself mean the service is still bound.
     */
    private AudioService audioService;
    /**
     * Binding callbacks for AudioService; the service object is read from the binder's serviceRef.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // The controls are refreshed first so they match the service before the list hand-off
            // below.
            updateTrackUi();
            if (audioService != null && isPlayingCurrentPlaylist()) {
                if (audioService.getState() == PlaybackState.Paused) {
                    if (timeBlinker != null) {
                        timeBlinker.start();
                    }
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An absent or empty service list takes this screen's list. A matching list is
                // adopted instead, so this screen and the service share one Playlist object and
                // the adapter shows it. A different list on the service is left alone.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setCacheEnabled(false);
                }
                else if (playlist.isSameAs(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 0;
                    audioService.setCacheEnabled(false);
                    AudioListAdapter listAdapter = (AudioListAdapter) trackList.getAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
                // Unlike refreshList, auto-play here starts without checking the service's state;
                // either way autoPlayTrack and pendingRefresh are cleared.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingRefresh = false;
                } else if (pendingRefresh) {
                    playTrack(0);
                    pendingRefresh = false;
                }
            }
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its reference.
            serviceBound = false;
        }
    };

    /**
     * serviceBound is true from onServiceConnected until onStop or a disconnect;
     * serviceBindRequested keeps onStart from binding again while a request is pending. onStop
     * resets both only when bound.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1598930014_a211a4fb8d_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Back from the system settings screen: if write access is now granted and a request is
     * pending, the storage permission step follows; without access the pending pair is cleared.
     * The superclass sees every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingRequestCode != PERMISSION_DENIED &&
                            pendingRequestItem != PERMISSION_DENIED) {
                        requestRingtonePermission(pendingRequestCode, pendingRequestItem);
                    }
                }
                else {
                    pendingRequestCode = PERMISSION_DENIED;
                    pendingRequestItem = PERMISSION_DENIED;
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the controls and the list, restores dialog, title and refresh state from the bundle,
     * reads the auto-play extra, then obtains the playlist: through the manager when expandable,
     * straight from resources otherwise, or left to a manager request already under way. Receivers
     * and the service binding follow in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1598930014_a211a4fb8d_activity_title);
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            // The stub inflates the music controls; NO_ID lets the inflated root keep the id from
            // its own layout.
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(ViewStub.NO_ID);
            View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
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
        ImageButton forwardButton = (ImageButton) findViewById(R.id.next);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(this);
        }
        // forwardButton is reused to attach this listener to the shuffle and repeat indicators, so
        // onClick receives the six controls wired here.
        forwardButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(this);
        }
        forwardButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(this);
        }
        trackList = (RecyclerView) findViewById(R.id.recycler);
        // Declares that adapter changes do not change the list view's own size, so RecyclerView
        // need not re-measure it on each change.
        trackList.setHasFixedSize(true);
        trackListLayout = new LinearLayoutManager(this);
        trackList.setLayoutManager(trackListLayout);
        if (currentSource == -1) {
            currentSource = LayoutHelper.getDefaultId(this);
        }
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");
            // Keys match those written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = (AudioItem) savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            // A restored pendingTrack means a metadata fetch was under way; together with
            // showingTrackInfo it selects a zero maximum age for the load below.
            gettingTrackInfo = (pendingTrack != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored title is pushed to the view at once so it appears before the
                // service reports anything.
                setTrackTitle(statusText);
            }
            refreshAnimating = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent playIntent = getIntent();
        if (playIntent != null) {
            // -1 when the extra is absent, meaning no auto-play.
            autoPlayTrack = playIntent.getIntExtra("AutoPlayTrack", -1);
            playIntent.getBooleanExtra("fromNotification", false);
        }
        pendingRefresh = false;
        // When the manager is already loading or expanding, for example after a rotation, no new
        // request is made; the result comes through its broadcast.
        boolean managerRunning = Audioplayer_1598930014_a211a4fb8d_PlaylistManager.isLoadingOrExpanding(this);
        if (!managerRunning) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1598930014_a211a4fb8d_track_types,
                    R.array.Audioplayer_1598930014_a211a4fb8d_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000; replaced by 0 when a
                // track-info dialog is showing or being fetched.
                long maxAgeMillisecs = 24 * 60 * 60 * 1000L;
                if (showingTrackInfo || gettingTrackInfo) {
                    maxAgeMillisecs = 0;
                }
                loadPlaylist(maxAgeMillisecs);
            }
            else {
                // Non-expandable lists are built synchronously from the four resource arrays with
                // the stored modes and shown straight away.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1598930014_a211a4fb8d/playlist_5";
                Playlist.PlaylistExpander loaded = expander.fromResources(this,
                        R.array.Audioplayer_1598930014_a211a4fb8d_track_files,
                        R.array.Audioplayer_1598930014_a211a4fb8d_track_titles,
                        R.array.Audioplayer_1598930014_a211a4fb8d_track_descriptions,
                        R.array.Audioplayer_1598930014_a211a4fb8d_track_types);
                loaded.advanceMode = AdvanceMode.AUTOMATIC;
                loaded.playMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                loaded.activityClassName = getClass().getName();
                playlist = loaded.build();
                refreshList();
            }
        }
        else {
            // On a fresh start expandability is recomputed; after recreation the restored values
            // stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1598930014_a211a4fb8d_track_types,
                        R.array.Audioplayer_1598930014_a211a4fb8d_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1598930014_a211a4fb8d_PlaylistManager.isExpanding(this)) {
                // The refresh animation resumes if an expansion is still running; its broadcast
                // ends it.
                startRefreshAnimation();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, contentAdLayout);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // The literal matches the check in applyToolbarTheme, so the first theming takes the
        // toolbar theme's text colors.
        applyToolbarTheme(0xFFFFFFFF);
    }

    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();

    /**
     * Reads the player type, binds the audio service unless a binding exists or is pending,
     * registers whichever of the three receivers is null, then refreshes the controls. Binding
     * completes asynchronously, so this updateTrackUi may show the reset state until
     * onServiceConnected redraws.
     */
    @Override
    public void onStart() {
        super.onStart();
        streamType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.RalveRex.NewProjectMedia.audio.action.START", null,
                    this, AudioService.class);
            // The START action carries player type 0, the same type this screen sets on the
            // service elsewhere.
            serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (audioStateReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioStateReceiver = new AudioServiceReceiver();
            if (audioStateReceiver != null) {
                localBroadcastManager.registerReceiver(audioStateReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        updateTrackUi();
    }

    /**
     * Once-a-second progress loop posted on the seek bar: copies the service position into the bar
     * and the time label and reposts itself only while the service is playing, so pausing or
     * stopping ends it. It does nothing once onStop has cleared the seek bar.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        String timestamp = TimeFormatter.format(currentPosition);
                        setCurrentTimeText(timestamp);
                    }
                    else {
                        // An unknown position of -1 goes to the seek bar unchanged while the label
                        // shows 0:00.
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Saves an expandable list unless the manager is already saving or expanding, cancels the
     * cache pass, unbinds, unregisters the receivers and drops cached views. Broadcasts sent while
     * stopped are therefore not seen; onStart's updateTrackUi and onServiceConnected resynchronise
     * afterwards.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1598930014_a211a4fb8d_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioStateReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioStateReceiver);
            audioStateReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cleared so the next start looks these views up again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Routes control buttons: play and pause send actions to the service, prev and next go through
     * the service only when it is playing this list, and the indicators toggle shuffle or cycle
     * repeat.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            Context context = this;
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // Play hands this list to the service first, so pressing play takes over
                        // from any other list; TRACK_INDEX is the list's current index, or 0
                        // without a list.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                        Intent playIntent = new Intent(audioService.getPlayAction(), null,
                                context, audioService.getClass());
                        int currentTrack = (playlist != null ? playlist.getCurrentIndex() : 0);
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", currentTrack);
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                        startService(playIntent);
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                                context, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                context, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;

                case R.id.prev:
                    // When another list is playing, prev and next only move this list's current
                    // index, which the play button then starts from, and the rows are rebound.
                    if (isPlayingCurrentPlaylist()) {
                        Intent rewindIntent = new Intent(audioService.getRewindAction(), null,
                                context, audioService.getClass());
                        startService(rewindIntent);
                    }
                    else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(Audioplayer_1598930014_a211a4fb8d.this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isPlayingCurrentPlaylist()) {
                        Intent skipIntent = new Intent(audioService.getSkipAction(), null,
                                context, audioService.getClass());
                        startService(skipIntent);
                    }
                    else if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(Audioplayer_1598930014_a211a4fb8d.this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.indicator_shuffle:
                    // Shuffle toggles between SEQUENTIAL and SHUFFLE; the toast names the new
                    // state.
                    if (getShuffleMode() == PlayMode.SEQUENTIAL) {
                        setShuffleMode(PlayMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        setShuffleMode(PlayMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat:
                    RepeatMode currentMode = getRepeatMode();
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, one step per
                    // press.
                    switch (currentMode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;

                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;

                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF,
                                    getString(R.string.repeat_is_off));
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Inflates the list menu, pins or removes the share item, keeps the refresh item only when
     * needRefreshAction is set and replays a refresh animation requested before the menu existed;
     * editing is turned off in the superclass call.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareOptionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            // refreshMenuItem is captured here because startRefreshAnimation needs it; while it is
            // null the animation is deferred.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        boolean canEdit = false;
        return super.onCreateOptionsMenu(menuInflater, menu, canEdit);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item id is the list position and group id is the action, as set in
        // onCreateContextMenu. -1 is not a list item.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        // Each action checks its own enable flag or list; a group not listed goes to the
        // superclass, and listed groups return true even when nothing was done.
        final int groupId = item.getGroupId();
        switch (groupId) {
            case GROUP_ID_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audio = playlist.getItem(position);
                    if (audio != null) {
                        pendingTrack = audio;
                        // Showing the progress dialog runs onPrepareDialog, which starts the
                        // metadata fetch for pendingTrack.
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case GROUP_ID_RINGTONE:
                if (ringtoneMenuEnabled) {
                    // On API 23 and later without access, the settings write permission is
                    // obtained first and onActivityResult then continues to the storage permission
                    // step.
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_SET_RINGTONE, position);
                    }
                    else {
                        requestSettingsPermission(REQUEST_SET_RINGTONE, position);
                    }
                }
                break;

            case GROUP_ID_NOTIFICATION:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_SET_NOTIFICATION_SOUND, position);
                    }
                    else {
                        requestSettingsPermission(REQUEST_SET_NOTIFICATION_SOUND, position);
                    }
                }
                break;

            case GROUP_ID_ALARM:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_SET_ALARM_SOUND, position);
                    }
                    else {
                        requestSettingsPermission(REQUEST_SET_ALARM_SOUND, position);
                    }
                }
                break;

            case GROUP_ID_SHARE:
                if (shareMenuEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null) {
                            String description = describeTrack(audio);
                            if (description.length() == 0) {
                                description = getString(R.string.listening_to,
                                        LayoutHelper.getSourceName(this, currentSource));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, description);
                        }
                        else {
                            Toast.makeText(Audioplayer_1598930014_a211a4fb8d.this,
                                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(Audioplayer_1598930014_a211a4fb8d.this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case GROUP_ID_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem audio = playlist.getItem(position);
                    // Only remote items that are not live streams are downloaded.
                    if (audio != null && audio.isRemote() && !audio.sourceType.isLiveStream()) {
                        // PendingIntent request codes come from IdGenerator so each download's
                        // play and reload intents stay distinct; intents with equal codes and
                        // contents would share one PendingIntent.
                        int requestCode = IdGenerator.next();
                        Playlist current = playlist;
                        String title = audio.title;
                        Intent playIntent = new Intent("com.RalveRex.NewProjectMedia.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                        if (current != null) {
                            playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_ID", current.id);
                        }
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1598930014_a211a4fb8d_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TITLE", title);
                        }
                        // The service also receives a pending intent that reloads this screen's
                        // saved list through the manager, along with the list id, the manager
                        // action prefix and the track title when present.
                        Intent loadIntent = Audioplayer_1598930014_a211a4fb8d_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1598930014_a211a4fb8d_playlist.json");
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        // A bound cache service starts the download directly; otherwise a DOWNLOAD
                        // intent starts the cache service with the same auto-play intent.
                        if (autoplayIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audio.uri, false, true, autoplayIntent);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", audio.uri);
                                downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY_INTENT",
                                        autoplayIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(Audioplayer_1598930014_a211a4fb8d.this,
                                    R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case GROUP_ID_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audio = playlist.getItem(position);
                    if (audio != null && audio.isRemote() && !audio.sourceType.isLiveStream()) {
                        // Plain download without auto-play, by service call or start intent
                        // depending on whether the cache service is bound.
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", audio.uri);
                            cacheIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                        else {
                            audioCacheService.download(audio.uri);
                        }
                    }
                }
                break;

            case GROUP_ID_CANCEL_DOWNLOAD:
                // Cancelling requires a bound cache service; without one nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audio = playlist.getItem(position);
                    if (audio != null) {
                        audioCacheService.cancelDownload(audio.uri);
                    }
                }
                break;

            case GROUP_ID_ACTION_PLAY:
            case GROUP_ID_ACTION_PLAY2:
                playTrack(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case GROUP_ID_ACTION_PAUSE:
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean isPlayingThisPlaylist = (playlist.isSameAs(servicePlaylist));
                    // Pause and stop act only on the row that is current in the list the service
                    // is playing; other rows are ignored.
                    if (isPlayingThisPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);
                        Intent standbyIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(standbyIntent);
                    }
                }
                break;

            case GROUP_ID_ACTION_STOP:
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean isPlayingThisPlaylist = (playlist.isSameAs(servicePlaylist));
                    if (isPlayingThisPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);
                        Intent standbyIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(standbyIntent);
                    }
                }
                break;

            case GROUP_ID_RESET_POSITION:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean isPlayingThisPlaylist = (playlist.isSameAs(servicePlaylist));
                    // For the current track the player seeks to 0 and the cached progress is
                    // reset; for any other row only the cached progress is reset, which needs a
                    // bound cache service. Rows are rebound only if something changed.
                    if (isPlayingThisPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            String uri = playlist.getUri(position);
                            audioCacheService.setProgress(uri, 0);
                        }
                        changed = true;
                    }
                    else if (audioCacheService != null) {
                        String uri = playlist.getUri(position);
                        audioCacheService.setProgress(uri, 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case GROUP_ID_DELETE_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audio = playlist.getItem(position);
                    if (audio != null) {
                        // Deletion goes through the bound cache service, or through a DELETE
                        // intent when it is not bound.
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", audio.uri);
                            startService(cacheIntent);
                        }
                        else {
                            audioCacheService.deleteCache(audio.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Handles stop, repeat, shuffle, refresh and share; items not handled here, and items reported
     * as unhandled, go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(Audioplayer_1598930014_a211a4fb8d.this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                break;

            case R.id.repeat_mode_off:
                // Repeat choices need a list; without one the item passes to the superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    handled = false;
                }
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlayMode.SEQUENTIAL, null);
                // The shuffle choices apply the mode but report the item as unhandled, so the
                // superclass also receives it.
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(PlayMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.refresh:
                // The scroll position is saved before the rebuild so refreshList can restore it
                // when the expanded list arrives.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.share:
                String description = "";
                // An active service supplies the share text: its now-playing text unless it is the
                // placeholder, plus the URI of a remote current item; for example now-playing Tune
                // from a remote URI gives the listening_to text for Tune, a space and the URI.
                if (audioService != null && audioService.isActive()) {
                    String suffix = audioService.getNowPlayingText();
                    if (suffix != null && suffix.length() > 0 &&
                            !suffix.equals(getString(R.string.no_track))) {
                        description = getString(R.string.listening_to, suffix);
                    }
                    AudioItem playing = audioService.getCurrentItem();
                    if (playing != null && playing.isRemote()) {
                        if (description.length() > 0) {
                            description += " ";
                        }
                        description += playing.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audio = playlist.getCurrentItem();
                    description = describeTrack(audio);
                }
                if (description.length() == 0) {
                    description = getString(R.string.listening_to,
                            LayoutHelper.getSourceName(this, currentSource));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, description);
                startActivity(intent);
                break;

            default:
                handled = false;
                break;
        }
        if (handled) {
            return handled;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
     * opens; any repeat mode other than ONE_TRACK and ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int modeItemId = (getShuffleMode() == PlayMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem modeItem = subMenu.findItem(modeItemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int modeItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        modeItemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        modeItemId = R.id.repeat_mode_all;
                        break;

                    default:
                        break;
                }
                MenuItem modeItem = subMenu.findItem(modeItemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // For expandable lists the ad state is reset and the manager's last status decides the
        // reload: EXPANDED expands again from resources, SAVED loads the saved file with a 24-hour
        // maximum age, and any other status does nothing.
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audioplayer_1598930014_a211a4fb8d_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillisecs = 24 * 60 * 60 * 1000L;
                loadPlaylist(maxAgeMillisecs);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the scroll position and current track on each pause so restoreListPosition finds
        // them on return.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Builds each dialog once; contents are filled in onPrepareDialog. The info view is kept in
     * trackInfoView for that step and for the scroll offset saved in onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog infoDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int button) {
                                // Clearing the flag on OK or cancel keeps the dialog from being
                                // reopened after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                return infoDialog;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the running fetch and removes the dialog so it is rebuilt next
                // time; with no task, cancel only dismisses it.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrack = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                return progressDialog;

            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Runs before each showing. For the info dialog it writes title, artist, album, year, stream
     * text and description into their views, hiding the heading, line and text of any empty
     * section; for the progress dialog it starts the metadata fetch for pendingTrack.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        String title = trackInfoTitle;
                        // An empty title shows the no-title string.
                        if (title == null || title.length() <= 0) {
                            title = getString(R.string.track_has_no_title);
                        }
                        titleText.setText(title);
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the new text has been laid
                                // out.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_GETTING_TRACK_INFO:
                if (pendingTrack != null) {
                    final AudioItem track = pendingTrack;
                    // Live streams fetch stream metadata unless this URL failed last time, in
                    // which case the dialog opens at once with empty metadata.
                    if (track.sourceType.isLiveStream()) {
                        if (isNewBadHtml(track.uri)) {
                            pendingTrack = track;
                            TrackInfoListener listener = new TrackInfoListener() {
                                @Override
                                public void onTrackInfoLoaded(TrackMetadata2 result) {
                                    showTrackInfo(track, result);
                                }

                                @Override
                                public void onTrackInfoFailed(String url, int code) {
                                    // Only codes -3 and -1 mark the URL, so the next request for
                                    // it skips the fetch.
                                    if (code == -3 || code == -1) {
                                        lastBadHtml = url;
                                    }
                                }
                            };
                            MetadataTask task = new MetadataTask(listener);
                            infoTask = task;
                            task.execute(new String[] { track.uri });
                        }
                        else {
                            showTrackInfo(track, TrackMetadata2.empty());
                        }
                    }
                    else {
                        pendingTrack = track;
                        FileMetadataListener listener = new Audioplayer_1598930014_a211a4fb8d$17(this, track);
                        // Files inside the app assets are opened through the asset manager,
                        // prefixed by the list's asset folder when one is set; folder music and
                        // URI a.mp3 open music/a.mp3.
                        if (track.isAsset()) {
                            AssetMetadataTask task = new AssetMetadataTask(listener);
                            infoTask = task;
                            try {
                                String folder = playlist != null ? playlist.assetFolder : null;
                                String fileUri = track.uri;
                                String assetName = fileUri;
                                if (folder != null && !"".equals(folder)) {
                                    assetName = folder + "/" + fileUri;
                                }
                                AssetFileDescriptor file = getAssets().openFd(assetName);
                                task.execute(new AssetFileDescriptor[] { file });
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingTrack = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            // Other files are read by URI in a background task.
                            AudioLoadTask task = new AudioLoadTask(listener);
                            infoTask = task;
                            task.execute(new String[] { track.uri });
                        }
                    }
                }
                else {
                    // Without a pending track the progress dialog is removed on the handler's next
                    // pass.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes the keys that onCreate reads back. The info dialog's scroll offset is read from its
     * view only while the dialog is showing; otherwise no offset is written and onCreate restores
     * 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null pendingTrack is not stored, so onCreate reads null and treats no fetch as
        // running.
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when the system retains state across a configuration change; the next onPause clears
        // it.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // A delayed ad load refills the same content ad layout that onCreate filled.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, contentAdLayout);
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        // A background of -1 leaves the controls' background unchanged; the foreground color is
        // passed to applyToolbarTheme as the new active color in either case.
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout musicLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (musicLayout != null) {
                musicLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarTheme(foregroundColor);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598930014_a211a4fb8d.PlaylistManager.action.SAVE", null,
                this, Audioplayer_1598930014_a211a4fb8d_PlaylistManager.class);
        intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598930014_a211a4fb8d_playlist.json");
        // The list is put in the manager's static holder before the SAVE intent starts the
        // service, so the manager finds it when it handles the request.
        Audioplayer_1598930014_a211a4fb8d_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void restoreListPosition() {
        // Reads the row index stored by saveListPosition from the activity's own preferences,
        // defaulting to 0.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (trackListLayout != null) {
                trackListLayout.scrollToPosition(index);
            }
        }
    }

    private void saveListPosition() {
        if (trackListLayout != null) {
            int index = trackListLayout.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION, returned when no row is fully visible, is stored as 0.
            if(index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        // The playback state name and current index are stored alongside the
                        // scroll position.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Background pass that reconciles the cache records of each track in player's list with the
     * files on disk and with the playback service's state, then rebinds rows if any record
     * changed. It reads the activity's fields from the worker thread, and the loop checks
     * isCancelled before each track so onStop's cancel ends it early.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Activity whose list, services and views the task reads; it must be non-null before
         * execute, since doInBackground dereferences it.
         */
        Audioplayer_1598930014_a211a4fb8d player;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            if (player.playlist != null && player.audioCacheService != null) {
                // Cache settings are read once per pass.
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean queuingEnabled = CacheSettings.isAutoDownloadEnabled();
                if (player.audioService != null) {
                    boolean isPlayingThisPlaylist = (player.playlist.isSameAs(player.audioService.getPlaylist()));
                    // When another list is playing, the empty item is compared instead of the
                    // service's current item.
                    AudioItem playerCurrent = isPlayingThisPlaylist ?
                            player.audioService.getCurrentItem() : AudioItem.empty();
                    int numberOfTracks = player.playlist.size();
                    for (int i = 0; i < numberOfTracks && !isCancelled(); ++i) {
                        AudioItem nextTrack = player.playlist.getItem(i);
                        if (nextTrack != null) {
                            String sourceUri = nextTrack.uri;
                            boolean isCurrentTrack = nextTrack.isSameAs(playerCurrent);
                            if (player.audioCacheService.hasItem(sourceUri)) {
                                CacheItem cacheItem = player.audioCacheService.getCacheItem(sourceUri);
                                // A record marked cached loses that mark when caching is off or
                                // its file is gone; a DOWNLOADED record becomes saved when the
                                // file exists and returns to NONE otherwise, so caching disabled
                                // with state DOWNLOADED gives NONE.
                                if (cacheItem.cached) {
                                    boolean exists = (cachingEnabled && player.isCachedFileAvailable(cacheItem.path));
                                    if (!exists) {
                                        player.audioCacheService.setSaved(sourceUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheState.DOWNLOADED) {
                                    boolean exists = (cachingEnabled && player.isCachedFileAvailable(cacheItem.path));
                                    if (exists) {
                                        player.audioCacheService.setSaved(sourceUri, true);
                                    } else {
                                        player.audioCacheService.setState(sourceUri, CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued remote non-live tracks start
                                // downloading; a PLAYING or STREAMING record for a track that is
                                // not this list's current track becomes STOPPED.
                                if (queuingEnabled && cacheState == CacheState.QUEUED) {
                                    if (nextTrack.isRemote() && !nextTrack.sourceType.isLiveStream()) {
                                        player.audioCacheService.download(nextTrack.uri);
                                    }
                                } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                    if (!isPlayingThisPlaylist || !isCurrentTrack) {
                                        player.audioCacheService.setState(sourceUri, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current track of this list becomes STREAMING when the service is
                            // playing and reports ready, PLAYING when playing but not ready, and
                            // PAUSED when paused; otherwise it is left as it is.
                            if (isPlayingThisPlaylist && isCurrentTrack) {
                                if (player.audioService.isPlaying()) {
                                    if (player.audioService.isReady()) {
                                        player.audioCacheService.setState(sourceUri, CacheState.STREAMING);
                                    } else {
                                        player.audioCacheService.setState(sourceUri, CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (player.audioService.isPaused()) {
                                    player.audioCacheService.setState(sourceUri, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without an audio service only the file checks run; playback states are left
                    // alone.
                    int numberOfTracks = player.playlist.size();
                    for (int i = 0; i < numberOfTracks && !isCancelled(); ++i) {
                        AudioItem nextTrack = player.playlist.getItem(i);
                        if (nextTrack != null) {
                            String sourceUri = nextTrack.uri;
                            if (player.audioCacheService.hasItem(sourceUri)) {
                                CacheItem cacheItem = player.audioCacheService.getCacheItem(sourceUri);
                                boolean exists;
                                if (cacheItem.cached) {
                                    exists = (cachingEnabled && player.isCachedFileAvailable(cacheItem.path));
                                    if (!exists) {
                                        player.audioCacheService.setSaved(sourceUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheState.DOWNLOADED) {
                                    exists = (cachingEnabled && player.isCachedFileAvailable(cacheItem.path));
                                    if (exists) {
                                        player.audioCacheService.setSaved(sourceUri, true);
                                    } else {
                                        player.audioCacheService.setState(sourceUri, CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (player.playlist != null) {
                AudioCacheService cacheService = player.audioCacheService;
            }
            // changed is boxed to a Boolean and passed to onPostExecute.
            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // Rows are rebound only after an uncancelled pass that changed something.
            if (!isCancelled() && changed && player.trackList != null) {
                RecyclerView.Adapter adapter = player.trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Binding callbacks for the cache service: on connect it merges the shared cache data file and
     * then selects this screen's own cache file, in that order.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.loadAndMerge("audio_cache.dat");
            audioCacheService.setCurrentFile("Audioplayer_1598930014_a211a4fb8d_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag and session are cleared; audioCacheService keeps its reference.
            cacheBound = false;
            cacheSession = null;
        }
    };

    private boolean cacheBound;
    private AudioCacheService audioCacheService;

    /**
     * Enable flags for the context-menu entries and the share option, checked when the menus are
     * built and again when an entry is chosen.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareOptionEnabled = true;

    /**
     * Background color from the toolbar swatch, applied to the music controls.
     */
    private int toolbarColor;

    /**
     * Each tick flips the current time between visible and invisible, while BlinkController
     * decides when ticks happen; started on pause and stopped through stopTimeBlink.
     */
    private BlinkController timeBlinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (timeBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Visibility applied on the next tick, then flipped after it.
     */
    private boolean timeBlinkVisible = false;

    /**
     * Stops the blink and forces the time visible so it is not left hidden between ticks; before
     * the time view has been looked up nothing happens, not even stopping the blinker.
     */
    private void stopTimeBlink() {
        if (timeBlinker != null) {
            if (currentTimeView != null) {
                timeBlinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }
}
