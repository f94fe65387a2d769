/*
 * Shows a list of audio tracks with a control bar and drives playback through a bound
 * AudioService. It redraws the controls from the state, position, text and error broadcasts the
 * service sends over LocalBroadcastManager. The playlist is built from resource arrays or, when it
 * is expandable, loaded or expanded by the playlist manager service, whose broadcasts deliver it
 * with the saved modes applied again. Shuffle and repeat choices are kept in shared preferences.
 * Row context menus open track info, sharing, and ringtone, notification or alarm setting behind
 * permission checks, while onCreate requests the playlist, onStart binds and registers receivers,
 * and onStop saves, unbinds and unregisters.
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

import java.io.File;
import java.io.IOException;

public class Audioplayer_1598929981_c90b707ae3 extends AndromoActivity
        implements View.OnClickListener,
        AudioListAdapter.ItemClickListener,
        AudioListAdapter.ContextMenuListener {
    private static boolean sFirstRun = true;
    /**
     * One checker is shared by every instance of this activity; isParentReachable asks it about
     * the "material" parent so the result can be reused across instances.
     */
    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();
    /**
     * The value -1 means no media type is chosen yet. onCreate replaces it with
     * LayoutHelper.getDefaultId, and the share actions later pass it to LayoutHelper.getSourceName
     * for their fallback text.
     */
    int mediaType = -1;
    /**
     * Set only when serviceConnection connects, from the binder's serviceRef, and cleared in
     * onDestroy. Almost every control path checks it for null, because the activity can show and
     * take input before the bind completes.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * pendingRequestCode and pendingItemIndex remember the context-menu group (1, 2 or 3) and the
     * list position while a write-settings or storage permission request is open. The value -1 in
     * either means nothing is pending, and each permission path resets both once it finishes or is
     * cancelled.
     */
    private int pendingRequestCode = -1;
    private int pendingItemIndex = -1;
    /**
     * Filled when cacheServiceConnection connects. When it is null, the download and delete
     * actions fall back to starting AudioCacheService with an intent that carries the same data.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The activity's own list. It may be a different object from the list the service plays, so
     * the code compares the two with isSameAs rather than by reference wherever "is this list
     * playing" matters.
     */
    private Playlist playlist;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    private int playingColor;
    /**
     * Tint for active controls, and for the shuffle or repeat indicator while a mode is on. It
     * starts equal to normalColor, and applyToolbarColors recomputes both from the swatch color or
     * the toolbar theme.
     */
    private int playingColorValue = -536870913;
    private int normalColor = -536870913;
    /**
     * serviceBound becomes true on connect and false on disconnect or in onStop.
     * serviceBindRequested stops onStart from calling bindService again while a bind is still
     * pending, and onStop clears it together with serviceBound.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private boolean retainingConfig;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * These flags decide which context-menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them. shareActionEnabled instead decides whether the toolbar
     * share item is shown as an action or removed.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Asks for the first track to start once both the playlist and the service are present.
     * onCreate clears it, and whichever of onServiceConnected or refreshListAdapter plays the
     * track clears it again.
     */
    private boolean pendingAutoPlay;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the refresh item only while the menu keeps it, so startRefreshAnimation can expand its
     * action view. It is null before the menu exists or when needRefreshAction is false.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that an animation was asked for before the menu item existed. onCreateOptionsMenu
     * starts the animation once the item is found, and the value is kept across recreation under
     * StartProgressWhenActionReady.
     */
    private boolean refreshAnimating;
    /**
     * True only for expandable playlists; it decides whether the refresh item stays in the options
     * menu.
     */
    private boolean needRefreshAction;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The last text given to setTrackTitleText, kept even while the title view is missing. Several
     * paths compare it with the no_track string to decide whether a new title may overwrite a
     * message already shown.
     */
    private String statusText;
    private boolean cacheBound;
    /**
     * Cancelled and dropped in onStop so a background pass does not outlive the visible activity.
     */
    private Audioplayer_1598929981_c90b707ae3.CacheSyncTask cacheTask;
    /**
     * The view inflated for dialog 2. onPrepareDialog fills it, and onSaveInstanceState reads its
     * scroll offset.
     */
    private View trackInfoView;
    /*package*/ boolean showingTrackInfo;
    /*package*/ String trackInfoTitle;
    /*package*/ String trackInfoAlbum;
    /*package*/ String trackInfoArtist;
    /*package*/ String trackInfoYear;
    /*package*/ String trackInfoShoutcast;
    /*package*/ String trackInfoDescription;
    /*package*/ int trackInfoScrollY;
    /*package*/ AudioItem pendingItem;
    /*package*/ TrackInfoTask pendingInfoTask;
    /*package*/ volatile String lastBadHtml;
    /**
     * Cleared when the cache service disconnects.
     */
    private StatusListener infoLoader;
    /**
     * A single reused toast, so quick mode changes replace the message shown instead of queuing a
     * new toast for each tap.
     */
    private Toast toast = null;
    /**
     * Looked up again in updatePlaybackUi and resetProgress, and set to null in onStop, so it
     * never refers to a view from an earlier start.
     */
    private SeekBar seekBar;
    /**
     * True when the track arrays describe a list the manager must expand. It makes onStop save the
     * list and onRestart reload or expand it, and it is kept in the instance state.
     */
    private boolean playlistExpandable;
    /**
     * Created with the activity, so it posts to the activity's thread. The metadata listeners use
     * it to run dialog changes there.
     */
    private final Handler handler = new Handler();
    /**
     * Set in onCreate from the default display.
     */
    private int displayRotation = -1;
    /**
     * The list position from the launching intent's AutoPlayTrack extra, or -1 for none. It is set
     * back to -1 once the track is played, either in onServiceConnected or in refreshListAdapter.
     */
    private int autoPlayTrack = -1;
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected boolean isToolbarEnabled() { return true; }
    @Override
    protected boolean getHandleCustomWindowColor() { return false; }
    @Override
    protected boolean isDetailActivity() { return false; }
    /**
     * Delegates to the shared static checker with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.check(this, "material");
    }
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1598929981_c90b707ae3_activity_title);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }
    /**
     * Lowercases "Audio" and appends "_event", which gives "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }
    /**
     * Dispatches the control bar buttons by view id. Play hands the activity's list to the service
     * and sends the play action for the current index. Prev and next go to the service only while
     * it plays this list; otherwise they just move the local cursor and redraw the rows. Shuffle
     * and repeat step through their modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // The service gets this list before the play action, so the TRACK_INDEX
                        // extra is read against it; with no playlist the index sent is 0.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                        Class<?> serviceClass = audioService.getClass();
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, serviceClass);
                        int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Class<?> serviceClass = audioService.getClass();
                        startService(new Intent(audioService.getPauseAction(), null, this, serviceClass));
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Class<?> serviceClass = audioService.getClass();
                        startService(new Intent(audioService.getStopAction(), null, this, serviceClass));
                    }
                    break;
                case R.id.prev:
                    // isPlayingQueue is true only with a non-null audioService, so the getClass
                    // call in this branch has a service to use.
                    if (isPlayingQueue()) {
                        Class<?> serviceClass = audioService.getClass();
                        startService(new Intent(audioService.getRewindAction(), null, this, serviceClass));
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingQueue()) {
                        Class<?> serviceClass = audioService.getClass();
                        startService(new Intent(audioService.getSkipAction(), null, this, serviceClass));
                    } else if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Two-state toggle: SEQUENTIAL becomes SHUFFLE, and anything else becomes
                // SEQUENTIAL.
                case R.id.indicator_shuffle:
                    if (getShuffleMode() == Playlist.PlayMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.PlayMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.PlayMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                // A three-step cycle, OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with
                // its own toast.
                case R.id.indicator_repeat:
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                    }
                    break;
            }
        }
    }
    /**
     * Applies the mode to the local list and to the service's list, updates the indicator, saves
     * the mode name under PLAYLIST_MODE and shows the message. Switching to SHUFFLE reshuffles the
     * local list immediately, so each time shuffle is turned on the order changes.
     */
    private void setShuffleMode(Playlist.PlayMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.playMode = shuffleMode;
            if (shuffleMode == Playlist.PlayMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.playMode = shuffleMode;
            if (shuffleMode == Playlist.PlayMode.SHUFFLE) {
                // If the service's list already has the local list's order it is left alone, so
                // the two stay in step. Otherwise, or with no local list, the service's list is
                // shuffled on its own.
                if ((playlist == null) || !audioServicePlaylist.hasSameOrder(playlist)) {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so getShuffleMode sees the new value at once, even
                // when it runs right after this call.
                editor.commit();
            }
        }
        // The options menu passes null here, so choosing from the menu changes the mode without a
        // toast.
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }
    /**
     * SHUFFLE keeps the current icon and tints it with playingColorValue. SEQUENTIAL and any other
     * mode reset the plain shuffle icon and tint it with normalColor.
     */
    private void updateShuffleIndicator(Playlist.PlayMode shuffleMode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    shuffleButton.setColorFilter(playingColorValue, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }
    /**
     * Saved preference first, then the local list, then the service, then SEQUENTIAL. Because
     * loadSavedShuffleMode supplies SEQUENTIAL as its default, the later fallbacks only apply when
     * getPrefs returns null.
     */
    Playlist.PlayMode getShuffleMode() {
        Playlist.PlayMode shuffleMode = loadSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.playMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getPlayMode();
            } else {
                shuffleMode = Playlist.PlayMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    private Playlist.PlayMode loadSavedShuffleMode() {
        SharedPreferences preferences = getPrefs();
        Playlist.PlayMode shuffleMode = null;
        if (preferences != null) {
            // Enum.valueOf throws IllegalArgumentException if the stored string is not a PlayMode
            // name, so only names written by setShuffleMode belong under this key.
            shuffleMode = Playlist.PlayMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.PlayMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }
    /**
     * Updates the service first, then the local list, the indicator, and the REPEAT_MODE
     * preference; a non-empty message is shown as a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }
    /**
     * OFF and any unknown mode show the plain repeat icon in normalColor. ONE_TRACK shows the
     * repeat-one icon and ALL_TRACKS the plain icon, both tinted with playingColorValue, so the
     * icon is what tells the two active modes apart.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatModeView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatModeView != null) {
            switch (repeatMode) {
                case OFF: {
                    repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatModeView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatModeView.setColorFilter(playingColorValue, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatModeView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatModeView.setColorFilter(playingColorValue, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatModeView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }
    /**
     * Same lookup order as getShuffleMode: preference, local list, service, then OFF.
     */
    Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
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
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences preferences = getPrefs();
        Playlist.RepeatMode repeatMode = null;
        if (preferences != null) {
            // A stored value that is not a RepeatMode name makes valueOf throw.
            repeatMode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }
    /**
     * Called after the service connects and after a playlist arrives, so both buttons match the
     * saved modes.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }
    /**
     * The first call creates the toast with empty text, and later calls only replace its text and
     * show it again.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    /**
     * Inflates the list menu and trims it. Share stays as an always-visible action with its own
     * icon when shareActionEnabled is true, and is removed otherwise. Refresh stays only when
     * needRefreshAction is true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // When the manager was already expanding before the menu existed, startRefreshAnimation
        // only set refreshAnimating, and the animation is started here now that the item is known.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The base class's three-argument overload finishes the menu; the result returned is the
        // one it returns.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }
    /**
     * The handled flag decides whether the base class also sees the item. Repeat choices count as
     * handled only when a playlist exists. Shuffle choices change the mode but leave handled
     * false, so they also reach super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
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
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.PlayMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.PlayMode.SHUFFLE, null);
                break;
            }
            // Always answers with the no_current_track toast.
            case R.id.goto_current_track: {
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.stop: {
                handled = true;
                if (audioService != null) {
                    Class<?> serviceClass = audioService.getClass();
                    startService(new Intent(audioService.getStopAction(), null, this, serviceClass));
                }
                break;
            }
            // Builds the share text. With an active service, its now-playing text is wrapped in
            // listening_to unless it equals no_track, and a remote current item's uri is appended.
            // Without one, the local current item is described by getNowPlayingText. If the text
            // is still empty, the media type's source name is used.
            case R.id.share: {
                handled = true;
                String nowPlayingText = "";
                if ((audioService != null) && audioService.isActive()) {
                    String serviceText = audioService.getNowPlayingText();
                    if ((serviceText != null) && (serviceText.length() > 0)) {
                        String noTrackText = getString(R.string.no_track);
                        if (!serviceText.equals(noTrackText)) {
                            nowPlayingText = getString(R.string.listening_to, serviceText);
                        }
                    }
                    // Only remote items add their uri, so sharing a local asset never exposes a
                    // file path.
                    AudioItem playingItem = audioService.getCurrentItem();
                    if (playingItem != null) {
                        if (playingItem.isRemote()) {
                            if (nowPlayingText.length() > 0) {
                                nowPlayingText += " ";
                            }
                            nowPlayingText += playingItem.uri;
                        }
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    // Reached only when the service is missing or inactive and the local list has
                    // a current index other than -1.
                    AudioItem currentItem = playlist.getCurrentItem();
                    nowPlayingText = getNowPlayingText(currentItem);
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, LayoutHelper.getSourceName(this, mediaType));
                }
                Intent viewIntent = new Intent(Intent.ACTION_SEND);
                viewIntent.setType("text/plain");
                viewIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(viewIntent);
                break;
            }
            // Saves the scroll position first, because the expanded list will replace the
            // adapter's data and refreshListAdapter scrolls back to the saved index.
            case R.id.refresh: {
                handled = true;
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
        }
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Checks the submenu entries that match the current modes before the menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            SubMenu subMenu = shuffleModeMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.PlayMode shuffleMode = getShuffleMode();
                int itemId = (shuffleMode == Playlist.PlayMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem menuItem = subMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu subMenu = repeatModeMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // OFF, and any mode not listed below, keep the default of repeat_mode_off.
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:     itemId = R.id.repeat_mode_single; break;
                    case ALL_TRACKS:    itemId = R.id.repeat_mode_all; break;
                }
                MenuItem repeatItem = subMenu.findItem(itemId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Runs when bindService completes. It refreshes the controls, reconciles the activity's
     * playlist with the service's list, and then plays any requested autoplay track.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is expected to be a ServiceBinder whose serviceRef holds the
            // AudioService; any other binder type fails this cast.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();
            // A service already paused on this list gets the blinking time display at once,
            // matching what a Paused broadcast would do.
            if ((audioService != null) && isPlayingQueue()
                    && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                startTimeBlink();
            }
            if ((playlist != null) && (audioService != null)) {
                Playlist audioPlaylist = audioService.getPlaylist();
                // An empty service list is treated like a missing one, so the service adopts this
                // activity's list.
                if ((audioPlaylist == null) || (audioPlaylist.size() == 0)) {
                    // The service doesn't have an audio playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setCacheEnabled(false);
                } else {
                    // When both describe the same playlist, the activity switches to the service's
                    // object, so later index and mode changes act on the list being played, and
                    // the adapter is pointed at it too.
                    if (playlist.isSameAs(audioPlaylist)) {
                        playlist = audioPlaylist;
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);

                        AudioListAdapter currentAdapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (currentAdapter != null) {
                            currentAdapter.setPlaylist(audioPlaylist);
                        }
                    }
                }
                // An explicit AutoPlayTrack position wins over pendingAutoPlay, and both requests
                // are cleared so a later reconnect does not replay them.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrackAt(0);
                    pendingAutoPlay = false;
                }
            }
            updateModeIndicators();
        }
        // Only the flag changes; audioService keeps its reference until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };
    /**
     * Once connected, the cache service first merges the shared audio_cache.dat records, then
     * switches to this activity's own cache file. The order matters, because the merge must happen
     * before the current file is set.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.loadAndMerge("audio_cache.dat");
            audioCacheService.setCurrentFile("Audioplayer_1598929981_c90b707ae3_cache.dat");
        }
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            infoLoader = null;
        }
    };
    // Toggles the current time display while playback is paused
    private BlinkController timeBlinker = new BlinkController(new Runnable() {
        // Each run flips timeVisible, so successive runs alternate the time text between hidden
        // and shown. Starting from false, the first run hides it and the second shows it.
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });
    /**
     * Starts false, so the first blink hides the time; stopTimeBlink forces the view visible,
     * whatever this value is.
     */
    private boolean timeVisible = false;
    /**
     * Polls the service once a second and reschedules itself through seekBar.postDelayed only
     * while the service reports playing. Pausing or stopping therefore ends the loop after one
     * more tick.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has none, so the time reads 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // updatePlaybackUi also posts this runnable, so each call made during playback
                    // can add one more chain of updates.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };
    /**
     * Receives the toolbar's swatch colors. A highlight of -1 leaves the control bar background as
     * it is. The control color is passed on, and there -1 means the colors are derived from the
     * theme.
     */
    @Override
    protected void onToolbarSwatchReady(int hiliteColor, int controlColor) {
        if (hiliteColor != -1) {
            playingColor = hiliteColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(playingColor);
            }
        }
        // The control color, possibly -1, becomes the tint for the play, pause, prev and next
        // buttons and the time texts.
        int textColor = controlColor;
        applyToolbarColors(textColor);
    }
    /**
     * Sets playingColorValue and normalColor, then tints every control. Buttons, title and times
     * get playingColorValue, and the shuffle and repeat indicators get normalColor until a mode
     * change retints them.
     */
    private void applyToolbarColors(int playingColor) {
        // -1 means no swatch color: the toolbar theme's primary text color is used. If the theme
        // attribute does not resolve, playingColorValue keeps its previous value.
        if (playingColor == -1) {
            // Try to get the default color
            int styleResourceId = 0;
            styleResourceId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (styleResourceId != 0) {
                playingColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.resolveTheme(this, styleResourceId));
                playingColorValue = playingColor;
            }
        } else {
            playingColorValue = playingColor;
        }
        // The inactive color starts equal to the active one and becomes the theme's secondary text
        // color, computed from playingColorValue, only when the toolbar theme resolves.
        normalColor = playingColorValue;
        // If the toolbar theme has a text color, derive the inactive color from it
        int styleResourceId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (styleResourceId != 0) {
            normalColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.resolveTheme(this, styleResourceId), playingColorValue);
        }
        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(playingColorValue, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(playingColorValue, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(playingColorValue);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(playingColorValue);
        }
        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(playingColorValue, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(playingColorValue, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }
        timeView = (TextView) findViewById(R.id.time_total);
        if (timeView != null) {
            timeView.setTextColor(playingColorValue);
        }
    }
    // Receives updates from the playback service
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Handles the playback service's broadcasts by updating the title, seek bar, time and play
         * or pause buttons.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored unless the service is playing this activity's list, so
            // another list's playback does not change these controls.
            if (!isPlayingQueue()) return;
            if ("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.STATE");
                intent.getIntExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                // A missing STATE extra, or one that is not a PlaybackState name, makes valueOf
                // throw here.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the service's title and the pause button, stops the blink
                    // and zeroes the progress. Playing refreshes the whole bar, Paused swaps
                    // buttons and starts blinking, and Stopped resets progress and may blank the
                    // title.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    }
                    // On Stopped, the title is blanked only when it shows something other than
                    // no_track. For example, a status of "Song A" becomes "", while no_track
                    // stays.
                    case Stopped: {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        String noTrackText = getString(R.string.no_track);
                        if ((statusText != null) && !statusText.equals(noTrackText)) {
                            setTrackTitleText("");
                        }
                        break;
                    }
                }
                // Every state change redraws the rows so per-row playing state follows the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.RalveRex.NewProjectMedia.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows no_track. When the service is stopped and the title
                // currently shows something other than no_track, the new text is replaced by "",
                // which matches the blanking done on Stopped.
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.no_track);
                } else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped)) {
                    String noTrackText = getString(R.string.no_track);
                    if ((statusText != null) && !statusText.equals(noTrackText)) {
                        text = "";
                    }
                }
                setTrackTitleText(text);
            } else if ("com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.RalveRex.NewProjectMedia.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a missing message leaves the title
                // unchanged.
                String message = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitleText(message);
                }
            }
        }
    }
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.RalveRex.NewProjectMedia.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles the playlist manager's results: a loaded or expanded list replaces the
         * activity's list, "not loaded" falls back to expanding, and an expansion error stops the
         * refresh animation.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Handle playlist loaded broadcast
            if ("com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares against the old list. It is
                // true when the service has no list or plays the old one, which means the service
                // should follow the new list.
                boolean isPlayingThisPlaylist = ((audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist)));

                // The modes are read before the swap, so the user's saved choices override
                // whatever modes were stored with the loaded playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayMode shuffleMode = getShuffleMode();

                Playlist incomingPlaylist = Audioplayer_1598929981_c90b707ae3_PlaylistManager.getCurrentPlaylist();
                if (incomingPlaylist != null) {
                    // Make sure that the repeat and shuffle modes work as set before, not as saved with the playlist
                    playlist = incomingPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playMode = shuffleMode;
                    // mergeServicePlaylist copies the service's current index and state into the
                    // new list where it can, and gives it to the service.
                    mergeServicePlaylist(playlist);
                    refreshListAdapter();
                    updateModeIndicators();
                    // Only the loaded list is saved here; expandPlaylist already asks the manager
                    // to save after expanding.
                    savePlaylist();
                    // An isPlayingThisPlaylist value captured before the swap sends the new list
                    // to the service again.
                    if (isPlayingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    updatePlaybackUi();
                    if ((audioService != null) && isPlayingQueue()
                            && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        startTimeBlink();
                    }
                }
                // Handle playlist not loaded broadcast
            } else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // If we can't load the saved list, start the task to expand the playlist
                expandPlaylist();
                // Handle playlist expanded broadcast
            } else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlayingThisPlaylist = ((audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist)));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayMode shuffleMode = getShuffleMode();

                Playlist incomingPlaylist = Audioplayer_1598929981_c90b707ae3_PlaylistManager.getCurrentPlaylist();
                if (incomingPlaylist != null) {
                    // Make sure that the repeat and shuffle modes work as set before, not as saved with the playlist
                    playlist = incomingPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playMode = shuffleMode;
                    mergeServicePlaylist(playlist);
                    refreshListAdapter();
                    updateModeIndicators();
                    if (isPlayingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                // Runs whether or not a list arrived, so the animation ends after every expansion
                // broadcast.
                stopRefreshAnimation();
            } else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must be a PlaylistStatus name or valueOf throws. Only
                // ERROR_EXPANDING is acted on, by stopping the animation.
                String status = intent.getStringExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus s = PlaylistStatus.valueOf(status);
                    switch (s) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                    }
                }
            }
        }
    }
    // Hands the incoming playlist to the playback service, keeping the service's current track where possible
    private void mergeServicePlaylist(Playlist incomingPlaylist) {
        // With no service list, the incoming list is handed over directly. Otherwise the service's
        // current track position is carried into the incoming list before the handover, unless the
        // service plays an unrelated list, in which case nothing changes.
        if ((audioService != null) && (incomingPlaylist != null)) {
            Playlist playingPlaylist = audioService.getPlaylist();
            if (playingPlaylist != null) {
                Playlist.isLoggingEnabled();
                // Callers assign playlist = incomingPlaylist before calling, so this is true when
                // the service already plays a list other than the incoming one.
                if (!playingPlaylist.equals(playlist)) {
                    if (!playingPlaylist.isSameAs(incomingPlaylist)) {
                        // The service plays an unrelated playlist, so it keeps that list and the
                        // incoming one is not handed over.
                        return;
                    }
                    // The service list's index is kept when it points at the service's current
                    // item. Otherwise the item is searched for in the incoming list, first as an
                    // item and then by uri. For example, with index -1 and the current item at
                    // incoming position 5, the result is 5.
                    int currentIndex = playingPlaylist.getCurrentIndex();
                    if ((currentIndex == -1) || !AudioItem.isSame(playingPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        // Find the service's current item in the incoming list, first by item, then by uri
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = incomingPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = incomingPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // A result of -1 or out of range leaves the incoming list's own current index
                    // in place.
                    if (incomingPlaylist.isValidIndex(currentIndex)) {
                        incomingPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The incoming list takes the service's playback state, so rows drawn from it show
                // the real state.
                incomingPlaylist.playbackState = audioService.getState();
            }
            // Reached both after the index sync and when the service had no list at all.
            audioService.setPlaylist(incomingPlaylist);
            audioService.playerType = 0;
        }
    }
    /**
     * True only with a bound cache service, a non-empty path, and an existing file at the location
     * the cache service maps that path to.
     */
    private boolean isCachedFileAvailable(String path) {
        return (audioCacheService != null) && (path != null) && (path.length() > 0)
                && new File(audioCacheService.getCacheFilePath(path)).exists();
    }
    /*package*/ final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Must be assigned before execute; doInBackground dereferences it on every step.
         */
        Audioplayer_1598929981_c90b707ae3 activity;
        @Override
        protected final void onCancelled() {
        }
        /**
         * Reconciles the cache records of each playlist item with the files on disk and with the
         * player's state. It returns true when any record changed, so onPostExecute redraws the
         * list only when needed. Cancellation is checked before each item.
         */
        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean updatedCache = false;
            if ((activity.playlist != null) && (activity.audioCacheService != null)) {
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // When the service plays a different list, nowPlayingItem is
                    // AudioItem.empty(), which no playlist item matches, so no row is treated as
                    // playing.
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem nowPlayingItem = (isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
                    // The cache is synced to the playback service's playlist
                    int n = activity.playlist.size();
                    for (int i = 0; i < n; i++) {
                        if (isCancelled()) break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isNowPlayingItem = item.isSameAs(nowPlayingItem);
                            // A saved item whose file is gone, or that is seen while caching is
                            // off, is marked unsaved. A DOWNLOADED item becomes saved if its file
                            // exists, or goes back to NONE otherwise.
                            if (activity.audioCacheService.isCached(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                                if (cacheItem.cached) {
                                    if (!(cachingEnabled && activity.isCachedFileAvailable(cacheItem.path))) {
                                        activity.audioCacheService.setSaved(url, false);
                                        updatedCache = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.path)) {
                                        activity.audioCacheService.setSaved(url, true);
                                    } else {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                    updatedCache = true;
                                }
                                // The state tested below is the one on the CacheItem fetched for
                                // this item.
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued items are downloaded here when auto-download is on, but
                                // only remote items that are not live streams.
                                if (autoDownload && (state == CacheItem.CacheState.QUEUED)) {
                                    if (item.isRemote() && !item.sourceType.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
                                    // A PLAYING or STREAMING mark on anything other than the
                                    // service's current item of this list is downgraded to
                                    // STOPPED.
                                    if (!isCurrentPlaylist || !isNowPlayingItem) {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
                                        updatedCache = true;
                                    }
                                }
                            }
                            // The current item of the playing list is marked STREAMING when
                            // playing and ready, PLAYING when playing but not ready, and PAUSED
                            // when paused. A stopped player leaves the mark as it is.
                            if (isCurrentPlaylist && isNowPlayingItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isReady()) {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.PLAYING);
                                    }
                                    updatedCache = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);
                                    updatedCache = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the playback service only the cached file state is checked
                    int n = activity.playlist.size();
                    for (int i = 0; i < n; i++) {
                        if (isCancelled()) break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (activity.audioCacheService.isCached(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                                if (cacheItem.cached) {
                                    if (!(cachingEnabled && activity.isCachedFileAvailable(cacheItem.path))) {
                                        activity.audioCacheService.setSaved(url, false);
                                        updatedCache = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.path)) {
                                        activity.audioCacheService.setSaved(url, true);
                                    } else {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                    updatedCache = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return updatedCache;
        }
        @Override
        protected final void onPostExecute(Boolean cacheUpdated) {
            if (isCancelled()) return;
            // Adapter notification must happen on the UI thread, which is why it is done here
            // rather than in doInBackground.
            if (cacheUpdated && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Order matters: the base class sets the content, then the control bar is inflated and wired,
     * the list is set up, saved state and the intent are read, and only then is the playlist built
     * or requested. Toolbar colors are applied last, once the controls exist.
     */
    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1598929981_c90b707ae3_activity_title);
        // Attach player buttons
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The music_controls stub is replaced by the controls layout. NO_ID as inflated id lets
        // the inflated root keep its own id.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // The play and pause buttons are cached because updatePlayPauseButtons toggles them on
        // every state change.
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }
        // Set up the list
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Only an unset value (-1) is replaced by the layout default.
        if (mediaType == -1) {
            mediaType = LayoutHelper.getDefaultId(this);
        }
        // Becomes true when the track info dialog was open or a fetch for it was pending; the
        // stale-playlist load below then passes a maximum age of 0.
        boolean showingDialog = false;
        // Check restored state first
        if (inState != null) {
            showingTrackInfo = inState.getBoolean("ShowingTrackInfo");
            showingDialog = showingTrackInfo;
            // lastBadHtml survives recreation, so isNewUrl keeps skipping the stream url whose
            // status query failed.
            lastBadHtml = inState.getString("LastBad7Html");
            pendingItem = (AudioItem) inState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                showingDialog = true;
            }
            trackInfoTitle = inState.getString("TrackInfoTitle");
            trackInfoAlbum = inState.getString("TrackInfoAlbum");
            trackInfoArtist = inState.getString("TrackInfoArtist");
            trackInfoYear = inState.getString("TrackInfoYear");
            trackInfoShoutcast = inState.getString("TrackInfoShoutcast");
            trackInfoDescription = inState.getString("TrackInfoDescription");
            trackInfoScrollY = inState.getInt("TrackInfoScrollY", 0);
            statusText = inState.getString("StatusText");
            // A restored status is shown at once, so the title does not flash empty before the
            // service reports.
            if (statusText != null) {
                setTrackTitleText(statusText);
            }
            refreshAnimating = inState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = inState.getBoolean("NeedRefreshAction");
            playlistExpandable = inState.getBoolean("PlaylistIsExpandable");
        }
        // Get the intent
        Intent intent = getIntent();
        if (intent != null) {
            // -1 is the default, meaning no autoplay request.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Reset here; only an explicit AutoPlayTrack position triggers autoplay from this
        // activity's own setup.
        pendingAutoPlay = false;
        // Check if the list is loading
        if (!Audioplayer_1598929981_c90b707ae3_PlaylistManager.isLoadingOrExpanding(this)) {
            // The manager is idle, so this activity decides the source. isExpandable inspects the
            // track types and files arrays: an expandable list is requested from the manager, and
            // any other list is built here at once.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598929981_c90b707ae3_track_types, R.array.Audioplayer_1598929981_c90b707ae3_track_files);
            // If the list is expandable, load the saved one
            if (playlistExpandable) {
                needRefreshAction = true;
                // Unless a dialog was open or being fetched, the list is reloaded when older than
                // 86400000 ms, that is 24 hours; otherwise 0 is passed as the maximum age.
                boolean showMessage = true;
                if (showingTrackInfo || showingDialog) {
                    showMessage = false;
                }
                loadPlaylistIfStale(showMessage ? 86400000L : 0L);
            } else {
                // Otherwise build a fixed list from the resources
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                // Uses the same id as expandPlaylist, so lists built either way carry the same id.
                builder.id = "Audioplayer_1598929981_c90b707ae3/playlist_4";
                Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this,
                        R.array.Audioplayer_1598929981_c90b707ae3_track_files,
                        R.array.Audioplayer_1598929981_c90b707ae3_track_titles,
                        R.array.Audioplayer_1598929981_c90b707ae3_track_descriptions,
                        R.array.Audioplayer_1598929981_c90b707ae3_track_types);
                // The list is created with the saved shuffle and repeat modes and automatic
                // advance, and refreshListAdapter attaches it right after.
                resourceBuilder.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
                resourceBuilder.playMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.activityClassName = getClass().getName();
                this.playlist = resourceBuilder.build();
                refreshListAdapter();
            }
        } else {
            // While the manager is busy, its broadcast will deliver the list. On a fresh start the
            // expandable flag, and with it the refresh action, is computed here; after recreation
            // both come from the saved state.
            if (inState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598929981_c90b707ae3_track_types, R.array.Audioplayer_1598929981_c90b707ae3_track_files);
            }
            // startRefreshAnimation only records the request if the menu is not built yet.
            if (Audioplayer_1598929981_c90b707ae3_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Ensure that volume changes always affect the audio stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The rotation is read once, when the activity is created.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 asks for theme-derived colors until onToolbarSwatchReady supplies a swatch color.
        applyToolbarColors(-1);
    }
    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored; any other row starts
     * playing.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) return;
        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }
    /**
     * Each entry's group id is its action code and its item id is the list position, which
     * onContextItemSelected reads back. Group 6 is track info, 1 ringtone, 2 notification sound, 3
     * alarm sound and 4 share. Invalid positions get no entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, int position) {
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
                contextMenu.setHeaderTitle(selectedItem.title);
                // Track info is offered only when the row has an item; otherwise a generic header
                // is used.
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is added only on devices that report a phone type.
            if (ringtoneEnabled) {
                if (hasPhoneService()) {
                    contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent serviceIntent;
        // The item id is the list position set in onCreateContextMenu; -1 goes to super.
        int position = menuItem.getItemId();
        // An item id of -1 does not name a list position, so the base class handles it.
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        boolean logEvent = false;
        // Groups 1 to 3 first check permission to write system settings. Without it, the user is
        // sent to the settings screen, and the request is resumed in onActivityResult.
        int group = menuItem.getGroupId();
        switch (group) {
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        // The group code (1, 2 or 3) travels as the request code;
                        // requestStorageAndSetRingtone turns 3 into the alarm type 4.
                        requestStorageAndSetRingtone(1, position);
                    } else {
                        requestWriteSettingsAndSet(1, position);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSetRingtone(2, position);
                    } else {
                        requestWriteSettingsAndSet(2, position);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSetRingtone(3, position);
                    } else {
                        requestWriteSettingsAndSet(3, position);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    // Shares a description of the selected row's item. A missing playlist or item
                    // shows an error toast instead of opening the chooser.
                    Intent viewIntent = null;
                    int errorText = 0;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            String nowPlayingText = getNowPlayingText(item);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to, LayoutHelper.getSourceName(this, mediaType));
                            }
                            viewIntent = new Intent(Intent.ACTION_SEND);
                            viewIntent.setType("text/plain");
                            viewIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            errorText = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        errorText = R.string.error_no_playlist;
                    }
                    if (errorText != 0) {
                        Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
                    }
                    if (viewIntent != null) {
                        startActivity(viewIntent);
                    }
                }
                break;
            // Stores the item as pendingItem and shows progress dialog 3. onPrepareDialog then
            // starts the metadata fetch for that item.
            case 6:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        pendingItem = item;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                // Download the track and play it once it is cached
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if ((item != null) && item.isRemote() && !item.sourceType.isLiveStream()) {
                        // Only remote items that are not live streams can be downloaded. The play
                        // intent targets this position and playlist and carries a PendingIntent
                        // that reloads the saved playlist file, so playback can start after the
                        // download even if this activity is gone.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = item.title;
                        Intent playIntent = new Intent("com.RalveRex.NewProjectMedia.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1598929981_c90b707ae3_PlaylistManager.getActionPrefix());
                        if ((title != null) && !title.isEmpty()) {
                            playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TITLE", title);
                        }
                        // The load intent points at the same playlist file that expandPlaylist and
                        // savePlaylist use.
                        Intent loadIntent = Audioplayer_1598929981_c90b707ae3_PlaylistManager.buildLoadIntent(this,
                                "Audioplayer_1598929981_c90b707ae3_playlist.json");
                        playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        // The cache service receives this PendingIntent and fires it once the
                        // download allows playback, so the play request travels with the download.
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // With a bound cache service the download starts directly; otherwise
                            // the same uri, autoplay flag and PendingIntent go in a DOWNLOAD
                            // intent.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(item.uri, false, true, autoplayIntent);
                            } else {
                                serviceIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", item.uri);
                                serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(serviceIntent);
                            }
                            logEvent = true;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Same download path without autoplay, again limited to remote items that are not live
            // streams.
            case 12:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if ((item != null) && item.isRemote() && !item.sourceType.isLiveStream()) {
                        if (audioCacheService == null) {
                            serviceIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", item.uri);
                            serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        } else {
                            audioCacheService.download(item.uri);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; without one the choice does nothing.
            case 13:
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;
            // Both groups simply play the selected row.
            case 14:
            case 15: {
                playTrackAt(position);
                logEvent = true;
                break;
            }
            // Pause and stop are sent only when the row is the current track of the list the
            // service is playing.
            case 16:
                if ((audioService != null) && (playlist != null)) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);
                        Class<?> serviceClass = audioService.getClass();
                        serviceIntent = new Intent(audioService.getPauseAction(), null, this, serviceClass);
                        startService(serviceIntent);
                    }
                }
                break;
            case 17:
                if ((audioService != null) && (playlist != null)) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);
                        Class<?> serviceClass = audioService.getClass();
                        serviceIntent = new Intent(audioService.getStopAction(), null, this, serviceClass);
                        startService(serviceIntent);
                    }
                }
                break;
            // Restarts from zero. The current playing row is sought to 0 and its saved cache
            // progress is cleared. Any other row has only its saved progress cleared, and only
            // when the cache service is bound. Rows are redrawn only if something changed.
            case 18:
                if ((audioService != null) && (playlist != null)) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 0;
                        audioService.setCacheEnabled(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file, directly when the cache service is bound and through a
            // DELETE intent otherwise.
            case 19:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        if (audioCacheService == null) {
                            serviceIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", item.uri);
                            startService(serviceIntent);
                        } else {
                            audioCacheService.deleteCache(item.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        if (logEvent) {
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
        }
        // Every known group reports handled, even when its enable flag turned the action off.
        return true;
    }
    /**
     * Dialog 2 shows track details and dialog 3 is the indeterminate progress shown while fetching
     * them. Closing dialog 2 clears showingTrackInfo, so it is not reopened after recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the fetch and removes the dialog.
                // removeDialog drops the managed instance, so the next showDialog(3) builds a
                // fresh one and runs onPrepareDialog again.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (pendingInfoTask != null) {
                            pendingInfoTask.cancel(true);
                            pendingInfoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For dialog 2, each field is filled from the trackInfo fields. An empty artist, album,
        // year, stream status or description hides its heading, separator line and text, so no
        // empty section appears.
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Restore the saved scroll position
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so it runs after the dialog lays out; scrolling
                        // before layout would have no content height to move within.
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        // Returns after the description is filled.
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // For dialog 3, the fetch is chosen by source. Live streams query their status unless
            // the url failed before. Assets are read through an asset file descriptor, and
            // anything else goes to AudioLoadTask by uri. Every path ends by removing dialog 3
            // and, except the no-item case, showing dialog 2.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.sourceType.isLiveStream()) {
                    // Only a url other than lastBadHtml is queried; a url that failed before goes
                    // straight to showing the item's own fields.
                    if (isNewUrl(item.uri)) {
                        pendingItem = item;
                        MetadataTask shoutcastTask = new MetadataTask(new TrackInfoListener() {
                            @Override
                            public void onTrackInfoLoaded(TrackMetadata2 info) {
                                // A null result still shows the dialog from the item's own fields,
                                // and records the url so the next request for it skips the
                                // network.
                                if (info == null) {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, info);
                            }
                            @Override
                            public void onTrackInfoFailed(String url, int code) {
                                // Only codes -3 and -1 keep the failed url.
                                if (code == -3 || code == -1) {
                                    lastBadHtml = url;
                                }
                            }
                        });
                        pendingInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{item.uri});
                        return;
                    }
                    // TrackMetadata2.empty() makes fillTrackInfo fall back to the item title with
                    // no status text.
                    showTrackInfo(item, TrackMetadata2.empty());
                    return;
                }
                // Files and assets share one listener that copies the tag fields.
                pendingItem = item;
                FileMetadataListener tagListener = new FileMetadataListener() {
                    @Override
                    public void onMetadataLoaded(final FileMetadata metadata) {
                        pendingInfoTask = null;
                        pendingItem = null;
                        // The listener's dialog work is posted to the handler, so it runs on the
                        // activity's thread.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    // An empty tag title falls back to the playlist title; the
                                    // description always comes from the item, and the stream
                                    // status text is cleared.
                                    trackInfoTitle = ((metadata.title != null) && (metadata.title.length() > 0)) ? metadata.title : item.title;
                                    trackInfoAlbum = metadata.album;
                                    trackInfoArtist = metadata.artist;
                                    trackInfoYear = metadata.year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                };
                // The asset path is opened here; an IOException still shows the dialog, filled
                // from the item alone.
                if (item.isAsset()) {
                    AssetMetadataTask assetTask = new AssetMetadataTask(tagListener);
                    pendingInfoTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.assetFolder : null;
                        // Example: folder "audio" and uri "a.mp3" give "audio/a.mp3"; a null or
                        // empty folder leaves "a.mp3".
                        String assetPath = (folder != null) && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        // On a failed open, the fetch state is cleared before posting, so a cancel
                        // of the progress dialog finds nothing left to cancel.
                        e.printStackTrace();
                        pendingInfoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    fillTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                // Any item that is neither a live stream nor an asset is passed by uri.
                AudioLoadTask remoteTask = new AudioLoadTask(tagListener);
                pendingInfoTask = remoteTask;
                remoteTask.execute(new String[]{item.uri});
                return;
            }
            // With no pending item there is nothing to fetch, so only the progress dialog is
            // removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }
    /**
     * Clears the fetch state immediately, then on the handler's thread swaps progress dialog 3 for
     * track info dialog 2, filled from the item and the stream info and scrolled to the top.
     */
    private void showTrackInfo(final AudioItem item, final TrackMetadata2 info) {
        pendingInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewUrl(item.uri);
                }
            });
        }
    }
    /**
     * Fills the dialog fields for a stream. A real info object adds the current song to the title
     * and builds the status text; null or the empty instance leave just the item title. Artist,
     * album and year are always cleared, and the description comes from the item.
     */
    private void fillTrackInfo(AudioItem item, TrackMetadata2 info) {
        String shoutcastText;
        // Compared by reference with the shared empty instance, not by content.
        if ((info != null) && (info != TrackMetadata2.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item "Radio" with song "Tune" gives "Radio", two line separators, then
            // "Tune"; an empty song title leaves "Radio".
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + info.getSongTitle() : item.title;
            // Five lines: online when status is nonzero and offline for 0, then current and unique
            // listeners, peak, maximum and bitrate.
            shoutcastText = new StringBuilder()
                    .append(getString(info.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }
    // The shoutcast status page is only queried for a url that did not fail before
    private boolean isNewUrl(String url) {
        // A null url is never new. While lastBadHtml is null, any non-null url counts as new.
        return (url != null) && !url.equals(lastBadHtml);
    }
    /**
     * Supplies the layout the base class installs; onCreate finds every view in it.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    /**
     * True only with a bound service, a local list, and the service's list matching it by
     * isSameAs. It gates broadcast handling, seeking, prev and next routing, and the play or pause
     * button choice.
     */
    private boolean isPlayingQueue() {
        return ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()));
    }
    // Updates the playback controls from the state of the playback service
    private void updatePlaybackUi() {
        // Looked up every time because onStop set the field to null.
        seekBar = (SeekBar) (findViewById(R.id.seekbar));
        if (seekBar != null) {
            // While this list plays, the seek bar is live and mirrors the service. Otherwise the
            // bar is disabled and zeroed, the buttons show play, and the title reads no_track
            // until a broadcast says otherwise.
            if ((audioService != null) && isPlayingQueue()) {
                seekBar.setEnabled(true);
                // An inactive service leaves the maximum unchanged and only zeroes the progress.
                if (audioService.isActive()) {
                    seekBar.setMax(audioService.getDuration());
                    // Update the status message
                    if ((trackTitleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track))) {
                        // The title is overwritten only when it is unset or reads no_track, or
                        // when the view was dropped, as playTrackAt does on purpose to force a
                        // refresh.
                        setTrackTitleText(audioService.getNowPlayingText());
                    }
                    // Update the UI to match the player's current state
                    int currentPos = audioService.getCurrentPosition();
                    // -1 means no known position, shown as 0:00.
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        String timeString = TimeFormatter.format(currentPos);
                        setCurrentTimeText(timeString);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int total = audioService.getDuration();
                    // A duration of -1 also shows 0:00.
                    setTotalTimeText(total != -1 ? TimeFormatter.format(total) : "0:00");
                    // Starts the once-a-second progressUpdater loop, which ends by itself when
                    // playback stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener replaces the previous one each time this runs.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only while this list is playing; the time text
                        // follows the thumb either way.
                        if (fromUser && (audioService != null)) {
                            if (isPlayingQueue()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // Here isPlayingQueue is already known true, so the buttons follow isPlaying
                // directly.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // If there's no current item in the player, disable the UI and wait for a broadcast
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));
                stopTimeBlink();

                // The rows are redrawn so no row keeps a playing highlight.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Zeroes the bar and time without touching the buttons or title; the Stopped broadcast uses
     * it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }
    /**
     * Starts the blinker that toggles the time view.
     */
    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }
    /**
     * The blinker is stopped only once the time view has been looked up, and the view is then
     * forced visible so a stop during a hidden phase does not leave the time invisible.
     */
    private void stopTimeBlink() {
        if ((timeBlinker != null) && (currentTimeView != null)) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows exactly one of play or pause. For example, with another list playing and isPlaying
     * true, the AND with isPlayingQueue gives false, so the play button is shown.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying &= isPlayingQueue();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Checks in order: mounted external storage, a playlist, a valid position, not a live stream,
     * and for type 1 a phone. Then it asks SetRingtoneService to apply the item with the
     * playlist's asset folder and the type 1, 2 or 4.
     */
    private void setRingtoneFromItem(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                if (selectedItem != null) {
                    // getRingtoneTypeLabel throws for any type other than 1, 2 or 4, so only those
                    // reach the message built here.
                    if (selectedItem.sourceType.isLiveStream()) {
                        String typeText = getRingtoneTypeLabel(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeText), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Type 1 is the ringtone; the notification and alarm types do not need a
                    // phone.
                    if (!hasPhoneService() && (type == 1)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_ITEM", selectedItem);
                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(serviceIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeText = getRingtoneTypeLabel(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeText), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Moves the local cursor, then sends the service the play action for this position after
     * handing it this list with caching off. A missing service or a missing adapter item sends
     * nothing.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // Send a message to the player
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        // The item is taken from the adapter, so a position outside the adapter's list sends no
        // play request.
        AudioItem selectedItem = (adapter != null ? adapter.getItem(position) : null);
        if (selectedItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                audioService.setCacheEnabled(false);
                Class<?> serviceClass = audioService.getClass();
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, serviceClass);
                playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", position);
                startService(playIntent);

                // Dropping the cached title view makes the next updatePlaybackUi overwrite the
                // title with the service's now-playing text.
                trackTitleView = null;
                // Without a bound service, the play intent is also used to bind, and
                // onServiceConnected refreshes the controls once the bind completes.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }
    /**
     * statusText is updated even when the title view cannot be found, so the text is still saved
     * and compared later.
     */
    private void setTrackTitleText(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    /**
     * setCurrentTimeText and setTotalTimeText cache their view on first use and write only when it
     * exists.
     */
    private void setCurrentTimeText(String position) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(position);
        }
    }
    private void setTotalTimeText(String position) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(position);
        }
    }
    /**
     * Publishes a list with this activity's id and modes, built without any resource arrays, as
     * the manager's current playlist. It then asks the manager to expand the four resource arrays
     * into the playlist file and save it, and shows the refresh animation until the
     * PLAYLIST_EXPANDED or ERROR broadcast arrives.
     */
    private void expandPlaylist() {
        Intent serviceIntent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1598929981_c90b707ae3_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audioplayer_1598929981_c90b707ae3/playlist_4";
        builder.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
        builder.playMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.activityClassName = getClass().getName();
        // The manager reads this current playlist while expanding, so it must be set before the
        // EXPAND intent is sent.
        Audioplayer_1598929981_c90b707ae3_PlaylistManager.setCurrentPlaylist(builder.build());
        serviceIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1598929981_c90b707ae3_track_files);
        serviceIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1598929981_c90b707ae3_track_titles);
        serviceIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1598929981_c90b707ae3_track_descriptions);
        serviceIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1598929981_c90b707ae3_track_types);
        serviceIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598929981_c90b707ae3_playlist.json");
        // Saving after expansion is why the PLAYLIST_EXPANDED handler does not call savePlaylist
        // itself.
        serviceIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);
        startRefreshAnimation();
    }
    /**
     * Sends a SAVE request for this activity's playlist file.
     */
    private void savePlaylist() {
        Intent serviceIntent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3.PlaylistManager.action.SAVE", null, this, Audioplayer_1598929981_c90b707ae3_PlaylistManager.class);
        serviceIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598929981_c90b707ae3_playlist.json");
        // The manager saves its current playlist, so this list is placed there before the request
        // is sent.
        Audioplayer_1598929981_c90b707ae3_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }
    /**
     * Attaches or updates the adapter, restores the scroll position, then handles autoplay. A
     * track starts only when the service is stopped, or paused on a different list; a paused
     * matching list or any playing list is left alone.
     */
    private void refreshListAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            // Create and attach the adapter
            RecyclerView.Adapter adapter = new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1598929981_c90b707ae3);
            recyclerView.setAdapter(adapter);
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scrolls to the first fully visible row saved by saveListState.
        restoreListScroll();
        // Example: with AutoPlayTrack 2 and a stopped service, row 2 plays. If the service is
        // paused on this list, nothing plays, but the request is still consumed.
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean playingNewPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingNewPlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (pendingAutoPlay) {
                boolean playingNewPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingNewPlaylist)) {
                    playTrackAt(0);
                }
            } else {
                // Neither request is pending, so pendingAutoPlay is left as it is.
                return;
            }
            // Reached only after one of the two requests was handled.
            pendingAutoPlay = false;
        }
    }
    /**
     * Asks the manager to load the saved playlist file when it is not older than the given age in
     * milliseconds; the answer comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylistIfStale(long threshold) {
        Intent serviceIntent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3.PlaylistManager.action.LOAD", null, this, Audioplayer_1598929981_c90b707ae3_PlaylistManager.class);
        serviceIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", "Audioplayer_1598929981_c90b707ae3_playlist.json");
        serviceIntent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS", threshold);
        startService(serviceIntent);
    }
    /**
     * The mode preferences use this named file. The list scroll state uses getPreferences instead,
     * a file private to this activity's class.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.RalveRex.NewProjectMedia.AudioActivity", MODE_PRIVATE);
    }
    /**
     * Stores the first fully visible row, plus the list's playback state name and current index
     * when a playlist exists.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // An empty or fully scrolled-out list yields NO_POSITION, stored as 0.
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }
    /**
     * Missing data scrolls to row 0.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = 0;
            listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }
    /**
     * Expands the refresh item's action view when the item exists. Otherwise it records the
     * request, and onCreateOptionsMenu starts the animation later.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshAnimating = false;
        } else {
            refreshAnimating = true;
        }
    }
    /**
     * Also clears any recorded request, so a menu built later does not start an animation that has
     * already ended.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }
    /**
     * Binds with BIND_AUTO_CREATE even when nothing plays, registers the three receivers once
     * each, and redraws the controls. onStop reverses each step.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The player type is read on every start, so changes made elsewhere apply when the
        // activity returns.
        playerMode = PodcastPreferences.getPlayerType(this);
        // Bind to the service; even if the player's not running,
        // this reduces lag when starting playback from this activity
        if (!serviceBound) {
            // A bind already requested but not yet connected is not repeated.
            if (!serviceBindRequested) {
                serviceBindRequested = true;
                Intent serviceIntent = new Intent("com.RalveRex.NewProjectMedia.audio.action.START", null, this, AudioService.class);
                serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Register to receive status updates from the service
        if (audioServiceReceiver == null) {
            // The five actions here match the ones AudioServiceReceiver tests for.
            IntentFilter audioServiceFilter = new IntentFilter("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        // Register to receive status updates from the set ringtone service
        if (setRingtoneReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_SET");
            audioServiceFilter.addAction("com.RalveRex.NewProjectMedia.SetRingtoneService.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, audioServiceFilter);
            }
        }
        // Register to receive status updates from the playlist manager
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598929981_c90b707ae3.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        updatePlaybackUi();
    }
    /**
     * Saves the list unless the manager is busy, cancels the cache pass, unbinds, unregisters
     * every receiver, drops cached views and ends the refresh animation. It is the counterpart of
     * onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Only expandable lists are saved; fixed lists are rebuilt from resources in onCreate.
        if (playlistExpandable) {
            if (!Audioplayer_1598929981_c90b707ae3_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // cancel(true) interrupts the background pass; its per-item isCancelled checks end the
        // loop.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbind from the service to allow it to shut down
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        // Clean up the service receivers
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Clean up references
        trackTitleView = null;
        // Views are looked up again after the next start.
        seekBar = null;
        stopRefreshAnimation();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }
    /**
     * For expandable lists, the manager's stored status decides what happens: after EXPANDED the
     * list is expanded again, after SAVED it is reloaded if older than 24 hours, and other states
     * do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            // readStatus reads the manager's stored status.
            PlaylistStatus state = Audioplayer_1598929981_c90b707ae3_PlaylistManager.readStatus(this);
            if (state == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (state == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
            }
        }
    }
    /**
     * Saving the scroll position here lets refreshListAdapter restore it after any later reload.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        // Set back to false after onRetainCustomNonConfigurationInstance set it to true.
        retainingConfig = false;
    }
    /**
     * Cancels any running metadata fetch before the base class tears down, so its listener has no
     * work left to post.
     */
    @Override
    public void onDestroy() {
        if (pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }
        pendingItem = null;
        // Cleared last, so later callbacks find no service.
        audioService = null;
        super.onDestroy();
    }
    /**
     * Marks that a configuration change is retaining this instance, then defers to the base class.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    /**
     * Writes every key that onCreate reads back, so keys must stay identical on both sides.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A pending fetch survives recreation, and onCreate then suppresses the stale-playlist
        // check.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // Remember the scroll position of the track info text view
        if (showingTrackInfo) {
            // The scroll offset is taken only while dialog 2 is shown; otherwise the key is
            // omitted and onCreate falls back to 0.
            if (trackInfoView != null) {
                View scroll = trackInfoView.findViewById(R.id.scrollview);
                if (scroll != null) {
                    trackInfoScrollY = scroll.getScrollY();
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
    /**
     * Loads the content ad again once the base class reports its delayed ad load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    /**
     * If we've paused the activity to ask the user for permission to write system settings, this is
     * the result returned after the user responds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 is the write-settings screen opened by requestWriteSettingsAndSet. If the
        // permission is now granted, the remembered group and position continue to the storage
        // check; otherwise the pending request is dropped.
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    // Both saved values must be set, because a dialog cancel may already have
                    // reset them.
                    if ((pendingRequestCode != -1) && (pendingItemIndex != -1)) {
                        requestStorageAndSetRingtone(pendingRequestCode, pendingItemIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingItemIndex = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Both buttons share one click listener, which tells them apart by the which argument;
     * cancelling goes to the separate cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }
    /**
     * Remembers the group and position, then asks for confirmation. Confirming opens the system
     * write-settings screen for this package with request 50; any other answer or a cancel clears
     * the pending request.
     */
    private void requestWriteSettingsAndSet(int requestCode, final int itemIndex) {
        pendingRequestCode = requestCode;
        pendingItemIndex = itemIndex;
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        writeSettingsIntent.setData(Uri.parse("package:com.RalveRex.NewProjectMedia"));
                        // The result returns to onActivityResult with request code 50.
                        Audioplayer_1598929981_c90b707ae3.this.startActivityForResult(writeSettingsIntent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        };

        showConfirmDialog(getString(R.string.write_settings_permission_request), clickListener, cancelListener);
    }
    private void requestStorageAndSetRingtone(int requestCode, final int itemIndex) {
        pendingRequestCode = requestCode;
        pendingItemIndex = itemIndex;
        // Make sure we have file write support
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, an explanation dialog comes first, and only confirming it
            // repeats the request; a first request goes straight to the system prompt.
            boolean permissionDeniedPreviously = (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            if (permissionDeniedPreviously) {
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is read when the button is clicked, so it is
                                // still the group code set above unless something reset it.
                                ActivityCompat.requestPermissions(Audioplayer_1598929981_c90b707ae3.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                };

                showConfirmDialog(getString(R.string.file_save_permission_request), clickListener, cancelListener);
            } else {
                // The group code serves as the permission request code, so
                // onRequestPermissionsResult can map it back to a ringtone type.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Storage is already granted, so the group becomes a type at once: 1 stays 1, 2 stays
            // 2, and 3 becomes 4, which getRingtoneTypeLabel maps to the alarm string.
            switch (requestCode) {
                case 1:    setRingtoneFromItem(itemIndex, 1);    break;
                case 2:    setRingtoneFromItem(itemIndex, 2);    break;
                case 3:    setRingtoneFromItem(itemIndex, 4);    break;
            }
            pendingRequestCode = -1;
            pendingItemIndex = -1;
        }
    }
    @Override
    protected void onUserLeaveHint() {
    }
    /**
     * Request codes 1 to 3 are the ringtone groups. Only the first grant result is checked, and
     * other codes go to the base class. The pending state is cleared afterwards in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is interrupted, counts as denied.
                boolean isAllowed = ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                if (isAllowed) {
                    setRingtoneFromItem(pendingItemIndex, 1);
                }
                break;
            case 2:
                boolean isNotificationAllowed = ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                if (isNotificationAllowed) {
                    setRingtoneFromItem(pendingItemIndex, 2);
                }
                break;
            case 3:
                boolean isAlarmAllowed = ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                if (isAlarmAllowed) {
                    setRingtoneFromItem(pendingItemIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingItemIndex = -1;
    }
    /**
     * True only in the MEDIA_MOUNTED state; read-only or missing storage fails.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    /**
     * Without a telephony manager the device is assumed to have a phone; otherwise any phone type
     * other than none counts.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }
    /**
     * Maps 1 to ringtone, 2 to notification sound and 4 to alarm sound.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        int sourceTypeStringResourceId = 0;
        switch (ringtoneType) {
            case 1:     sourceTypeStringResourceId = R.string.ringtone;             break;
            case 2:     sourceTypeStringResourceId = R.string.notification_sound;   break;
            case 4:     sourceTypeStringResourceId = R.string.alarm_sound;          break;
            // Any other type is rejected with IllegalArgumentException.
            default:    throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(sourceTypeStringResourceId);
    }
    /**
     * Before Android M, write-settings access is assumed; from M on, Settings.System.canWrite
     * decides.
     */
    private boolean canWriteSettings() {
        boolean ableToWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ableToWriteSettings = Settings.System.canWrite(this);
        }
        return ableToWriteSettings;
    }
    /**
     * Builds "title (artist, album, year)" with only the non-empty parts, adds the uri for remote
     * items, and uses the bare uri when there is no title. Example: title "Song", artist "A", no
     * album, year "1999" gives "Song (A, 1999)".
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            if ((item.title != null) && (item.title.length() > 0)) {
                StringBuilder requestTextBuilder = new StringBuilder();
                requestTextBuilder.append(item.title);
                boolean hasArtist = ((item.artist != null) && (item.artist.length() > 0));
                boolean hasAlbum = ((item.album != null) && (item.album.length() > 0));
                boolean hasYear = ((item.year != null) && (item.year.length() > 0));
                // The parentheses are added only when at least one of artist, album or year is
                // non-empty.
                if (hasArtist || hasAlbum || hasYear) {
                    requestTextBuilder.append(" (");
                    if (hasArtist) {
                        requestTextBuilder.append(item.artist);
                        if (hasAlbum) {
                            requestTextBuilder.append(", ").append(item.album);
                        }
                        if (hasYear) {
                            requestTextBuilder.append(", ").append(item.year);
                        }
                    } else if (hasAlbum) {
                        requestTextBuilder.append(item.album);
                        if (hasYear) {
                            requestTextBuilder.append(", ").append(item.year);
                        }
                    } else if (hasYear) {
                        requestTextBuilder.append(item.year);
                    }
                    requestTextBuilder.append(")");
                }
                nowPlaying = requestTextBuilder.toString();
                // Remote items get their uri appended after a space, so a shared text points at
                // the stream.
                if (item.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += (item.uri);
                }
            } else {
                // With no title, a non-empty uri alone describes the item; otherwise the text
                // stays empty.
                if ((item.uri != null) && (item.uri.length() > 0)) {
                    nowPlaying = item.uri;
                }
            }
        }
        // The result is always passed through the listening_to format, even when the item is null.
        return getString(R.string.listening_to, nowPlaying);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
