package com.ixrelix.radio;

/**
 * The audio cache: one CacheItem per uri with its file, progress and status.
 */
public interface AudioCacheStore {
	/** The item for the uri, or an empty item when the uri is not in the cache. */
	CacheItem getItem(String uri);
	/** The directory the cached files are saved in. */
	String getDirectory();
	/** The listener told of status changes, or null for none. */
	void setCacheListener(CacheListener listener);
	void setProgress(String uri, int progress);
	void updateItem(String uri, int progress, CacheState status);
	void setStatus(String uri, CacheState status);
	void setFilePath(String uri, String filePath);
	void setDownloaded(String uri, boolean isDownloaded);
	boolean contains(String uri);
	/** True when the uri's item is marked downloaded. */
	boolean isCached(String uri);
	CacheState getStatus(String uri);
	/** The item's file path, or "" when there is none. */
	String getFilePath(String uri);
	/** The name of the item's file, or "" when there is none. */
	String getFileName(String uri);
	/** A path in the directory, named after the uri's file, that no file or other item uses. */
	String allocatePath(String uri);
}
