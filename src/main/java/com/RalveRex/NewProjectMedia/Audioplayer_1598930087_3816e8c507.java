/*
 * Shows one fixed playlist of audio tracks in a RecyclerView, with play, pause, previous, next,
 * shuffle, repeat and seek controls, and per-track context actions: track info, sharing, setting a
 * track as ringtone, notification or alarm sound, and cache downloads. The activity binds to
 * AudioService in onStart and unbinds in onStop. It also registers local broadcast receivers for
 * player state and for PlaylistManager results. When the playlist is expandable, its contents come
 * from the PlaylistManager service: the service publishes the list through a static holder and
 * announces it by broadcast, and the receiver then replaces the playlist field and hands it to
 * AudioService. Otherwise the list is built directly from resource arrays. Shuffle and repeat
 * modes are stored in SharedPreferences and read back each time they are needed, so the saved
 * values win over the playlist's own fields.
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

public class Audioplayer_1598930087_3816e8c507 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; it is used only to define PLAYLIST_MAX_AGE.
	 */
	private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;
	private static boolean firstRunFlag = true;
	/**
	 * When true and no autoPlayTrack is waiting, the first track is started as soon as both the
	 * playlist and the service are present. onCreate resets it to false, and each path that acts
	 * on it clears it again.
	 */
	private boolean refreshPending;
	/**
	 * Static, so every instance of the activity shares one checker; isParentReachable asks it
	 * whether the "material" theme applies.
	 */
	private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

	/**
	 * Used as the PlaylistExpander name both when the playlist is built directly in onCreate and
	 * when expandPlaylist hands a skeleton list to the manager.
	 */
	private static final String PLAYLIST_SOURCE_FOLDER = "Audioplayer_1598930087_3816e8c507/playlist_8";
	/**
	 * The file name given to the PlaylistManager for load, save and expand. It also goes into the
	 * load intent that the download auto-play path carries.
	 */
	private static final String PLAYLIST_FILENAME = "Audioplayer_1598930087_3816e8c507_playlist.json";
	/**
	 * cacheConnection merges this manifest into the cache service first and only then selects
	 * CACHE_FILENAME as the current file; the two calls keep that order.
	 */
	private static final String CACHE_MANIFEST_FILENAME = "audio_cache.dat";
	private static final String CACHE_FILENAME = "Audioplayer_1598930087_3816e8c507_cache.dat";
	/**
	 * Sent to the PlaylistManager as the maximum age of the saved playlist file. onCreate sends 0
	 * instead while track info is shown or loading, and onRestart sends this value when the
	 * manager reports SAVED.
	 */
	private static final long PLAYLIST_MAX_AGE = DAY_MILLIS;
	/**
	 * Together with PLAYLIST_TRACK_TYPES_RES_ID, this array is passed to Playlist.isExpandable and
	 * to the expand intent.
	 */
	private static final int PLAYLIST_FILES_RES_ID = R.array.Audioplayer_1598930087_3816e8c507_track_files;


	private static final int PLAYLIST_TRACK_TYPES_RES_ID = R.array.Audioplayer_1598930087_3816e8c507_track_types;

	/**
	 * Ids for the managed dialog calls showDialog, removeDialog, onCreateDialog and
	 * onPrepareDialog. The progress dialog (3) is the one that starts the metadata load; the info
	 * dialog (2) displays the result.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	/**
	 * Values 1 to 3 serve at once as pendingPermissionType and as the requestPermissions request
	 * code, so onRequestPermissionsResult can map the code straight back to a RingtoneManager
	 * type.
	 */
	private static final int MY_PERMISSIONS_REQUEST_RINGTONE = 1;
	private static final int MY_PERMISSIONS_REQUEST_NOTIFICATION = 2;
	private static final int MY_PERMISSIONS_REQUEST_ALARM = 3;
	/**
	 * Request code for the system write-settings screen. onActivityResult matches it and resumes
	 * the pending ringtone request.
	 */
	private static final int MY_PERMISSIONS_REQUEST_WRITE_SETTINGS = 50;

	// Context menu group ids
	private static final int AUDIO_RINGTONE_MENU_ID = 1;
	/**
	 * Each context menu entry uses one of these as its group id and the track position as its item
	 * id. onContextItemSelected reads both back: the group picks the action and the item id picks
	 * the track.
	 */
	private static final int AUDIO_NOTIFICATION_MENU_ID = 2;
	private static final int AUDIO_ALARM_MENU_ID = 3;
	private static final int AUDIO_SHARE_MENU_ID = 4;
	private static final int AUDIO_TRACK_INFO_MENU_ID = 6;
	private static final int AUDIO_DOWNLOAD_MENU_ID = 11;
	private static final int AUDIO_DOWNLOAD_ONLY_MENU_ID = 12;
	private static final int AUDIO_CANCEL_DOWNLOAD_MENU_ID = 13;
	private static final int AUDIO_PLAY_MENU_ID = 14;
	private static final int AUDIO_PLAY_CACHED_TRACK_MENU_ID = 15;
	private static final int AUDIO_PAUSE_CACHED_TRACK_MENU_ID = 16;
	private static final int AUDIO_STOP_CACHED_TRACK_MENU_ID = 17;
	private static final int AUDIO_RESET_POSITION_MENU_ID = 18;
	private static final int AUDIO_DELETE_FROM_CACHE_MENU_ID = 19;

	/**
	 * Last text passed to setTrackTitle, kept even if the title view is missing. Several paths
	 * compare it with the no_track string to decide whether to overwrite or blank the title. It is
	 * saved in instance state.
	 */
	private String statusText;
	/**
	 * Filled by playbackConnection. It is null until the connection arrives and is nulled in
	 * onDestroy, so every user checks it first.
	 */
	private AudioService audioService;
	/**
	 * Filled by cacheConnection. Callers fall back to starting AudioCacheService with an explicit
	 * intent while it is null.
	 */
	private AudioCacheService audioCacheService;

	private int toolbarColor;
	/**
	 * -1 means no request is pending. The pair carries a ringtone, notification or alarm request
	 * across the rationale dialog, the write-settings screen and the permission callback. Every
	 * ending path, whether success, denial or cancel, resets both fields to -1.
	 */
	private int pendingPermissionType = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Set to true when the activity hands over a non-configuration instance during a configuration
	 * change, and back to false in onPause.
	 */
	private boolean retainedInstance;
	private CacheSyncTask cacheSyncTask;
	boolean showingTrackInfo;

	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Stays -1 until onCreate fills it with LayoutHelper.getDefaultId. It is used only to build
	 * the fallback share text from the source name.
	 */
	int stationId = -1;

	/**
	 * The list the adapter shows. After onServiceConnected adopts the service's matching list,
	 * this field and the service refer to the same Playlist object, so index and state changes are
	 * shared.
	 */
	private Playlist playlist;
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioReceiver;

	private StatusListener cacheState;

	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * serviceBound is true only between onServiceConnected and an unbind or disconnect.
	 * bindRequested stops onStart from issuing a second bindService while the first is still
	 * pending. onStop clears both after unbinding.
	 */
	private boolean cacheBound;
	private boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * A single Toast is reused, so a quick series of shuffle or repeat messages replaces the text
	 * on screen instead of queueing several toasts.
	 */
	private Toast toast = null;
	/**
	 * Starting tint for the player controls. applyColorTheme replaces it as soon as it resolves a
	 * color, and accentColor is always recomputed from it there.
	 */
	private int primaryColor = -536870913;
	private int accentColor = -536870913;

	/**
	 * Records that the refresh spinner was requested before the options menu existed;
	 * onCreateOptionsMenu then shows it. It is saved as StartProgressWhenActionReady.
	 */
	private boolean progressStarted;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item. It is set when the playlist is
	 * expandable.
	 */
	private boolean needRefresh;

	/**
	 * Looked up lazily and cached. Code that uses them searches again whenever a field is still
	 * null.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;

	/**
	 * Result of Playlist.isExpandable. When true, the playlist comes through the PlaylistManager,
	 * onStop saves it and onRestart reloads or re-expands it. Otherwise onCreate builds it from
	 * resources.
	 */
	private boolean playlistExpandable;
	/**
	 * Present only when needRefresh is true. Expanding its action view shows loading, and
	 * collapsing it ends that.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * These flags decide which entries onCreateContextMenu adds. onContextItemSelected checks them
	 * again before acting.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * The visibility the next blink tick will apply to the current-time text. Each tick flips it.
	 */
	private boolean titleBlinkVisible = false;
	/**
	 * Created with the activity, so it posts to the main thread. Async metadata callbacks use it
	 * to reach the dialog methods.
	 */
	private final Handler handler = new Handler();

	/**
	 * Read from the default display in onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, or -1. It is used once:
	 * whichever of onServiceConnected or refreshListAdapter first has both a playlist and a
	 * service plays it and resets it to -1.
	 */
	private int autoPlayTrack = -1;


	/**
	 * ServiceConnection for AudioService
	 */
	private ServiceConnection playbackConnection = new ServiceConnection() {
		// Takes the service instance out of the ServiceBinder and refreshes the seek bar and blink
		// state for it. It then reconciles playlists. A service with no list receives this one. A
		// service holding the same list has its instance adopted here. A service playing some
		// other list is left untouched. Any pending auto-play or first-track request runs last.
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			ServiceBinder service = (ServiceBinder) binder;
			audioService = (AudioService) service.serviceRef.get();
			serviceBound = true;

			updateSeekBarState();
			if (audioService != null && isCurrentPlaylistPlaying()) {
				if (audioService.getState() == AudioService.PlaybackState.Paused) {
					startTitleBlink();
				}
			}

			// This step needs the playlist, so a connection that arrives before the playlist
			// exists leaves any pending auto-play for refreshListAdapter to handle.
			if (playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList == null || serviceList.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					audioService.setCacheEnabled(false);
				} else {
					// Adopting the service's instance means the adapter shows the service's
					// current index and playback state, not a stale copy loaded by this activity.
					if (playlist.isSameAs(serviceList)) {
						playlist = serviceList;
						audioService.playerType = 0;
						audioService.setCacheEnabled(false);
						AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(serviceList);
						}
					}
				}

				// autoPlayTrack takes priority over refreshPending. Both are cleared so the
				// request cannot fire again on a later reconnection.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					refreshPending = false;
				} else if (refreshPending) {
					playTrackAt(0);
					refreshPending = false;
				}
			}
			// The icons are redrawn from the saved preferences, because the service's playlist may
			// have just replaced the activity's.
			updateShuffleIcon(getShuffleModeOrDefault());
			updateRepeatIcon(getRepeatModeOrDefault());
		}

		// Only the flag is cleared; audioService keeps its last reference until onDestroy.
		@Override
		public final void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};

	/**
	 * ServiceConnection for the cache service
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		// loadAndMerge must run before setCurrentFile, which the call order here guarantees.
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			Audioplayer_1598930087_3816e8c507.this.audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;
			Audioplayer_1598930087_3816e8c507.this.audioCacheService.loadAndMerge(CACHE_MANIFEST_FILENAME);
			Audioplayer_1598930087_3816e8c507.this.audioCacheService.setCurrentFile(CACHE_FILENAME);
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			Audioplayer_1598930087_3816e8c507.this.cacheState = null;
		}
	};

	// Toggles the visibility of the current time text while playback is paused
	private BlinkController titleBlinker = new BlinkController(new Runnable() {
		// Each tick applies titleBlinkVisible and then inverts it, so successive ticks alternate
		// between showing and hiding the current time. stopTitleBlink forces it visible again.
		@Override
		public final void run() {
			if (currentTimeView != null) {
				if (titleBlinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});

	/**
	 * Refreshes the seek bar and current time once per second. It re-posts itself only while the
	 * service reports playing, so the loop ends on its own after pause or stop. updateSeekBarState
	 * and the Playing broadcast start it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int pos = audioService.getCurrentPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(pos);
						setCurrentTimeText("0:00");
					}
					// Skipping the re-post when playback has stopped keeps the loop from running
					// and posting forever.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(Audioplayer_1598930087_3816e8c507.this.progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Applies the mode to the activity's list and to the service's list. When the service holds a
	 * list whose order differs from the activity's, that list is shuffled on its own. The mode is
	 * saved under PLAYLIST_MODE and the icon is updated. An empty or null toastText shows nothing.
	 */
	private void setShuffleMode(Playlist.PlayMode mode, String toastText) {
		if (playlist != null) {
			playlist.playMode = mode;
			if (mode == Playlist.PlayMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.playMode = mode;
			if (mode == Playlist.PlayMode.SHUFFLE) {
				// When the service holds a list with the same order as the activity's, it is not
				// shuffled a second time.
				if (playlist == null || !serviceList.hasSameOrder(playlist)) {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// commit writes synchronously, so getShuffleModeOrDefault, which reads preferences
				// first, returns the new mode on the very next call.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * SHUFFLE keeps the current drawable and tints it primaryColor to show it is on. SEQUENTIAL
	 * and any other mode reset the drawable and tint it accentColor.
	 */
	private void updateShuffleIcon(Playlist.PlayMode mode) {
		ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					shuffleIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Sends the mode to the service and the playlist, redraws the icon and saves the mode under
	 * REPEAT_MODE with a synchronous commit, so readSavedRepeatMode sees it right away.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * ONE_TRACK switches to the repeat-one drawable. ALL_TRACKS and OFF both use the plain repeat
	 * drawable and differ only in tint: primary for on, accent for off.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode mode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (mode) {
				case ALL_TRACKS:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case OFF:
				default:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument. The cancel
	 * listener covers a dismissal by back or by touching outside.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create().show();
	}

	/**
	 * Called to show the play or pause button, as appropriate.
	 * @param playing True if the current track is playing; false otherwise.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		// The pause button appears only when playback is running and the service holds this
		// activity's playlist. While another playlist plays, this screen keeps showing the play
		// button.
		boolean isCurrent = playing && isCurrentPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isCurrent) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isCurrent) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the specified value is not null and differs from
	 * the last stored one.
	 */
	private boolean isNewBadHtml(String html) {
		// lastBadHtml holds the URI of a live stream whose metadata query failed with code -1 or
		// -3. A URI equal to it returns false, so onPrepareDialog skips the network query and
		// shows empty metadata at once.
		return (html != null && !html.equals(lastBadHtml));
	}

	AudioItem pendingItem;
	/**
	 * Volatile because the metadata task's failure callback writes it, and the dialog code reads
	 * it when deciding whether to query.
	 */
	volatile String lastBadHtml;
	/**
	 * Scroll offset of the info dialog's ScrollView. It is saved in instance state, reset to 0 for
	 * each newly loaded track, and re-applied in onPrepareDialog.
	 */
	int trackInfoScrollY;

	TrackInfoTask infoLoadTask;

	/**
	 * Filled by fillTrackInfo and saved and restored across recreation, so the info dialog can be
	 * rebuilt without loading again. onPrepareDialog hides every row whose string is empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;

	/**
	 * Builds a share line from a track's title plus whichever of artist, album and year are
	 * present, joined by ", " inside parentheses. For title T, artist A and year Y with no album,
	 * the text is "T (A, Y)"; album B and year Y alone give "T (B, Y)". A remote track also gets
	 * its URI after a space. A track with no title uses its URI alone.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String title = "";
		if (item != null) {
			String itemTitle = item.title;
			if (itemTitle != null && itemTitle.length() > 0) {
				title = itemTitle;
				String itemArtist = item.artist;
				String itemAlbum = item.album;
				String itemYear = item.year;

				boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
				boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
				boolean hasYear = itemYear != null && itemYear.length() > 0;
				// The parentheses are added only when at least one of artist, album or year is
				// non-empty, so a bare title stays bare.
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += itemArtist;
						if (hasAlbum) {
							title += ", " + itemAlbum;
						}
						if (hasYear) {
							title += ", " + itemYear;
						}
					} else if (hasAlbum) {
						title += itemAlbum;
						if (hasYear) {
							title += ", " + itemYear;
						}
					} else if (hasYear) {
						title += itemYear;
					}
					title += ")";
				}

				// The URI is appended only in the titled branch; an untitled remote track already
				// shows its URI as the title.
				if (item.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.uri;
				}
			} else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					title = item.uri;
				}
			}
		}
		// Every result goes through the listening_to format string, so null, empty and filled
		// tracks all yield formatted text.
		return getString(R.string.listening_to, title);
	}

	/**
	 * Clears infoLoadTask and pendingItem at once, so onSaveInstanceState no longer saves a
	 * request that has finished. The dialog work is then posted to the main-thread handler. There
	 * the progress dialog is removed before the info dialog is shown, and showingTrackInfo is set
	 * so onPrepareDialog fills the views.
	 */
	private void showTrackInfo(final AudioItem item, final TrackMetadata2 info) {
		infoLoadTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(DIALOG_TRACK_INFO_PROGRESS);
					fillTrackInfo(item, info);
					// Each new track opens its description at the top. Only a dialog rebuilt after
					// recreation restores the saved offset.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Copies the data for one track into the trackInfo fields that onPrepareDialog displays.
	 * Artist, album and year are always cleared, so those rows are hidden. Only the title, the
	 * stream status block and the description can show.
	 */
	private void fillTrackInfo(AudioItem item, TrackMetadata2 info) {
		String s;
		// TrackMetadata2.empty() is compared by reference, so only that exact instance counts as having
		// no metadata.
		if (info != null && info != TrackMetadata2.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// For item title "R" and stream song "S", the result is R, a blank line, then S. An
			// empty song title leaves just "R".
			trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + info.getSongTitle() : item.title;
			// Any nonzero status counts as online. The four listener and bitrate lines follow,
			// each on its own line.
			s = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
				+ getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator
				+ getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator
				+ getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator
				+ getString(R.string.metadata_bitrate, info.bitrate);
		} else {
			trackInfoTitle = item.title;
			s = "";
		}
		trackInfoShoutcast = s;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Hands a newly loaded list to the service while keeping its place. If the service holds a
	 * different playlist (one that is not isSameAs the new list), it returns without touching the
	 * service. Otherwise the new list takes the service's current index, or finds the playing item
	 * in the new list by item and then by URI, and copies the playback state. A service with no
	 * list simply receives the new one.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.isLoggingEnabled();
				// The receivers call this after playlist already points at newPlaylist, so this
				// block is skipped only when the service holds that very list.
				if (!serviceList.equals(playlist)) {
					if (!serviceList.isSameAs(newPlaylist)) {
						return;
					}
					// The service's own index is trusted only while it still points at the item
					// the service reports as current. Otherwise the item is searched for in the
					// new list.
					int index = serviceList.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.uri);
							}
						} else {
							index = -1;
						}
					}
					// An index that the search could not resolve (-1) leaves the new list's
					// current index as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copying the state lets the adapter draw the playing or paused track correctly
				// before the next state broadcast arrives.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 0;
		}
	}

	/**
	 * False for a null or empty name, or while the cache service is not connected. Otherwise the
	 * file is checked at the path the cache service resolves for it.
	 */
	private boolean isCachedFilePresent(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
			&& new File(audioCacheService.getCacheFilePath(fileName)).exists();
	}

	/**
	 * Reuses one Toast created with empty text, so text is replaced instead of stacking. Null or
	 * empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Stores the request first so the asynchronous paths can finish it. Without storage
	 * permission, it either explains and then asks, or asks directly; either way the result comes
	 * to onRequestPermissionsResult with permissionType as the request code. With permission
	 * already granted it applies the sound at once and clears the pending pair.
	 */
	private void requestRingtonePermission(int permissionType, int trackIndex) {
		pendingPermissionType = permissionType;
		pendingTrackIndex = trackIndex;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			// The platform returns true here after the user has denied the request before, which
			// is when the explanation dialog is shown first.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// pendingPermissionType still holds permissionType here, so the
								// result callback receives the same request code as the direct
								// path.
								ActivityCompat.requestPermissions(Audioplayer_1598930087_3816e8c507.this,
									new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
									pendingPermissionType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								// Declining clears the pending pair, so a later callback cannot
								// act on a request the user refused.
								pendingPermissionType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingTrackIndex = -1;
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionType);
			return;
		}
		// Request codes 1, 2 and 3 map to ringtone, notification and alarm. Any other value does
		// nothing but still clears the pending pair.
		switch (permissionType) {
			case MY_PERMISSIONS_REQUEST_RINGTONE:
				setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case MY_PERMISSIONS_REQUEST_NOTIFICATION:
				setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case MY_PERMISSIONS_REQUEST_ALARM:
				setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		pendingPermissionType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Asks for the system permission to change settings, which must be granted through a settings
	 * screen and not a runtime dialog. OK opens that screen for this package under request code
	 * 50. onActivityResult then continues with the stored pending pair, which is left intact while
	 * the screen is open.
	 */
	private void requestWriteSettingsPermission(int permissionType, int trackIndex) {
		pendingPermissionType = permissionType;
		pendingTrackIndex = trackIndex;
		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(Uri.parse("package:com.RalveRex.NewProjectMedia"));
						startActivityForResult(intent, MY_PERMISSIONS_REQUEST_WRITE_SETTINGS);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingPermissionType = -1;
						pendingTrackIndex = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				pendingPermissionType = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	/**
	 * Asks the PlaylistManager service to load the saved list. The answer arrives only by
	 * broadcast: PLAYLIST_LOADED installs the list, and PLAYLIST_NOT_LOADED falls back to
	 * expandPlaylist.
	 */
	private void loadPlaylistFromFile(long maxAgeMillis) {
		Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.action.LOAD", null, this, Audioplayer_1598930087_3816e8c507_PlaylistManager.class);
		intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The intent carries only the file name. The playlist itself goes through the manager's static
	 * holder, so setCurrentPlaylist must run before startService.
	 */
	private void savePlaylistFile() {
		Intent intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.action.SAVE", null, this, Audioplayer_1598930087_3816e8c507_PlaylistManager.class);
		intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audioplayer_1598930087_3816e8c507_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Compares playlists only; the playback state is not consulted, so a stopped service still
	 * holding this list counts as true. The receivers and controls use it to decide whether the
	 * service's events concern this screen.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Before API 23 the system offers no runtime check for this permission, so it is treated as
	 * granted.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
	}

	/**
	 * A missing TelephonyManager counts as capable. Only a device reporting PHONE_TYPE_NONE is
	 * refused the ringtone entry.
	 */
	private boolean isPhoneCapable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Only the fully mounted state counts; read-only or absent storage returns false.
	 */
	private static boolean isExternalStorageReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void startTitleBlink() {
		if (titleBlinker != null) {
			titleBlinker.start();
		}
	}

	/**
	 * Forcing the view visible means a blink stopped in its hidden phase does not leave the
	 * current time blank.
	 */
	private void stopTitleBlink() {
		if (titleBlinker != null && currentTimeView != null) {
			titleBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With no menu item yet, the spinner cannot be shown. progressStarted records the request so
	 * that onCreateOptionsMenu shows it once the menu exists.
	 */
	private void showRefreshAction() {
		boolean pending;
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			pending = false;
		} else {
			pending = true;
		}
		progressStarted = pending;
	}

	/**
	 * Also clears progressStarted, so a menu rebuilt later does not show the spinner again.
	 */
	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressStarted = false;
	}

	/**
	 * Looks the seek bar up again on every call, because onStop drops the cached view. If the
	 * service holds this playlist, the bar is enabled, times and title are filled while a track is
	 * active, the progress loop starts if playing, and user drags seek. Otherwise every control is
	 * reset to the no_track state and the list rows are refreshed.
	 */
	private void updateSeekBarState() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isCurrentPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.isActive()) {
					seekBar.setMax(audioService.getDuration());
					// The title is replaced only when none is set or it reads no_track. An error
					// message set by an ERROR broadcast therefore stays visible until something
					// else replaces it.
					if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getCurrentPosition();
					String s;
					if (pos != -1) {
						seekBar.setProgress(pos);
						s = TimeFormatter.format(pos);
					} else {
						seekBar.setProgress(0);
						s = "0:00";
					}
					setCurrentTimeText(s);
					int duration = audioService.getDuration();
					// A duration of -1, meaning not known, shows as "0:00".
					setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
					// Starts the one-second loop. progressUpdater then keeps re-posting itself
					// while playback lasts.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
						// fromUser filters out the updater's own setProgress calls, which would
						// otherwise send the service a seek to the position it is already at.
						if (fromUser && audioService != null) {
							if (isCurrentPlaylistPlaying()) {
								audioService.seekTo(progress);
							}
							setCurrentTimeText(TimeFormatter.format(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar bar) {}

					@Override
					public final void onStopTrackingTouch(SeekBar bar) {}
				});
				updatePlayPauseButtons(audioService.isPlaying());
				return;
			}
			// Reached when the service is missing or plays another list. The bar is disabled so
			// the user cannot seek a track this screen does not own.
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			updatePlayPauseButtons(false);
			setCurrentTimeText("0:00");
			setTotalTimeText("0:00");
			setTrackTitle(getString(R.string.no_track));
			stopTitleBlink();
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Mirrors the service's local broadcasts into the controls. Every broadcast is dropped unless
	 * the service holds this activity's playlist, so another screen's playback never changes this
	 * screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A null audioService also makes this false, so no branch below runs before the
			// service connects.
			if (!isCurrentPlaylistPlaying()) {
				return;
			}

			if ("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.STATE");
				intent.getIntExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws on a null or unknown name, so the STATE extra must be the
				// name of a PlaybackState constant.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
				switch (state) {
					// Stop resets position and time and ends the blink. The title is blanked
					// unless it already reads no_track.
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						stopTitleBlink();
						// Blanking the title also sets statusText to "", which lets
						// updateSeekBarState replace it with the next now-playing text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					// The pause button is shown while the track prepares, before playback actually
					// begins.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopTitleBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					case Playing:
						// updateSeekBarState reads the new duration and restarts the progress
						// loop, which ended when playback paused or stopped.
						updateSeekBarState();
						updatePlayPauseButtons(true);
						stopTitleBlink();
						break;
					// A pause leaves the position in place and blinks the current time to show
					// playback is halted.
					case Paused:
						updatePlayPauseButtons(false);
						startTitleBlink();
						break;
					default:
						break;
				}

				// The rows are refreshed after any state change so their playing and paused marks
				// follow the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED".equals(action)) {
				// Updated only when the seek bar is already cached. A missing extra moves it to 0.
				int pos;
				if (seekBar != null) {
					pos = intent.getIntExtra("com.RalveRex.NewProjectMedia.extra.SEEK_POSITION", 0);
					seekBar.setProgress(pos);
					setCurrentTimeText(TimeFormatter.format(pos));
				}
			} else if ("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// An empty text becomes no_track. A non-empty text received while the service is
				// stopped blanks the title instead, matching the Stopped branch, unless the title
				// currently reads no_track.
				String s = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.NOW_PLAYING_TEXT");
				if (s == null || s.length() == 0) {
					s = getString(R.string.no_track);
				} else {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							s = "";
						}
					}
				}
				setTrackTitle(s);
			} else if ("com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.RalveRex.NewProjectMedia.broadcast.ERROR".equals(action)) {
				// A null message leaves the current title unchanged.
				String s = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.ERROR_MESSAGE");
				if (s != null) {
					setTrackTitle(s);
				}
			}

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

	/**
	 * Installs playlists produced by the PlaylistManager. LOADED and EXPANDED both replace the
	 * playlist, apply the saved modes and sync the service; LOADED also saves the file and
	 * refreshes the player controls, while EXPANDED ends the spinner. NOT_LOADED starts an
	 * expansion instead.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// This is captured before the playlist field is replaced. Afterwards
				// isSameAs would compare against the new list and could no longer tell
				// whether the service was playing the old one. A service with no playlist counts
				// as playing this one.
				boolean serviceIsPlayingList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				// The modes are read before the replacement. Saved preferences, or else the old
				// list's values, override whatever modes the new list arrived with.
				Playlist.RepeatMode rm = getRepeatModeOrDefault();
				Playlist.PlayMode pm = getShuffleModeOrDefault();

				Playlist newPlaylist;
				newPlaylist = Audioplayer_1598930087_3816e8c507_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = rm;
					playlist.playMode = pm;

					syncServicePlaylist(playlist);
					refreshListAdapter();
					updateShuffleIcon(getShuffleModeOrDefault());
					updateRepeatIcon(getRepeatModeOrDefault());

					// Writes the loaded list back through the manager, which also publishes it
					// again through the static holder before the save.
					savePlaylistFile();
					// serviceIsPlayingList can only be true when audioService is non-null, so the
					// calls below are not reached without a service.
					if (serviceIsPlayingList) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
					updateSeekBarState();
					if (audioService != null && isCurrentPlaylistPlaying()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							startTitleBlink();
						}
					}
				}
			} else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved list could be used, so a new one is expanded from the resource arrays.
				// That result returns as PLAYLIST_EXPANDED.
				expandPlaylist();
			} else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Taken before the field is replaced, for the same reason as in the LOADED branch.
				boolean serviceIsPlayingList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode rm = getRepeatModeOrDefault();
				Playlist.PlayMode pm = getShuffleModeOrDefault();

				Playlist newPlaylist;
				newPlaylist = Audioplayer_1598930087_3816e8c507_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = rm;
					playlist.playMode = pm;

					syncServicePlaylist(playlist);
					refreshListAdapter();
					updateShuffleIcon(getShuffleModeOrDefault());
					updateRepeatIcon(getRepeatModeOrDefault());

					if (serviceIsPlayingList) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
				}
				// The spinner is hidden even if the manager returned no list.
				hideRefreshAction();
			} else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.broadcast.ERROR".equals(action)) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING reacts, by ending
				// the spinner; other errors are ignored here.
				PlaylistStatus s;
				String statusString = intent.getStringExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					s = PlaylistStatus.valueOf(statusString);
					switch (s) {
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
	 * Called when a track in the list is clicked.
	 * @param position The position of the track.
	 */
	@Override
	public final void onItemClick(int position) {
		// Negative positions such as RecyclerView.NO_POSITION are ignored; other positions play
		// through playTrackAt, which sets the list's index first.
		if (position < 0) {
			return;
		}
		playTrackAt(position);
		buildEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Fills the context menu for the track at the given position.
	 * @param menu The context menu.
	 * @param position The position of the track.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, int position) {
		// Builds nothing for an invalid index. Each entry stores the position as its item id. The
		// ringtone entry also needs a device that can make calls.
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}
		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(AUDIO_TRACK_INFO_MENU_ID, position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (ringtoneEnabled && isPhoneCapable()) {
			menu.add(AUDIO_RINGTONE_MENU_ID, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationEnabled) {
			menu.add(AUDIO_NOTIFICATION_MENU_ID, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmEnabled) {
			menu.add(AUDIO_ALARM_MENU_ID, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareEnabled) {
			menu.add(AUDIO_SHARE_MENU_ID, position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * @return The title of the activity to use for analytics.
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		// The same string resource is passed to setToolbarTitle in onCreate.
		return getString(R.string.Audioplayer_1598930087_3816e8c507_activity_title);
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
		// Class names read from the activity_000_classes string array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * @return True if this is a detail activity.
	 */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static themeChecker with the "material" key.
		return themeChecker.check(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Called with the result of the other activity
	 * @param requestCode The integer request code originally supplied to
	 * startActivityForResult(), allowing you to identify who this
	 * result came from.
	 * @param resultCode The integer result code returned by the child activity
	 * through its setResult().
	 * @param data An Intent, which can return result data to the caller
	 * (various data can be attached to Intent "extras").
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 50, returning from the write-settings screen, is handled here. If writing is
		// now allowed and a request is pending, the storage step follows with the stored values;
		// otherwise the pending pair is dropped. Every code still reaches the superclass.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_SETTINGS:
				// The screen returns no useful result code, so the permission is checked again
				// directly.
				if (canWriteSettings()) {
					if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
						requestRingtonePermission(pendingPermissionType, pendingTrackIndex);
					}
				} else {
					pendingPermissionType = -1;
					pendingTrackIndex = -1;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Called when a view has been clicked.
	 * @param v The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.play) {
			// Play hands this list to the service and starts it at the list's current index, or at
			// index 0 when there is no list. Nothing happens before the service connects.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 0;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				int currentIndex = 0;
				if (playlist != null) {
					currentIndex = playlist.getCurrentIndex();
				}
				intent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", currentIndex);
				intent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
				startService(intent);

				buildEventName();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			// When the service plays this list, previous and next go to the service. Otherwise
			// only the list's current index moves and the rows are redrawn; playback is not
			// started.
			if (isCurrentPlaylistPlaying()) {
				startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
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
			if (isCurrentPlaylistPlaying()) {
				startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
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
			// Toggles between SEQUENTIAL and SHUFFLE, starting from the saved mode, not from the
			// playlist field.
			if (getShuffleModeOrDefault() == Playlist.PlayMode.SEQUENTIAL) {
				setShuffleMode(Playlist.PlayMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(Playlist.PlayMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			// Each tap moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
			// OFF, with a toast naming the new mode.
			Playlist.RepeatMode current = getRepeatModeOrDefault();
			switch (current) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * This hook is called whenever an item in a context menu is selected.
	 *
	 * @param item The context menu item that was selected.
	 * @return Return false to allow normal context menu processing to
	 *         proceed, true to consume it here.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AudioItem audioItem;
		// onCreateContextMenu puts the track position in the item id; an item id of -1 goes
		// straight to the superclass.
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		int groupId = item.getGroupId();
		// Track info only records the item and opens the progress dialog. onPrepareDialog for that
		// dialog starts the actual load.
		if (groupId == AUDIO_TRACK_INFO_MENU_ID) {
			if (this.playlist != null) {
				audioItem = this.playlist.getItem(position);
				if (audioItem != null) {
					this.pendingItem = audioItem;
					showDialog(DIALOG_TRACK_INFO_PROGRESS);
				}
			}
			return true;
		}
		// Setting a sound may need two grants in order: first permission to write system settings
		// through the settings screen, then storage permission through a runtime request. Both
		// paths end in setAsRingtoneOrSound.
		switch (groupId) {
			case AUDIO_RINGTONE_MENU_ID:
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						requestRingtonePermission(MY_PERMISSIONS_REQUEST_RINGTONE, position);
					} else {
						requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_RINGTONE, position);
					}
				}
				break;
			case AUDIO_NOTIFICATION_MENU_ID:
				if (notificationEnabled) {
					if (canWriteSettings()) {
						requestRingtonePermission(MY_PERMISSIONS_REQUEST_NOTIFICATION, position);
					} else {
						requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_NOTIFICATION, position);
					}
				}
				break;
			case AUDIO_ALARM_MENU_ID:
				if (alarmEnabled) {
					if (canWriteSettings()) {
						requestRingtonePermission(MY_PERMISSIONS_REQUEST_ALARM, position);
					} else {
						requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_ALARM, position);
					}
				}
				break;
			case AUDIO_SHARE_MENU_ID:
				if (shareEnabled) {
					// The intent is built only when the track exists. Each failure shows its own
					// toast and starts nothing.
					Intent shareIntent = null;
					if (this.playlist != null) {
						audioItem = this.playlist.getItem(position);
						if (audioItem != null) {
							String s = buildNowPlayingText(audioItem);
							// If the built text is empty, the source name for stationId is shared
							// instead.
							if (s.length() == 0) {
								s = getString(R.string.listening_to, LayoutHelper.getSourceName(this, stationId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, s);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case AUDIO_DOWNLOAD_MENU_ID:
				if (this.playlist != null) {
					audioItem = this.playlist.getItem(position);
					// Only remote tracks that are not live streams can be downloaded. For any
					// other track the menu item does nothing.
					if (audioItem != null && audioItem.isRemote() && !audioItem.sourceType.isLiveStream()) {
						// Separate request codes come from IdGenerator.next(). Two PendingIntents
						// with the same code and an equal intent would otherwise resolve to one.
						int requestCode = IdGenerator.next();
						// The list is captured so its id can go into the play intent that runs
						// after the download.
						Playlist currentPlaylist = this.playlist;
						String title = audioItem.title;
						// The cache service fires this intent once the download ends, so playback
						// starts at this position. It names the playlist and the manager's action
						// prefix and carries a pending load intent for PLAYLIST_FILENAME.
						Intent playIntent = new Intent("com.RalveRex.NewProjectMedia.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null) {
							playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1598930087_3816e8c507_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TITLE", title);
						}
						Intent loadIntent = Audioplayer_1598930087_3816e8c507_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
						playIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
						PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (autoPlayIntent != null) {
							// A connected cache service is called directly. Otherwise a DOWNLOAD
							// intent starts it with the same URI and auto-play intent.
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.uri, false, true, autoPlayIntent);
							} else {
								Intent intent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", true);
								intent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY_INTENT", autoPlayIntent);
								startService(intent);
							}
							buildEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case AUDIO_DOWNLOAD_ONLY_MENU_ID:
				if (this.playlist != null) {
					audioItem = this.playlist.getItem(position);
					if (audioItem != null && audioItem.isRemote() && !audioItem.sourceType.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.uri);
						} else {
							Intent intent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case AUDIO_CANCEL_DOWNLOAD_MENU_ID:
				// Cancelling needs a connected cache service; without one the entry does nothing.
				if (this.playlist != null && audioCacheService != null) {
					audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			case AUDIO_PLAY_MENU_ID:
			case AUDIO_PLAY_CACHED_TRACK_MENU_ID:
				playTrackAt(position);
				buildEventName();
				getActivityTitleForAnalytics();
				break;
			case AUDIO_PAUSE_CACHED_TRACK_MENU_ID:
				// Pause and stop act only when the service holds this list and the chosen position
				// is its current track, so another track's menu cannot pause the one playing.
				if (audioService != null && this.playlist != null) {
					if (this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
						audioService.playerType = 0;
						audioService.setCacheEnabled(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case AUDIO_STOP_CACHED_TRACK_MENU_ID:
				if (audioService != null && this.playlist != null) {
					if (this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
						audioService.playerType = 0;
						audioService.setCacheEnabled(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case AUDIO_RESET_POSITION_MENU_ID:
				// For the current track the service seeks to 0 and the stored progress is cleared.
				// For any other track, only the stored progress is cleared, and only while the
				// cache service is connected. Rows are refreshed only if one of these happened.
				if (audioService != null && this.playlist != null) {
					boolean handled = false;
					if (this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
						audioService.playerType = 0;
						audioService.setCacheEnabled(false);
						audioService.seekTo(0);
						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						handled = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
						handled = true;
					}
					if (handled) {
						RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// A connected cache service deletes directly. Otherwise a DELETE intent starts
			// AudioCacheService with the track's URI.
			case AUDIO_DELETE_FROM_CACHE_MENU_ID:
				if (this.playlist != null) {
					audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(audioItem.uri);
						} else {
							Intent intent = new Intent("com.RalveRex.NewProjectMedia.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", audioItem.uri);
							startService(intent);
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
	 * Called when the activity is first created.
	 * @param savedInstanceState Contains the activity's previous state,
	 * if there was one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the player controls, wires their click listeners, sets up the list and restores
		// saved fields. It then gets a playlist by one of three routes: a load request to the
		// manager, a direct build from resources, or waiting for a manager task already running.
		// The theme color is applied last.
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		boolean trackInfoPending;

		setToolbarTitle(R.string.Audioplayer_1598930087_3816e8c507_activity_title);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated view keeps the id from its own layout and does not take the
			// stub's.
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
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
		ImageButton btn = null;
		btn = (ImageButton) findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (ImageButton) findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (ImageButton) findViewById(R.id.indicator_repeat);
		if (btn != null) {
			btn.setOnClickListener(this);
		}

		// The layout must contain this RecyclerView. Later code calls recyclerView.getAdapter()
		// without checking for null.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Filled only while still unset.
		if (stationId == -1) {
			stationId = LayoutHelper.getDefaultId(this);
		}

		// The keys read here must match those written in onSaveInstanceState. A restored
		// pendingItem means a track-info load was interrupted, which counts as pending info.
		if (savedInstanceState != null) {
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = trackInfoPending;
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.pendingItem != null) {
				trackInfoPending = true;
			}
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// The restored title is shown at once. The service broadcasts or updateSeekBarState
			// may replace it later.
			this.statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			this.progressStarted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		// Track to auto-play, passed by the launching intent
		Intent intent = this.getIntent();
		if (intent != null) {
			// Consumed later by onServiceConnected or refreshListAdapter, whichever first has both
			// playlist and service.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

			intent.getBooleanExtra("fromNotification", false);
		}
		refreshPending = false;
		// If the manager is idle, an expandable playlist is requested from the saved file, and a
		// fixed one is built synchronously. If the manager is still loading or expanding, its
		// result will arrive by broadcast, so only the flags are set up here.
		if (!Audioplayer_1598930087_3816e8c507_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, Audioplayer_1598930087_3816e8c507.PLAYLIST_TRACK_TYPES_RES_ID, Audioplayer_1598930087_3816e8c507.PLAYLIST_FILES_RES_ID);
			if (playlistExpandable) {
				// Try loading from storage, if the saved expanded list is recent,
				// or start expanding a new one
				this.needRefresh = true;
				loadPlaylistFromFile((this.showingTrackInfo || trackInfoPending) ? 0L : Audioplayer_1598930087_3816e8c507.PLAYLIST_MAX_AGE);
			} else {
				// The non-expandable list is built immediately from the four resource arrays, with
				// the saved modes and this class name, and shown at once.
				Playlist.PlaylistExpander p = new Playlist.PlaylistExpander(this);
				p.name = Audioplayer_1598930087_3816e8c507.PLAYLIST_SOURCE_FOLDER;

				Playlist.PlaylistExpander loaded = p.fromResources(this, R.array.Audioplayer_1598930087_3816e8c507_track_files, R.array.Audioplayer_1598930087_3816e8c507_track_titles, R.array.Audioplayer_1598930087_3816e8c507_track_descriptions, R.array.Audioplayer_1598930087_3816e8c507_track_types);
				loaded.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
				loaded.playMode = getShuffleModeOrDefault();
				loaded.repeatMode = getRepeatModeOrDefault();
				loaded.activityClassName = this.getClass().getName();
				playlist = loaded.build();
				refreshListAdapter();
			}
		} else {
			// After recreation the saved flags are kept. A fresh start computes them, because the
			// manager's running task does not report them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, Audioplayer_1598930087_3816e8c507.PLAYLIST_TRACK_TYPES_RES_ID, Audioplayer_1598930087_3816e8c507.PLAYLIST_FILES_RES_ID);
				needRefresh = playlistExpandable;
			}
			if (Audioplayer_1598930087_3816e8c507_PlaylistManager.isExpanding(this)) {
				// The playlist is currently expanding, so we'll show the
				// "currently loading" graphic.
				showRefreshAction();
			}
		}

		// Routes the hardware volume keys to the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Remember the display rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// getDefaultDisplay can return null, so the rotation stays -1 in that case.
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// Passing -1 takes the control color from the toolbar theme. onToolbarSwatchReady may
		// apply another one later.
		applyColorTheme(-1);
	}

	/**
	 * Called to create a dialog to be shown.
	 * @param id The ID of the dialog to create.
	 * @return The created dialog, or null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The info dialog's view is kept in trackInfoView, so onPrepareDialog and
		// onSaveInstanceState can reach its rows and scroll position. OK and cancel both clear
		// showingTrackInfo, which stops the scroll offset being saved.
		Dialog dialog = null;
		switch (id) {
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int whichButton) {
							Audioplayer_1598930087_3816e8c507.this.showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {
							Audioplayer_1598930087_3816e8c507.this.showingTrackInfo = false;
						}
					})
					.create();
				break;
			case DIALOG_TRACK_INFO_PROGRESS:
				// An indeterminate spinner shown while metadata loads. Cancelling it cancels the
				// task and removes the dialog, so the next request builds a fresh one that
				// prepares again.
				final ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						// The cleanup runs only while a task is recorded. A task that has already
						// finished has cleared infoLoadTask in showTrackInfo.
						if (Audioplayer_1598930087_3816e8c507.this.infoLoadTask != null) {
							Audioplayer_1598930087_3816e8c507.this.infoLoadTask.cancel(true);
							Audioplayer_1598930087_3816e8c507.this.infoLoadTask = null;
							Audioplayer_1598930087_3816e8c507.this.pendingItem = null;
							Audioplayer_1598930087_3816e8c507.this.removeDialog(DIALOG_TRACK_INFO_PROGRESS);
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Called to create the options menu.
	 * @param menu The options menu.
	 * @return True if the menu was created; false otherwise.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu comes from audio_list_options_menu. The share item is pinned to the action bar
		// or removed, and the refresh item is kept only when needRefresh is set.
		final MenuInflater menuInflater = this.getMenuInflater();
		final int menuResId = R.menu.audio_list_options_menu;
		menuInflater.inflate(menuResId, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// A spinner requested before the menu existed, shown by progressStarted, is shown now that
		// the item exists.
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressStarted) {
				showRefreshAction();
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
	 * Perform any final cleanup before an activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}

		pendingItem = null;
		audioService = null;

		super.onDestroy();
	}

	/**
	 * Called when a menu option is selected.
	 * @param item The menu option that was selected.
	 * @return True if the menu option was handled; false otherwise.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Items the switch handles set handled. The shuffle items do not, so they also reach the
		// superclass.
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				// Saving the scroll position first lets refreshListAdapter return the list to the
				// same row when the expanded list arrives.
				saveListScroll();
				expandPlaylist();
				buildEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			case R.id.share:
				String s = "";
				// With an active service the share text is the service's now-playing text, plus
				// the URI for a remote track. Without one, the list's current track is used. An
				// empty result falls back to the source name.
				if (audioService != null && audioService.isActive()) {
					String nowPlaying = audioService.getNowPlayingText();
					if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
						s = getString(R.string.listening_to, nowPlaying);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote()) {
						if (s.length() > 0) { s += " "; }
						s += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					s = buildNowPlayingText(playlist.getCurrentItem());
				}
				if (s.length() == 0) {
					s = getString(R.string.listening_to, LayoutHelper.getSourceName(this, stationId));
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				handled = true;
				shareIntent.putExtra(Intent.EXTRA_TEXT, s);
				startActivity(shareIntent);
				break;
			// The repeat items act only when a playlist exists, unlike the shuffle items below.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					handled = true;
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					handled = true;
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					handled = true;
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				}
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.PlayMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.PlayMode.SHUFFLE, null);
				break;
		}

		return (handled || super.onOptionsItemSelected(item));
	}

	/**
	 * Called as part of the activity lifecycle when an activity
	 * is going into the background, but has not (yet) been killed.
	 * The counterpart to onResume().
	 */
	@Override
	public void onPause() {
		// The first fully visible row is saved here so the list can scroll back to it later.
		super.onPause();
		saveListScroll();
		retainedInstance = false;
	}

	/**
	 * Called to prepare an existing dialog before it is shown.
	 * @param id The ID of the dialog.
	 * @param dialog The existing dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		// For the info dialog, the title and each optional row (heading, divider and text) are
		// filled from the trackInfo fields, and each row is hidden when its string is empty. For
		// the progress dialog, the metadata load for pendingItem is started.
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo && trackInfoView != null) {
					TextView textView;
					View headingView;
					View lineView;
					TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
					// An empty or null title shows the track_has_no_title string.
					if (titleTextView != null) { titleTextView.setText((this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : (getString(R.string.track_has_no_title))); }

					headingView = trackInfoView.findViewById(R.id.artist_heading);
					lineView = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
						if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
						if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
						if (textView != null) {
							textView.setText(this.trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) { headingView.setVisibility(View.GONE); }
						if (lineView != null) { lineView.setVisibility(View.GONE); }
						if (textView != null) { textView.setVisibility(View.GONE); }
					}

					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
						if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
						if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
						if (textView != null) {
							textView.setText(this.trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) { headingView.setVisibility(View.GONE); }
						if (lineView != null) { lineView.setVisibility(View.GONE); }
						if (textView != null) { textView.setVisibility(View.GONE); }
					}

					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
						if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
						if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
						if (textView != null) {
							textView.setText(this.trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) { headingView.setVisibility(View.GONE); }
						if (lineView != null) { lineView.setVisibility(View.GONE); }
						if (textView != null) { textView.setVisibility(View.GONE); }
					}

					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
						if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
						if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
						if (textView != null) {
							textView.setText(this.trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) { headingView.setVisibility(View.GONE); }
						if (lineView != null) { lineView.setVisibility(View.GONE); }
						if (textView != null) { textView.setVisibility(View.GONE); }
					}

					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
						if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
						if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
						if (textView != null) {
							textView.setText(this.trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted so it runs after the dialog has laid out. A
								// ScrollView scrolled before layout has no content height and
								// stays at the top.
								scrollView.post(new Runnable() {
									@Override
									public final void run() {
										scrollView.scrollTo(0, Audioplayer_1598930087_3816e8c507.this.trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (headingView != null) { headingView.setVisibility(View.GONE); }
						if (lineView != null) { lineView.setVisibility(View.GONE); }
						if (textView != null) { textView.setVisibility(View.GONE); }
					}
				}
				break;
			case DIALOG_TRACK_INFO_PROGRESS:
				// The load depends on the source. A live stream is queried by MetadataTask unless
				// its URI is the last known bad one. An asset is read through an
				// AssetFileDescriptor. Anything else goes to AudioLoadTask by URI. Without a
				// pending item the progress dialog is removed again.
				final AudioItem item = pendingItem;
				if (item != null) {
					// Live streams are queried for metadata only when their URI differs from
					// lastBadHtml. Otherwise an empty TrackMetadata2 is shown at once.
					if (item.sourceType.isLiveStream()) {
						// A URI equal to lastBadHtml skips the query, and empty metadata is shown
						// at once.
						if (isNewBadHtml(item.uri)) {
							this.pendingItem = item;
							TrackInfoListener listener = new TrackInfoListener() {
								@Override
								public final void onTrackInfoLoaded(TrackMetadata2 result) {
									Audioplayer_1598930087_3816e8c507.this.showTrackInfo(item, result);
								}

								@Override
								public final void onTrackInfoFailed(String url, int code) {
									// Only failure codes -1 and -3 mark the URL as bad, so only
									// those suppress later queries for it.
									if (code == -3 || code == -1) {
										Audioplayer_1598930087_3816e8c507.this.lastBadHtml = url;
									}
								}
							};
							MetadataTask task = new MetadataTask(listener);
							infoLoadTask = task;
							task.execute(new String[]{item.uri});
							return;
						}
						showTrackInfo(item, TrackMetadata2.empty());
						return;
					}
					this.pendingItem = item;
					FileMetadataListener listener = new MetadataLoadCallback(this, item);
					// Asset paths are resolved against the playlist's asset folder.
					if (item.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(listener);
						infoLoadTask = task;
						try {
							String uri = item.uri;
							String folder = playlist != null ? playlist.assetFolder : null;
							// Folder "music" and uri "a.mp3" give "music/a.mp3". A null or empty
							// folder uses the uri unchanged.
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
							return;
						} catch (IOException ex) {
							ex.printStackTrace();
							infoLoadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public final void run() {
										showTrackInfo(item, TrackMetadata2.empty());
									}
								});
							}
							return;
						}
					}
					AudioLoadTask task = new AudioLoadTask(listener);
					infoLoadTask = task;
					task.execute(new String[]{item.uri});
					return;
				}
				// Reached when no item is pending, for example after recreation with nothing left
				// to load. The dialog is removed through the handler.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public final void run() {
							removeDialog(DIALOG_TRACK_INFO_PROGRESS);
						}
					});
				}
				break;
		}
	}

	/**
	 * Called to configure the options menu to show the appropriate menu
	 * items for the current state.
	 * @param menu The options menu.
	 * @return You must return true for the menu to be displayed;
	 * if you return false it will not be shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The submenu entries matching the saved modes are checked each time the menu opens, so
		// changes made from the on-screen buttons show up here.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu sm = shuffleItem.getSubMenu();
			if (sm != null) {
				int itemId;
				Playlist.PlayMode mode = getShuffleModeOrDefault();
				if (mode == Playlist.PlayMode.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_off;
				} else {
					itemId = R.id.shuffle_mode_on;
				}
				MenuItem item = sm.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			// Starts at off, so an unrecognised mode checks the off entry.
			int itemId = R.id.repeat_mode_off;
			SubMenu sm = repeatItem.getSubMenu();
			if (sm != null) {
				Playlist.RepeatMode rm = getRepeatModeOrDefault();
				switch (rm) {
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem item = sm.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Callback for the result from requesting permissions.
	 * @param requestCode The request code passed in {@link #requestPermissions(String[], int)}.
	 * @param permissions The requested permissions. Never null.
	 * @param grantResults The grant results for the corresponding permissions
	 * which is either {@link PackageManager#PERMISSION_GRANTED}
	 * or {@link PackageManager#PERMISSION_DENIED}. Never null.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code equals the pending permission type, which picks the sound type. A grant
		// applies it to pendingTrackIndex, and a denial does nothing.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case MY_PERMISSIONS_REQUEST_NOTIFICATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case MY_PERMISSIONS_REQUEST_ALARM:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending pair is cleared on every path, including denial and codes passed to the
		// superclass.
		pendingPermissionType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Called after onStop() when an activity is being restarted from
	 * its stopped state.
	 */
	@Override
	protected void onRestart() {
		// Only expandable playlists resume here. The manager's stored status decides what happens:
		// EXPANDED triggers a fresh expansion and SAVED reloads the file with the normal maximum
		// age.
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();

			// Statuses other than EXPANDED and SAVED, such as a task still running, leave the
			// playlist to its pending broadcast.
			PlaylistStatus status = Audioplayer_1598930087_3816e8c507_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFromFile(PLAYLIST_MAX_AGE);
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
		// Marks that this instance is being handed over during a configuration change; onPause
		// resets the flag.
		this.retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Called to retrieve per-instance state from an activity before
	 * being killed so that the state can be restored in onCreate().
	 * @param outState The bundle to which the current state of this
	 * activity is written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Every key written here is read back in onCreate. They must stay identical, including
		// "LastBad7Html".
		super.onSaveInstanceState(outState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read from the live dialog view only while the dialog is showing.
		// Otherwise the earlier value in trackInfoScrollY is not saved.
		if (this.showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressStarted);
		outState.putBoolean("NeedRefreshAction", this.needRefresh);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Called when the activity is becoming visible to the user.
	 * The counterpart to onStop().
	 */
	@Override
	public void onStart() {
		// Binds to AudioService once and registers the three local receivers. Each registration is
		// guarded by its field, so a second onStart without an onStop registers nothing twice.
		super.onStart();

		// Reread on each start so preference changes made elsewhere take effect.
		playerType = PodcastPreferences.getPlayerType(this);

		// bindRequested blocks a duplicate bind while onServiceConnected is still pending.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.RalveRex.NewProjectMedia.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.RalveRex.NewProjectMedia.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if needed. Binding alone does not start
			// playback.
			bindService(intent, playbackConnection, BIND_AUTO_CREATE);
		}

		// Local broadcasts are delivered only within this app's process.
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.RalveRex.NewProjectMedia.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.RalveRex.NewProjectMedia.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.RalveRex.NewProjectMedia.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// Runs before the service may have connected, in which case it shows the no-track state.
		// onServiceConnected calls it again.
		updateSeekBarState();
	}

	/**
	 * Called when the activity is no longer visible to the user.
	 * The counterpart to onStart().
	 */
	@Override
	public void onStop() {
		// Saves an expandable list unless the manager is busy saving or expanding, then cancels
		// background sync, unbinds and unregisters. Cached views are dropped and the spinner is
		// hidden.
		super.onStop();

		// Skipping the save while the manager is busy keeps two writes to the playlist file from
		// overlapping.
		if (playlistExpandable && !Audioplayer_1598930087_3816e8c507_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding only when bound. Clearing bindRequested lets the next onStart bind again.
		if (serviceBound) {
			unbindService(playbackConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Dropping these forces fresh lookups after restart. With titleView null,
		// updateSeekBarState also shows the service's now-playing text.
		titleView = null;
		seekBar = null;

		hideRefreshAction();
	}

	/**
	 * Called when the toolbar colors are available.
	 * @param primaryColor The toolbar background color, or -1.
	 * @param primaryDarkColor The color to apply to the player controls.
	 */
	@Override
	protected void onToolbarSwatchReady(int primaryColor, int primaryDarkColor) {
		// -1 means no toolbar color is available, so the control background is left as it is. The
		// controls are tinted in either case.
		if (primaryColor != -1) {
			this.toolbarColor = primaryColor;
			LinearLayout musicControlsView = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControlsView != null) {
				musicControlsView.setBackgroundColor(toolbarColor);
			}
		}
		applyColorTheme(primaryDarkColor);
	}

	/**
	 * Called to display the contents of this activity.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Called to apply the specified color to the player controls.
	 * @param color The color value, or -1 to take it from the toolbar theme.
	 */
	private void applyColorTheme(int color) {
		// A color of -1 uses the toolbar theme's primary text color, if that theme can be
		// resolved; otherwise primaryColor keeps its old value. accentColor is the theme's
		// secondary text color derived from primaryColor. The playback controls and times use
		// primaryColor, and the shuffle and repeat indicators use accentColor.
		if (color == -1) {
			int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				color = ThemeUtils.getPrimaryTextColor(ThemeUtils.resolveTheme(this, toolbarTheme));
				primaryColor = color;
			}
		} else {
			primaryColor = color;
		}
		// accentColor starts equal to primaryColor, so the indicators match the controls when no
		// toolbar theme resolves.
		accentColor = primaryColor;

		int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			accentColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.resolveTheme(this, toolbarTheme), primaryColor);
		}

		// These tints apply right away. Later calls to updateShuffleIcon and updateRepeatIcon
		// recolor the two indicators to match their modes.
		ImageView playIcon = (ImageView) findViewById(R.id.play);
		if (playIcon != null) { playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN); }
		ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
		if (pauseIcon != null) { pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN); }
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) { textView.setTextColor(primaryColor); }
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) { textView.setTextColor(primaryColor); }
		ImageView prevIcon = (ImageView) findViewById(R.id.prev);
		if (prevIcon != null) { prevIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN); }
		ImageView nextIcon = (ImageView) findViewById(R.id.next);
		if (nextIcon != null) { nextIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN); }
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) { shuffleIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN); }
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) { repeatIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN); }
		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) { textView.setTextColor(primaryColor); }
	}

	/**
	 * Checks the conditions in order: storage mounted, playlist present, valid track, not a live
	 * stream, and for ringtones a phone-capable device. Each failure shows its own toast. Passing
	 * every check hands the item, asset folder and type to SetRingtoneService.
	 */
	private void setAsRingtoneOrSound(int arrayIndex, int ringtoneType) {
		if (isExternalStorageReady()) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(arrayIndex)) {
					audioItem = playlist.getItem(arrayIndex);
				}
				if (audioItem != null) {
					// Live streams have no file to copy, so none of the three sound types can use
					// them.
					if (audioItem.sourceType.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
						intent.putExtra("com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The view is looked up the first time and cached afterwards. A layout without it ignores the
	 * text.
	 */
	private void setTotalTimeText(String s) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(s);
		}
	}

	private void setCurrentTimeText(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}

	/**
	 * Sets the list's current index first, then checks the position through the adapter. If an
	 * item exists and the service is connected, the service receives this list and a play intent
	 * for the position. If the service is not yet bound, the same intent is used to bind, and
	 * onServiceConnected refreshes the controls.
	 */
	private void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// recyclerView must exist; onCreate sets it before any click can arrive.
		AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
		// Make sure the item is valid
		AudioItem ai = null;
		if (adapter != null) {
			ai = (AudioItem) adapter.getItem(position);
		}
		// Without an item or a service, nothing is sent, but the list's current index has already
		// moved.
		if (ai != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 0;
			audioService.setCacheEnabled(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.RalveRex.NewProjectMedia.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes updateSeekBarState take the service's
			// now-playing text for the new track.
			titleView = null;
			// The bind started here sets bindRequested, so onStart does not bind a second time.
			if (!serviceBound) {
				// The service hasn't been bound yet, so we'll bind it
				bindRequested = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updateSeekBarState();
		}
	}

	/**
	 * statusText is stored even when the view is missing, so the text survives into
	 * onSaveInstanceState.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Returns "audio_event": the lowercased type followed by "_event".
	 */
	private static String buildEventName() {
		String eventName = "Audio".toLowerCase();
		eventName += "_event";
		return eventName;
	}

	/**
	 * Accepts only the three RingtoneManager types used by setAsRingtoneOrSound; any other value
	 * throws IllegalArgumentException.
	 */
	private String getTypeLabel(int ringtoneType) {
		String s = null;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				s = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				s = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				s = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return s;
	}

	/**
	 * Starts a fresh expansion by the manager from the track resource arrays. The result arrives
	 * as a PLAYLIST_EXPANDED broadcast, and the manager is told to save it afterwards.
	 */
	private void expandPlaylist() {
		// Start expanding a new playlist
		Intent intent;
		intent = new Intent("com.RalveRex.NewProjectMedia.Audioplayer_1598930087_3816e8c507.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1598930087_3816e8c507_PlaylistManager.class);
		// The skeleton list fixes the name, advance mode, saved modes and owning activity. It is
		// placed in the manager's static holder before the service starts.
		Playlist.PlaylistExpander p = new Playlist.PlaylistExpander(this);
		p.name = Audioplayer_1598930087_3816e8c507.PLAYLIST_SOURCE_FOLDER;
		p.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
		p.playMode = getShuffleModeOrDefault();
		p.repeatMode = getRepeatModeOrDefault();
		p.activityClassName = this.getClass().getName();
		// This must happen before startService, because the intent carries only resource ids and
		// the file name.
		Audioplayer_1598930087_3816e8c507_PlaylistManager.setCurrentPlaylist(p.build());
		intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILES_RES_ID", Audioplayer_1598930087_3816e8c507.PLAYLIST_FILES_RES_ID);
		intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1598930087_3816e8c507_track_titles);
		intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1598930087_3816e8c507_track_descriptions);
		intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.TRACK_TYPES_RES_ID", Audioplayer_1598930087_3816e8c507.PLAYLIST_TRACK_TYPES_RES_ID);
		intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.RalveRex.NewProjectMedia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshAction();
	}

	/**
	 * Creates the adapter the first time and swaps the playlist into it afterwards, then restores
	 * the saved scroll position. A pending auto-play or first-track request then starts, but only
	 * if the service is stopped or paused on another list. Playback already running is never
	 * interrupted. The request is cleared whether or not it played.
	 */
	private void refreshListAdapter() {
		if (recyclerView != null) {
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1598930087_3816e8c507));
			} else {
				AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restored after every swap, so a refresh returns to the row saved by onPause or the
			// refresh menu item.
			restoreListScroll();
			// An automatic track selection may be pending
			if (playlist != null && audioService != null) {
				// autoPlayTrack takes priority over refreshPending, the same as in
				// onServiceConnected.
				if (autoPlayTrack >= 0) {
					boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
					// A service paused on this same list is left alone, so the user's paused
					// position is kept.
					if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
						playTrackAt(autoPlayTrack);
					}
					autoPlayTrack = -1;
					refreshPending = false;
				} else {
					if (refreshPending) {
						boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
						if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
							playTrackAt(0);
						}
						refreshPending = false;
					}
				}
			}
		}
	}

	/**
	 * One private preferences file holds the REPEAT_MODE and PLAYLIST_MODE keys for the audio
	 * screen.
	 */
	private SharedPreferences getAudioPreferences() {
		return getSharedPreferences("com.RalveRex.NewProjectMedia.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * readSavedRepeatMode supplies OFF when the key is missing. The playlist, service and OFF
	 * fallbacks here apply only when it returns null.
	 */
	private Playlist.RepeatMode getRepeatModeOrDefault() {
		Playlist.RepeatMode rm = readSavedRepeatMode();
		if (rm == null) {
			if (playlist != null) {
				rm = playlist.repeatMode;
			} else if (audioService != null) {
				rm = audioService.getRepeatMode();
			} else {
				rm = Playlist.RepeatMode.OFF;
			}
		}
		return rm;
	}

	/**
	 * Same fallback order as getRepeatModeOrDefault. A missing key already yields SEQUENTIAL from
	 * readSavedShuffleMode.
	 */
	private Playlist.PlayMode getShuffleModeOrDefault() {
		Playlist.PlayMode pm = readSavedShuffleMode();
		if (pm == null) {
			if (playlist != null) {
				pm = playlist.playMode;
			} else if (audioService != null) {
				pm = audioService.getPlayMode();
			} else {
				pm = Playlist.PlayMode.SEQUENTIAL;
			}
		}
		return pm;
	}

	/**
	 * valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
	 */
	private Playlist.RepeatMode readSavedRepeatMode() {
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			return Playlist.RepeatMode.valueOf(modeName);
		}
		return null;
	}

	/**
	 * valueOf throws if the stored name is not a PlayMode constant.
	 */
	private Playlist.PlayMode readSavedShuffleMode() {
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			String modeName = prefs.getString("PLAYLIST_MODE", Playlist.PlayMode.SEQUENTIAL.name());
			return Playlist.PlayMode.valueOf(modeName);
		}
		return null;
	}

	/**
	 * Uses this activity's own preferences from getPreferences, separate from the audio
	 * preferences file. A missing value scrolls to row 0.
	 */
	private void restoreListScroll() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible, together with the
	 * list's playback state and current track. It writes nothing when there is no layout manager.
	 */
	private void saveListScroll() {
		int index;
		if (layoutManager != null) {
			index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (playlist != null) {
						// The state is stored by its enum name, so it can be read back with
						// valueOf.
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Background pass that matches each playlist track's cache record against the files on disk
	 * and against the service's playback. It returns true when any record changed, and
	 * onPostExecute then redraws the list. The loops check isCancelled on each track, so onStop's
	 * cancel ends the pass early.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Void, Object> {
		Audioplayer_1598930087_3816e8c507 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			// Each per-track step reads the activity's fields directly.
			Playlist list = activity.playlist;
			boolean trackStateChanged = false;
			if (list != null && activity.audioCacheService != null) {
				boolean cacheEnabled = CacheSettings.isCacheEnabled();
				boolean autoDl = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean isCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When the service plays another list, ci is AudioItem.empty(), and isCurrent
					// being false keeps every current-track branch from running.
					AudioItem ci = isCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem ai = activity.playlist.getItem(i);
						if (ai != null) {
							String uri = ai.uri;
							boolean isCurrentTrack = ai.isSameAs(ci);
							if (activity.audioCacheService.hasItem(uri)) {
								CacheItem item = activity.audioCacheService.getCacheItem(uri);
								// A record marked cached loses its saved flag when caching is
								// disabled or its file is gone. A DOWNLOADED record that was never
								// marked becomes saved if its file exists, and NONE otherwise.
								if (item.cached) {
									if (!(cacheEnabled && activity.isCachedFilePresent(item.path))) {
										activity.audioCacheService.setSaved(uri, false);
										trackStateChanged = true;
									}
								} else if (item.state == CacheItem.CacheState.DOWNLOADED) {
									if (cacheEnabled && activity.isCachedFilePresent(item.path)) {
										activity.audioCacheService.setSaved(uri, true);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}
									trackStateChanged = true;
								}

								CacheItem.CacheState state = item.state;
								// With auto-download on, queued remote tracks that are not live
								// streams start downloading.
								if (autoDl && state == CacheItem.CacheState.QUEUED) {
									if (ai.isRemote() && !ai.sourceType.isLiveStream()) {
										activity.audioCacheService.download(ai.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrent || !isCurrentTrack)) {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									trackStateChanged = true;
								}
							}
							// The current track is marked STREAMING while playing and ready,
							// PLAYING while playing but not yet ready, or PAUSED while paused. A
							// stopped service leaves the record unchanged.
							if (isCurrent && isCurrentTrack) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isReady()) {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
									}
									trackStateChanged = true;
								} else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
									trackStateChanged = true;
								}
							}
						}
					}
				} else {
					// Without a service only the file checks run. Records that already match their
					// file are skipped with continue, so they do not set the change flag.
					int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem ai = activity.playlist.getItem(i);
						if (ai != null) {
							String uri = ai.uri;
							if (activity.audioCacheService.hasItem(uri)) {
								CacheItem item = activity.audioCacheService.getCacheItem(uri);
								if (item.cached) {
									if (cacheEnabled && activity.isCachedFilePresent(item.path)) {
										continue;
									}
									activity.audioCacheService.setSaved(uri, false);
								} else {
									if (item.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && activity.isCachedFilePresent(item.path)) {
										activity.audioCacheService.setSaved(uri, true);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}
								}
								trackStateChanged = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			// The boolean is autoboxed to Boolean, which onPostExecute casts back.
			return trackStateChanged;
		}

		@Override
		protected final void onCancelled() {}

		@Override
		protected final void onPostExecute(Object value) {
			Boolean trackStateChanged = (Boolean) value;
			if (!isCancelled() && trackStateChanged) {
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
