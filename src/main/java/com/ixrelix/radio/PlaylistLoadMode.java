/*
 * Whether a playlist loads automatically or manually.
 */
package com.ixrelix.radio;

public enum PlaylistLoadMode {
	AUTOMATIC, MANUAL
}
