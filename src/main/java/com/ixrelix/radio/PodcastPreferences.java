package com.ixrelix.radio;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The screens' playback preference, kept in the app's default shared preferences.
 */
public final class PodcastPreferences {

	private PodcastPreferences() {
	}

	/**
	 * The PlaybackSource named by the "playback_source" preference; STREAM when it is not set.
	 */
	public static PlaybackSource getPlaybackSource(Context context) {
		return PlaybackSource.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("playback_source", PlaybackSource.STREAM.name()));
	}
}
