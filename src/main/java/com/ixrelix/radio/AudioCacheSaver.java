/*
 * Runs on the IntentService worker thread, handling one intent at a time. The map is written
 * straight into a Parcel, and the marshalled bytes replace the file in private mode.
 * AudioCacheLoader unmarshals the same bytes and passes them to CREATOR.
 */
package com.ixrelix.radio;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map, parcelled, to FILENAME in the app's files directory, then broadcasts
 * SAVED, or ERROR when it can't, with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	private static final String ACTION_BROADCAST_SAVED = "com.ixrelix.radio.AudioCacheSaver.broadcast.SAVED";
	private static final String ACTION_BROADCAST_ERROR = "com.ixrelix.radio.AudioCacheSaver.broadcast.ERROR";
	private static final String EXTRA_AUDIO_CACHE = "com.ixrelix.radio.extra.AUDIO_CACHE";
	private static final String EXTRA_FILENAME = "com.ixrelix.radio.extra.FILENAME";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(EXTRA_FILENAME);
		// The map is rebuilt from the extra by CREATOR, so it arrives without a listener.
		AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
		String action = ACTION_BROADCAST_SAVED;
		Parcel parcel = Parcel.obtain();
		try {
			// writeToParcel is called directly rather than writeParcelable, so the bytes carry no
			// class name, which is the layout the loader reads.
			cache.writeToParcel(parcel, 0);
			FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
			try {
				out.write(parcel.marshall());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On failure the parcel is still recycled, and a broadcast still goes out, only as
			// ERROR.
			action = ACTION_BROADCAST_ERROR;
		} finally {
			parcel.recycle();
		}
		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(result);
	}
}
