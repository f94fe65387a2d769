/*
 * Wraps the AudioManager in two ways. From API 26 on, the caller passes an AudioFocusRequest that
 * carries its own listener. On older versions, this object is the listener, with the music stream.
 * Each request and abandon returns true only when the result is AUDIOFOCUS_REQUEST_GRANTED. Focus
 * changes are passed on to the FocusListener.
 */
package com.RalveRex.NewProjectMedia;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Requests and abandons audio focus for music playback and reports focus changes to a
 * FocusListener.
 */
class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager audioManager;
	private final FocusListener listener;

	AudioFocusHelper(final Context context, final FocusListener listener) {

		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;

	}
	@TargetApi(Build.VERSION_CODES.O)
	boolean request(final AudioFocusRequest request) {

		return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

	}
	boolean request(final int focusGain) {

		return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusGain) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

	}
	@TargetApi(Build.VERSION_CODES.O)
	boolean abandon(final AudioFocusRequest request) {

		return audioManager.abandonAudioFocusRequest(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

	}
	boolean abandon() {

		// Abandons only the focus that request(int) took, because the same listener, this object,
		// identifies it.
		return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

	}
	@Override
	public void onAudioFocusChange(final int focusChange) {

		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
			// Permanent and transient losses are reported alike, with no ducking allowed.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				listener.onFocusLost(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				listener.onFocusLost(true);
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				listener.onFocusGained();
				break;
			// Other codes, such as the transient gain codes, are ignored.
			default:
				break;
		}

	}
}
