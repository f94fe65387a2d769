package com.RalveRex.NewProjectMedia;

/**
 * Receives the audio focus changes that AudioFocusHelper reports.
 */
interface FocusListener {
	/**
	 * canDuck true means playback may go on at a lower volume instead of pausing.
	 */
	void onFocusLost(boolean canDuck);
	void onFocusGained();
}
