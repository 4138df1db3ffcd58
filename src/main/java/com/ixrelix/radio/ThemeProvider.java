package com.ixrelix.radio;

import android.content.Context;

public class ThemeProvider {
	// SKELETON (issue 7)
	public String getTheme(Context context, String defaultTheme) { return defaultTheme; }
}
