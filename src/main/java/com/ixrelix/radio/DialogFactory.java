package com.ixrelix.radio;

import android.app.Activity;
import android.app.Dialog;

public final class DialogFactory {
	// SKELETON (issue 7)
	public static Dialog createDialog(Activity activity) { return null; }
}
