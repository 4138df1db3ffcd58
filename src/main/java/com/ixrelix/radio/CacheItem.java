package com.ixrelix.radio;

public class CacheItem {
	// SKELETON (issue 6)
	public static CacheItem empty() { return new CacheItem(); }
	public CacheState getStatus() { return CacheState.NONE; }
	public boolean isDownloaded() { return false; }
}
