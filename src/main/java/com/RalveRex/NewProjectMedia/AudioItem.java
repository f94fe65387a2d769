package com.RalveRex.NewProjectMedia;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: an asset file, a remote file or a live stream.
 */
public class AudioItem implements Parcelable {
	/**
	 * Where a track comes from; the names are the values of the track type arrays.
	 */
	enum SourceType {
		/**
		 * createFromParcel looks these up with valueOf on the written name, so renaming a constant
		 * breaks reading parcels back.
		 */
		ASSET, URI, STREAM;

		/** A live stream cannot seek or be downloaded; its stream info is polled. */
		boolean isLiveStream() {

			return this == STREAM;

		}
	}

	static class Builder {
		String uri;
		String title;
		String description;
		String artist;
		String album;
		String year;
		SourceType sourceType;

		Builder() {
		}
		/** Copies src, which may be null. */
		Builder(final AudioItem src) {

			if (src != null) {

				uri = src.uri;
				title = src.title;
				description = src.description;
				artist = src.artist;
				album = src.album;
				year = src.year;
				sourceType = src.sourceType;

			}

		}
		AudioItem build() {

			return new AudioItem(uri, title, description, artist, album, year, sourceType);

		}
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel in) {

			// Read in exactly the order writeToParcel writes.
			String uri = in.readString();
			String title = in.readString();
			String description = in.readString();
			String artist = in.readString();
			String album = in.readString();
			String year = in.readString();
			String type = in.readString();
			// A null type stays null, and an unknown name makes valueOf throw.
			return new AudioItem(uri, title, description, artist, album, year, type != null ? SourceType.valueOf(type) : null);

		}
		@Override
		public AudioItem[] newArray(final int size) {

			return new AudioItem[size];

		}
	};

	/**
	 * Every field is null.
	 */
	private static final AudioItem EMPTY = new AudioItem(null, null, null, null, null, null, null);

	final String uri;
	final String title;
	final String description;
	final String artist;
	final String album;
	final String year;
	final SourceType sourceType;

	AudioItem(final String uri, final String title, final String description, final String artist, final String album, final String year, final SourceType sourceType) {

		this.uri = uri;
		this.title = title;
		this.description = description;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.sourceType = sourceType;

	}
	/** The shared item that stands for no track; compared by identity. */
	static AudioItem empty() {

		return EMPTY;

	}
	/** Drops surrounding blanks and a trailing slash, so two spellings of one URL compare equal. */
	static String normalizeUrl(final String url) {

		String s = url != null ? url.trim() : "";
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;

	}
	static boolean isSame(final AudioItem a, final AudioItem b) {

		// Two nulls count as the same, but a single null never matches.
		return a == b || (a != null && a.isSameAs(b));

	}
	/** Same track: same source type and the same URL. */
	boolean isSameAs(final AudioItem other) {

		// A null uri compares like an empty one.
		return other != null && sourceType == other.sourceType && normalizeUrl(uri).equals(normalizeUrl(other.uri));

	}
	boolean isAsset() {

		return sourceType == SourceType.ASSET;

	}
	/** The uri is an http(s) URL. */
	boolean isRemote() {

		return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));

	}
	/** The title to show is known. */
	boolean isResolved() {

		return title != null && title.length() > 0;

	}
	@Override
	public boolean equals(final Object o) {

		if (!(o instanceof AudioItem))
			return false;
		AudioItem other = (AudioItem) o;
		// Unlike isSameAs, this also compares title and description. Artist, album and year are
		// never compared.
		return sourceType == other.sourceType && eq(uri, other.uri) && eq(title, other.title) && eq(description, other.description);

	}
	@Override
	public int hashCode() {

		// Hashes only the uri, which equals also compares, so equal items always hash alike.
		return uri != null ? uri.hashCode() : 0;

	}
	private static boolean eq(final String a, final String b) {

		return a == null ? b == null : a.equals(b);

	}
	@Override
	public int describeContents() {

		return 0;

	}
	@Override
	public void writeToParcel(final Parcel out, final int flags) {

		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		// A null type is written as a null string and read back as null.
		out.writeString(sourceType != null ? sourceType.name() : null);

	}
}
