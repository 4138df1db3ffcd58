package com.ixrelix.radio;

import android.app.Activity;

public final class ScreenHelper {
	// SKELETON (issue 7)
	public static void setup(Activity activity) { }
}
