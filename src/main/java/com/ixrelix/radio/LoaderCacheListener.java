package com.ixrelix.radio;

/**
 * Attached by AudioCacheLoaderReceiver to a loaded map: broadcasts each status change through the
 * receiver's service.
 */
final class LoaderCacheListener implements CacheListener {
	private final AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChange(String uri, CacheState status) {
		receiver.service.broadcastStatusChange(uri, status);
	}
}
