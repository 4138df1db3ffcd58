package com.ixrelix.radio;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A station's list of tracks with the current position, the playlist and repeat modes and the
 * player state. Built by PlaylistExpander and saved and read by PlaylistStore.
 */
public class Playlist {

	/** Picks the next track in shuffle mode; initialize() starts it afresh. */
	private static Random shuffle = new Random();

	final String id;
	final String url;
	final List<AudioItem> items = new ArrayList<AudioItem>();
	String folder;
	String fileName;
	String fileExtension;
	String suffix;
	PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlayerState playerState = PlayerState.Stopped;
	int currentIndex = -1;

	Playlist(String id, String url) {
		this.id = id;
		this.url = url;
	}

	/**
	 * True when one of the station's track types names an entry that expansion resolves: a
	 * "playlist" entry with a file.
	 */
	public static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(trackTypesResId);
		String[] files = res.getStringArray(filesResId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.fromName(types[i]) == TrackType.PLAYLIST && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the shuffle order afresh.
	 */
	public static void initialize() {
		shuffle = new Random();
	}

	public String getId() { return id; }
	public String getUrl() { return url; }
	public String getFolder() { return folder; }
	public String getFileName() { return fileName; }
	public String getFileExtension() { return fileExtension; }
	public String getSuffix() { return suffix; }
	public int size() { return items.size(); }

	public boolean hasItem(int index) {
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index) {
		return hasItem(index) ? items.get(index) : null;
	}

	public String getUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	public int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	public int indexOf(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri() != null && items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public int getCurrentIndex() { return currentIndex; }

	/**
	 * Makes the track at index the current one; an index out of range is ignored.
	 */
	public void selectIndex(int index) {
		if (hasItem(index)) {
			currentIndex = index;
		}
	}

	public boolean isCurrent(int index) {
		return hasItem(index) && index == currentIndex;
	}

	/**
	 * The track at the current index, or null when there is none.
	 */
	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * Moves back one track. From the first track it wraps to the last when repeating all tracks,
	 * otherwise it stays on the first.
	 */
	public void previous() {
		if (items.isEmpty()) {
			return;
		}
		if (currentIndex > 0) {
			currentIndex--;
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = items.size() - 1;
		} else {
			currentIndex = 0;
		}
	}

	/**
	 * Moves to the next track by the playlist and repeat modes. A track that completed while
	 * repeating one track stays current. In shuffle mode another track is picked at random. In
	 * order, the end of the list wraps to the start only when repeating all tracks; otherwise the
	 * index stays and false is returned.
	 */
	public boolean advance(AdvanceReason reason) {
		int size = items.size();
		if (size == 0) {
			return false;
		}
		if (repeatMode == RepeatMode.ONE_TRACK && reason == AdvanceReason.COMPLETED && hasItem(currentIndex)) {
			return true;
		}
		if (playlistMode == PlaylistMode.SHUFFLE && (size > 1 || !hasItem(currentIndex))) {
			if (!hasItem(currentIndex)) {
				currentIndex = shuffle.nextInt(size);
			} else {
				int next = shuffle.nextInt(size - 1);
				currentIndex = next >= currentIndex ? next + 1 : next;
			}
			return true;
		}
		if (currentIndex + 1 < size) {
			currentIndex++;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
			return true;
		}
		return false;
	}

	public PlayerState getPlayerState() { return playerState; }
	public void setPlayerState(PlayerState state) { this.playerState = state; }
	public PlaylistMode getPlaylistMode() { return playlistMode; }
	public void setPlaylistMode(PlaylistMode mode) { this.playlistMode = mode; }
	public void setRepeatMode(RepeatMode mode) { this.repeatMode = mode; }

	/**
	 * True for the very same playlist object.
	 */
	public boolean isSameAs(Playlist other) {
		return this == other;
	}

	/**
	 * True when both playlists carry the same id, as a rebuilt or reloaded list of one station does.
	 */
	public boolean matches(Playlist other) {
		return other != null && id != null && id.equals(other.id);
	}
}
