package com.RalveRex.NewProjectMedia;

/**
 * Tags read from an audio file; empty() (compared by identity) when the file has none.
 */
class FileMetadata {
	/**
	 * All tags are null; callers tell it apart by identity, since a file whose tags are all null
	 * looks the same by value.
	 */
	private static final FileMetadata EMPTY = new FileMetadata(null, null, null, null);

	/**
	 * Any tag may be null.
	 */
	final String title;
	final String artist;
	final String album;
	final String year;

	FileMetadata(final String title, final String artist, final String album, final String year) {

		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;

	}
	static FileMetadata empty() {

		return EMPTY;

	}
	String getTitle() {

		return title;

	}
	String getArtist() {

		return artist;

	}
	String getAlbum() {

		return album;

	}
	String getYear() {

		return year;

	}
}
