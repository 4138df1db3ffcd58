package com.ixrelix.radio;

import android.content.Context;

public final class PodcastPreferences {
	// SKELETON (issue 7)
	public static PlaybackSource getPlaybackSource(Context context) { return PlaybackSource.STREAM; }
}
