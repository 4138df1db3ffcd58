package com.ixrelix.radio;

final class ServiceCacheListener implements CacheListener {
	// SKELETON (issue 6)
	ServiceCacheListener(AudioCacheService service) { }
}
