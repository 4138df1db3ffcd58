package com.ixrelix.radio;

final class DeleteTaskCallback {
	// SKELETON (issue 6)
	DeleteTaskCallback(AudioCacheService service, String uri, String path) { }
}
