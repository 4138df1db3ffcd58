package com.ixrelix.radio;

/**
 * Status of a playlist manager, kept in its preferences under "STATUS".
 */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, CANCELLED_LOADING, ERROR_LOADING, EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
