package com.ixrelix.radio;

/**
 * Player states; their names travel in the STATE extra of the STATE_CHANGED broadcast.
 */
public enum PlayerState {
	Stopped, Preparing, Playing, Paused
}
