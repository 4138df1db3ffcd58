package com.ixrelix.radio;

/**
 * What AudioCacheService does once FileDeleteTask has tried to delete the cached file of a uri.
 */
final class DeleteTaskCallback {
	private final AudioCacheService service;
	private final String uri;
	private final String path;

	DeleteTaskCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	/**
	 * A deleted file leaves the item not downloaded and NONE, and DELETED is broadcast; a file
	 * that is still there is reported as an ERROR for the uri.
	 */
	void onDeleted(boolean deleted) {
		if (deleted) {
			service.setDownloaded(uri, false);
			service.setStatus(uri, CacheState.NONE);
			service.broadcastDeleted(uri, path);
		} else {
			service.broadcastErrorMessage(uri, "Unable to delete " + path);
		}
	}
}
