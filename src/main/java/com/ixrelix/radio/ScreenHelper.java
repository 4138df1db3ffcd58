package com.ixrelix.radio;

import android.app.Activity;

/**
 * Called once at the end of a screen's onCreate. The screens show no set-up that it does beyond
 * theirs, so it does nothing.
 */
public final class ScreenHelper {

	private ScreenHelper() {
	}

	public static void setup(Activity activity) {
	}
}
