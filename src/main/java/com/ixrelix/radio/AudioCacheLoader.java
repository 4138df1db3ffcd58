package com.ixrelix.radio;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the map that AudioCacheSaver wrote to FILENAME and broadcasts LOADED with FILENAME and the
 * map as AUDIO_CACHE. A file that was never saved loads as a new, empty map. A file that can't be
 * read is broadcast as ERROR with FILENAME.
 */
public class AudioCacheLoader extends IntentService {
	private static final String ACTION_BROADCAST_LOADED = "com.ixrelix.radio.AudioCacheLoader.broadcast.LOADED";
	private static final String ACTION_BROADCAST_ERROR = "com.ixrelix.radio.AudioCacheLoader.broadcast.ERROR";
	private static final String EXTRA_AUDIO_CACHE = "com.ixrelix.radio.extra.AUDIO_CACHE";
	private static final String EXTRA_FILENAME = "com.ixrelix.radio.extra.FILENAME";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(EXTRA_FILENAME);
		Intent result = new Intent(ACTION_BROADCAST_LOADED);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, filename);
		try {
			result.putExtra(EXTRA_AUDIO_CACHE, read(filename));
		} catch (IOException e) {
			e.printStackTrace();
			result.setAction(ACTION_BROADCAST_ERROR);
		}
		sendBroadcast(result);
	}

	private AudioCacheMap read(String filename) throws IOException {
		File file = getFileStreamPath(filename);
		if (!file.exists()) {
			return new AudioCacheMap();
		}
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			return AudioCacheMap.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}
}
