package com.ixrelix.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115572$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio115572 radio;

	/**
	 * Cache broadcasts are ignored on this screen.
	 */
	@Override
	public void onReceive(Context context,
			Intent intent) {
		// cache broadcasts need no handling on this screen
	}
}
