package com.ixrelix.radio;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioCacheMap implements AudioCacheStore, Parcelable {
	// SKELETON (issue 6)
	public static final AudioCacheMap EMPTY = new AudioCacheMap();
	public CacheItem getItem(String uri) { return null; }
	public String getDirectory() { return ""; }
	public void setCacheListener(CacheListener listener) { }
	public void setProgress(String uri, int progress) { }
	public void updateItem(String uri, int progress, CacheState status) { }
	public void setStatus(String uri, CacheState status) { }
	public void setFilePath(String uri, String filePath) { }
	public void setDownloaded(String uri, boolean isDownloaded) { }
	public boolean contains(String uri) { return false; }
	public boolean isCached(String uri) { return false; }
	public CacheState getStatus(String uri) { return CacheState.NONE; }
	public String getFilePath(String uri) { return ""; }
	public String getFileName(String uri) { return ""; }
	public String allocatePath(String uri) { return ""; }
	public int describeContents() { return 0; }
	public void writeToParcel(Parcel dest, int flags) { }
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = null;
}
