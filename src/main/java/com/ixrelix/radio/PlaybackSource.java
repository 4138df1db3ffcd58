package com.ixrelix.radio;

/**
 * Where the screens play from: the stream itself or a downloaded copy.
 */
public enum PlaybackSource {
	STREAM, DOWNLOAD
}
