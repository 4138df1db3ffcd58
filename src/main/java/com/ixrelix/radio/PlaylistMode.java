/*
 * Track order: in sequence, or random picks in shuffle mode.
 */
package com.ixrelix.radio;

public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
