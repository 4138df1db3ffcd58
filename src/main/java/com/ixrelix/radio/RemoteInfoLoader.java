package com.ixrelix.radio;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a remote file's tags into TrackDetails for the listener (null details when they can't be
 * read).
 */
public class RemoteInfoLoader extends AsyncTask<String, Void, TrackDetails> {
	private final TrackInfoListener listener;

	public RemoteInfoLoader(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackDetails doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			return new TrackDetails(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				// nothing left to read
			}
		}
	}

	@Override
	protected void onPostExecute(TrackDetails details) {
		if (!isCancelled()) {
			listener.onTrackInfo(details);
		}
	}
}
