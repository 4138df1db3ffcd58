package com.ixrelix.radio;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

public final class ShareUtils {
	// SKELETON (issue 7)
	public static int getThemeStyle(Activity activity) { return 0; }
	public static String getThemeName(Context context, int themeStyle) { return ""; }
	public static void applyActionBarTheme(ActionBar actionBar, boolean b, String theme) { }
	public static void applyActionBarStyle(Activity activity, ActionBar actionBar, int themeStyle) { }
	public static void updateActionBar(ActionBar actionBar, int themeStyle) { }
	public static boolean handleMenuItem(Activity activity, MenuItem item) { return false; }
}
