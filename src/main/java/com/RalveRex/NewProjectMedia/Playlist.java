package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.content.res.Resources;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a current index and its play, repeat and advance modes.
 */
public class Playlist {
	enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }
	enum PlayMode { SEQUENTIAL, SHUFFLE }
	enum AdvanceReason { MANUAL, AUTOMATIC }
	/** AUTOMATIC plays on after a track ends; MANUAL stops at the end of each track. */
	enum AdvanceMode { AUTOMATIC, MANUAL }

	final String id;
	final String name;
	/** Asset tracks are read from assetFolder + "/" + uri. */
	final String assetFolder;
	/** The activity the playback notification opens. */
	final String activityClassName;
	AdvanceMode advanceMode = AdvanceMode.AUTOMATIC;
	PlayMode playMode = PlayMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
	/**
	 * shuffle reorders this list in place, so it must be modifiable.
	 */
	final List<AudioItem> tracks;
	/** -1 when no track is selected. */
	int currentIndex = -1;

	Playlist(final String id, final String name, final String assetFolder, final String activityClassName, final List<AudioItem> tracks) {

		this.id = id;
		this.name = name;
		this.assetFolder = assetFolder;
		this.activityClassName = activityClassName;
		this.tracks = tracks;

	}
	/**
	 * A list holding a track that is not an app asset (a remote file or a stream) is expanded
	 * by its playlist manager and saved, so it can be refreshed; an assets-only list is built
	 * from the arrays on each start.
	 */
	static boolean isExpandable(final Context context, final int typesResId, final int filesResId) {

		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		String[] files = resources.getStringArray(filesResId);
		// Only indexes present in both arrays are checked; the first non-asset type answers true.
		for (int i = 0; i < types.length && i < files.length; i++)
			if (sourceTypeOf(types[i]) != AudioItem.SourceType.ASSET)
				return true;
		return false;

	}
	/** Playlist logging is off in this build. */
	static boolean isLoggingEnabled() {

		return false;

	}
	private static AudioItem.SourceType sourceTypeOf(final String type) {

		// The name must match a constant exactly, case included; an unknown name throws
		// IllegalArgumentException.
		return AudioItem.SourceType.valueOf(type);

	}
	int size() {

		return tracks.size();

	}
	boolean isValidIndex(final int index) {

		return index >= 0 && index < tracks.size();

	}
	AudioItem getItem(final int index) {

		return isValidIndex(index) ? tracks.get(index) : null;

	}
	AudioItem getCurrentItem() {

		return getItem(currentIndex);

	}
	int getCurrentIndex() {

		return currentIndex;

	}
	void setCurrentIndex(final int index) {

		currentIndex = index;

	}
	boolean isCurrentIndex(final int index) {

		return index == currentIndex;

	}
	String getUri(final int index) {

		AudioItem item = getItem(index);
		return item != null ? item.uri : null;

	}
	int indexOf(final AudioItem item) {

		return tracks.indexOf(item);

	}
	int indexOfUri(final String uri) {

		for (int i = 0; i < tracks.size(); i++)
			if (AudioItem.normalizeUrl(tracks.get(i).uri).equals(AudioItem.normalizeUrl(uri)))
				return i;
		return -1;

	}
	/**
	 * Moves to the next track. An automatic advance with repeat one track keeps the index; past
	 * the end the list wraps with repeat all, otherwise the index becomes -1. From -1 the first
	 * track is selected.
	 */
	void advance(final AdvanceReason reason) {

		// A manual advance moves on even with repeat one, and from -1 the first track is still
		// chosen.
		if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1)
			return;
		int next = currentIndex + 1;
		if (next >= tracks.size())
			next = (repeatMode == RepeatMode.ALL_TRACKS && !tracks.isEmpty()) ? 0 : -1;
		currentIndex = next;

	}
	void previous() {

		// At the first track, or with none selected, the index stays as it is.
		if (currentIndex > 0)
			currentIndex--;

	}
	/** Reorders the tracks at random; the current track stays current. */
	void shuffle() {

		AudioItem current = getCurrentItem();
		Collections.shuffle(tracks);
		if (current != null)
			currentIndex = tracks.indexOf(current);

	}
	/** The same playlist: same id. */
	boolean isSameAs(final Playlist other) {

		// Two null ids count as the same.
		return other != null && (id == null ? other.id == null : id.equals(other.id));

	}
	/** The same tracks in the same order. */
	boolean hasSameOrder(final Playlist other) {

		// Relies on List.equals, and so on AudioItem.equals for each pair.
		return other != null && tracks.equals(other.tracks);

	}

	/**
	 * Builds a playlist from the four parallel track arrays (files, titles, descriptions and
	 * source type names). Without an id or a name, each takes the other's value; the asset
	 * folder defaults to the id.
	 */
	static class PlaylistExpander {
		String id;
		String name;
		String assetFolder;
		String activityClassName;
		AdvanceMode advanceMode = AdvanceMode.AUTOMATIC;
		PlayMode playMode = PlayMode.SEQUENTIAL;
		RepeatMode repeatMode = RepeatMode.OFF;
		private final List<AudioItem> tracks = new ArrayList<>();
		/**
		 * Volatile so that a cancel from another thread stops expand between tracks.
		 */
		private volatile Playlist.PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

		PlaylistExpander(final Context context) {
		}
		PlaylistExpander(final String id, final String name) {

			this.id = id;
			this.name = name;

		}
		PlaylistExpander fromResources(final Context context, final int filesId, final int titlesId, final int descriptionsId, final int typesId) {

			Resources resources = context.getResources();
			return expand(resources.getStringArray(filesId), resources.getStringArray(titlesId),
					resources.getStringArray(descriptionsId), resources.getStringArray(typesId));

		}
		/** Adds one track per array entry; stops early once cancelled. */
		PlaylistExpander expand(final String[] files, final String[] titles, final String[] descriptions, final String[] types) {

			// Only PENDING moves to RUNNING, so a call after DONE or CANCELLED keeps that state.
			if (state == PlaylistLoader.LoaderState.PENDING)
				state = PlaylistLoader.LoaderState.RUNNING;
			// titles, descriptions and types need at least files.length entries; a shorter array
			// throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < files.length && !isCancelled(); i++) {

				AudioItem.Builder builder = new AudioItem.Builder();
				builder.uri = files[i];
				builder.title = titles[i];
				builder.description = descriptions[i];
				builder.sourceType = sourceTypeOf(types[i]);
				tracks.add(builder.build());

			}
			// A cancelled run stays CANCELLED and keeps the tracks added before the cancel.
			if (state == PlaylistLoader.LoaderState.RUNNING)
				state = PlaylistLoader.LoaderState.DONE;
			return this;

		}
		Playlist build() {

			// Example: with id null and name "Rock", the id, name and asset folder are all "Rock".
			// With both null, all three stay null.
			String playlistId = id != null ? id : name;
			Playlist playlist = new Playlist(playlistId, name != null ? name : playlistId,
					assetFolder != null ? assetFolder : playlistId, activityClassName, new ArrayList<>(tracks));
			playlist.advanceMode = advanceMode;
			playlist.playMode = playMode;
			playlist.repeatMode = repeatMode;
			return playlist;

		}
		void cancel() {

			state = PlaylistLoader.LoaderState.CANCELLED;

		}
		boolean isCancelled() {

			return state == PlaylistLoader.LoaderState.CANCELLED;

		}
		boolean isPending() {

			return state == PlaylistLoader.LoaderState.PENDING;

		}
		boolean isRunning() {

			return state == PlaylistLoader.LoaderState.RUNNING;

		}
	}

	/**
	 * Reads and writes a playlist file in app storage: a JSON object whose "timestamp" (the save
	 * time in ms) comes first, then the "playlist". readHeader reads the timestamp only, so a
	 * stale file need not be parsed; a loader marked CANCELLED stops reading and returns null.
	 */
	static class PlaylistLoader {
		enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

		volatile LoaderState state = LoaderState.PENDING;
		long timestamp;
		private final Playlist playlist;
		/**
		 * Left open by readHeader just after the timestamp, for readPlaylist to continue from
		 * there.
		 */
		private JsonReader reader;

		PlaylistLoader() {

			this(null);

		}
		PlaylistLoader(final Playlist playlist) {

			this.playlist = playlist;

		}
		/** @throws java.io.FileNotFoundException when the file does not exist */
		void readHeader(final Context context, final String fileName) throws IOException {

			state = LoaderState.RUNNING;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The whole file is read into memory, and the reader then parses the string.
			try (InputStream in = context.openFileInput(fileName)) {

				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
					bytes.write(buffer, 0, n);

				reader = new JsonReader(new StringReader(bytes.toString("UTF-8")));
				reader.beginObject();
				// The timestamp must be the first key, as save writes it.
				if (!"timestamp".equals(reader.nextName()))
					throw new IOException("playlist file has no timestamp");
				timestamp = reader.nextLong();

			}
			catch (IOException | IllegalStateException | NumberFormatException e) {

				state = LoaderState.FAILED;
				// Parse errors are rethrown as IOException, with the state set to FAILED.
				throw e instanceof IOException ? (IOException) e : new IOException(e);

			}

		}
		Playlist readPlaylist(final Context context) throws IOException {

			try {

				// Skips the "playlist" key. readHeader must have succeeded first, because it sets
				// the reader.
				reader.nextName();
				reader.beginObject();
				String id = null, name = null, assetFolder = null, activityClassName = null;
				AdvanceMode advanceMode = AdvanceMode.AUTOMATIC;
				PlayMode playMode = PlayMode.SEQUENTIAL;
				RepeatMode repeatMode = RepeatMode.OFF;
				int currentIndex = -1;
				List<AudioItem> tracks = new ArrayList<>();
				while (reader.hasNext()) {

					String key = reader.nextName();
					// A null value leaves that field at its default.
					if (reader.peek() == JsonToken.NULL) {

						reader.nextNull();
						continue;

					}
					switch (key) {
						case "id": id = reader.nextString(); break;
						case "name": name = reader.nextString(); break;
						case "assetFolder": assetFolder = reader.nextString(); break;
						case "activityClassName": activityClassName = reader.nextString(); break;
						// An unknown mode name throws IllegalArgumentException, which is rethrown
						// as IOException with the state FAILED.
						case "advanceMode": advanceMode = AdvanceMode.valueOf(reader.nextString()); break;
						case "playMode": playMode = PlayMode.valueOf(reader.nextString()); break;
						case "repeatMode": repeatMode = RepeatMode.valueOf(reader.nextString()); break;
						case "currentIndex": currentIndex = reader.nextInt(); break;
						case "tracks":
							reader.beginArray();
							while (reader.hasNext()) {

								// Checked before each track; returning null leaves the state
								// CANCELLED.
								if (state == LoaderState.CANCELLED)
									return null;
								tracks.add(readItem());

							}
							reader.endArray();
							break;
						// Unknown keys are skipped, so files with extra fields still load.
						default: reader.skipValue();
					}

				}
				Playlist result = new Playlist(id, name, assetFolder, activityClassName, tracks);
				result.advanceMode = advanceMode;
				result.playMode = playMode;
				result.repeatMode = repeatMode;
				result.currentIndex = currentIndex;
				if (state == LoaderState.RUNNING)
					state = LoaderState.DONE;
				return result;

			}
			catch (IOException | IllegalStateException | IllegalArgumentException e) {

				state = LoaderState.FAILED;
				throw e instanceof IOException ? (IOException) e : new IOException(e);

			}

		}
		private AudioItem readItem() throws IOException {

			AudioItem.Builder builder = new AudioItem.Builder();
			reader.beginObject();
			while (reader.hasNext()) {

				String key = reader.nextName();
				// A null is consumed by nextNull below, and the field stays null.
				String value = reader.peek() == JsonToken.NULL ? null : reader.nextString();
				if (value == null)
					reader.nextNull();
				switch (key) {
					case "uri": builder.uri = value; break;
					case "title": builder.title = value; break;
					case "description": builder.description = value; break;
					case "artist": builder.artist = value; break;
					case "album": builder.album = value; break;
					case "year": builder.year = value; break;
					case "sourceType": builder.sourceType = value != null ? AudioItem.SourceType.valueOf(value) : null; break;
					// The values of unknown keys have already been read above.
					default: break;
				}

			}
			reader.endObject();
			return builder.build();

		}
		/** Writes the playlist given to the constructor, stamped with the current time. */
		void save(final Context context, final String fileName) throws IOException {

			state = LoaderState.RUNNING;
			// MODE_PRIVATE replaces any earlier file of this name.
			try (JsonWriter writer = new JsonWriter(new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8"))) {

				writer.beginObject();
				// Written first, because readHeader requires it as the first key.
				writer.name("timestamp").value(System.currentTimeMillis());
				writer.name("playlist").beginObject();
				// A null string is written as JSON null, which readPlaylist skips.
				writer.name("id").value(playlist.id);
				writer.name("name").value(playlist.name);
				writer.name("assetFolder").value(playlist.assetFolder);
				writer.name("activityClassName").value(playlist.activityClassName);
				writer.name("advanceMode").value(playlist.advanceMode.name());
				writer.name("playMode").value(playlist.playMode.name());
				writer.name("repeatMode").value(playlist.repeatMode.name());
				writer.name("currentIndex").value(playlist.currentIndex);
				writer.name("tracks").beginArray();
				for (AudioItem item : playlist.tracks) {

					writer.beginObject();
					writer.name("uri").value(item.uri);
					writer.name("title").value(item.title);
					writer.name("description").value(item.description);
					writer.name("artist").value(item.artist);
					writer.name("album").value(item.album);
					writer.name("year").value(item.year);
					writer.name("sourceType").value(item.sourceType != null ? item.sourceType.name() : null);
					writer.endObject();

				}
				writer.endArray();
				writer.endObject();
				writer.endObject();
				// Set before the writer closes; if the close fails, the state still turns to
				// FAILED.
				state = LoaderState.DONE;

			}
			catch (IOException e) {

				state = LoaderState.FAILED;
				throw e;

			}

		}
		boolean isCancelled() {

			return state == LoaderState.CANCELLED;

		}
		boolean isFailed() {

			return state == LoaderState.FAILED;

		}
		boolean isPending() {

			return state == LoaderState.PENDING;

		}
		boolean isRunning() {

			return state == LoaderState.RUNNING;

		}
	}
}
