package com.ixrelix.radio;

/**
 * Formats a time in milliseconds the way the screens show it, such as "0:00" or "12:05".
 */
public final class TimeFormat {
	// SKELETON (issue 4)
	public static String format(int millis) { throw new UnsupportedOperationException("SKELETON"); }
}
