package com.ixrelix.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the set ringtone service broadcasts
 */
public class Radio115573$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio115573 radio;

	/**
	 * Registered in onStart and unregistered in onStop together with the other receivers.
	 */
	public Radio115573$SetRingtoneReceiver(final Radio115573 audioActivity) {
		this.radio = audioActivity;
	}

	/**
	 * Handle a broadcast
	 * 
	 * @param context
	 *            The context
	 * @param intent
	 *            Broadcast intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both the success and the error broadcast are received but change nothing on screen.
		if ("com.ixrelix.radio.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing to show
		} else if ("com.ixrelix.radio.SetRingtoneService.ERROR"
				.equals(action)) {
			// nothing to show
		}
	}
}
