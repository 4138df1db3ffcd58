package com.ixrelix.radio;

import android.content.Context;

/**
 * Builds playlists. The screens use it as a builder, from a station's resource arrays or empty
 * for expansion; the playlist managers use it on their worker thread to expand a playlist, which
 * resolves the station's expandable entries into tracks. An expansion can be cancelled from the
 * main thread.
 */
public class PlaylistExpander {

	// SKELETON: members named by the callers; bodies to be completed (issue 3)
	public PlaylistExpander(Context context) { throw new UnsupportedOperationException("SKELETON"); }
	public PlaylistExpander(String id, String url) { throw new UnsupportedOperationException("SKELETON"); }
	public PlaylistExpander setFolder(String folder) { return this; }
	public PlaylistExpander setLoadMode(PlaylistLoadMode mode) { return this; }
	public PlaylistExpander setPlaylistMode(PlaylistMode mode) { return this; }
	public PlaylistExpander setRepeatMode(RepeatMode mode) { return this; }
	public PlaylistExpander setOwner(String owner) { return this; }
	public PlaylistExpander setFileName(String fileName) { return this; }
	public PlaylistExpander setFileExtension(String fileExtension) { return this; }
	public PlaylistExpander setSuffix(String suffix) { return this; }
	public PlaylistExpander fromResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) { return this; }
	public PlaylistExpander setTrackInfo(String[] files, String[] titles, String[] descriptions, String[] trackTypes) { return this; }
	public Playlist build() { throw new UnsupportedOperationException("SKELETON"); }
	public void cancel() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isCancelled() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isPending() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isRunning() { throw new UnsupportedOperationException("SKELETON"); }
}
