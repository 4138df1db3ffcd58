/*
 * Backs the cache store with a HashMap from uri to CacheItem plus the directory for cached files.
 * Writes go through obtain and change the stored item in place, while reads go through getItem and
 * never add an entry, so asking about an unknown uri leaves the map unchanged. The whole map
 * round-trips through a Parcel: writeToParcel writes the directory, the item count, then each
 * entry's fields, and the private Parcel constructor reads them back in the same order.
 */
package com.ixrelix.radio;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache items by uri, and the directory their files are saved in. Setting anything on a uri
 * that is not in the map adds an item for it. The listener is told of each status set; it is not
 * parcelled.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
	/** The app's own folder on external storage, where a device keeps an app's cached files. */
	private static final String CACHE_FOLDER = "Android/data/com.ixrelix.radio/cache";

	/**
	 * One shared map with the default directory and no items; a setter called on it changes it for
	 * every holder.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<>();
	private final String directory;
	private CacheListener listener;

	public AudioCacheMap() {
		// The directory is fixed here when the map is built; a map read back from a parcel keeps
		// the directory it was saved with instead.
		directory = new File(Environment.getExternalStorageDirectory(), CACHE_FOLDER).getAbsolutePath();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
	 * matched in the other. A status name that CacheState does not have makes valueOf throw, and a
	 * uri that appears twice keeps its last item.
	 */
	private AudioCacheMap(Parcel in) {
		directory = in.readString();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			String uri = in.readString();
			CacheItem item = new CacheItem();
			item.filePath = in.readString();
			item.progress = in.readInt();
			item.status = CacheState.valueOf(in.readString());
			item.downloaded = in.readInt() != 0;
			items.put(uri, item);
		}
	}

	/**
	 * Returns the stored item itself, creating a default one (path "", progress 0, NONE, not
	 * downloaded) first, so every setter has an entry to change.
	 */
	private CacheItem obtain(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	private void statusChanged(String uri, CacheState status) {
		if (listener != null) {
			listener.onStatusChange(uri, status);
		}
	}

	@Override
	public CacheItem getItem(String uri) {
		// An unknown uri gets a fresh empty item that is not stored, so getStatus gives NONE,
		// getFilePath gives "" and isCached gives false without growing the map.
		CacheItem item = items.get(uri);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getDirectory() {
		return directory;
	}

	@Override
	public void setCacheListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress(String uri, int progress) {
		obtain(uri).progress = progress;
	}

	@Override
	public void updateItem(String uri, int progress, CacheState status) {
		CacheItem item = obtain(uri);
		item.progress = progress;
		item.status = status;
		statusChanged(uri, status);
	}

	@Override
	public void setStatus(String uri, CacheState status) {
		obtain(uri).status = status;
		statusChanged(uri, status);
	}

	@Override
	public void setFilePath(String uri, String filePath) {
		obtain(uri).filePath = filePath;
	}

	@Override
	public void setDownloaded(String uri, boolean isDownloaded) {
		obtain(uri).downloaded = isDownloaded;
	}

	@Override
	public boolean contains(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public boolean isCached(String uri) {
		return getItem(uri).downloaded;
	}

	@Override
	public CacheState getStatus(String uri) {
		return getItem(uri).status;
	}

	@Override
	public String getFilePath(String uri) {
		return getItem(uri).filePath;
	}

	@Override
	public String getFileName(String uri) {
		// For an unknown uri the path is "", and the name of that File is also "".
		return new File(getFilePath(uri)).getName();
	}

	@Override
	public String allocatePath(String uri) {
		// Example: a uri ending in song.mp3 gives base "song" and extension ".mp3". A name whose
		// only dot is at index 0 is not split, so ".ogg" becomes ".ogg-1".
		String name = URLUtil.guessFileName(uri, null, null);
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String extension = dot > 0 ? name.substring(dot) : "";
		String path = new File(directory, name).getAbsolutePath();
		// Tries song.mp3, then song-1.mp3, song-2.mp3 and so on until a path has no file on disk
		// and no other uri's item uses it. A file on disk counts as taken even when it belongs to
		// this uri. The path is not recorded; the caller must store it with setFilePath.
		for (int n = 1; new File(path).exists() || isUsedByOther(uri, path); n++) {
			path = new File(directory, base + "-" + n + extension).getAbsolutePath();
		}
		return path;
	}

	/**
	 * Scans every item, skipping the uri's own entry, so the check grows with the size of the map.
	 */
	private boolean isUsedByOther(String uri, String path) {
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			if (!entry.getKey().equals(uri) && path.equals(entry.getValue().filePath)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Status is written by name so the constructor can restore it with valueOf; the listener
		// is left out.
		dest.writeString(directory);
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.filePath);
			dest.writeInt(item.progress);
			dest.writeString(item.status.name());
			dest.writeInt(item.downloaded ? 1 : 0);
		}
	}

	/**
	 * AudioCacheLoader calls this directly on the raw bytes, and the saver's getParcelableExtra
	 * uses it to rebuild the map from the intent.
	 */
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			return new AudioCacheMap(in);
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
