package com.ixrelix.radio;

/**
 * Attached by AudioCacheService to its own map: broadcasts each status change.
 */
final class ServiceCacheListener implements CacheListener {
	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChange(String uri, CacheState status) {
		service.broadcastStatusChange(uri, status);
	}
}
