package com.ixrelix.radio;

public interface CacheListener {
	// SKELETON (issue 6)
}
