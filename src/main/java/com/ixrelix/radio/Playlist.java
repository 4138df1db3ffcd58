package com.ixrelix.radio;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A station's list of tracks with the current position, the playlist and repeat modes and the
 * player state. Built by PlaylistExpander and saved and read by PlaylistStore.
 */
public class Playlist {

	// SKELETON: fields and members named by the callers; bodies to be completed (issue 3)
	final String id;
	final String url;
	final List<AudioItem> items = new ArrayList<AudioItem>();
	String folder;
	String fileName;
	String fileExtension;
	String suffix;
	String owner;
	PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlayerState playerState = PlayerState.Stopped;
	int currentIndex = -1;

	Playlist(String id, String url) {
		this.id = id;
		this.url = url;
	}

	/**
	 * True when one of the station's track types names an entry that expansion resolves.
	 */
	public static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
		throw new UnsupportedOperationException("SKELETON");
	}

	public static void initialize() {
		throw new UnsupportedOperationException("SKELETON");
	}

	public String getId() { return id; }
	public String getUrl() { return url; }
	public String getFolder() { return folder; }
	public String getFileName() { return fileName; }
	public String getFileExtension() { return fileExtension; }
	public String getSuffix() { return suffix; }
	public int size() { return items.size(); }
	public boolean hasItem(int index) { throw new UnsupportedOperationException("SKELETON"); }
	public AudioItem getItem(int index) { throw new UnsupportedOperationException("SKELETON"); }
	public String getUri(int index) { throw new UnsupportedOperationException("SKELETON"); }
	public int indexOf(AudioItem item) { throw new UnsupportedOperationException("SKELETON"); }
	public int indexOf(String uri) { throw new UnsupportedOperationException("SKELETON"); }
	public int getCurrentIndex() { return currentIndex; }
	public void selectIndex(int index) { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isCurrent(int index) { throw new UnsupportedOperationException("SKELETON"); }
	public AudioItem getPendingItem() { throw new UnsupportedOperationException("SKELETON"); }
	public void previous() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean advance(AdvanceReason reason) { throw new UnsupportedOperationException("SKELETON"); }
	public PlayerState getPlayerState() { return playerState; }
	public void setPlayerState(PlayerState state) { this.playerState = state; }
	public PlaylistMode getPlaylistMode() { return playlistMode; }
	public void setPlaylistMode(PlaylistMode mode) { throw new UnsupportedOperationException("SKELETON"); }
	public RepeatMode getRepeatMode() { return repeatMode; }
	public void setRepeatMode(RepeatMode mode) { this.repeatMode = mode; }
	public boolean isSameAs(Playlist other) { throw new UnsupportedOperationException("SKELETON"); }
	public boolean matches(Playlist other) { throw new UnsupportedOperationException("SKELETON"); }
}
