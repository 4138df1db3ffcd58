package com.ixrelix.radio;

import android.content.res.AssetFileDescriptor;

public class AssetInfoLoader extends LoaderTask<AssetFileDescriptor, TrackDetails> {
	// SKELETON (issue 5)
	public AssetInfoLoader(TrackInfoListener listener) { }
	@Override protected TrackDetails doInBackground(AssetFileDescriptor... files) { return null; }
}
