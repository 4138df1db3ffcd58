package com.ixrelix.radio;

/**
 * One entry of the audio cache: the file it is saved to, the download progress, its status and
 * whether the file has been downloaded.
 */
public class CacheItem {
	String filePath = "";
	int progress;
	CacheState status = CacheState.NONE;
	boolean downloaded;

	/**
	 * A new item with no file, no progress and status NONE.
	 */
	public static CacheItem empty() {
		return new CacheItem();
	}

	public CacheState getStatus() {
		return status;
	}

	public boolean isDownloaded() {
		return downloaded;
	}
}
