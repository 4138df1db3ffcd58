package com.ixrelix.radio;

import java.util.Locale;

/**
 * Formats a time in milliseconds the way the screens show it, such as "0:00" or "12:05".
 */
public final class TimeFormat {

	private TimeFormat() {
	}

	public static String format(int millis) {
		int seconds = millis / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
