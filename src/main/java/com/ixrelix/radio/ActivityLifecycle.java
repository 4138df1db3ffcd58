package com.ixrelix.radio;

import android.app.Activity;

public final class ActivityLifecycle {
	// SKELETON (issue 7)
	public static void onCreate(Activity a) { }
	public static void onStart(Activity a) { }
	public static void onRestart() { }
	public static void onResume(Activity a) { }
	public static void onPause(Activity a) { }
	public static void onStop(Activity a) { }
	public static void onDestroy(Activity a) { }
	public static void onBackPressed(Activity a) { }
}
