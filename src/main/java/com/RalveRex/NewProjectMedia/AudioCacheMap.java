package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.net.Uri;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache entries by source URI, at most capacity of them: the least recently used entry
 * is dropped past that, and its cached file deleted (reported to the cacheListener). State changes
 * go to the statusListener. The map is stored as JSON in a file of the app's files folder; the
 * downloaded files live in its "audio_cache" folder (the map has no Context of its own, so the
 * folder comes from the application instance).
 */
class AudioCacheMap {
	interface CacheListener {
		void onDeleteResult(String fromUri, String toPath, boolean success);
	}

	static final AudioCacheMap EMPTY_MAP = new AudioCacheMap();

	CacheListener cacheListener;
	StatusListener statusListener;
	private final LinkedHashMap<String, CacheItem> items;

	AudioCacheMap() {

		this(AudioCacheService.defaultCacheSize(), null);

	}
	AudioCacheMap(final int capacity, final CacheListener cacheListener) {

		this.cacheListener = cacheListener;
		// Access order (true) makes both get and put move an entry to the end, so the eldest is
		// the least recently used. 16 and 0.75 are the usual HashMap defaults.
		items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(final Map.Entry<String, CacheItem> eldest) {

				// Checked after each put. With capacity 3, adding a fourth entry evicts the least
				// recently used one.
				if (size() <= capacity)
					return false;
				CacheItem item = eldest.getValue();
				// Only a downloaded entry has a file to delete, and an empty path names none.
				if (item.cached && item.path.length() > 0) {

					boolean deleted = new File(item.path).delete();
					// The listener hears about failed deletes as well as successful ones.
					if (AudioCacheMap.this.cacheListener != null)
						AudioCacheMap.this.cacheListener.onDeleteResult(eldest.getKey(), item.path, deleted);

				}
				// The entry leaves the map even when its file could not be deleted.
				return true;

			}
		};

	}
	/**
	 * The caller must hold the lock, because put here can evict an entry and delete its file.
	 */
	private CacheItem obtain(final String fromUri) {

		// On an access-ordered map even get counts as a use and reorders the entries.
		CacheItem item = items.get(fromUri);
		if (item == null) {

			item = new CacheItem();
			items.put(fromUri, item);

		}
		return item;

	}
	/** Adds the entries of other that this map lacks. */
	synchronized void mergeFrom(final AudioCacheMap other) {

		// Locks are taken in the order this, then other.
		synchronized (other) {

			for (Map.Entry<String, CacheItem> entry : other.items.entrySet())
				if (!items.containsKey(entry.getKey()))
					items.put(entry.getKey(), entry.getValue());

		}

	}
	/** Stores the playback position. */
	synchronized void setProgress(final String fromUri, final int position) {

		obtain(fromUri).position = position;

	}
	void setProgress(final String fromUri, final int position, final CacheItem.CacheState state) {

		setProgress(fromUri, position);
		setState(fromUri, state);

	}
	void setState(final String fromUri, final CacheItem.CacheState state) {

		boolean changed;
		synchronized (this) {

			CacheItem item = obtain(fromUri);
			changed = item.state != state;
			item.state = state;

		}
		// The listener is called outside the lock, and only when the state really changed.
		if (changed && statusListener != null)
			statusListener.onStatusChanged(fromUri, state);

	}
	synchronized CacheItem.CacheState getState(final String fromUri) {

		// An unknown URI is read from CacheItem.empty() and is not added to the map.
		return getItem(fromUri).state;

	}
	synchronized void setCached(final String fromUri, final boolean cached) {

		obtain(fromUri).cached = cached;

	}
	synchronized boolean isCached(final String fromUri) {

		return getItem(fromUri).cached;

	}
	synchronized String getCachedPath(final String fromUri) {

		return getItem(fromUri).path;

	}
	synchronized void setPath(final String fromUri, final String path) {

		obtain(fromUri).path = path;

	}
	/** A file in the cache folder named after the URI's hash and its last path segment. */
	String generatePath(final String fromUri) {

		String name = Uri.parse(fromUri).getLastPathSegment();
		// The name is the hex hash plus "_" and the last segment, e.g. "1a2b3c_song.mp3". A
		// negative hash gives eight digits: -1 becomes "ffffffff". There is no suffix when the URI
		// has no path segment.
		return new File(getCacheDirectory(), Integer.toHexString(fromUri.hashCode()) + (name != null ? "_" + name : "")).getPath();

	}
	String getCacheDirectory() {

		// Needs AndromoApplication.onCreate to have run, since getInstance() is null before that.
		return new File(AndromoApplication.getInstance().getFilesDir(), "audio_cache").getPath();

	}
	synchronized CacheItem getItem(final String fromUri) {

		CacheItem item = items.get(fromUri);
		return item != null ? item : CacheItem.empty();

	}
	synchronized boolean hasItem(final String fromUri) {

		return items.containsKey(fromUri);

	}
	/** The value stored for a key: the path of its file. */
	String getValue(final String key) {

		// Reads through getCachedPath, so an unknown key gives the empty item's path.
		return getCachedPath(key);

	}
	/** @throws java.io.FileNotFoundException when the file does not exist */
	void load(final Context context, final String fileName, final CancellationToken token) throws IOException {

		// A missing file throws FileNotFoundException, which passes through as an IOException.
		try (JsonReader reader = new JsonReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"))) {

			reader.beginArray();
			// A cancel stops between entries, and the entries read so far stay in the map.
			while (reader.hasNext() && !token.isCancelled()) {

				String uri = null;
				CacheItem item = new CacheItem();
				reader.beginObject();
				while (reader.hasNext()) {

					switch (reader.nextName()) {
						case "uri": uri = reader.nextString(); break;
						// An unknown state name makes valueOf throw IllegalArgumentException,
						// which is rethrown below as IOException.
						case "state": item.state = CacheItem.CacheState.valueOf(reader.nextString()); break;
						case "cached": item.cached = reader.nextBoolean(); break;
						case "path": item.path = reader.nextString(); break;
						case "position": item.position = reader.nextInt(); break;
						// Unknown keys are skipped, so files with extra fields still load.
						default: reader.skipValue();
					}

				}
				reader.endObject();
				synchronized (this) {

					// An entry without a "uri" key goes in under the null key.
					items.put(uri, item);

				}

			}

		}
		catch (IllegalStateException | IllegalArgumentException e) {

			// JsonReader reports a token of the wrong type as IllegalStateException, so every
			// parse failure leaves as IOException.
			throw new IOException(e);

		}

	}
	/**
	 * The lock is held for the whole write, so no entry changes mid-save and other calls on the
	 * map wait.
	 */
	synchronized void save(final Context context, final String fileName, final CancellationToken token) throws IOException {

		// MODE_PRIVATE truncates any existing file before writing.
		try (JsonWriter writer = new JsonWriter(new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8"))) {

			writer.beginArray();
			for (Map.Entry<String, CacheItem> entry : items.entrySet()) {

				// After a cancel the array is still closed, so the file is valid JSON holding only
				// the entries written so far.
				if (token.isCancelled())
					break;
				CacheItem item = entry.getValue();
				writer.beginObject();
				writer.name("uri").value(entry.getKey());
				writer.name("state").value(item.state.name());
				writer.name("cached").value(item.cached);
				writer.name("path").value(item.path);
				writer.name("position").value(item.position);
				writer.endObject();

			}
			writer.endArray();

		}

	}
}
