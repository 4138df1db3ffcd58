package com.ixrelix.radio;

import android.app.Activity;
import android.app.Dialog;

/**
 * Creates the screens' dialog 0, which no screen shows; the code gives it no content.
 */
public final class DialogFactory {

	private DialogFactory() {
	}

	public static Dialog createDialog(Activity activity) {
		return new Dialog(activity);
	}
}
