package com.RalveRex.NewProjectMedia;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes, so no two PendingIntents of the app replace each other.
 */
final class IdGenerator {
	private static final AtomicInteger lastId = new AtomicInteger();

	private IdGenerator() {
	}
	static int next() {

		// Starts at 1 and counts up within the process; the counter restarts at each launch.
		return lastId.incrementAndGet();

	}
}
