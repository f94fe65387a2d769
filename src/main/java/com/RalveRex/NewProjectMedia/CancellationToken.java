package com.RalveRex.NewProjectMedia;

/**
 * A flag another thread sets to stop a running load or save.
 */
class CancellationToken {
	/**
	 * volatile, so a worker thread sees cancel() from another thread without locking.
	 */
	private volatile boolean cancelled;

	void cancel() {

		cancelled = true;

	}
	boolean isCancelled() {

		return cancelled;

	}
}
