/*
 * Receives the FileMetadata once an audio file's tags are read.
 */
package com.RalveRex.NewProjectMedia;

interface FileMetadataListener {
	void onMetadataLoaded(FileMetadata metadata);
}
