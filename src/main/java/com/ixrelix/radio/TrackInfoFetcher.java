package com.ixrelix.radio;

public class TrackInfoFetcher extends LoaderTask<String, StreamMetadata> {
	// SKELETON (issue 5)
	public TrackInfoFetcher(StreamMetadataListener listener) { }
	@Override protected StreamMetadata doInBackground(String... urls) { return null; }
}
