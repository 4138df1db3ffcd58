package com.ixrelix.radio;

/**
 * Why the playlist moves to another track: the user asked for it, or the current track ended.
 */
public enum AdvanceReason {
	MANUAL, COMPLETED
}
