package com.ixrelix.radio;

public class RemoteInfoLoader extends LoaderTask<String, TrackDetails> {
	// SKELETON (issue 5)
	public RemoteInfoLoader(TrackInfoListener listener) { }
	@Override protected TrackDetails doInBackground(String... urls) { return null; }
}
