package com.ixrelix.radio;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds playlists. The screens use it as a builder, from a station's resource arrays or empty
 * for expansion; the playlist managers use it on their worker thread to expand a playlist, which
 * resolves the station's expandable entries into tracks. An expansion can be cancelled from the
 * main thread.
 */
public class PlaylistExpander {

	private static final int TIMEOUT_MILLIS = 15000;

	private final String id;
	private final String url;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private String folder;
	private String fileName;
	private String fileExtension;
	private String suffix;
	private String owner;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String[] files;
	private String[] titles;
	private String[] descriptions;
	private String[] trackTypes;
	private volatile TaskState state = TaskState.PENDING;

	/**
	 * The screens' builder; the playlist's id is its owner, or its folder when it has no owner.
	 */
	public PlaylistExpander(Context context) {
		this(null, null);
	}

	/**
	 * The managers' expansion of the playlist with this id and url.
	 */
	public PlaylistExpander(String id, String url) {
		this.id = id;
		this.url = url;
	}

	public PlaylistExpander setFolder(String folder) { this.folder = folder; return this; }
	/** A playlist keeps no load mode. */
	public PlaylistExpander setLoadMode(PlaylistLoadMode mode) { return this; }
	public PlaylistExpander setPlaylistMode(PlaylistMode mode) { this.playlistMode = mode; return this; }
	public PlaylistExpander setRepeatMode(RepeatMode mode) { this.repeatMode = mode; return this; }
	public PlaylistExpander setOwner(String owner) { this.owner = owner; return this; }
	public PlaylistExpander setFileName(String fileName) { this.fileName = fileName; return this; }
	public PlaylistExpander setFileExtension(String fileExtension) { this.fileExtension = fileExtension; return this; }
	public PlaylistExpander setSuffix(String suffix) { this.suffix = suffix; return this; }

	/**
	 * Adds one track per entry of the four arrays, each as its type names it.
	 */
	public PlaylistExpander fromResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		Resources res = context.getResources();
		String[] files = res.getStringArray(filesResId);
		String[] titles = res.getStringArray(titlesResId);
		String[] descriptions = res.getStringArray(descriptionsResId);
		String[] types = res.getStringArray(trackTypesResId);
		for (int i = 0; i < files.length; i++) {
			items.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.fromName(types[i])));
		}
		return this;
	}

	/**
	 * The entries that build() expands: a "playlist" entry is fetched and replaced by its tracks.
	 */
	public PlaylistExpander setTrackInfo(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.trackTypes = trackTypes;
		return this;
	}

	/**
	 * The playlist with the settings and tracks given. With track info it fetches each "playlist"
	 * entry's m3u, so it runs off the main thread; it returns null when a fetch fails or the
	 * expansion is cancelled.
	 */
	public Playlist build() {
		if (!moveTo(TaskState.RUNNING)) {
			return null;
		}
		Playlist playlist = new Playlist(id != null ? id : (owner != null ? owner : folder), url);
		playlist.folder = folder;
		playlist.fileName = fileName;
		playlist.fileExtension = fileExtension;
		playlist.suffix = suffix;
		playlist.playlistMode = playlistMode;
		playlist.repeatMode = repeatMode;
		playlist.items.addAll(items);
		for (int i = 0; files != null && i < files.length; i++) {
			if (isCancelled()) {
				return null;
			}
			TrackType type = TrackType.fromName(trackTypes[i]);
			if (type == TrackType.PLAYLIST) {
				List<AudioItem> tracks = fetch(files[i], descriptions[i]);
				if (tracks == null) {
					moveTo(TaskState.FAILED);
					return null;
				}
				playlist.items.addAll(tracks);
			} else {
				playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
			}
		}
		return moveTo(TaskState.FINISHED) ? playlist : null;
	}

	/**
	 * The remote tracks of an extended m3u: "#EXTINF:-1,Title" names the url on the next line.
	 */
	private List<AudioItem> fetch(String m3uUrl, String description) {
		HttpURLConnection connection = null;
		try {
			URL base = new URL(m3uUrl);
			connection = HttpUtils.openConnection(m3uUrl, null, null, TIMEOUT_MILLIS, TIMEOUT_MILLIS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			List<AudioItem> tracks = new ArrayList<AudioItem>();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				String title = null;
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("#EXTINF:")) {
						int comma = line.indexOf(',');
						title = comma >= 0 ? line.substring(comma + 1).trim() : null;
					} else if (line.length() > 0 && !line.startsWith("#")) {
						String trackUrl = new URL(base, line).toString();
						tracks.add(new AudioItem(trackUrl, title != null ? title : line, description, TrackType.REMOTE));
						title = null;
					}
				}
			} finally {
				in.close();
			}
			return tracks;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Moves to the next state unless cancelled; false when cancelled.
	 */
	private synchronized boolean moveTo(TaskState next) {
		if (state == TaskState.CANCELLED) {
			return false;
		}
		state = next;
		return true;
	}

	public synchronized void cancel() { state = TaskState.CANCELLED; }
	public boolean isCancelled() { return state == TaskState.CANCELLED; }
	public boolean isPending() { return state == TaskState.PENDING; }
	public boolean isRunning() { return state == TaskState.RUNNING; }
}
