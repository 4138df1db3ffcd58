package com.ixrelix.radio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The station's theme and name for the screens' action bar and share text, and the default
 * options menu's items.
 */
public final class ShareUtils {

	private ShareUtils() {
	}

	/**
	 * The theme resource id of the activity, as its manifest entry (or else the application) gives
	 * it; 0 when the package manager does not know the activity.
	 */
	public static int getThemeStyle(Activity activity) {
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The station's name: the manifest label of the activity that the context is (or else the
	 * application's label). The share text "Listening to ..." uses it when nothing plays.
	 */
	public static String getStationName(Context context, int themeStyle) {
		PackageManager packageManager = context.getPackageManager();
		try {
			return packageManager.getActivityInfo(new ComponentName(context, context.getClass()), 0)
					.loadLabel(packageManager).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return context.getApplicationInfo().loadLabel(packageManager).toString();
		}
	}

	/**
	 * Home shows as up when homeAsUp is set. The theme name ("classic", the only one) keeps the
	 * bar's own look, so it changes nothing more.
	 */
	public static void applyActionBarTheme(ActionBar actionBar, boolean homeAsUp, String theme) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/**
	 * The bar's title is the station's name.
	 */
	public static void applyActionBarStyle(Activity activity, ActionBar actionBar, int themeStyle) {
		actionBar.setTitle(getStationName(activity, themeStyle));
	}

	/**
	 * Shows the bar again when the screen starts.
	 */
	public static void updateActionBar(ActionBar actionBar, int themeStyle) {
		actionBar.show();
	}

	/**
	 * The default options menu's items: home (the app icon) finishes the screen. Returns whether
	 * the item was handled.
	 */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
