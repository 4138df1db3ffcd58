package com.ixrelix.radio;

import android.content.Context;

/**
 * Gives the action bar theme name that ShareUtils.applyActionBarTheme takes.
 */
public class ThemeProvider {
	/**
	 * No theme is chosen anywhere else, so this is the default the screen asks for.
	 */
	public String getTheme(Context context, String defaultTheme) {
		return defaultTheme;
	}
}
