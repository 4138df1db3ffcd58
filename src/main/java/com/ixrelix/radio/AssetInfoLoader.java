package com.ixrelix.radio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads an asset's tags into TrackDetails for the listener (null details when they can't be read).
 */
public class AssetInfoLoader extends AsyncTask<AssetFileDescriptor, Void, TrackDetails> {
	private final TrackInfoListener listener;

	public AssetInfoLoader(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackDetails doInBackground(AssetFileDescriptor... files) {
		AssetFileDescriptor file = files[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			return new TrackDetails(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				// nothing left to read
			}
			try {
				file.close();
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
