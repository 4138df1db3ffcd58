/*
 * Gets a track's tags, or null when they couldn't be read.
 */
package com.ixrelix.radio;

public interface TrackInfoListener {
	void onTrackInfo(TrackDetails details);
}
