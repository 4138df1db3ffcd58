package com.ixrelix.radio;

final class LoaderCacheListener implements CacheListener {
	// SKELETON (issue 6)
	LoaderCacheListener(AudioCacheLoaderReceiver receiver) { }
}
