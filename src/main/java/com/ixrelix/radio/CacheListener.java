package com.ixrelix.radio;

/**
 * Told by the cache store whenever the status of one of its items is set.
 */
public interface CacheListener {
	void onStatusChange(String uri, CacheState status);
}
