package com.RalveRex.NewProjectMedia;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a toggle on the main thread every half second from start() until stop(); a second
 * start() restarts the timing instead of adding a second loop.
 */
class BlinkController {
	private static final long INTERVAL_MILLIS = 500L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable toggle;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {

			toggle.run();
			// Reposting this same Runnable, which is tick, means removeCallbacks(tick) in stop()
			// ends the loop.
			handler.postDelayed(this, INTERVAL_MILLIS);

		}
	};

	BlinkController(final Runnable toggle) {

		this.toggle = toggle;

	}
	void start() {

		handler.removeCallbacks(tick);
		// The first toggle comes one interval after start(), not at once.
		handler.postDelayed(tick, INTERVAL_MILLIS);

	}
	void stop() {

		handler.removeCallbacks(tick);

	}
}
