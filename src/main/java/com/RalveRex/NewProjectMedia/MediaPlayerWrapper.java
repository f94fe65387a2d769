/*
 * Wraps one MediaPlayer and mirrors its state machine in status. Status is updated by the
 * wrapper's own calls and by the player's callbacks, which the wrapper receives first and then
 * forwards to the optional listener fields. Callers ask canPerform before a call, and most calls
 * record themselves through begin. reset returns the player to IDLE, release swaps in a fresh IDLE
 * player, and destroy leaves it in END for good.
 */
package com.RalveRex.NewProjectMedia;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A MediaPlayer that tracks its own state, so callers can ask which calls are allowed now
 * (canPerform) instead of provoking an IllegalStateException. After release() it holds a fresh
 * player with the same listeners; destroy() is the final release.
 */
class MediaPlayerWrapper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener {
	/** The states of android.media.MediaPlayer. */
	enum PlayerStatus { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR, END }
	/**
	 * The calls canPerform judges; setting the data source or audio attributes is not among them.
	 */
	enum PlayerAction { SET_WAKE_MODE, RESET, RELEASE, GET_CURRENT_POSITION, GET_DURATION, SEEK_TO, SET_VOLUME, SET_LOOPING, START, PAUSE, STOP, PREPARE_ASYNC }

	MediaPlayer mediaPlayer;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	MediaPlayer.OnInfoListener infoListener;
	/**
	 * Set after each state-changing call and in onPrepared, onCompletion and onError; canPerform
	 * reads it.
	 */
	PlayerStatus status;
	PlayerAction lastAction;
	/** The data source is a remote URL. */
	private boolean streaming;
	/**
	 * The last percentage from onBufferingUpdate; 0 after create or reset.
	 */
	private int bufferedPercent;

