package com.RalveRex.NewProjectMedia;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder handed to local clients; it holds its service weakly.
 */
class ServiceBinder<T> extends Binder {
	/**
	 * get() returns null once the service has been collected, so callers must check.
	 */
	final WeakReference<T> serviceRef;

	ServiceBinder(final T service) {

		serviceRef = new WeakReference<>(service);

	}
}
