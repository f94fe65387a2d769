package com.RalveRex.NewProjectMedia;

/**
 * How a player screen plays its tracks; only streaming exists in this app.
 */
enum PlayerType {
	STREAM
}