	MediaPlayerWrapper() {

		create();

	}
	/**
	 * Registers this wrapper as every listener of the new player and clears status, streaming and
	 * buffer, so construction and release() both start from IDLE.
	 */
	private void create() {

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		status = PlayerStatus.IDLE;
		streaming = false;
		bufferedPercent = 0;

	}
	/** Records the call about to be made (onError tells which call failed). */
	void begin(final PlayerAction action) {

		lastAction = action;

	}
	/**
	 * Example: while PREPARING, only RELEASE, SET_WAKE_MODE, RESET, SET_VOLUME and SET_LOOPING
	 * return true; START waits until onPrepared sets PREPARED.
	 */
	boolean canPerform(final PlayerAction action) {

		switch (action) {
			case RELEASE:
				return true;
			case SET_WAKE_MODE:
			case RESET:
				return status != PlayerStatus.END;
			case SET_VOLUME:
			case SET_LOOPING:
				return status != PlayerStatus.ERROR && status != PlayerStatus.END;
			case GET_CURRENT_POSITION:
				// Unlike duration, position is also allowed in IDLE, INITIALIZED and STOPPED.
				return status != PlayerStatus.PREPARING && status != PlayerStatus.ERROR && status != PlayerStatus.END;
			case GET_DURATION:
			case STOP:
				return status == PlayerStatus.PREPARED || status == PlayerStatus.STARTED || status == PlayerStatus.PAUSED
						|| status == PlayerStatus.STOPPED || status == PlayerStatus.PLAYBACK_COMPLETED;
			case SEEK_TO:
			case START:
				return status == PlayerStatus.PREPARED || status == PlayerStatus.STARTED || status == PlayerStatus.PAUSED
						|| status == PlayerStatus.PLAYBACK_COMPLETED;
			case PAUSE:
				return status == PlayerStatus.STARTED || status == PlayerStatus.PAUSED || status == PlayerStatus.PLAYBACK_COMPLETED;
			case PREPARE_ASYNC:
				// STOPPED is allowed here but not for START, so a stopped player must be prepared
				// again before it can play.
				return status == PlayerStatus.INITIALIZED || status == PlayerStatus.STOPPED;
			// No action reaches this now, because every PlayerAction is listed above.
			default:
				return false;
		}

	}
	void reset() {

		begin(PlayerAction.RESET);
		mediaPlayer.reset();
		status = PlayerStatus.IDLE;
		// reset drops the data source, so the streaming and buffer state go with it.
		streaming = false;
		bufferedPercent = 0;

	}
	/** Releases the player and replaces it with a new one. */
	void release() {

		begin(PlayerAction.RELEASE);
		mediaPlayer.release();
		// The listener fields survive, since create() points only the new player's callbacks at
		// this wrapper.
		create();

	}
	void destroy() {

		begin(PlayerAction.RELEASE);
		mediaPlayer.release();
		// No new player follows, so every check except RELEASE fails from here on.
		status = PlayerStatus.END;

	}
	boolean isPlaying() {

		// Judged from the tracked status, not by asking the player.
		return status == PlayerStatus.STARTED;

	}
	boolean isPaused() {

		return status == PlayerStatus.PAUSED;

	}
	int getPosition() {

		begin(PlayerAction.GET_CURRENT_POSITION);
		return mediaPlayer.getCurrentPosition();

	}
	void seekTo(final int position) {

		begin(PlayerAction.SEEK_TO);
		mediaPlayer.seekTo(position);

	}
	void setAudioAttributes(final AudioAttributes attributes) {

		mediaPlayer.setAudioAttributes(attributes);

	}
	void setLegacyStreamType() {

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

	}
	void setDataSource(final FileDescriptor fd, final long offset, final long length) throws IOException {

		mediaPlayer.setDataSource(fd, offset, length);
		// Only the URL form sets streaming; a descriptor source leaves it as create or reset left
		// it.
		status = PlayerStatus.INITIALIZED;

	}
	void setDataSource(final String path) throws IOException {

		mediaPlayer.setDataSource(path);
		status = PlayerStatus.INITIALIZED;
		streaming = path.startsWith("http://") || path.startsWith("https://");

	}
	void prepareAsync() {

		begin(PlayerAction.PREPARE_ASYNC);
		// PREPARING is set before the call, so canPerform refuses START until onPrepared runs.
		status = PlayerStatus.PREPARING;
		mediaPlayer.prepareAsync();

	}
	void setVolume(final float left, final float right) {

		begin(PlayerAction.SET_VOLUME);
		mediaPlayer.setVolume(left, right);

	}
	void setLooping(final boolean looping) {

		begin(PlayerAction.SET_LOOPING);
		mediaPlayer.setLooping(looping);

	}
	void start() {

		begin(PlayerAction.START);
		mediaPlayer.start();
		// Status changes only after the call returns, so a call that throws keeps the old state.
		status = PlayerStatus.STARTED;

	}
	void pause() {

		begin(PlayerAction.PAUSE);
		mediaPlayer.pause();
		status = PlayerStatus.PAUSED;

	}
	void stop() {

		begin(PlayerAction.STOP);
		mediaPlayer.stop();
		status = PlayerStatus.STOPPED;

	}
	/** A remote source that is fully buffered. */
	boolean isBuffered() {

		// Example: a streamed source at 100 percent is buffered; a local file never is, whatever
		// its percentage.
		return streaming && bufferedPercent >= 100;

	}
	boolean isStreaming() {

		return streaming;

	}
	/** Some of the source has been buffered. */
	boolean hasBuffer() {

		// Does not check streaming, so it holds for any source that has reported buffering.
		return bufferedPercent > 0;

	}
	@Override
	public void onBufferingUpdate(final MediaPlayer mp, final int percent) {

		bufferedPercent = percent;

	}
	@Override
	public void onCompletion(final MediaPlayer mp) {

		// Status is set before forwarding, so the listener already sees PLAYBACK_COMPLETED and may
		// call start().
		status = PlayerStatus.PLAYBACK_COMPLETED;
		if (completionListener != null)
			completionListener.onCompletion(mp);

	}
	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {

		// ERROR is recorded before the listener runs; with no listener, the error is reported as
		// unhandled.
		status = PlayerStatus.ERROR;
		return errorListener != null && errorListener.onError(mp, what, extra);

	}
	@Override
	public void onPrepared(final MediaPlayer mp) {

		// PREPARED is set first, so a listener that starts playback passes canPerform(START).
		status = PlayerStatus.PREPARED;
		if (preparedListener != null)
			preparedListener.onPrepared(mp);

	}
	@Override
	public void onSeekComplete(final MediaPlayer mp) {

		if (seekCompleteListener != null)
			seekCompleteListener.onSeekComplete(mp);

	}
	@Override
	public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {

		return infoListener != null && infoListener.onInfo(mp, what, extra);

	}
}
