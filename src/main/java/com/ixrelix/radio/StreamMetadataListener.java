/*
 * Gets TrackInfoFetcher's result on the main thread.
 */
package com.ixrelix.radio;

public interface StreamMetadataListener {
	void onMetadata(StreamMetadata metadata);
}
