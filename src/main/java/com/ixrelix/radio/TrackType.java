package com.ixrelix.radio;

import java.util.Locale;

/**
 * The type of a track, as named in a station's track_types array: a live stream, a file in the
 * station's asset folder, a remote file, or a playlist file that expansion resolves into tracks.
 */
public enum TrackType {
	LIVE, ASSET, REMOTE, PLAYLIST;

	public boolean isLive() {
		return this == LIVE;
	}

	/**
	 * The type for an array entry such as "live" or "asset".
	 */
	public static TrackType fromName(String name) {
		return valueOf(name.trim().toUpperCase(Locale.US));
	}
}
