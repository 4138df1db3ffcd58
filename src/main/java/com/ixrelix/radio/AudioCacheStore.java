package com.ixrelix.radio;

/**
 * The audio cache: one CacheItem per uri with its file, progress and status.
 */
public interface AudioCacheStore {
	// SKELETON (issue 6)
	CacheItem getItem(String uri);
	String getDirectory();
	void setCacheListener(CacheListener listener);
	void setProgress(String uri, int progress);
	void updateItem(String uri, int progress, CacheState status);
	void setStatus(String uri, CacheState status);
	void setFilePath(String uri, String filePath);
	void setDownloaded(String uri, boolean isDownloaded);
	boolean contains(String uri);
	boolean isCached(String uri);
	CacheState getStatus(String uri);
	String getFilePath(String uri);
	String getFileName(String uri);
	String allocatePath(String uri);
}
