package com.ixrelix.radio;

import android.app.Activity;

/**
 * Hooks that the screens call from their lifecycle callbacks. The screens show nothing that the
 * hooks do (ads and analytics are not rebuilt), so they do nothing.
 */
public final class ActivityLifecycle {

	private ActivityLifecycle() {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onRestart() {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onBackPressed(Activity activity) {
	}
}
