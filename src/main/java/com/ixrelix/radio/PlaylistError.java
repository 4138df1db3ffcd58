/*
 * Kinds of playlist failure: saving, loading or expanding.
 */
package com.ixrelix.radio;

public enum PlaylistError {
	ERROR_SAVING, ERROR_LOADING, ERROR_EXPANDING
}
