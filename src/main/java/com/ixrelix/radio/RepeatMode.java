/*
 * After a track ends: stop at the last, replay it, or restart the list.
 */
package com.ixrelix.radio;

public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
