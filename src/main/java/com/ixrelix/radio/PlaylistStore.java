package com.ixrelix.radio;

import android.content.Context;

import java.io.IOException;

/**
 * Writes a playlist as JSON into the app's files, with the time it was saved, and reads it back.
 * Its state tells the playlist managers whether the task is pending, running, cancelled or failed.
 */
public class PlaylistStore {

	// SKELETON: members named by the callers; bodies to be completed (issue 3)
	public volatile TaskState state = TaskState.PENDING;
	public long timestamp;

	public PlaylistStore() { }
	public PlaylistStore(Playlist playlist) { }
	public void load(Context context, String filename) throws IOException { throw new UnsupportedOperationException("SKELETON"); }
	public Playlist read(Context context) { throw new UnsupportedOperationException("SKELETON"); }
	public void save(Context context, String filename) throws IOException { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isPending() { return state == TaskState.PENDING; }
	public boolean isRunning() { return state == TaskState.RUNNING; }
	public boolean isCancelled() { return state == TaskState.CANCELLED; }
	public boolean isFailed() { return state == TaskState.FAILED; }
}
